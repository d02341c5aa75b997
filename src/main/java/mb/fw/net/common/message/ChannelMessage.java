package mb.fw.net.common.message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import lombok.Builder;
import lombok.Data;
import mb.fw.net.product.et.CommonResultCode;

/**
 * One received frame, the session it came in on and the channel a reply goes back on.
 */
@Data
@Builder
public class ChannelMessage {
	ByteBuf bytebuf;
	int sessionNumber;
	String transactionId;
	String interfaceId;
	CommonResultCode resultCode;
	Channel channel;
}
