/*
 * Forwards a frame received on a TCP channel to the business system, either by HTTP POST or
 * through a callback, and writes any reply back on the same channel. httpCall and jmsCall only
 * build their request and a Callable. call does the shared work: it logs RECEIVE, runs the
 * Callable with retries, logs RECEIVE_RESULT, and, if the answer has data, Base64-decodes it and
 * writes it, logging SEND once the write completes. The class keeps no state of its own, so every
 * collaborator comes in as an argument.
 */
package mb.fw.net.service;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.ByteBuf;
import io.swagger.client.api.HttpCallRestControllerApi;
import io.swagger.client.model.HttpCallRequest;
import io.swagger.client.model.HttpCallResponse;

import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.et.MCIPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.ByteBufExtractor;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.StringUtils;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.product.logging.ProductLoggingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Hands a frame received by a TCP adaptor to the inside system and writes the reply data, if any,
 * back on the channel the frame came in on.
 */
@Service
public class AsyncService {

	private static final Logger log = LoggerFactory.getLogger(AsyncService.class);

	/**
	 * Posts the frame to the business system at callBasePath.
	 */
	public void httpCall(ChannelMessage channelMessage, String refTransactionId, String refInterfaceId, String interfaceId, String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean, String srcOrg, String trgOrg, int callRetry, String callBasePath, HttpCallRestControllerApi httpCallApi, int callRetrySleepms, ByteBufExtractor extractor, boolean hexMode, String groupId) {
		// The request is built once, outside the Callable, so every retry posts the same object.
		HttpCallRequest request = new HttpCallRequest();
		request.setLnkInterfaceId(interfaceId);
		request.setLnkTransactionId(transactionId);
		request.setLnkAdaptor(bean.getAdaptorName());
		request.setLnkPattern(MCIPattern.TCP_LENGTH.getCode());
		request.setLnkSrcOrg(srcOrg);
		request.setLnkTrgOrg(trgOrg);
		request.setData(recvMsg);
		// The lambda maps the generated HTTP response type onto TCPResponse, so call can treat
		// both transports alike.
		call(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callRetrySleepms, extractor, hexMode, groupId, () -> {
			// An exception thrown here counts as a failed try in call. Any answer that is returned
			// ends the retries, even one that carries an error result code.
			HttpCallResponse answer = httpCallApi.requestSyncUsingPOST(request, callBasePath);
			TCPResponse response = new TCPResponse();
			response.setLnk_result_cd(answer.getLnkResultCd());
			response.setLnk_result_msg(answer.getLnkResultMsg());
			response.setData(answer.getData());
			return response;
		});
	}

	/**
	 * Hands the frame to the inside system through the callback proxy on the callback queue.
	 */
	public void jmsCall(ChannelMessage channelMessage, String refTransactionId, String refInterfaceId, String interfaceId, String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean, String srcOrg, String trgOrg, int callRetry, String callBasePath, NetworkAdaptorCallback networkAdaptorCallback, int callRetrySleepms, ByteBufExtractor extractor, boolean hexMode, String groupId) {
		TCPRequest request = new TCPRequest();
		request.setLnk_interface_id(interfaceId);
		request.setLnk_transaction_id(transactionId);
		request.setLnk_pattern(MCIPattern.TCP_LENGTH.getCode());
		request.setLnk_src_org(srcOrg);
		request.setLnk_trg_org(trgOrg);
		request.setData(recvMsg);
		// The Callable returns whatever the callback answers. A null answer makes call try again
		// at once, without the sleep, and leaves error unset.
		call(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service, bean, srcOrg, trgOrg, callRetry, callRetrySleepms, extractor, hexMode, groupId, () -> networkAdaptorCallback.call(request));
	}

	/**
	 * The call is made once, then retried up to callRetry times, callRetrySleepms apart, while it fails.
	 */
	void call(ChannelMessage channelMessage, String refTransactionId, String refInterfaceId, String interfaceId, String transactionId, String recvMsg, ProductLoggingService service, AdaptorConfigBean bean, String srcOrg, String trgOrg, int callRetry, int callRetrySleepms, ByteBufExtractor extractor, boolean hexMode, String groupId, Callable<TCPResponse> call) {
		// RECEIVE is logged with LNK_0001 before the first try, so the frame is recorded even if
		// every try fails.
		service.logging(bean.getAdaptorName(), interfaceId, transactionId, MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg, null, "RECEIVE", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), recvMsg, refInterfaceId, refTransactionId, groupId, DateUtils.today17());

		TCPResponse response = null;
		String error = null;
		// With callRetry 2 the loop makes at most three tries (i = 0, 1, 2) and stops at the first
		// non-null response. A negative callRetry makes no try at all and goes straight to the
		// E101 log.
		for (int i = 0; i <= callRetry && response == null; i++) {
			try {
				response = call.call();
			} catch (Exception e) {
				// Only the last failure's message is kept, and it ends up in the E101 log.
				error = e.getMessage();
				log.warn("수신 데이터 전달 실패 [{} , {}] try {} : {}", interfaceId, transactionId, i + 1, error);
				// There is no sleep after the last try, so with callRetry 2 a total failure waits
				// 2 x callRetrySleepms.
				if (i < callRetry) {
					sleep(callRetrySleepms);
				}
			}
		}
		// When every try fails, nothing is written to the channel; the peer gets no reply, and
		// only the E101 RECEIVE_RESULT log records the failure.
		if (response == null) {
			service.logging(bean.getAdaptorName(), interfaceId, transactionId, MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg, null, "RECEIVE_RESULT", CommonResultCode.LNK_E101.getCode(), CommonResultCode.LNK_E101.getMessage() + ",throw : " + error, null, refInterfaceId, refTransactionId, groupId, DateUtils.today17());
			return;
		}
		// The business result code and message are logged as given. A non-success code still lets
		// reply data go out.
		service.logging(bean.getAdaptorName(), interfaceId, transactionId, MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg, null, "RECEIVE_RESULT", response.getLnk_result_cd(), response.getLnk_result_msg(), null, refInterfaceId, refTransactionId, groupId, DateUtils.today17());

		String replyData = response.getData();
		// Reply data that StringUtils.isEmpty treats as empty is not written, and the exchange
		// ends after the result log.
		if (!StringUtils.isEmpty(replyData)) {
			ByteBuf reply = ByteBufUtils.base64DecodeByteBuff(replyData);
			// Work code and message id are read before writeAndFlush, because Netty releases a
			// written buffer once it has been sent; extraction does not move the reader index.
			String replyWorkCode = extractor.extractWorkCode(reply);
			String replyMessageId = extractor.extractMessageId(reply);
			ByteBufUtils.printPretty(TransferType.OUTBOUND, reply, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE", hexMode, Charset.forName("euc-kr"));
			// SEND is logged from the write listener, so its code shows whether the write
			// succeeded (LNK_0000) or failed (LNK_E002).
			channelMessage.getChannel().writeAndFlush(reply).addListener(future -> {
				CommonResultCode code = future.isSuccess() ? CommonResultCode.LNK_0000 : CommonResultCode.LNK_E002;
				// Here the reply's work code and message id take the argument slots where the
				// earlier logs put refInterfaceId and refTransactionId.
				service.logging(bean.getAdaptorName(), interfaceId, transactionId, MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg, null, "SEND", code.getCode(), code.getMessage(), replyData, replyWorkCode, replyMessageId, groupId, DateUtils.today17());
			});
		}
	}

	/**
	 * Restores the interrupt flag instead of throwing. An interrupted sleep only shortens the
	 * wait, and every later sleep then returns at once.
	 */
	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
