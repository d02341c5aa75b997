/*
 * Starts local HTTP servers and an embedded ActiveMQ broker, picked by name in main. Each HTTP
 * handler parses the request body as JSON, prints it with its Authorization header and replies 200
 * with JSON. answer builds that reply from the request's lnk ids and one extra field. broker
 * serves NetworkAdaptorCallback and prints MCI.LOGGING messages through listen.
 */
package mb.fw.net.stub;

import ch.qos.logback.classic.Level;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.jms.ObjectMessage;

import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.common.util.DateUtils;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;

/**
 * Stand-ins for the outside servers an adaptor talks to, all on this machine:
 * business - the inside business system (HttpCallRestControllerApi), POST /http/call on 18090;
 * cms      - the CMS adaptor (CmsRestControllerApi), POST /cms/request on 18091;
 * product  - the product server (ProductLoggingRestControllerApi), POST /log/insert on 18092;
 * broker   - an ActiveMQ broker on tcp://127.0.0.1:61616 that serves NetworkAdaptorCallback on
 *            NET.CALLBACK and prints each MCI.LOGGING entity.
 * The business system and the callback answer LNK_0000 with the data they got as the reply.
 * Arguments name the stand-ins to start; none starts all.
 */
public class StandIns {

	static final Gson gson = new Gson();

	public static void main(String[] args) throws Exception {
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
		List<String> names = Arrays.asList(args.length == 0 ? new String[] { "business", "cms", "product", "broker" } : args);
		if (names.contains("business")) {
			http(18090, "/http/call", request -> answer(request, "data", request.get("data")));
		}
		if (names.contains("cms")) {
			http(18091, "/cms/request", request -> {
				JsonObject ack = answer(request, "cms_result_msg", "received " + request.get("sr_flag").getAsString());
				ack.addProperty("cms_result_cd", "0000");
				return ack;
			});
		}
		if (names.contains("product")) {
			http(18092, "/log/insert", request -> new JsonObject());
		}
		if (names.contains("broker")) {
			broker("tcp://127.0.0.1:61616", "NET.CALLBACK");
		}
	}

	/**
	 * LNK_0000 with the request's lnk ids and one more field.
	 */
	static JsonObject answer(JsonObject request, String name, Object value) {
		JsonObject ack = new JsonObject();
		ack.add("lnk_interface_id", request.get("lnk_interface_id"));
		ack.add("lnk_transaction_id", request.get("lnk_transaction_id"));
		ack.addProperty("lnk_result_cd", "LNK_0000");
		ack.addProperty("lnk_result_msg", "OK");
		ack.addProperty("lnk_result_dt", DateUtils.today17());
		ack.add(name, gson.toJsonTree(value));
		return ack;
	}

	static void http(int port, String path, Function<JsonObject, JsonObject> handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, (HttpExchange exchange) -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(path + " <- " + body + " (Authorization: " + exchange.getRequestHeaders().getFirst("Authorization") + ")");
			byte[] answer = gson.toJson(handler.apply(gson.fromJson(body, JsonObject.class))).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("listening on http://127.0.0.1:" + port + path);
	}

	static void broker(String url, String callbackQueue) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();

		// The listeners reach the broker started above through the in-JVM vm transport, so
		// broker.start must come first.
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory("vm://localhost");
		connectionFactory.setTrustAllPackages(true);

		JmsInvokerServiceExporter exporter = new JmsInvokerServiceExporter();
		exporter.setServiceInterface(NetworkAdaptorCallback.class);
		exporter.setService((NetworkAdaptorCallback) request -> {
			System.out.println(callbackQueue + " <- " + request);
			TCPResponse response = new TCPResponse();
			response.setLnk_interface_id(request.getLnk_interface_id());
			response.setLnk_transaction_id(request.getLnk_transaction_id());
			response.setLnk_result_cd("LNK_0000");
			response.setLnk_result_msg("OK");
			response.setLnk_result_dt(DateUtils.today17());
			response.setData(request.getData());
			return response;
		});
		exporter.afterPropertiesSet();
		listen(connectionFactory, callbackQueue, exporter);
		listen(connectionFactory, "MCI.LOGGING", (javax.jms.MessageListener) message -> {
			try {
				System.out.println("MCI.LOGGING <- " + ((ObjectMessage) message).getObject());
			} catch (Exception e) {
				System.out.println("MCI.LOGGING <- " + message);
			}
		});
		System.out.println("broker on " + url + ", callback on " + callbackQueue);
	}

	static void listen(ActiveMQConnectionFactory connectionFactory, String queue, Object listener) {
		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(connectionFactory);
		container.setDestinationName(queue);
		container.setMessageListener(listener);
		container.afterPropertiesSet();
		container.start();
	}
}
