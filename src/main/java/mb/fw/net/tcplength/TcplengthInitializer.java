/*
 * Builds each channel's pipeline as the project's length-field frame decoder followed by a
 * ChannelMessageHandler that queues the frames on recvQueue. The framing values are stored as
 * given and reused for every channel. The base constructor leaves sessionNumber 0 and finalTimeMap
 * null, and subclasses assign them after super.
 */
package mb.fw.net.tcplength;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.codec.LengthFieldBasedFrameDecoder;
import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of accepted and per-request connections: length field framing, then the queue.
 */
public class TcplengthInitializer extends ChannelInitializer<SocketChannel> {
	BlockingQueue<ChannelMessage> recvQueue;
	int maxFrameLength;
	int lengthFieldOffset;
	int lengthFieldLength;
	int lengthAdjustment;
	int initialBytesToStrip;
	/**
	 * true reads the length field as decimal digits and false as a binary number; the tests show a
	 * 4-digit field 0004 then counting 4 body bytes.
	 */
	boolean stringValueUse;
	PollingPolicy policy;
	int sessionNumber;
	Map<Integer, LocalTime> finalTimeMap;

	public TcplengthInitializer(BlockingQueue<ChannelMessage> recvQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse, PollingPolicy policy) {
		this.recvQueue = recvQueue;
		this.maxFrameLength = maxFrameLength;
		this.lengthFieldOffset = lengthFieldOffset;
		this.lengthFieldLength = lengthFieldLength;
		this.lengthAdjustment = lengthAdjustment;
		this.initialBytesToStrip = initialBytesToStrip;
		this.stringValueUse = stringValueUse;
		this.policy = policy;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		// Each channel gets new decoder and handler instances, because the decoder buffers partial
		// frames per connection. With offset 0, length 4, adjustment 0 and no strip, a digit
		// header 0004 gives an 8-byte frame that keeps its header.
		ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse),
				new ChannelMessageHandler(recvQueue, sessionNumber, policy, finalTimeMap));
	}
}
