/*
 * Result codes, each with a Korean message, that the adaptors put in logs and answers. LNK_0000
 * marks success, LNK_0001 an exchange still in progress, and the E codes mark failures.
 */
package mb.fw.net.product.et;

public enum CommonResultCode {
	LNK_0000("LNK_0000", "정상 처리"),
	LNK_0001("LNK_0001", "처리 중"),
	LNK_E001("LNK_E001", "연결된 채널 없음"),
	LNK_E002("LNK_E002", "전문 송신 실패"),
	LNK_E003("LNK_E003", "응답 대기 시간 초과"),
	LNK_E004("LNK_E004", "요청 데이터 오류"),
	LNK_E100("LNK_E100", "라우팅 정보 없음"),
	LNK_E101("LNK_E101", "연계 대상 호출 실패"),
	LNK_E103("LNK_E103", "업무코드에 대한 인터페이스 정보 없음"),
	LNK_E105("LNK_E105", "송신 데이터 크기 초과"),
	LNK_E106("LNK_E106", "ASync 모드에서 지원하지 않는 요청");

	private final String code;
	private final String message;

	/**
	 * In every entry shown, the code equals the constant's own name.
	 */
	CommonResultCode(final String code, final String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
