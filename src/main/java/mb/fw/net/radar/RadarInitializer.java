/*
 * Builds the pipeline of each new socket channel. A length-field frame decoder, made from the
 * stored settings, splits the byte stream into frames, and a RadarHandler after it receives them
 * together with the shared response queue and the session number. The constructor only stores
 * values; initChannel runs once per connection and makes new decoder and handler instances for it.
 */
package mb.fw.net.radar;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.codec.LengthFieldBasedFrameDecoder;
import mb.fw.net.common.message.ChannelMessage;

public class RadarInitializer extends ChannelInitializer<SocketChannel> {
    BlockingQueue<ChannelMessage> responseQueue;
    int maxFrameLength;
    int lengthFieldOffset;
    int lengthFieldLength;
    int lengthAdjustment;
    int initialBytesToStrip;
    boolean stringValueUse;
    /**
     * The 1-based connection index the adaptor assigned; every channel this initializer sets up is
     * handed the same number.
     */
    int sessionNumber;

    public RadarInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse, int sessionNumber) {
        this.maxFrameLength = maxFrameLength;
        this.lengthFieldOffset = lengthFieldOffset;
        this.lengthFieldLength = lengthFieldLength;
        this.lengthAdjustment = lengthAdjustment;
        this.initialBytesToStrip = initialBytesToStrip;
        this.stringValueUse = stringValueUse;
        this.responseQueue = responseQueue;
        this.sessionNumber = sessionNumber;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(this.maxFrameLength, this.lengthFieldOffset, this.lengthFieldLength, this.lengthAdjustment, this.initialBytesToStrip, this.stringValueUse), new RadarHandler(this.responseQueue, this.sessionNumber));
    }
}
