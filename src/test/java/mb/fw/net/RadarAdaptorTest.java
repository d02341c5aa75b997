package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import mb.fw.net.radar.message.RadarRequestAck;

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
 * The radar adaptor against an echoing peer standing in for the sensor.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RadarAdaptorTest extends TestServers {

	static final String STATUS = "\u00ff\u0000\u0000\u0000\u0010\u0000\u0010" + " ".repeat(16);
	static final String EVENT = "\u0001\u0000\u0000\u0000\u0004\u0000\u0000ABCD";

	static Peer sensor;
	static Http business;
	static int silentRemotePort;

	static {
		try {
			sensor = new Peer();
			business = new Http("/http/call", TestServers::echoAnswer);
			silentRemotePort = freePort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		String p = "network.adaptor.tcp-message.radar.";
		registry.add(p + "enabled", () -> "true");
		// a second remote that nothing listens on: the sensor's status must not wait on its turn
		registry.add(p + "remote-hosts", () -> "127.0.0.1,127.0.0.1");
		registry.add(p + "remote-ports", () -> sensor.port() + "," + silentRemotePort);
		registry.add(p + "reconnect-sec", () -> "1");
		registry.add(p + "call-base-path", () -> business.url("/http/call"));
	}

	@AfterAll
	static void close() throws IOException {
		sensor.close();
		business.close();
	}

	@Autowired
	TestRestTemplate rest;

	@Test
	void sentEventComesBackAndReachesTheBusinessSystem() throws Exception {
		await("sensor connected", 10000, () -> sensor.connections.get() > 0);
		Thread.sleep(500);
		RadarRequestAck ack = rest.postForObject("/tcp/radar/send", Map.of("data", base64(EVENT)), RadarRequestAck.class);
		RadarRequestAck empty = rest.postForObject("/tcp/radar/send", Map.of("data", ""), RadarRequestAck.class);

		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(empty.getLnk_result_cd()).isEqualTo("LNK_E004");
		JsonObject call = business.await(5000, request -> is(request, "data", base64(EVENT)));
		assertThat(call.get("lnk_pattern").getAsString()).isEqualTo("RADAR");
		assertThat(call.get("lnk_interface_id").getAsString()).isEqualTo("IF_RADAR_01");
		assertThat(business.requests).noneMatch(request -> is(request, "data", base64(STATUS)));
	}

	@Test
	void apiDocsListTheRadarEndpoint() {
		String docs = rest.getForObject("/v2/api-docs", String.class);
		assertThat(docs).contains("\"/tcp/radar/send\"", "Radar[돌발검지 센서부] TCP 통신 모듈입니다.");
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void statusEverySecondKeepsAnsweringSensorAndDropsASilentOne() throws Exception {
		await("sensor connected", 10000, () -> sensor.connections.get() > 0);
		int connected = sensor.connections.get();
		int before = sensor.received.length();
		Thread.sleep(6500);
		assertThat(sensor.received.substring(before).split(STATUS, -1).length - 1).isGreaterThanOrEqualTo(5);
		assertThat(sensor.connections.get()).isEqualTo(connected);

		sensor.silent = true;
		await("a new connection to the silent sensor", 12000, () -> sensor.connections.get() > connected);
		sensor.silent = false;
	}
}
