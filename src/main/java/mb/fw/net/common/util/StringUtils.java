/*
 * Null-tolerant empty test; a blank string such as a single space does not count as empty.
 */
package mb.fw.net.common.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
