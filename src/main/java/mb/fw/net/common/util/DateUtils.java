/*
 * Formats the current local date and time as a compact timestamp.
 */
package mb.fw.net.common.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DateUtils {

	/**
	 * A DateTimeFormatter is immutable and thread-safe, so one shared instance serves every call.
	 */
	private static final DateTimeFormatter FORMAT17 = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

	/**
	 * Now as 17 digits, e.g. 20261218093015123.
	 */
	public static String today17() {
		return LocalDateTime.now().format(FORMAT17);
	}
}
