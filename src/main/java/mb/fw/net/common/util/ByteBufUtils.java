package mb.fw.net.common.util;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;
import java.util.Base64;

import mb.fw.net.common.et.TransferType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteBufUtils {

	private static final Logger log = LoggerFactory.getLogger(ByteBufUtils.class);

	public static final Base64.Encoder base64Encoder = Base64.getEncoder();

	/**
	 * Logs the readable bytes, as a hex dump in hex mode or else as text in the charset; the
	 * reader index does not move.
	 */
	public static void printPretty(TransferType type, ByteBuf buf, String pattern, String title, boolean hexMode, Charset charset) {
		String body = hexMode ? "\n" + ByteBufUtil.prettyHexDump(buf) : buf.toString(charset);
		log.info("[{}][{}][{}] ({} bytes) {}", type, pattern, title, buf.readableBytes(), body);
	}

	/**
	 * The readable bytes as base64, without consuming them.
	 */
	public static String base64EncodeByteBuff(ByteBuf buf) {
		return base64Encoder.encodeToString(ByteBufUtil.getBytes(buf));
	}

	/**
	 * Null or empty text gives an empty buffer.
	 */
	public static ByteBuf base64DecodeByteBuff(String base64) {
		if (StringUtils.isEmpty(base64)) {
			return Unpooled.EMPTY_BUFFER;
		}
		return Unpooled.wrappedBuffer(Base64.getDecoder().decode(base64));
	}
}
