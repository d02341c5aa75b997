package mb.fw.net.common.handler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.external.PollingPolicy;

/**
 * Puts each whole frame on the queue as a ChannelMessage with its session number and channel. A
 * frame the polling policy recognises stays off the queue: on a client connection (one with a
 * finalTimeMap) it stamps the session's answer time, on an accepted connection it is answered.
 */
public class ChannelMessageHandler extends ChannelInboundHandlerAdapter {

	final BlockingQueue<ChannelMessage> recvQueue;
	final int sessionNumber;
	final PollingPolicy policy;
	final Map<Integer, LocalTime> finalTimeMap;

	public ChannelMessageHandler(BlockingQueue<ChannelMessage> recvQueue, int sessionNumber, PollingPolicy policy, Map<Integer, LocalTime> finalTimeMap) {
		this.recvQueue = recvQueue;
		this.sessionNumber = sessionNumber;
		this.policy = policy;
		this.finalTimeMap = finalTimeMap;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		ByteBuf frame = (ByteBuf) msg;
		// A heap copy outlives the pooled frame, which is released here.
		ByteBuf buf = Unpooled.copiedBuffer(frame);
		frame.release();

		if (policy != null && policy.isPollingMessage(buf)) {
			if (finalTimeMap != null) {
				finalTimeMap.put(sessionNumber, LocalTime.now());
			} else {
				policy.pollingEvent(ctx.channel());
			}
			return;
		}
		recvQueue.offer(ChannelMessage.builder().bytebuf(buf).sessionNumber(sessionNumber).channel(ctx.channel()).build());
	}
}
