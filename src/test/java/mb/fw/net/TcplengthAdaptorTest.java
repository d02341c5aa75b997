/*
 * Tests the length adaptor in ASync mode against two echoing peers, a business HTTP service and a
 * product log server, all on loopback. Outbound send and request calls go out over the kept peer
 * connections. The remote hosts and ports pair up by position, and the tests show sends
 * alternating between the two peers. Inbound frames arrive on the bind port, go to the business
 * service by work code, and the echoed reply is sent back. Each step is logged to the product
 * server, where the tests wait for entries by transaction or interface id. The polling test runs
 * last and targets peerB.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The length adaptor in ASync mode with two echoing peers, the business system and the product
 * server on loopback.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TcplengthAdaptorTest extends TestServers {

	static Peer peerA;
	static Peer peerB;
	static Http business;
	static Http product;
	static int bindPort;

	static {
		try {
			peerA = new Peer();
			peerB = new Peer();
			business = new Http("/http/call", TestServers::echoAnswer);
			product = new Http("/log/insert", body -> new JsonObject());
			bindPort = freePort();
			// Passes the product server to the shared setup; its /log/insert handler collects the
			// log entries that tests await.
			publishProductProperties(product);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		String p = "network.adaptor.tcp-message.length.";
		registry.add(p + "enabled", () -> "true");
		// Host and port lists are matched by index: the first host goes with peerA's port and the
		// second with peerB's port.
		registry.add(p + "remote-hosts", () -> "127.0.0.1,127.0.0.1");
		registry.add(p + "remote-ports", () -> peerA.port() + "," + peerB.port());
		registry.add(p + "bind-ports", () -> bindPort);
		registry.add(p + "reconnect-sec", () -> "1");
		registry.add(p + "polling-impl-class", () -> "mb.fw.net.stub.PeerPollingPolicy");
		registry.add(p + "polling-wait-time-out-sec", () -> "2");
		registry.add(p + "polling-cycle-sec", () -> "1");
		registry.add(p + "call-base-path", () -> business.url("/http/call"));
		// Sends the log entries over HTTP to the product server.
		registry.add(p + "logging-type", () -> "HTTP");
	}

	@AfterAll
	static void close() throws IOException {
		peerA.close();
		peerB.close();
		business.close();
		product.close();
	}

	@Autowired
	TestRestTemplate rest;

	/**
	 * Builds the outbound body: the frame is Base64-encoded, and the ids are fixed so the log
	 * entries can be found by transaction id.
	 */
	static Map<String, String> request(String transactionId, String frame) {
		return Map.of("lnk_interface_id", "IF_OUT", "lnk_transaction_id", transactionId, "data", base64(frame));
	}

	@Test
	void sendWritesEachFrameToThePeersInTurnAndLogsIt() throws Exception {
		await("both peers connected", 10000, () -> peerA.connections.get() > 0 && peerB.connections.get() > 0);
		// Leaves a short pause after both peers count a connection before sending.
		Thread.sleep(500);
		TCPRequestAck first = rest.postForObject("/tcp/length/send", request("T_SEND1", "0012WK02SEND0001"), TCPRequestAck.class);
		TCPRequestAck second = rest.postForObject("/tcp/length/send", request("T_SEND2", "0012WK02SEND0002"), TCPRequestAck.class);

		assertThat(first.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(second.getLnk_result_cd()).isEqualTo("LNK_0000");
		await("both frames written", 5000, () -> (peerA.received + "" + peerB.received).contains("0012WK02SEND0002"));
		// Comparing the two booleans as unequal requires each peer to hold exactly one of the
		// frames. Two sends therefore landed on different peers, one each.
		assertThat(peerA.received.toString().contains("SEND0001")).isNotEqualTo(peerA.received.toString().contains("SEND0002"));
		assertThat(peerB.received.toString().contains("SEND0001")).isNotEqualTo(peerB.received.toString().contains("SEND0002"));

		// The SEND entry carries the frame Base64-encoded in msgData; the SEND_RESULT entry for
		// the same transaction follows with LNK_0000.
		JsonObject sent = product.await(5000, log -> is(log, "transactionId", "T_SEND1") && is(log, "direction", "SEND"));
		assertThat(text(sent.get("msgData").getAsString())).isEqualTo("0012WK02SEND0001");
		assertThat(sent.get("interfaceId").getAsString()).isEqualTo("IF_OUT");
		product.await(5000, log -> is(log, "transactionId", "T_SEND1") && is(log, "direction", "SEND_RESULT") && is(log, "resultCd", "LNK_0000"));
		// Builds the HTTP Basic header value as Base64 of the user and password joined by a colon.
		// At least one product request must have carried it.
		String basic = "Basic " + Base64.getEncoder().encodeToString("mci:indigo".getBytes(StandardCharsets.UTF_8));
		assertThat(product.authorizations).contains(basic);
	}

	@Test
	void sendWithoutDataAnswersE004() {
		TCPRequestAck ack = rest.postForObject("/tcp/length/send", Map.of("lnk_transaction_id", "T_EMPTY", "data", ""), TCPRequestAck.class);
		// Empty data is refused with LNK_E004 before anything is written.
		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_E004");
	}

	@Test
	void requestGetsTheReplyMatchedByMessageId() throws Exception {
		await("both peers connected", 10000, () -> peerA.connections.get() > 0 && peerB.connections.get() > 0);
		Thread.sleep(500);
		// The peer echoes the frame unchanged, so the reply carries the same message id and is
		// matched to this request.
		TCPResponse response = rest.postForObject("/tcp/length/request", request("T_REQ", "0012WK02REQ00001"), TCPResponse.class);

		assertThat(response.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(text(response.getData())).isEqualTo("0012WK02REQ00001");
		assertThat(response.getLnk_transaction_id()).isEqualTo("T_REQ");
	}

	@Test
	void remoteRequestIsRefusedInASyncMode() {
		Map<String, Object> remote = Map.of("data", base64("0012WK02REQ00002"), "lnk_remote_host", "127.0.0.1", "lnk_remote_port", peerA.port());
		TCPResponse response = rest.postForObject("/tcp/length/remoteRequest", remote, TCPResponse.class);
		assertThat(response.getLnk_result_cd()).isEqualTo("LNK_E106");
	}

	@Test
	void receivedFrameGoesToTheBusinessSystemAndItsReplyBackToThePeer() throws Exception {
		// Waits up to 2000 ms for a reply. Because the business service echoes, the expected reply
		// is the frame itself.
		String reply = exchange(bindPort, "0012WK01RECV0001", 2000);

		assertThat(reply).isEqualTo("0012WK01RECV0001");
		JsonObject call = business.await(1000, request -> is(request, "data", base64("0012WK01RECV0001")));
		assertThat(call.get("lnk_interface_id").getAsString()).isEqualTo("IF_WK01");
		assertThat(call.get("lnk_Adaptor").getAsString()).isEqualTo("NET_ADAPTOR");
		// Inbound transaction ids are generated from the interface id followed by "_N"; only that
		// prefix is fixed.
		assertThat(call.get("lnk_transaction_id").getAsString()).startsWith("IF_WK01_N");
		product.await(5000, log -> is(log, "interfaceId", "IF_WK01") && is(log, "direction", "RECEIVE_RESULT") && is(log, "resultCd", "LNK_0000"));
	}

	@Test
	void unknownWorkCodeIsLoggedAsE103AndNotCalled() throws Exception {
		// For an unknown work code no reply arrives within 1000 ms, so the read comes back empty.
		String reply = exchange(bindPort, "0012WK77RECV0002", 1000);

		assertThat(reply).isEmpty();
		// The log entry names the interface as "unknown_" plus the work code and records LNK_E103.
		product.await(5000, log -> is(log, "interfaceId", "unknown_WK77") && is(log, "resultCd", "LNK_E103"));
		assertThat(business.requests).noneMatch(request -> is(request, "data", base64("0012WK77RECV0002")));
	}

	@Test
	void apiDocsListTheLengthEndpointsUnderTheAdaptorTitle() {
		String docs = rest.getForObject("/v2/api-docs", String.class);
		assertThat(docs).contains("\"/tcp/length/send\"", "\"/tcp/length/request\"", "\"/tcp/length/remoteRequest\"", "NET_ADAPTOR - OPENAPI");
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void pollingKeepsAnAnsweringPeerAndReconnectsASilentOne() throws Exception {
		assertPollingKeepsAndReconnects(peerB);
	}
}
