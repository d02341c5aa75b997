package mb.fw.net.radar;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;

/**
 * Puts each radar frame on the response queue with the session number of its remote.
 */
public class RadarHandler extends ChannelMessageHandler {

	public RadarHandler(BlockingQueue<ChannelMessage> responseQueue, int sessionNumber) {
		super(responseQueue, sessionNumber, null, null);
	}
}
