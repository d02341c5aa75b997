/*
 * A TCPRequest plus the host and port of the remote peer it should go to, as taken by
 * NetworkAdaptorAPI.remoteRequest.
 */
package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TCPRemoteRequest extends TCPRequest {
	@ApiModelProperty(value = "원격지 호스트", example = "127.0.0.1")
	String lnk_remote_host;

	@ApiModelProperty(value = "원격지 포트", example = "9001")
	int lnk_remote_port;
}
