/*
 * Runs the whole Spring Boot application against a local echoing peer and a local HTTP business
 * server, with the fixed-length adaptor both connecting out and listening. The static block
 * creates the peer, the server and a free bind port before the context starts, because the
 * property source reads them while the context is built. The tests cover the REST send, request
 * and remoteRequest endpoints, inbound frames on the bind port, and polling, which runs last.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.io.UncheckedIOException;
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
 * The fixed-length adaptor (20-byte frames) in ASync mode with an echoing peer and the business system on loopback.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FixedLengthAdaptorTest extends TestServers {

	static Peer peer;
	static Http business;
	static int bindPort;

	static {
		try {
			peer = new Peer();
			business = new Http("/http/call", TestServers::echoAnswer);
			bindPort = freePort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		// All settings use the fixed-length adaptor's prefix. remote-ports aims the kept client
		// connection at the peer, and bind-ports opens the listening side.
		String p = "network.adaptor.tcp-message.fixed-length.";
		registry.add(p + "enabled", () -> "true");
		registry.add(p + "remote-ports", () -> peer.port());
		registry.add(p + "bind-ports", () -> bindPort);
		// A 1-second reconnect and polling cycle and a 2-second polling timeout keep the polling
		// test's reconnect inside its waits.
		registry.add(p + "reconnect-sec", () -> "1");
		registry.add(p + "polling-impl-class", () -> "mb.fw.net.stub.PeerPollingPolicy");
		registry.add(p + "polling-wait-time-out-sec", () -> "2");
		registry.add(p + "polling-cycle-sec", () -> "1");
		// Calls for received frames go to the local server, which echoes them back as the answer.
		registry.add(p + "call-base-path", () -> business.url("/http/call"));
	}

	@AfterAll
	static void close() throws IOException {
		peer.close();
		business.close();
	}

	@Autowired
	TestRestTemplate rest;

	@Test
	void sendWritesTheFrame() throws Exception {
		await("peer connected", 10000, () -> peer.connections.get() > 0);
		Thread.sleep(500);
		// The 20-byte frame goes Base64-encoded in the data field.
		TCPRequestAck ack = rest.postForObject("/tcp/fixedlength/send", Map.of("data", base64("0016WK02FIXS0001    ")), TCPRequestAck.class);
		// Empty data is refused with LNK_E004 and nothing is sent.
		TCPRequestAck empty = rest.postForObject("/tcp/fixedlength/send", Map.of("data", ""), TCPRequestAck.class);

		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(empty.getLnk_result_cd()).isEqualTo("LNK_E004");
		// The ack alone does not show the bytes arrived, so the test waits until the peer has
		// them.
		await("frame at the peer", 5000, () -> peer.received.toString().contains("0016WK02FIXS0001    "));
	}

	@Test
	void requestGetsTheEchoedFrame() throws Exception {
		await("peer connected", 10000, () -> peer.connections.get() > 0);
		Thread.sleep(500);
		// The echoing peer sends the same frame back, and request returns it Base64-encoded as
		// data.
		TCPResponse response = rest.postForObject("/tcp/fixedlength/request", Map.of("data", base64("0016WK02FIXQ0001    ")), TCPResponse.class);

		assertThat(response.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(text(response.getData())).isEqualTo("0016WK02FIXQ0001    ");
	}

	@Test
	void remoteRequestIsRefusedInASyncMode() {
		// In this ASync setup remoteRequest is refused with LNK_E106, whatever host and port are
		// given.
		TCPResponse response = rest.postForObject("/tcp/fixedlength/remoteRequest", Map.of("data", base64("0016WK02FIXQ0002    "), "lnk_remote_host", "127.0.0.1", "lnk_remote_port", peer.port()), TCPResponse.class);
		assertThat(response.getLnk_result_cd()).isEqualTo("LNK_E106");
	}

	@Test
	void framesSentAtOnceAreReadOneByOneAndAnUnknownWorkCodeIsNotCalled() throws Exception {
		// Three frames sent in one write must be split into three 20-byte frames. The WK01 frames
		// reach the business server and are echoed back on the socket; WK77 is never called, so it
		// gets no reply.
		String replies = exchange(bindPort, "0016WK01FIXR0001    0016WK01FIXR0002    0016WK77FIXR0003    ", 2000);

		assertThat(replies).isEqualTo("0016WK01FIXR0001    0016WK01FIXR0002    ");
		// The call for the first frame carries interface id IF_WK01 for work code WK01.
		business.await(1000, request -> is(request, "data", base64("0016WK01FIXR0001    ")) && is(request, "lnk_interface_id", "IF_WK01"));
		business.await(1000, request -> is(request, "data", base64("0016WK01FIXR0002    ")));
		assertThat(business.requests).noneMatch(request -> is(request, "data", base64("0016WK77FIXR0003    ")));
	}

	/**
	 * Order MAX_VALUE puts this test after the others, which have no order and share the same
	 * peer.
	 */
	@Test
	@Order(Integer.MAX_VALUE)
	void pollingKeepsAnAnsweringPeerAndReconnectsASilentOne() throws Exception {
		assertPollingKeepsAndReconnects(peer);
	}
}
