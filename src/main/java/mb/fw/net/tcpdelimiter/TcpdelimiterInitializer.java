/*
 * Builds each channel's pipeline as a delimiter frame decoder followed by a ChannelMessageHandler
 * that queues the frames on recvQueue. The delimiters are parsed from hexDelimiters each time a
 * channel is set up. sessionNumber and finalTimeMap stay 0 and null unless a subclass assigns
 * them.
 */
package mb.fw.net.tcpdelimiter;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.util.MTUtil;
import mb.fw.net.external.PollingPolicy;

/**
 * Pipeline of accepted and per-request connections: frames end at any of the comma-separated
 * hex delimiters and keep their delimiter, so a frame handed on is the whole frame.
 */
public class TcpdelimiterInitializer extends ChannelInitializer<SocketChannel> {
	BlockingQueue<ChannelMessage> recvQueue;
	int maxFrameLength;
	String hexDelimiters;
	PollingPolicy policy;
	int sessionNumber;
	Map<Integer, LocalTime> finalTimeMap;

	public TcpdelimiterInitializer(BlockingQueue<ChannelMessage> recvQueue, int maxFrameLength, String hexDelimiters, PollingPolicy policy) {
		this.recvQueue = recvQueue;
		this.maxFrameLength = maxFrameLength;
		this.hexDelimiters = hexDelimiters;
		this.policy = policy;
	}

	@Override
	public void initChannel(SocketChannel ch) {
		// For example, "0d0a, 0a" gives two delimiter buffers, CR LF and LF, because each entry is
		// trimmed. MTUtil raises IllegalArgumentException on non-hex text, so a bad entry makes
		// the channel setup fail.
		ByteBuf[] delimiters = Arrays.stream(hexDelimiters.split(",")).map(hex -> Unpooled.wrappedBuffer(MTUtil.hexToByteArray(hex.trim()))).toArray(ByteBuf[]::new);
		// false keeps the delimiter inside each frame. A run of bytes longer than maxFrameLength
		// with no delimiter makes the decoder fail.
		ch.pipeline().addLast(new DelimiterBasedFrameDecoder(maxFrameLength, false, delimiters),
				new ChannelMessageHandler(recvQueue, sessionNumber, policy, finalTimeMap));
	}
}
