/*
 * Lists the two message patterns; each constant's code string equals its own name.
 */
package mb.fw.net.common.et;

@SuppressWarnings("javadoc")
public enum MCIPattern {
	CMS_FILE("CMS_FILE"), TCP_LENGTH("TCP_LENGTH");

	private final String code;

	public String getCode() {
		return code;
	}

	MCIPattern(final String code) {
		this.code = code;
	}
}
