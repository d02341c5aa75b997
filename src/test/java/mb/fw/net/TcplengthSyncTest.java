/*
 * Tests the length adaptor in Sync mode. Every request opens its own connection to a peer, and
 * inbound calls go to a business service that fails each time. Two echoing peers receive outbound
 * requests and remote requests. The inbound test checks that the retry setting governs how many
 * times the failing call is tried. Each test checks only its own result code, peer connection
 * count or recorded business call.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The length adaptor in Sync mode, with a business system that fails every call.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
class TcplengthSyncTest extends TestServers {

	static Peer peer;
	static Peer otherPeer;
	static Http failingBusiness;
	static Http product;
	static int bindPort;

	static {
		try {
			peer = new Peer();
			otherPeer = new Peer();
			// The handler answers null for every body, which is how every business call fails in
			// these tests.
			failingBusiness = new Http("/http/call", body -> null);
			product = new Http("/log/insert", body -> new JsonObject());
			bindPort = freePort();
			publishProductProperties(product);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		String p = "network.adaptor.tcp-message.length.";
		registry.add(p + "enabled", () -> "true");
		registry.add(p + "tcp-mode", () -> "sync");
		registry.add(p + "remote-ports", () -> peer.port());
		registry.add(p + "bind-ports", () -> bindPort);
		// Bounds how long a request waits for the peer; a silent peer runs past these 2 s and gets
		// LNK_E003.
		registry.add(p + "request-wait-time-out-sec", () -> "2");
		registry.add(p + "call-base-path", () -> failingBusiness.url("/http/call"));
		// Two retries 100 ms apart follow the first try, so 1 + 2 = 3 calls reach the business
		// service for one frame.
		registry.add(p + "call-retry", () -> "2");
		registry.add(p + "call-retry-sleepms", () -> "100");
		registry.add(p + "logging-type", () -> "HTTP");
	}

	@AfterAll
	static void close() throws IOException {
		peer.close();
		otherPeer.close();
		failingBusiness.close();
		product.close();
	}

	@Autowired
	TestRestTemplate rest;

	@Test
	void requestOpensAConnectionPerCall() {
		int before = peer.connections.get();
		TCPResponse first = rest.postForObject("/tcp/length/request", Map.of("data", base64("0012WK02SYNC0001")), TCPResponse.class);
		TCPResponse second = rest.postForObject("/tcp/length/request", Map.of("data", base64("0012WK02SYNC0002")), TCPResponse.class);

		assertThat(first.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(text(first.getData())).isEqualTo("0012WK02SYNC0001");
		assertThat(text(second.getData())).isEqualTo("0012WK02SYNC0002");
		// In Sync mode each request connects anew, so two requests raise the peer's count by
		// exactly 2.
		assertThat(peer.connections.get() - before).isEqualTo(2);
	}

	@Test
	void remoteRequestReachesTheGivenHostAndPort() {
		Map<String, Object> remote = Map.of("data", base64("0012WK01SYNC0003"), "lnk_remote_host", "127.0.0.1", "lnk_remote_port", otherPeer.port());
		TCPResponse response = rest.postForObject("/tcp/length/remoteRequest", remote, TCPResponse.class);

		assertThat(response.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(text(response.getData())).isEqualTo("0012WK01SYNC0003");
		// The interface id IF_WK01 is taken from the frame's work code WK01.
		assertThat(response.getLnk_interface_id()).isEqualTo("IF_WK01");
		assertThat(otherPeer.received.toString()).contains("0012WK01SYNC0003");
	}

	@Test
	void silentPeerGivesE003() {
		otherPeer.silent = true;
		try {
			Map<String, Object> remote = Map.of("data", base64("0012WK02SYNC0004"), "lnk_remote_host", "127.0.0.1", "lnk_remote_port", otherPeer.port());
			TCPResponse response = rest.postForObject("/tcp/length/remoteRequest", remote, TCPResponse.class);
			assertThat(response.getLnk_result_cd()).isEqualTo("LNK_E003");
		} finally {
			// Reset in finally, so a failed assertion does not leave the peer silent for the other
			// tests.
			otherPeer.silent = false;
		}
	}

	@Test
	void sendWithoutAKeptConnectionAnswersE001() {
		TCPRequestAck ack = rest.postForObject("/tcp/length/send", Map.of("data", base64("0012WK02SYNC0005")), TCPRequestAck.class);
		// Sync mode keeps no connection open, so send has nothing to write on and answers
		// LNK_E001.
		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_E001");
	}

	@Test
	void failedCallIsTriedCallRetryTimesThenLoggedAsE101() throws Exception {
		String reply = exchange(bindPort, "0012WK01SYNC0006", 1000);

		assertThat(reply).isEmpty();
		product.await(5000, log -> is(log, "direction", "RECEIVE_RESULT") && is(log, "resultCd", "LNK_E101"));
		// Three recorded calls carry this frame: the first try plus call-retry's two retries, all
		// failing, which ends in the RECEIVE_RESULT log entry with LNK_E101.
		assertThat(failingBusiness.requests).filteredOn(request -> is(request, "data", base64("0012WK01SYNC0006"))).hasSize(3);
	}
}
