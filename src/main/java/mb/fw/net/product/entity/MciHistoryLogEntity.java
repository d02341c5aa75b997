package mb.fw.net.product.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One history log row as ProductLoggingService sends it to the MCI.LOGGING queue.
 */
@Data
@AllArgsConstructor
public class MciHistoryLogEntity implements Serializable {
	String interfaceId;
	String transactionId;
	String adaptor;
	String pattern;
	String srcOrg;
	String trgOrg;
	String resultCd;
	String resultMsg;
	String resultDt;
	String refInterfaceId;
	String refTransactionId;
	String direction;
	String msgData;
	String fileName;
	int fileSize;
	String groupId;
}
