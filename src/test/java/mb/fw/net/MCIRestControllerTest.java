/*
 * Tests the MCI REST router end to end: each request posted to /mci/rest/request names an adaptor,
 * and the adaptor's route base path decides where the message is forwarded. Two loopback HTTP
 * servers answer as the length and CMS adaptors and record what they receive. A third server takes
 * the product log entries. The tests check three things: the ack returned to the caller, the body
 * that reached the chosen adaptor, and the route log entries.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import mb.fw.net.provider.rest.message.RequestAck;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The MCI REST router with a length adaptor and a CMS adaptor standing on loopback.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
class MCIRestControllerTest extends TestServers {

	/**
	 * Created in the static block rather than per test, because the property suppliers in settings
	 * read their URLs when the Spring context is built, before any test method runs.
	 */
	static Http lengthAdaptor;
	static Http cmsAdaptor;
	static Http product;
	static int closedPort;

	static {
		try {
			// Answers like a length adaptor: it echoes the interface and transaction ids and
			// reports success with the message "sent", which the first test expects back
			// unchanged.
			lengthAdaptor = new Http("/tcp/length/send", body -> {
				JsonObject ack = new JsonObject();
				ack.add("lnk_interface_id", body.get("lnk_interface_id"));
				ack.add("lnk_transaction_id", body.get("lnk_transaction_id"));
				ack.addProperty("lnk_result_cd", "LNK_0000");
				ack.addProperty("lnk_result_msg", "sent");
				return ack;
			});
			cmsAdaptor = new Http("/cms/request", body -> {
				JsonObject ack = new JsonObject();
				ack.add("lnk_transaction_id", body.get("lnk_transaction_id"));
				ack.addProperty("lnk_result_cd", "LNK_0000");
				ack.addProperty("cms_result_cd", "0000");
				// Builds the message from the request's sr_flag, so a request with sr_flag "S"
				// yields "received S", the text checked in the CMS test.
				ack.addProperty("cms_result_msg", "received " + body.get("sr_flag").getAsString());
				return ack;
			});
			product = new Http("/log/insert", body -> new JsonObject());
			// A port that nothing in this test listens on, so the DOWN route points at a dead
			// address.
			closedPort = freePort();
			publishProductProperties(product);
		} catch (IOException e) {
			// A static initializer cannot throw a checked exception, so setup failures are
			// wrapped.
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		registry.add("network.adaptor.provider.rest.enabled", () -> "true");
		// Caps the routed data at 10. The 19-character "more than ten bytes" is refused with
		// LNK_E105, while the 5-character "small" passes.
		registry.add("network.adaptor.provider.rest.sendlimit-size", () -> "10");
		registry.add("network.adaptor.provider.rest.logging-type", () -> "HTTP");
		registry.add("route.LENGTH.base-path", () -> lengthAdaptor.url(""));
		registry.add("route.CMS.base-path", () -> cmsAdaptor.url(""));
		// No route is configured for NOWHERE, which gives LNK_E100, while DOWN has a route that
		// cannot be reached, which gives LNK_E101.
		registry.add("route.DOWN.base-path", () -> "http://127.0.0.1:" + closedPort);
	}

	@AfterAll
	static void close() {
		lengthAdaptor.close();
		cmsAdaptor.close();
		product.close();
	}

	@Autowired
	TestRestTemplate rest;

	RequestAck route(String transactionId, String pattern, String adaptor, Map<String, Object> data) {
		// lnk_Adaptor picks the route.<name>.base-path entry, and lnk_data carries the payload
		// that reaches the adaptor.
		Map<String, Object> request = Map.of("lnk_interface_id", "IF_MCI", "lnk_transaction_id", transactionId, "lnk_pattern", pattern, "lnk_Adaptor", adaptor, "lnk_data", data);
		return rest.postForObject("/mci/rest/request", request, RequestAck.class);
	}

	@Test
	void tcpLengthRequestReachesTheRoutedAdaptorAndLogsRouteInAndOut() throws Exception {
		RequestAck ack = route("T_MCI_LEN", "TCP_LENGTH", "LENGTH", Map.of("data", base64("0012WK02MCI00001")));

		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(ack.getLnk_result_msg()).isEqualTo("sent");
		assertThat(ack.getLnk_transaction_id()).isEqualTo("T_MCI_LEN");
		// Finds the body the length adaptor received for this transaction, waiting at most 1000
		// ms. Its data field is still the Base64 text that was posted.
		JsonObject sent = lengthAdaptor.await(1000, body -> is(body, "lnk_transaction_id", "T_MCI_LEN"));
		assertThat(sent.get("data").getAsString()).isEqualTo(base64("0012WK02MCI00001"));
		assertThat(sent.get("lnk_interface_id").getAsString()).isEqualTo("IF_MCI");
		// The router logs one ROUTE IN entry on arrival and one ROUTE OUT entry carrying the
		// adaptor's result code. Both are awaited separately because they arrive asynchronously.
		product.await(5000, log -> is(log, "transactionId", "T_MCI_LEN") && is(log, "direction", "ROUTE IN"));
		product.await(5000, log -> is(log, "transactionId", "T_MCI_LEN") && is(log, "direction", "ROUTE OUT") && is(log, "resultCd", "LNK_0000"));
	}

	@Test
	void cmsFileRequestReachesTheCmsAdaptorAndItsAckComesBackInLnkData() throws Exception {
		RequestAck ack = route("T_MCI_CMS", "CMS_FILE", "CMS", Map.of("sr_flag", "S", "data", "small", "urgent", true));

		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_0000");
		// The CMS adaptor's own result fields come back inside lnk_data, not as top-level ack
		// fields.
		assertThat(ack.getLnk_data()).containsEntry("cms_result_cd", "0000").containsEntry("cms_result_msg", "received S");
		JsonObject sent = cmsAdaptor.await(1000, body -> is(body, "lnk_transaction_id", "T_MCI_CMS"));
		assertThat(sent.get("data").getAsString()).isEqualTo("small");
	}

	@Test
	void routingErrorsAnswerTheirCodes() {
		assertThat(route("T_MCI_E100", "TCP_LENGTH", "NOWHERE", Map.of("data", "x")).getLnk_result_cd()).isEqualTo("LNK_E100");
		assertThat(route("T_MCI_E105", "CMS_FILE", "CMS", Map.of("sr_flag", "S", "data", "more than ten bytes")).getLnk_result_cd()).isEqualTo("LNK_E105");
		assertThat(route("T_MCI_E101", "TCP_LENGTH", "DOWN", Map.of("data", "x")).getLnk_result_cd()).isEqualTo("LNK_E101");
	}
}
