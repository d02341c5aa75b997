package mb.fw.net.tcpdelimiter;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of a kept client connection: its frames carry the session number, and polling answers
 * stamp finalTimeMap for it.
 */
public class TcpdelimiterAsyncInitializer extends TcpdelimiterInitializer {

	public TcpdelimiterAsyncInitializer(BlockingQueue<ChannelMessage> recvQueue, int maxFrameLength, String hexDelimiters, int sessionNumber, PollingPolicy policy, Map<Integer, LocalTime> finalTimeMap) {
		super(recvQueue, maxFrameLength, hexDelimiters, policy);
		this.sessionNumber = sessionNumber;
		this.finalTimeMap = finalTimeMap;
	}
}
