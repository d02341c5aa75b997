/*
 * Frames TCP input by a length field and reads that field either as Netty's binary integer or as
 * ASCII decimal text, depending on the flag given at construction.
 */
package mb.fw.net.common.codec;

import io.netty.buffer.ByteBuf;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Netty's length field decoder whose length field may also be ASCII decimal digits ("0012").
 */
public class LengthFieldBasedFrameDecoder extends io.netty.handler.codec.LengthFieldBasedFrameDecoder {

	private final boolean stringValueUse;

	public LengthFieldBasedFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean stringValueUse) {
		super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
		this.stringValueUse = stringValueUse;
	}

	@Override
	protected long getUnadjustedFrameLength(ByteBuf buf, int offset, int length, ByteOrder order) {
		if (!stringValueUse) {
			return super.getUnadjustedFrameLength(buf, offset, length, order);
		}
		// The bytes are read as ASCII and trimmed, so a four-byte field "0012" or " 12 " gives 12,
		// which the parent then adjusts; text with non-digits throws NumberFormatException, and
		// byte order plays no part.
		return Long.parseLong(buf.toString(offset, length, StandardCharsets.US_ASCII).trim());
	}
}
