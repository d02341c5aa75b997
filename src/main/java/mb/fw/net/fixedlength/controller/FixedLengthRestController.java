/*
 * Exposes three JSON POST endpoints that pass base64-encoded fixed-length messages to the injected
 * FixedLengthNetworkAdaptor. Each endpoint decodes the payload, reads a message id and a work code
 * from it through FixedLengthExtractor, and logs a SEND record through the adaptor's service. It
 * then calls the adaptor and logs a SEND_RESULT record. Finally it maps the resulting
 * CommonResultCode into a TCPRequestAck or TCPResponse. In ASync mode, request registers a
 * per-call deque in the adaptor's caches, keyed by the extracted message id, and blocks on it
 * until a ChannelMessage arrives or the configured timeout passes. In Sync mode the adaptor call
 * itself returns the reply.
 */
package mb.fw.net.fixedlength.controller;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.et.MCIPattern;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.fixedlength.FixedLengthExtractor;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;
import mb.fw.net.product.et.CommonResultCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring registers this bean only when the enabling property is present and not false; with
 * matchIfMissing false, a missing property leaves these endpoints unmapped.
 */
@Component
@Slf4j
@Setter
@CrossOrigin
@RestController
@RequestMapping("/tcp/fixedlength")
@ConditionalOnProperty(name = "network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
public class FixedLengthRestController implements NetworkAdaptorAPI {

	/**
	 * The qualifier picks the adaptor bean named "adaptor". That bean supplies the transport, the
	 * TCP mode, the alias, the group id, the logging service and both correlation caches.
	 */
	@Autowired @Qualifier("adaptor")
	FixedLengthNetworkAdaptor adaptor;
	
	/**
	 * Supplies the adaptor name that is passed as the first argument of every logging call.
	 */
	@Autowired
	AdaptorConfigBean bean;
	
	/**
	 * Reads the message id and work code out of a fixed-length buffer. Both are logged as
	 * reference values, and in ASync mode the message id is the correlation key.
	 */
	@Autowired
	FixedLengthExtractor extractor;

	/**
	 * One-way send: it returns an acknowledgement built from the adaptor's send result and never
	 * waits for a reply message.
	 */
	@PostMapping(path = {"/send"}, produces = { MediaType.APPLICATION_JSON_VALUE }
			, consumes = { MediaType.APPLICATION_JSON_VALUE })
	@Override
	public TCPRequestAck send(@RequestBody TCPRequest request) {
		log.info("tcpDelimiter SendMessageRequest in {} ", request);
		// The decoded buffer is used only to extract reference ids; adaptor.send receives the
		// original request, not this buffer.
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		// Decoding and extraction happen before the try, so a failure here propagates out of the
		// method instead of becoming an E004 acknowledgement.
		String refTransactionId = extractor.extractMessageId(writeBuf);
		String refInterfaceId = extractor.extractWorkCode(writeBuf);
		// The SEND record is written with LNK_0001 and the raw base64 payload before any network
		// work, so an attempt is logged even if sending later fails.
		adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
				request.getLnk_src_org(), request.getLnk_trg_org(),
				null, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), request.getData(),
				refInterfaceId, refTransactionId, adaptor.getGroupId(), DateUtils.today17());
		// Stays null until adaptor.send returns. The catch block uses this null to tell a failure
		// inside send apart from a failure after it.
		CommonResultCode resultCode = null;
		try {
			resultCode = adaptor.send(request);
			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
					request.getLnk_src_org(), request.getLnk_trg_org(),
					null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage(), null, refInterfaceId, refTransactionId,
					adaptor.getGroupId(), DateUtils.today17());

			String resultMsg = resultCode.getMessage();
			TCPRequestAck response = new TCPRequestAck();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_result_cd(resultCode.getCode());
			response.setLnk_result_dt(DateUtils.today17());
			response.setLnk_result_msg(resultMsg);
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;
		} catch (Exception e) {
			log.error("error ", e);
			// If send had already returned (for example, the SEND_RESULT logging threw), the real
			// send code is logged. Otherwise LNK_E004 is logged.
			if (resultCode == null) {
				resultCode = CommonResultCode.LNK_E004;
			}
			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
					request.getLnk_src_org(), request.getLnk_trg_org(),
					null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage() + ",throw : " + e.getMessage(), null, refInterfaceId, refTransactionId,
					adaptor.getGroupId(), DateUtils.today17());
			TCPRequestAck response = new TCPRequestAck();
			response.setLnk_interface_id(request.getLnk_interface_id());
			// The caller always receives LNK_E004 on an exception, whatever resultCode holds, with
			// the exception message appended to the text.
			response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
			response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
			response.setLnk_result_dt(DateUtils.today17());
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;
		}
	}
	
	/**
	 * Request/reply endpoint whose handling depends on the adaptor's TCP mode: ASync waits on a
	 * correlation deque, and Sync relies on adaptor.request blocking.
	 */
	@PostMapping(path = {"/request"}, produces = { MediaType.APPLICATION_JSON_VALUE }
			, consumes = { MediaType.APPLICATION_JSON_VALUE })
	@Override
	public TCPResponse request(@RequestBody TCPRequest request) {
		
		log.info("fixedlength SendMessageRequest in {} ", request);
		
		// Decoded once; both mode branches extract their reference ids from this buffer.
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		
		// Async
		if (adaptor.getTcpMode() == TCPMode.ASync) {
			String refTransactionId = extractor.extractMessageId(writeBuf);
			String refInterfaceId = extractor.extractWorkCode(writeBuf);
			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
					request.getLnk_src_org(), request.getLnk_trg_org(),
					null, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), request.getData(),
					refInterfaceId, refTransactionId, adaptor.getGroupId(), DateUtils.today17());
			
			CommonResultCode resultCode = null;
			try {
				// A fresh deque per call is registered before adaptor.send so that a reply
				// arriving right after the send already has a slot. The key is the message id
				// taken from the outbound payload, so the reply must be correlated under that same
				// id.
				LinkedBlockingDeque<ChannelMessage> deq = new LinkedBlockingDeque<ChannelMessage>();
				adaptor.getRequestUsageLRUCache().put(refTransactionId, deq);
				// Records which caller transaction id belongs to the extracted message id,
				// alongside the deque.
				adaptor.getTransactionIdLRUCache().put(refTransactionId, request.getLnk_transaction_id());
				resultCode = adaptor.send(request);
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
						request.getLnk_src_org(), request.getLnk_trg_org(),
						null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage(), null, refInterfaceId, refTransactionId,
						adaptor.getGroupId(), DateUtils.today17());
				
				String base64InboundData = null;
				// The thread waits only when the send reported LNK_0000; any other code is
				// returned at once without waiting.
				if( resultCode == CommonResultCode.LNK_0000 ) {
					// Blocks for at most getRequestWaitTimeOutSec seconds and yields null on
					// timeout; with a value of 30, the HTTP thread is held for up to 30 seconds.
					ChannelMessage cm = deq.poll(
							adaptor.getRequestWaitTimeOutSec(), TimeUnit.SECONDS);
					// Both cache entries are dropped right after the wait, whether or not a
					// message came, so a late reply no longer finds this deque.
					adaptor.getRequestUsageLRUCache().remove(refTransactionId);
					adaptor.getTransactionIdLRUCache().remove(refTransactionId);
					// A timeout, or a message without a buffer, is reported as LNK_E003 using the
					// request's own interface and transaction ids.
					if( cm == null || cm.getBytebuf() == null ) {
						resultCode = CommonResultCode.LNK_E003;
						String resultMsg = resultCode.getMessage();
						TCPResponse response = new TCPResponse();						
						response.setLnk_interface_id(request.getLnk_interface_id());
						response.setLnk_result_cd(resultCode.getCode());
						response.setLnk_result_dt(DateUtils.today17());
						response.setLnk_result_msg(resultMsg);
						response.setLnk_transaction_id(request.getLnk_transaction_id());
						response.setLnk_alias(adaptor.getAlias());
						log.info("ResponseAck : " + response);
						return response;
					}
					// The reply buffer is re-encoded to base64 for the JSON response and for the
					// RECEIVE_RESULT log record.
					base64InboundData = ByteBufUtils.base64EncodeByteBuff(cm.getBytebuf());
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();						
					// On success the interface id and transaction id come from the received
					// ChannelMessage, not from the request.
					response.setLnk_interface_id(cm.getInterfaceId());
					response.setLnk_result_cd(resultCode.getCode());
					response.setLnk_result_dt(DateUtils.today17());
					response.setLnk_result_msg(resultMsg);
					response.setLnk_transaction_id(cm.getTransactionId());
					response.setData(base64InboundData);
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					// RECEIVE_RESULT is logged with the TCP_LENGTH pattern code and a fixed
					// LNK_0000, but still with the reference ids taken from the outbound payload.
					adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(),
							MCIPattern.TCP_LENGTH.getCode(),
							request.getLnk_src_org(), request.getLnk_trg_org(), null, "RECEIVE_RESULT",
							CommonResultCode.LNK_0000.getCode(),
							CommonResultCode.LNK_0000.getMessage(), base64InboundData,
							refInterfaceId, refTransactionId, adaptor.getGroupId(), DateUtils.today17());
					return response;
				}
				else {
					// A failed send means no reply will be awaited, so the registrations are
					// removed before returning the send's error code.
					adaptor.getRequestUsageLRUCache().remove(refTransactionId);
					adaptor.getTransactionIdLRUCache().remove(refTransactionId);
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();						
					response.setLnk_interface_id(request.getLnk_interface_id());
					response.setLnk_result_cd(resultCode.getCode());
					response.setLnk_result_dt(DateUtils.today17());
					response.setLnk_result_msg(resultMsg);
					response.setLnk_transaction_id(request.getLnk_transaction_id());
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					return response;
				}
			} catch (Exception e) {
				log.error("error ", e);
				// Cleanup is repeated here because an exception from send, from logging or from an
				// interrupted poll skips the removals in the try block.
				adaptor.getRequestUsageLRUCache().remove(refTransactionId);
				adaptor.getTransactionIdLRUCache().remove(refTransactionId);
				if (resultCode == null) {
					resultCode = CommonResultCode.LNK_E004;
				}
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
						request.getLnk_src_org(), request.getLnk_trg_org(),
						null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage() + ",throw : " + e.getMessage(), null, refInterfaceId, refTransactionId,
						adaptor.getGroupId(), DateUtils.today17());
				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id(request.getLnk_interface_id());
				response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
				response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
				response.setLnk_result_dt(DateUtils.today17());
				response.setLnk_transaction_id(request.getLnk_transaction_id());
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}
		}
		else {
			
			// In Sync mode, adaptor.request returns a ChannelMessage holding both the result code
			// and, on success, the reply buffer.
			if (adaptor.getTcpMode() == TCPMode.Sync) {
				String refTransactionId = extractor.extractMessageId(writeBuf);
				String refInterfaceId = extractor.extractWorkCode(writeBuf);
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
						request.getLnk_src_org(), request.getLnk_trg_org(),
						null, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), request.getData(),
						refInterfaceId, refTransactionId, adaptor.getGroupId(), DateUtils.today17());
				
				CommonResultCode resultCode = null;
				try {
					ChannelMessage channelMessage = adaptor.request(request);
					resultCode = channelMessage.getResultCode();
					adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
							request.getLnk_src_org(), request.getLnk_trg_org(),
							null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage(), null, refInterfaceId, refTransactionId,
							adaptor.getGroupId(), DateUtils.today17());

					String data = null;
					if( resultCode == CommonResultCode.LNK_0000 ) {
						ByteBuf recvBuf = channelMessage.getBytebuf();
						// The reference ids are re-read from the reply; if a later step throws,
						// the catch block logs these reply values rather than the outbound ones.
						refTransactionId = extractor.extractMessageId(recvBuf);
						refInterfaceId = extractor.extractWorkCode(recvBuf);
						// Dumps the inbound buffer in hex or as EUC-KR text, depending on the
						// adaptor's hex mode.
						ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE",
								adaptor.isHexMode(), Charset.forName("euc-kr"));
						data = ByteBufUtils.base64EncodeByteBuff(recvBuf);
						// Logs the base64 form of the received message.
						log.info("수신받은 메시지 : " + data);
						String resultMsg = resultCode.getMessage();
						TCPResponse response = new TCPResponse();
						// Unlike the ASync branch, the Sync success response echoes the request's
						// interface and transaction ids.
						response.setLnk_interface_id(request.getLnk_interface_id());
						response.setLnk_result_cd(resultCode.getCode());
						response.setLnk_result_dt(DateUtils.today17());
						response.setLnk_result_msg(resultMsg);
						response.setLnk_transaction_id(request.getLnk_transaction_id());
						response.setData(data);
						response.setLnk_alias(adaptor.getAlias());
						log.info("ResponseAck : " + response);
						return response;
					}
					else {
						String resultMsg = resultCode.getMessage();
						TCPResponse response = new TCPResponse();
						response.setLnk_interface_id(request.getLnk_interface_id());
						response.setLnk_result_cd(resultCode.getCode());
						response.setLnk_result_dt(DateUtils.today17());
						response.setLnk_result_msg(resultMsg);
						response.setLnk_transaction_id(request.getLnk_transaction_id());
						response.setLnk_alias(adaptor.getAlias());
						log.info("ResponseAck : " + response);
						return response;
					}
				} catch (Exception e) {
					log.error("error ", e);
					if (resultCode == null) {
						resultCode = CommonResultCode.LNK_E004;
					}
					adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
							request.getLnk_src_org(), request.getLnk_trg_org(),
							null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage() + ",throw : " + e.getMessage(), null, refInterfaceId, refTransactionId,
							adaptor.getGroupId(), DateUtils.today17());
					TCPResponse response = new TCPResponse();
					response.setLnk_interface_id(request.getLnk_interface_id());
					response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
					response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
					response.setLnk_result_dt(DateUtils.today17());
					response.setLnk_transaction_id(request.getLnk_transaction_id());
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					return response;
				}
			}			
		}
		
		// Reached only when the TCP mode is neither ASync nor Sync; the endpoint then returns no
		// body.
		return null;
	}
	
	@PostMapping(path = {"/remoteRequest"}, produces = { MediaType.APPLICATION_JSON_VALUE }
			, consumes = { MediaType.APPLICATION_JSON_VALUE })
	@Override
	public TCPResponse remoteRequest(@RequestBody TCPRemoteRequest request) {
		
		log.info("fixedlength SendMessageRequest in {} ", request);
		
		// Async
		if (adaptor.getTcpMode() == TCPMode.ASync) {
			// ASync mode is rejected immediately with LNK_E106, before the payload is decoded or
			// anything is logged.
			TCPResponse response = new TCPResponse();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_result_cd(CommonResultCode.LNK_E106.getCode());
			response.setLnk_result_msg(CommonResultCode.LNK_E106.getMessage());
			response.setLnk_result_dt(DateUtils.today17());
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;
		}
		
		// Decoding happens after the ASync check, so a rejected request never has its payload
		// parsed.
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		
		if (adaptor.getTcpMode() == TCPMode.Sync) {
			String refTransactionId = extractor.extractMessageId(writeBuf);
			String refInterfaceId = extractor.extractWorkCode(writeBuf);
			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
					request.getLnk_src_org(), request.getLnk_trg_org(),
					null, "SEND", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(), request.getData(),
					refInterfaceId, refTransactionId, adaptor.getGroupId(), DateUtils.today17());
			
			CommonResultCode resultCode = null;
			try {
				// As in request, this blocks until the adaptor returns the reply's ChannelMessage.
				ChannelMessage channelMessage = adaptor.request(request);
				resultCode = channelMessage.getResultCode();
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
						request.getLnk_src_org(), request.getLnk_trg_org(),
						null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage(), null, refInterfaceId, refTransactionId,
						adaptor.getGroupId(), DateUtils.today17());

				String data = null;
				if( resultCode == CommonResultCode.LNK_0000 ) {
					ByteBuf recvBuf = channelMessage.getBytebuf();
					refTransactionId = extractor.extractMessageId(recvBuf);
					refInterfaceId = extractor.extractWorkCode(recvBuf);
					ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE",
							adaptor.isHexMode(), Charset.forName("euc-kr"));
					// The reply's work code selects the Spring property "interface-id." plus that
					// code; work code "ABC" looks up "interface-id.ABC", and a missing property
					// gives null.
					String interfaceId = adaptor.env.getProperty("interface-id." + refInterfaceId);
					String msgCreDt = DateUtils.today17();
					// A new transaction id is generated from the resolved interface id, the flag
					// "N" and the current timestamp, and replaces the request's transaction id in
					// the response.
					String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
					data = ByteBufUtils.base64EncodeByteBuff(recvBuf);
					log.info("수신받은 메시지 : " + data);
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();
					// The response carries the resolved interface id rather than the one from the
					// request.
					response.setLnk_interface_id(interfaceId);
					response.setLnk_result_cd(resultCode.getCode());
					response.setLnk_result_dt(DateUtils.today17());
					response.setLnk_result_msg(resultMsg);
					response.setLnk_transaction_id(transactionId);
					response.setData(data);
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					return response;
				}
				else {
					// On a non-success code the request's own ids are echoed, and no data field is
					// set.
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();
					response.setLnk_interface_id(request.getLnk_interface_id());
					response.setLnk_result_cd(resultCode.getCode());
					response.setLnk_result_dt(DateUtils.today17());
					response.setLnk_result_msg(resultMsg);
					response.setLnk_transaction_id(request.getLnk_transaction_id());
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					return response;
				}
			} catch (Exception e) {
				log.error("error ", e);
				if (resultCode == null) {
					resultCode = CommonResultCode.LNK_E004;
				}
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id(), request.getLnk_transaction_id(), request.getLnk_pattern(),
						request.getLnk_src_org(), request.getLnk_trg_org(),
						null, "SEND_RESULT", resultCode.getCode(), resultCode.getMessage() + ",throw : " + e.getMessage(), null, refInterfaceId, refTransactionId,
						adaptor.getGroupId(), DateUtils.today17());
				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id(request.getLnk_interface_id());
				// As in the other endpoints, the caller always gets LNK_E004 here, while the log
				// keeps whichever code was reached.
				response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
				response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() + ",throw : " + e.getMessage());
				response.setLnk_result_dt(DateUtils.today17());
				response.setLnk_transaction_id(request.getLnk_transaction_id());
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}
		}
		
		// Returns no body when the mode is neither ASync, handled above, nor Sync.
		return null;
	}
}
