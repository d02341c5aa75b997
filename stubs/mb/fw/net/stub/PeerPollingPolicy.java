package mb.fw.net.stub;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;

import mb.fw.net.external.PollingPolicy;

/**
 * Stand-in for a peer's polling exchange, for polling-impl-class. Its 20-byte polling frame
 * "0016POLL" + 11 spaces + LF fits the default framing of all three TCP adaptors in
 * application.yml (4-digit length field, LF delimiter, frame-length 20); an echoing peer sends it
 * back as the answer.
 */
public class PeerPollingPolicy implements PollingPolicy {

	static final String POLLING_FRAME = "0016POLL           \n";

	@Override
	public void pollingEvent(Channel channel) {
		channel.writeAndFlush(Unpooled.copiedBuffer(POLLING_FRAME, StandardCharsets.US_ASCII));
	}

	@Override
	public boolean isPollingMessage(ByteBuf frame) {
		return frame.readableBytes() >= 8 && "POLL".equals(frame.toString(4, 4, StandardCharsets.US_ASCII));
	}
}
