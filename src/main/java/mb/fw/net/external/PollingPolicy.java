package mb.fw.net.external;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;

/**
 * A peer's polling exchange, named by an adaptor's polling-impl-class. The client side writes a
 * polling frame with pollingEvent and takes a polling frame coming back as the answer; the server
 * side answers a polling frame with pollingEvent on the same channel.
 */
public interface PollingPolicy {

	void pollingEvent(Channel channel);

	boolean isPollingMessage(ByteBuf frame);
}
