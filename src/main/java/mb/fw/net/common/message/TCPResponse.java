/*
 * A TCPRequestAck plus data, the reply frame as base64, returned by request, remoteRequest and the
 * callback.
 */
package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TCPResponse extends TCPRequestAck {
	@ApiModelProperty(value = "응답 전문 바이너리(base64)", example = "")
	String data;
}
