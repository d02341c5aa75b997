package mb.fw.net.common.util;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Reads the message id and the work code of a frame from configured segments: parallel arrays
 * of absolute start indexes and lengths, whose texts are joined in order.
 */
public abstract class ByteBufExtractor {

	int[] messageId;
	int[] messageIdLen;
	int[] workCode;
	int[] workCodeLen;

	/**
	 * The readable bytes as text, without moving the reader index.
	 */
	public static String getString(ByteBuf buf, Charset charset) {
		return buf.toString(charset);
	}

	public String extractMessageId(ByteBuf buf) {
		return extract(buf, messageId, messageIdLen);
	}

	public String extractWorkCode(ByteBuf buf) {
		return extract(buf, workCode, workCodeLen);
	}

	/**
	 * Null when no segment is configured or the buffer is too short for one.
	 */
	static String extract(ByteBuf buf, int[] index, int[] length) {
		if (index == null || length == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < index.length; i++) {
			if (index[i] + length[i] > buf.writerIndex()) {
				return null;
			}
			sb.append(getString(buf.slice(index[i], length[i]), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public void setMessageId(final int[] messageId) {
		this.messageId = messageId;
	}

	public void setMessageIdLen(final int[] messageIdLen) {
		this.messageIdLen = messageIdLen;
	}

	public void setWorkCode(final int[] workCode) {
		this.workCode = workCode;
	}

	public void setWorkCodeLen(final int[] workCodeLen) {
		this.workCodeLen = workCodeLen;
	}
}
