package mb.fw.net.fixedlength;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of a kept client connection: its frames carry the session number, and polling answers
 * stamp finalTimeMap for it.
 */
public class FixedLengthAsyncInitializer extends FixedLengthInitializer {

	public FixedLengthAsyncInitializer(BlockingQueue<ChannelMessage> recvQueue, int frameLength, int sessionNumber, PollingPolicy policy, Map<Integer, LocalTime> finalTimeMap) {
		super(recvQueue, frameLength, policy);
		this.sessionNumber = sessionNumber;
		this.finalTimeMap = finalTimeMap;
	}
}
