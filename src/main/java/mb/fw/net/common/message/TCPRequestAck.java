package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import mb.fw.net.radar.message.RadarRequestAck;

/**
 * The radar ack's result fields plus the adaptor's alias.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TCPRequestAck extends RadarRequestAck {
	@ApiModelProperty(value = "어댑터 별칭", example = "")
	String lnk_alias;
}
