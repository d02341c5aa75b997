package mb.fw.net.tcplength;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of a kept client connection: its frames carry the session number, and polling answers
 * stamp finalTimeMap for it.
 */
public class TcplengthAsyncInitializer extends TcplengthInitializer {

	public TcplengthAsyncInitializer(BlockingQueue<ChannelMessage> recvQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse, int sessionNumber, PollingPolicy policy, Map<Integer, LocalTime> finalTimeMap) {
		super(recvQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, policy);
		this.sessionNumber = sessionNumber;
		this.finalTimeMap = finalTimeMap;
	}
}
