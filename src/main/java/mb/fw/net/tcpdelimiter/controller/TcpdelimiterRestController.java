/*
 * Exposes three JSON POST endpoints under /tcp/delimiter that pass base64-encoded payloads to the
 * TCP delimiter adaptor and turn its result codes into acknowledgement or response objects. Each
 * endpoint can first append the adaptor's configured hex delimiter to the decoded payload and
 * re-encode it. It then extracts a message id and a work code from the bytes, and these tag every
 * log record written through the adaptor's service. send does not wait for a reply; request either
 * waits on a deque registered in the adaptor's two LRU caches (ASync mode) or blocks on
 * adaptor.request (Sync mode); remoteRequest sends only in Sync mode. Failures after the delimiter
 * step are caught and answered with LNK_E004, while errors while appending the delimiter are
 * rethrown.
 */
package mb.fw.net.tcpdelimiter.controller;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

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
import mb.fw.net.common.util.MTUtil;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.tcpdelimiter.TcpdelimiterExtractor;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

@CrossOrigin
@RestController
@RequestMapping(value = "/tcp/delimiter")
@Component
@ConditionalOnProperty(name = "network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
public class TcpdelimiterRestController implements NetworkAdaptorAPI {

	private static final Logger log = LoggerFactory.getLogger(TcpdelimiterRestController.class);
	/**
	 * The adaptor bean picked by the "adaptor" qualifier supplies sending, the delimiter setting,
	 * the TCP mode, both LRU caches, the alias and the logging service that every endpoint uses.
	 */
	@Autowired
    @Qualifier("adaptor")
    TcpdelimiterNetworkAdaptor adaptor;
	/**
	 * Supplies the adaptor name written as the first field of every log record.
	 */
	@Autowired
	AdaptorConfigBean bean;
	/**
	 * Reads the message id and work code from raw payload bytes. They become the ref transaction
	 * id and ref interface id in every log record, and in ASync mode the message id is also the
	 * cache key.
	 */
	@Autowired
	TcpdelimiterExtractor extractor;

	/**
	 * 메세지 전송
	 */
	@Override
	@PostMapping(path = "/send", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
	public TCPRequestAck send(//
			@RequestBody TCPRequest request) {

		// Sends one message without waiting for a reply and answers with a TCPRequestAck that
		// carries the adaptor's result code; an exception from the adaptor or from logging becomes
		// an LNK_E004 ack instead of an HTTP error.
		log.info("tcpDelimiter SendMessageRequest in {} ", request);
		// An empty delimiter setting skips this block, so the data is sent as received. Otherwise
		// the payload is decoded, the delimiter bytes are added at its end and the request data is
		// replaced, so everything after this block, including the SEND log record, sees the
		// delimited payload.
		if(adaptor.getAddLastHexDelimiter().length()>0){
			ByteBuf beforeWriteBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
			byte [] addLastBytes = MTUtil.hexToByteArray(adaptor.getAddLastHexDelimiter());
			try {
				// Capacity is the exact sum of both parts: a 10-byte payload and a 2-byte
				// delimiter give a 12-byte buffer, which is then copied into a 12-byte array
				// before base64 encoding.
				ByteBuf bb =  Unpooled.buffer(beforeWriteBuf.readableBytes()+ addLastBytes.length);
				bb.writeBytes(beforeWriteBuf);
				bb.writeBytes(addLastBytes);
				byte [] bytes = new byte[bb.readableBytes()];
				bb.readBytes(bytes);
				String base64Str = ByteBufUtils.base64Encoder.encodeToString(bytes);
				request.setData(base64Str);
			}catch( Exception e){
				log.error("addLastHexDelimiter error", e);
				// Rethrown, unlike the later failures, so a bad delimiter setting or bad base64
				// data surfaces as an HTTP error instead of an ack.
				throw e;
			}

		}
		// Decoded again from the possibly rewritten data, so the extracted ids come from the bytes
		// actually sent, delimiter included.
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		String refTransactionId = extractor.extractMessageId( writeBuf);
		String refInterfaceId = extractor.extractWorkCode(writeBuf);

		// The SEND record with LNK_0001 is written before transmission, so even a send that throws
		// leaves a SEND record followed by a SEND_RESULT record.
		adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
				, request.getLnk_transaction_id()//
				, request.getLnk_pattern()//
				, request.getLnk_src_org()//
				, request.getLnk_trg_org()//
				, null//
				, "SEND"//
				, CommonResultCode.LNK_0001.getCode()//
				, CommonResultCode.LNK_0001.getMessage()//
				, request.getData()//
				, refInterfaceId//
				, refTransactionId//
				, adaptor.getGroupId()//
				, DateUtils.today17()//
		);

		// Declared outside the try so the catch block can tell whether adaptor.send had already
		// returned a code when the exception occurred.
		CommonResultCode resultCode = null;

		try {
			resultCode = adaptor.send( request);
			adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
					, request.getLnk_transaction_id()//
					, request.getLnk_pattern()//
					, request.getLnk_src_org()//
					, request.getLnk_trg_org()//
					, null//
					, "SEND_RESULT"//
					, resultCode.getCode()//
					, resultCode.getMessage()//
					, null//
					, refInterfaceId//
					, refTransactionId//
					, adaptor.getGroupId()//
					, DateUtils.today17()//
			);
			String resultMsg = resultCode.getMessage();

			TCPRequestAck response = new TCPRequestAck();
			response.setLnk_interface_id( request.getLnk_interface_id());
			response.setLnk_result_cd( resultCode.getCode());
			response.setLnk_result_dt( DateUtils.today17());
			response.setLnk_result_msg( resultMsg );
			response.setLnk_transaction_id( request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;
		}catch(Exception e){
			log.error("error ", e);
			// 전송 중 예외로 결과코드가 없으면 E004로 기록한다.
			CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
			adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
					, request.getLnk_transaction_id()//
					, request.getLnk_pattern()//
					, request.getLnk_src_org()//
					, request.getLnk_trg_org()//
					, null//
					, "SEND_RESULT"//
					, failCode.getCode()//
					, failCode.getMessage()+",throw : "+e.getMessage()//
					, null//
					, refInterfaceId//
					, refTransactionId//
					, adaptor.getGroupId()//
					, DateUtils.today17()//
			);
			// The log above may carry the real result code when the exception came after send
			// returned, but the caller always receives LNK_E004 with the exception message
			// appended.
			TCPRequestAck response = new TCPRequestAck();
			response.setLnk_interface_id( request.getLnk_interface_id());
			response.setLnk_result_cd( CommonResultCode.LNK_E004.getCode());
			response.setLnk_result_msg( CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage());
			response.setLnk_result_dt( DateUtils.today17());
			response.setLnk_transaction_id( request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;

		}




	}

	/**
	 * 메세지 전송 후 응답 수신
	 */
	@Override
	@PostMapping(path = "/request", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
	public TCPResponse request(//
								@RequestBody TCPRequest request) {

		// Sends a message and returns the reply in a TCPResponse. How the reply is obtained
		// depends on the adaptor's TCP mode, and the delimiter step matches the one in send.
		log.info("tcpLength SendMessageRequest in {} ", request);
		if(adaptor.getAddLastHexDelimiter().length()>0){
			ByteBuf beforeWriteBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
			byte [] addLastBytes = MTUtil.hexToByteArray(adaptor.getAddLastHexDelimiter());
			try {
				ByteBuf bb =  Unpooled.buffer(beforeWriteBuf.readableBytes()+ addLastBytes.length);
				bb.writeBytes(beforeWriteBuf);
				bb.writeBytes(addLastBytes);
				byte [] bytes = new byte[bb.readableBytes()];
				bb.readBytes(bytes);
				String base64Str = ByteBufUtils.base64Encoder.encodeToString(bytes);
				request.setData(base64Str);
			}catch( Exception e){
				log.error("addLastHexDelimiter error", e);
				throw e;
			}

		}
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		// In ASync mode adaptor.send only transmits the message, and the reply is picked up from a
		// deque that is looked up by the extracted message id.
		if(adaptor.getTcpMode()== TCPMode.ASync) {


			String refTransactionId = extractor.extractMessageId(writeBuf);
			String refInterfaceId = extractor.extractWorkCode(writeBuf);

			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
					, request.getLnk_transaction_id()//
					, request.getLnk_pattern()//
					, request.getLnk_src_org()//
					, request.getLnk_trg_org()//
					, null//
					, "SEND"//
					, CommonResultCode.LNK_0001.getCode()//
					, CommonResultCode.LNK_0001.getMessage()//
					, request.getData()//
					, refInterfaceId//
					, refTransactionId//
					, adaptor.getGroupId()//
					, DateUtils.today17()//
			);

			CommonResultCode resultCode = null;

			try {

				// 요청-응답을 위한.
				LinkedBlockingDeque<ChannelMessage> deq = new LinkedBlockingDeque<ChannelMessage>();
				// Both caches are keyed by the message id extracted from the payload, not by the
				// caller's lnk transaction id. The deque is registered before sending so that it
				// is already in place when the matching reply comes back. The second cache maps
				// that id back to the caller's lnk transaction id.
				adaptor.getRequestUsageLRUCache().put(refTransactionId, deq);
				adaptor.getTransactionIdLRUCache().put(refTransactionId, request.getLnk_transaction_id());

				resultCode = adaptor.send(request);
				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, resultCode.getCode()//
						, resultCode.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);
				// Stays null unless a reply carrying a buffer arrives.
				String data = null;
				// 성공인경우 응답을 기다려서 내려준다.
				if (resultCode == CommonResultCode.LNK_0000) {
					// 응답을 기다림.
					ChannelMessage cm = deq.poll(adaptor.getRequestWaitTimeOutSec(), TimeUnit.SECONDS);
					// 메모리 누수 방지용. 삭제한다.
					adaptor.getRequestUsageLRUCache().remove(refTransactionId);
					// Entries are removed whether or not a reply arrived, so a timed-out request
					// cannot later be answered through this deque.
					adaptor.getTransactionIdLRUCache().remove(refTransactionId);

					// poll returns null when nothing arrives within getRequestWaitTimeOutSec
					// seconds. That case, or a message without a buffer, falls through to the
					// LNK_E003 branch.
					if (cm != null && cm.getBytebuf() != null) {
						data = ByteBufUtils.base64EncodeByteBuff(cm.getBytebuf());
						String resultMsg = resultCode.getMessage();

						TCPResponse response = new TCPResponse();
						// The response carries the reply message's own interface id and
						// transaction id, not the ones from the request.
						response.setLnk_interface_id(cm.getInterfaceId());
						response.setLnk_result_cd(resultCode.getCode());
						response.setLnk_result_dt(DateUtils.today17());
						response.setLnk_result_msg(resultMsg);
						response.setLnk_transaction_id(cm.getTransactionId());
						response.setData(data);
						response.setLnk_alias(adaptor.getAlias());
						log.info("ResponseAck : " + response);
						// RECEIVE_RESULT is logged only on this success path. The timeout branch
						// below returns without writing any receive record.
						adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
								, request.getLnk_transaction_id()//
								, request.getLnk_pattern()//
								, request.getLnk_src_org()//
								, request.getLnk_trg_org()//
								, null//
								, "RECEIVE_RESULT"//
								, CommonResultCode.LNK_0000.getCode()//
								, CommonResultCode.LNK_0000.getMessage()//
								, data//
								, refInterfaceId//
								, refTransactionId//
								, adaptor.getGroupId()//
								, DateUtils.today17()//
						);
						return response;
					} else {
						// The send itself succeeded, so the SEND_RESULT record above shows success
						// while the caller receives LNK_E003.
						resultCode = CommonResultCode.LNK_E003;
						String resultMsg = resultCode.getMessage();

						TCPResponse response = new TCPResponse();
						response.setLnk_interface_id( request.getLnk_interface_id());
						response.setLnk_result_cd( resultCode.getCode());
						response.setLnk_result_dt( DateUtils.today17());
						response.setLnk_result_msg( resultMsg );
						response.setLnk_transaction_id( request.getLnk_transaction_id());
						response.setLnk_alias(adaptor.getAlias());
						log.info("ResponseAck : " + response);
						return response;
					}
				} else {
					// 전송 실패 시 LRU 맵에서 삭제한다.
					adaptor.getRequestUsageLRUCache().remove(refTransactionId);
					adaptor.getTransactionIdLRUCache().remove(refTransactionId);

					// Any code other than LNK_0000 from send is passed to the caller unchanged,
					// together with the caller's own ids and no data.
					String resultMsg = resultCode.getMessage();

					TCPResponse response = new TCPResponse();
					response.setLnk_interface_id( request.getLnk_interface_id());
					response.setLnk_result_cd( resultCode.getCode());
					response.setLnk_result_dt( DateUtils.today17());
					response.setLnk_result_msg( resultMsg );
					response.setLnk_transaction_id( request.getLnk_transaction_id());
					response.setLnk_alias(adaptor.getAlias());
					log.info("ResponseAck : " + response);
					return response;
				}

			}catch(Exception e){
				log.error("error ", e);
				// Cache entries are removed here too, so an exception between registration and
				// polling does not leave the deque behind.
				adaptor.getRequestUsageLRUCache().remove(refTransactionId);
				adaptor.getTransactionIdLRUCache().remove(refTransactionId);
				CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
				adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, failCode.getCode()//
						, failCode.getMessage()+",throw : "+e.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);
				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id( request.getLnk_interface_id());
				response.setLnk_result_cd( CommonResultCode.LNK_E004.getCode());
				response.setLnk_result_msg( CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage());
				response.setLnk_result_dt( DateUtils.today17());
				response.setLnk_transaction_id( request.getLnk_transaction_id());
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;

			}
		}else if(adaptor.getTcpMode() == TCPMode.Sync){
			// In Sync mode adaptor.request returns the reply directly as a ChannelMessage, and the
			// caches are not used.
			String refTransactionId = extractor.extractMessageId(writeBuf);
			String refInterfaceId = extractor.extractWorkCode(writeBuf);

			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
					, request.getLnk_transaction_id()//
					, request.getLnk_pattern()//
					, request.getLnk_src_org()//
					, request.getLnk_trg_org()//
					, null//
					, "SEND"//
					, CommonResultCode.LNK_0001.getCode()//
					, CommonResultCode.LNK_0001.getMessage()//
					, request.getData()//
					, refInterfaceId//
					, refTransactionId//
					, adaptor.getGroupId()//
					, DateUtils.today17()//
			);

			CommonResultCode resultCode = null;

			try {

				ChannelMessage channelMessage = adaptor.request(request);
				// The result code comes from the returned message itself, so a failed round trip
				// is reported through this code, not through a separate send call.
				resultCode = channelMessage.getResultCode();

				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, resultCode.getCode()//
						, resultCode.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);
				String data = null;
				if (resultCode == CommonResultCode.LNK_0000) {
					ByteBuf recvBuf = channelMessage.getBytebuf();
					// The ids are extracted again from the reply bytes. Because these variables
					// are reassigned, an exception after this point is logged with the reply's ids
					// rather than the request's.
					refTransactionId = extractor.extractMessageId(recvBuf);
					refInterfaceId = extractor.extractWorkCode(recvBuf);
					// Prints the inbound bytes with the TCP_LENGTH pattern code and EUC-KR
					// decoding. adaptor.isHexMode selects hex output.
					ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", adaptor.isHexMode(),Charset.forName("euc-kr"));
					// The interface id is read from the Spring environment under "interface-id."
					// plus the reply's work code: work code ABC reads key interface-id.ABC. If
					// that key is undefined, getProperty returns null and the response carries a
					// null interface id.
					String interfaceId = adaptor.env.getProperty("interface-id." + refInterfaceId);
					String msgCreDt = DateUtils.today17();
					// A new transaction id is generated from that interface id, the flag "N" and
					// the current timestamp. It replaces the caller's lnk transaction id in the
					// response.
					String transactionId = TransactionIdGenerator.generate(interfaceId,
							"N", msgCreDt);
					data = ByteBufUtils.base64EncodeByteBuff(recvBuf);

					log.info("수신받은 메시지 : " + data);
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();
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
				// Codes other than LNK_0000 return the caller's own ids and no data.
				String resultMsg = resultCode.getMessage();

				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id( request.getLnk_interface_id());
				response.setLnk_result_cd( resultCode.getCode());
				response.setLnk_result_dt( DateUtils.today17());
				response.setLnk_result_msg( resultMsg );
				response.setLnk_transaction_id( request.getLnk_transaction_id());
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}catch(Exception e){
				log.error("error ", e);
				CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
				adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, failCode.getCode()//
						, failCode.getMessage()+",throw : "+e.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);

				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id( request.getLnk_interface_id());
				response.setLnk_result_cd( CommonResultCode.LNK_E004.getCode());
				response.setLnk_result_msg( CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage());
				response.setLnk_result_dt( DateUtils.today17());
				response.setLnk_transaction_id( request.getLnk_transaction_id());
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}

		}

		// Reached only when the TCP mode is neither ASync nor Sync. Returning null from a REST
		// controller gives the caller an empty response body.
		return null;
	}


	@Override
	@PostMapping(path = "/remoteRequest", produces = MediaType.APPLICATION_JSON_VALUE, consumes = MediaType.APPLICATION_JSON_VALUE)
	public TCPResponse remoteRequest(@RequestBody TCPRemoteRequest request) {
		// Applies the same delimiter handling and Sync round trip as request, but to a
		// TCPRemoteRequest, and every response keeps the caller's transaction id.
		log.info("tcpLength SendMessageRequest in {} ", request);
		if(adaptor.getAddLastHexDelimiter().length()>0){
			ByteBuf beforeWriteBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
			byte [] addLastBytes = MTUtil.hexToByteArray(adaptor.getAddLastHexDelimiter());
			try {
				ByteBuf bb =  Unpooled.buffer(beforeWriteBuf.readableBytes()+ addLastBytes.length);
				bb.writeBytes(beforeWriteBuf);
				bb.writeBytes(addLastBytes);
				byte [] bytes = new byte[bb.readableBytes()];
				bb.readBytes(bytes);
				String base64Str = ByteBufUtils.base64Encoder.encodeToString(bytes);
				request.setData(base64Str);
			}catch( Exception e){
				log.error("addLastHexDelimiter error", e);
				throw e;
			}

		}
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		// ASync mode is answered at once with LNK_E106. Nothing is sent or logged, and the decoded
		// writeBuf goes unused.
		if(adaptor.getTcpMode()== TCPMode.ASync) {

			TCPResponse response = new TCPResponse();
			response.setLnk_interface_id( request.getLnk_interface_id());
			response.setLnk_result_cd( CommonResultCode.LNK_E106.getCode());
			response.setLnk_result_msg( CommonResultCode.LNK_E106.getMessage() );
			response.setLnk_result_dt( DateUtils.today17());
			response.setLnk_transaction_id( request.getLnk_transaction_id());
			response.setLnk_alias(adaptor.getAlias());
			log.info("ResponseAck : " + response);
			return response;
		}else if(adaptor.getTcpMode() == TCPMode.Sync){
			String refTransactionId = extractor.extractMessageId(writeBuf);
			String refInterfaceId = extractor.extractWorkCode(writeBuf);

			adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
					, request.getLnk_transaction_id()//
					, request.getLnk_pattern()//
					, request.getLnk_src_org()//
					, request.getLnk_trg_org()//
					, null//
					, "SEND"//
					, CommonResultCode.LNK_0001.getCode()//
					, CommonResultCode.LNK_0001.getMessage()//
					, request.getData()//
					, refInterfaceId//
					, refTransactionId//
					, adaptor.getGroupId()//
					, DateUtils.today17()//
			);

			CommonResultCode resultCode = null;
			// Captured before the try so that success, failure and exception responses all echo
			// the caller's transaction id, where request generates a new one on success.
			String transactionId = request.getLnk_transaction_id();

			try {

				ChannelMessage channelMessage = adaptor.request(request);
				resultCode = channelMessage.getResultCode();

				adaptor.getService().logging(bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, resultCode.getCode()//
						, resultCode.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);
				String data = null;
				if (resultCode == CommonResultCode.LNK_0000) {
					ByteBuf recvBuf = channelMessage.getBytebuf();
					// Re-extracted from the reply bytes, as in request, so a later exception logs
					// the reply's ids.
					refTransactionId = extractor.extractMessageId(recvBuf);
					refInterfaceId = extractor.extractWorkCode(recvBuf);
					ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", adaptor.isHexMode(),Charset.forName("euc-kr"));
					// Only the interface id is looked up from the environment here; no new
					// transaction id is generated.
					String interfaceId = adaptor.env.getProperty("interface-id." + refInterfaceId);
					data = ByteBufUtils.base64EncodeByteBuff(recvBuf);

					log.info("수신받은 메시지 : " + data);
					String resultMsg = resultCode.getMessage();
					TCPResponse response = new TCPResponse();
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
				String resultMsg = resultCode.getMessage();

				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id( request.getLnk_interface_id());
				response.setLnk_result_cd( resultCode.getCode());
				response.setLnk_result_dt( DateUtils.today17());
				response.setLnk_result_msg( resultMsg );
				response.setLnk_transaction_id( transactionId);
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}catch(Exception e){
				log.error("error ", e);
				CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
				adaptor.getService().logging( bean.getAdaptorName(), request.getLnk_interface_id() //
						, request.getLnk_transaction_id()//
						, request.getLnk_pattern()//
						, request.getLnk_src_org()//
						, request.getLnk_trg_org()//
						, null//
						, "SEND_RESULT"//
						, failCode.getCode()//
						, failCode.getMessage()+",throw : "+e.getMessage()//
						, null//
						, refInterfaceId//
						, refTransactionId//
						, adaptor.getGroupId()//
						, DateUtils.today17()//
				);

				TCPResponse response = new TCPResponse();
				response.setLnk_interface_id( request.getLnk_interface_id());
				response.setLnk_result_cd( CommonResultCode.LNK_E004.getCode());
				response.setLnk_result_msg( CommonResultCode.LNK_E004.getMessage()+",throw : "+e.getMessage());
				response.setLnk_result_dt( DateUtils.today17());
				response.setLnk_transaction_id( transactionId);
				response.setLnk_alias(adaptor.getAlias());
				log.info("ResponseAck : " + response);
				return response;
			}

		}

		// Reached only when the TCP mode is neither ASync nor Sync, giving an empty body as in
		// request.
		return null;
	}

	/**
	 * These setters let the three collaborators be supplied directly instead of through field
	 * injection.
	 */
	public void setAdaptor(final TcpdelimiterNetworkAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public void setBean(final AdaptorConfigBean bean) {
		this.bean = bean;
	}

	public void setExtractor(final TcpdelimiterExtractor extractor) {
		this.extractor = extractor;
	}

}
