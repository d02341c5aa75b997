package mb.fw.net.common.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class MTUtil {

	/**
	 * Hex text with or without 0x prefixes: "0x0d0x0a" and "0d0a" both give 0D 0A.
	 */
	public static byte[] hexToByteArray(String hex) {
		try {
			return Hex.decodeHex(hex.replaceAll("0[xX]", ""));
		} catch (DecoderException e) {
			throw new IllegalArgumentException("hex : " + hex, e);
		}
	}
}
