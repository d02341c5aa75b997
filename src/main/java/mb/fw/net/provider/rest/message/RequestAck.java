package mb.fw.net.provider.rest.message;

import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import mb.fw.net.radar.message.RadarRequestAck;

/**
 * The radar ack's result fields plus the routed adaptor's answer.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class RequestAck extends RadarRequestAck
{
	@ApiModelProperty(value = "연계_데이터", example = "")
	Map<String, Object> lnk_data;
}
