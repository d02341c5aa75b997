package mb.fw.net.common.util;

import java.util.concurrent.atomic.AtomicLong;

public class TransactionIdGenerator {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	/**
	 * interfaceId_flag + dateTime + a six-digit sequence, so two calls within the same
	 * millisecond still differ.
	 */
	public static String generate(String interfaceId, String flag, String dateTime) {
		return interfaceId + "_" + flag + dateTime + String.format("%06d", SEQUENCE.incrementAndGet() % 1000000);
	}
}
