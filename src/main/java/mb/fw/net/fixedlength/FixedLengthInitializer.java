/*
 * Builds each channel's pipeline as a fixed-size frame decoder followed by a ChannelMessageHandler
 * that puts the frames on recvQueue. The base constructor leaves sessionNumber at 0 and
 * finalTimeMap null, and subclasses assign both after calling super.
 */
package mb.fw.net.fixedlength;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.FixedLengthFrameDecoder;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of accepted and per-request connections: frames of exactly frameLength bytes.
 */
public class FixedLengthInitializer extends ChannelInitializer<SocketChannel> {
	BlockingQueue<ChannelMessage> recvQueue;
	int frameLength;
	PollingPolicy policy;
	/**
	 * Stays 0 unless a subclass assigns it; initChannel reads it when each channel is set up, so a
	 * value assigned after super still takes effect.
	 */
	int sessionNumber;
	Map<Integer, LocalTime> finalTimeMap;

	public FixedLengthInitializer(BlockingQueue<ChannelMessage> recvQueue, int frameLength, PollingPolicy policy) {
		this.recvQueue = recvQueue;
		this.frameLength = frameLength;
		this.policy = policy;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		// Each channel gets its own decoder and handler, because the frame decoder buffers partial
		// frames for one connection.
		ch.pipeline().addLast(new FixedLengthFrameDecoder(frameLength),
				new ChannelMessageHandler(recvQueue, sessionNumber, policy, finalTimeMap));
	}
}
