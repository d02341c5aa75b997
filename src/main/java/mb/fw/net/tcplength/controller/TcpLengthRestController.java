/*
 * Exposes three JSON POST endpoints under /tcp/length that take a base64 payload, pass it to the
 * TCP length adaptor, and answer with a result code, date, link ids and alias. Each endpoint first
 * reads a message id and work code from the decoded frame with the extractor, then writes log
 * entries through the adaptor's service before and after the transfer. The endpoint send only
 * transmits, while request and remoteRequest also wait for a reply. In ASync mode request matches
 * the reply through two adaptor caches keyed by the frame's message id; in Sync mode the adaptor's
 * request call returns the reply directly. Exceptions are caught and turned into an LNK_E004
 * response rather than passed on to the caller.
 */
package mb.fw.net.tcplength.controller;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.buffer.ByteBuf;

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
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.tcplength.TcplengthExtractor;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Adaptor Client용 API 클래스
 */
@CrossOrigin
@RestController
@RequestMapping("/tcp/length")
@Component
@ConditionalOnProperty(name = "network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
public class TcpLengthRestController implements NetworkAdaptorAPI {
    private static final Logger log = LoggerFactory.getLogger(TcpLengthRestController.class);

    /**
     * Supplies the TCP mode, the send and request calls, the two ASync caches, the logging
     * service, the group id, the alias, the hex-mode flag and the environment used to map work
     * codes.
     */
    @Autowired
    @Qualifier("adaptor")
    TcplengthNetworkAdaptor adaptor;

    /**
     * Used here only for the adaptor name written into every log entry.
     */
    @Autowired
    AdaptorConfigBean bean;

    /**
     * Reads the message id and the work code out of a decoded frame; the message id is also the
     * key for the ASync caches.
     */
    @Autowired
    TcplengthExtractor extractor;

    /**
     * 단순 전송만 하는 경우 쓰입니다.
     *
     * @param request
     * @return TCPRequestAck
     */
    @Override
    @PostMapping(path = "/send", produces = "application/json", consumes = "application/json")
    public TCPRequestAck send(@RequestBody TCPRequest request) {
        // Fire-and-forget path: one SEND entry is logged, the payload is sent, and one SEND_RESULT
        // entry is logged in either the success or the failure branch; no reply is awaited.
        log.info("tcpLength SendMessageRequest in {} ", request);

        // The ids are extracted from the decoded frame before sending, so that every log entry,
        // including the one written on failure, can carry them.
        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
        String refTransactionId = extractor.extractMessageId(writeBuf);
        String refInterfaceId = extractor.extractWorkCode(writeBuf);

        // The SEND entry is written before the transfer with LNK_0001 and the original base64
        // data, so an attempt is recorded even if the send throws.
        adaptor.getService().logging(
                bean.getAdaptorName(),
                request.getLnk_interface_id(),
                request.getLnk_transaction_id(),
                request.getLnk_pattern(),
                request.getLnk_src_org(),
                request.getLnk_trg_org(),
                null,
                "SEND",
                CommonResultCode.LNK_0001.getCode(),
                CommonResultCode.LNK_0001.getMessage(),
                request.getData(),
                refInterfaceId,
                refTransactionId,
                adaptor.getGroupId(),
                DateUtils.today17());
        // Kept null until send returns, so the catch block can tell whether the transfer produced
        // a code before the exception.
        CommonResultCode resultCode = null;
        try {
            // The adaptor's send returns a result code; it is copied into the ack as it is, so a
            // failed send still yields a normal ack carrying that code.
            resultCode = adaptor.send(request);
            adaptor.getService().logging(
                    bean.getAdaptorName(),
                    request.getLnk_interface_id(),
                    request.getLnk_transaction_id(),
                    request.getLnk_pattern(),
                    request.getLnk_src_org(),
                    request.getLnk_trg_org(),
                    null,
                    "SEND_RESULT",
                    resultCode.getCode(),
                    resultCode.getMessage(),
                    null,
                    refInterfaceId,
                    refTransactionId,
                    adaptor.getGroupId(),
                    DateUtils.today17());
            // The ack echoes the caller's interface and transaction ids, adds the current
            // 17-character timestamp and the adaptor alias.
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
            // If send itself threw, resultCode is still null and LNK_E004 is logged; if send
            // returned and a later step threw, the returned code is logged. The ack below carries
            // LNK_E004 in both cases.
            CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
            adaptor.getService().logging(
                    bean.getAdaptorName(),
                    request.getLnk_interface_id(),
                    request.getLnk_transaction_id(),
                    request.getLnk_pattern(),
                    request.getLnk_src_org(),
                    request.getLnk_trg_org(),
                    null,
                    "SEND_RESULT",
                    failCode.getCode(),
                    failCode.getMessage() + ",throw : " + e.getMessage(),
                    null,
                    refInterfaceId,
                    refTransactionId,
                    adaptor.getGroupId(),
                    DateUtils.today17());
            // The error ack appends the exception message to the LNK_E004 text, for example "<E004
            // message>,throw : Connection refused".
            TCPRequestAck response = new TCPRequestAck();
            response.setLnk_interface_id(request.getLnk_interface_id());
            response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
            response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() +",throw : "+e.getMessage());
            response.setLnk_result_dt(DateUtils.today17());
            response.setLnk_transaction_id(request.getLnk_transaction_id());
            response.setLnk_alias(adaptor.getAlias());
            log.info("ResponseAck : " + response);
            return response;
        }
    }

    /**
     * Send-and-wait path; how the reply is obtained depends on the adaptor's TCP mode, and each
     * branch logs SEND before the transfer and SEND_RESULT after it.
     */
    @Override
    @PostMapping(path = "/request", produces = "application/json", consumes = "application/json")
    public TCPResponse request(@RequestBody TCPRequest request) {
        log.info("tcpLength SendMessageRequest in {} ", request);
        // Decoded once for both branches; each branch extracts the ids from this buffer for its
        // log entries.
        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        // ASync: the reply does not come back from the send call, so a queue is registered under
        // the frame's message id and this thread blocks on it.
        if (adaptor.getTcpMode() == TCPMode.ASync) {
            String refTransactionId = extractor.extractMessageId(writeBuf);
            String refInterfaceId = extractor.extractWorkCode(writeBuf);

            adaptor.getService().logging(
                    bean.getAdaptorName(),
                    request.getLnk_interface_id(),
                    request.getLnk_transaction_id(),
                    request.getLnk_pattern(),
                    request.getLnk_src_org(),
                    request.getLnk_trg_org(),
                    null,
                    "SEND",
                    CommonResultCode.LNK_0001.getCode(),
                    CommonResultCode.LNK_0001.getMessage(),
                    request.getData(),
                    refInterfaceId,
                    refTransactionId,
                    adaptor.getGroupId(),
                    DateUtils.today17());
            CommonResultCode resultCode = null;
            try {
                // A fresh deque per call, registered before the send so it is already in the cache
                // under this message id when send returns.
                LinkedBlockingDeque<ChannelMessage> deq = new LinkedBlockingDeque<>();
                adaptor.getRequestUsageLRUCache().put(refTransactionId, deq);
                // Maps the frame's message id to the caller's link transaction id under the same
                // key as the deque.
                adaptor.getTransactionIdLRUCache()
                        .put(refTransactionId, request.getLnk_transaction_id());

                //  send part
                resultCode = adaptor.send(request);

                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        resultCode.getCode(),
                        resultCode.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                //  receive part
                String base64InboundData = null;

                // Only a successful send (LNK_0000) waits; poll blocks for at most the adaptor's
                // timeout in seconds and returns null if nothing was queued in time.
                if (resultCode == CommonResultCode.LNK_0000) {
                    ChannelMessage cm = deq.poll(adaptor.getRequestWaitTimeOutSec(), TimeUnit.SECONDS);

                    // Both cache entries are removed right after the wait, whether or not a
                    // message arrived, so no entry outlives this call.
                    adaptor.getRequestUsageLRUCache().remove(refTransactionId);
                    adaptor.getTransactionIdLRUCache().remove(refTransactionId);

                    // On a reply, the response takes its interface and transaction ids from the
                    // ChannelMessage rather than from the request, and the reply bytes are
                    // returned base64-encoded.
                    if (cm != null && cm.getBytebuf() != null) {
                        base64InboundData = ByteBufUtils.base64EncodeByteBuff(cm.getBytebuf());
                        String resultMsg = resultCode.getMessage();
                        TCPResponse response = new TCPResponse();
                        response.setLnk_interface_id(cm.getInterfaceId());
                        response.setLnk_result_cd(resultCode.getCode());
                        response.setLnk_result_dt(DateUtils.today17());
                        response.setLnk_result_msg(resultMsg);
                        response.setLnk_transaction_id(cm.getTransactionId());
                        response.setData(base64InboundData);
                        response.setLnk_alias(adaptor.getAlias());
                        log.info("ResponseAck : " + response);

                        // RECEIVE_RESULT is logged with the TCP_LENGTH pattern code instead of the
                        // request's pattern, together with the received data.
                        adaptor.getService().logging(
                                bean.getAdaptorName(),
                                request.getLnk_interface_id(),
                                request.getLnk_transaction_id(),
                                MCIPattern.TCP_LENGTH.getCode(),
                                request.getLnk_src_org(),
                                request.getLnk_trg_org(),
                                null,
                                "RECEIVE_RESULT",
                                CommonResultCode.LNK_0000.getCode(),
                                CommonResultCode.LNK_0000.getMessage(),
                                base64InboundData,
                                refInterfaceId,
                                refTransactionId,
                                adaptor.getGroupId(),
                                DateUtils.today17());

                        return response;
                    }
                    // Reached when the wait timed out or the message had no buffer; the caller
                    // gets LNK_E003 with its own ids and no data.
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
                // A send that did not return LNK_0000 skips the wait, so the entries are removed
                // here and the send's own code is returned.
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
            } catch (Exception e) {
                log.error("error ", e);
                // Also reached when poll is interrupted; the cache entries are removed here so an
                // aborted call leaves nothing behind.
                adaptor.getRequestUsageLRUCache().remove(refTransactionId);
                adaptor.getTransactionIdLRUCache().remove(refTransactionId);
                // Same rule as in send: a null resultCode means the send did not complete, so
                // LNK_E004 is logged; the response always carries LNK_E004.
                CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        failCode.getCode(),
                        failCode.getMessage() + ",throw : " + e.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                TCPResponse response = new TCPResponse();
                response.setLnk_interface_id(request.getLnk_interface_id());
                response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() +",throw : "+e.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                response.setLnk_transaction_id(request.getLnk_transaction_id());
                response.setLnk_alias(adaptor.getAlias());
                log.info("ResponseAck : " + response);
                return response;
            }
        } else if (adaptor.getTcpMode() == TCPMode.Sync) {

            // Sync: the adaptor's request call sends and returns the reply in one step.
            String refTransactionId = extractor.extractMessageId(writeBuf);
            String refInterfaceId = extractor.extractWorkCode(writeBuf);

            adaptor.getService().logging(
                    bean.getAdaptorName(),
                    request.getLnk_interface_id(),
                    request.getLnk_transaction_id(),
                    request.getLnk_pattern(),
                    request.getLnk_src_org(),
                    request.getLnk_trg_org(),
                    null,
                    "SEND",
                    CommonResultCode.LNK_0001.getCode(),
                    CommonResultCode.LNK_0001.getMessage(),
                    request.getData(),
                    refInterfaceId,
                    refTransactionId,
                    adaptor.getGroupId(),
                    DateUtils.today17());
            CommonResultCode resultCode = null;
            try {

                //  send,receive part
                ChannelMessage channelMessage = adaptor.request(request);
                // The returned ChannelMessage carries its own result code; if the call returned
                // null, the dereference throws and the catch block answers LNK_E004.
                resultCode = channelMessage.getResultCode();
                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        resultCode.getCode(),
                        resultCode.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                String data = null;
                // Only LNK_0000 has a reply buffer to read; any other code is returned as is
                // without data.
                if (resultCode == CommonResultCode.LNK_0000) {
                    ByteBuf recvBuf = channelMessage.getBytebuf();

                    // The ids are replaced by those read from the reply frame; these variables are
                    // declared outside the try, so if a later step throws, the catch block logs
                    // the reply's ids.
                    refTransactionId = extractor.extractMessageId(recvBuf);
                    refInterfaceId = extractor.extractWorkCode(recvBuf);

                    // Logs the received frame with the INBOUND marker, decoded as EUC-KR text or
                    // shown as hex depending on the adaptor's hex mode.
                    ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf,
                            MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", adaptor.isHexMode(),
                            Charset.forName("euc-kr"));

                    data = ByteBufUtils.base64EncodeByteBuff(recvBuf);
                    log.info("수신받은 메시지 : " + data);
                    String resultMsg = resultCode.getMessage();
                    TCPResponse response = new TCPResponse();
                    // Unlike the ASync branch, the response keeps the caller's interface and
                    // transaction ids and only adds the reply data.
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

                // Non-success code: the response carries that code and the caller's ids, with no
                // data.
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
            } catch (Exception e) {
                log.error("error ", e);
                // Same rule as the other catch blocks: LNK_E004 is logged when the request call
                // threw, otherwise the code it returned; the response is always LNK_E004.
                CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        failCode.getCode(),
                        failCode.getMessage() + ",throw : " + e.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                TCPResponse response = new TCPResponse();
                response.setLnk_interface_id(request.getLnk_interface_id());
                response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() +",throw : "+e.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                response.setLnk_transaction_id(request.getLnk_transaction_id());
                response.setLnk_alias(adaptor.getAlias());
                log.info("ResponseAck : " + response);
                return response;
            }
        }

        // Returned when the TCP mode is neither ASync nor Sync; no transfer and no logging happen
        // in that case.
        return null;

    }

    /**
     * Variant of request for TCPRemoteRequest; only Sync mode is served, and a successful reply is
     * given a new interface id and transaction id derived from the reply frame.
     */
    @Override
    @PostMapping(path = "/remoteRequest", produces = "application/json", consumes = "application/json")
    public TCPResponse remoteRequest(@RequestBody TCPRemoteRequest request) {
        log.info("tcpLength SendMessageRequest in {} ", request);
        // ASync mode is answered at once with LNK_E106, before the payload is decoded and without
        // any log entry.
        if (adaptor.getTcpMode() == TCPMode.ASync) {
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

        // Decoded only after the ASync check, so a rejected call never parses its payload.
        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        // Sync flow as in request: SEND is logged, the adaptor's request call sends and returns
        // the reply, and SEND_RESULT is logged.
        if (adaptor.getTcpMode() == TCPMode.Sync) {
            String refTransactionId = extractor.extractMessageId(writeBuf);
            String refInterfaceId = extractor.extractWorkCode(writeBuf);

            adaptor.getService().logging(
                    bean.getAdaptorName(),
                    request.getLnk_interface_id(),
                    request.getLnk_transaction_id(),
                    request.getLnk_pattern(),
                    request.getLnk_src_org(),
                    request.getLnk_trg_org(),
                    null,
                    "SEND",
                    CommonResultCode.LNK_0001.getCode(),
                    CommonResultCode.LNK_0001.getMessage(),
                    request.getData(),
                    refInterfaceId,
                    refTransactionId,
                    adaptor.getGroupId(),
                    DateUtils.today17());
            CommonResultCode resultCode = null;
            try {
                //  send,receive part
                ChannelMessage channelMessage = adaptor.request(request);
                // A null ChannelMessage throws here and is answered with LNK_E004 by the catch
                // block.
                resultCode = channelMessage.getResultCode();
                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        resultCode.getCode(),
                        resultCode.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                String data = null;

                if (resultCode == CommonResultCode.LNK_0000) {
                    ByteBuf recvBuf = channelMessage.getBytebuf();

                    // The work code read from the reply frame is the key for the interface id
                    // lookup below.
                    refTransactionId = extractor.extractMessageId(recvBuf);
                    refInterfaceId = extractor.extractWorkCode(recvBuf);

                    ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf,
                            MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", adaptor.isHexMode(),
                            Charset.forName("euc-kr"));

                    // Looks up the property "interface-id." followed by the reply's work code;
                    // with no such property the result is null and that null is passed on and set
                    // on the response.
                    String interfaceId = adaptor.env.getProperty("interface-id." + refInterfaceId);
                    // The timestamp is taken once and passed to the id generator with the flag
                    // "N"; the result date set on the response comes from a separate today17 call.
                    String msgCreDt = DateUtils.today17();
                    String transactionId = TransactionIdGenerator
                            .generate(interfaceId, "N", msgCreDt);
                    data = ByteBufUtils.base64EncodeByteBuff(recvBuf);
                    log.info("수신받은 메시지 : " + data);
                    String resultMsg = resultCode.getMessage();
                    TCPResponse response = new TCPResponse();
                    // The response carries the mapped interface id and the newly generated
                    // transaction id, not the ids sent in the request.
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
                // Non-success code: the caller's own ids and the adaptor's code are returned
                // without data.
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
            } catch (Exception e) {
                log.error("error ", e);
                // LNK_E004 is logged when the request call threw before returning, otherwise its
                // code; the response always carries LNK_E004 with the exception message appended.
                CommonResultCode failCode = resultCode != null ? resultCode : CommonResultCode.LNK_E004;
                adaptor.getService().logging(
                        bean.getAdaptorName(),
                        request.getLnk_interface_id(),
                        request.getLnk_transaction_id(),
                        request.getLnk_pattern(),
                        request.getLnk_src_org(),
                        request.getLnk_trg_org(),
                        null,
                        "SEND_RESULT",
                        failCode.getCode(),
                        failCode.getMessage() + ",throw : " + e.getMessage(),
                        null,
                        refInterfaceId,
                        refTransactionId,
                        adaptor.getGroupId(),
                        DateUtils.today17());
                TCPResponse response = new TCPResponse();
                response.setLnk_interface_id(request.getLnk_interface_id());
                response.setLnk_result_cd(CommonResultCode.LNK_E004.getCode());
                response.setLnk_result_msg(CommonResultCode.LNK_E004.getMessage() +",throw : "+e.getMessage());
                response.setLnk_result_dt(DateUtils.today17());
                response.setLnk_transaction_id(request.getLnk_transaction_id());
                response.setLnk_alias(adaptor.getAlias());
                log.info("ResponseAck : " + response);
                return response;
            }
        }
        // Reached when the mode is neither ASync nor Sync; the payload has been decoded but
        // nothing is sent or logged.
        return null;
    }


    /**
     * The three setters let the adaptor, the config bean and the extractor be assigned directly
     * instead of by field injection.
     */
    public void setAdaptor(
            final TcplengthNetworkAdaptor adaptor) {
        this.adaptor = adaptor;
    }

    public void setBean(
            final AdaptorConfigBean bean) {
        this.bean = bean;
    }

    public void setExtractor(
            final TcplengthExtractor extractor) {
        this.extractor = extractor;
    }

}
