package mb.fw.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import io.swagger.client.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Loopback servers the tests start themselves: a TCP peer and an HTTP stand-in.
 */
public class TestServers {

	static final Gson gson = new Gson();

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String text(String base64) {
		return new String(Base64.getDecoder().decode(base64), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Polls until the condition holds, failing after timeoutMs.
	 */
	static void await(String what, long timeoutMs, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Connects to port, writes frames, keeps the connection open and returns what comes back
	 * within waitMs.
	 */
	static String exchange(int port, String frames, long waitMs) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(frames.getBytes(StandardCharsets.ISO_8859_1));
			socket.setSoTimeout(200);
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			long end = System.currentTimeMillis() + waitMs;
			byte[] buf = new byte[1024];
			while (System.currentTimeMillis() < end) {
				try {
					int n = socket.getInputStream().read(buf);
					if (n < 0) break;
					answer.write(buf, 0, n);
				} catch (SocketTimeoutException e) {
					// keep reading until waitMs
				}
			}
			return answer.toString(StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * A TCP peer on loopback: it echoes what it gets unless silent, and keeps all it got.
	 */
	static class Peer implements Closeable {
		final ServerSocket server = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		final AtomicInteger connections = new AtomicInteger();
		final AtomicInteger closed = new AtomicInteger();
		final StringBuffer received = new StringBuffer();
		volatile boolean silent;

		Peer() throws IOException {
			Thread acceptor = new Thread(() -> {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						connections.incrementAndGet();
						Thread reader = new Thread(() -> serve(socket));
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						return;
					}
				}
			});
			acceptor.setDaemon(true);
			acceptor.start();
		}

		void serve(Socket socket) {
			try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					received.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
					if (!silent) {
						out.write(buf, 0, n);
						out.flush();
					}
				}
			} catch (IOException e) {
				// peer closed
			}
			closed.incrementAndGet();
		}

		int port() {
			return server.getLocalPort();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}

	/**
	 * An HTTP stand-in on loopback: keeps each posted JSON body and its Authorization header and
	 * answers with answer(body), or with status 500 where that is null.
	 */
	static class Http implements Closeable {
		final HttpServer server;
		final List<JsonObject> requests = new CopyOnWriteArrayList<>();
		final List<String> authorizations = new CopyOnWriteArrayList<>();

		Http(String path, Function<JsonObject, Object> answer) throws IOException {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext(path, exchange -> {
				JsonObject body = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
				requests.add(body);
				authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
				Object result = answer.apply(body);
				if (result == null) {
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
					return;
				}
				byte[] bytes = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			server.start();
		}

		String url(String path) {
			return "http://127.0.0.1:" + server.getAddress().getPort() + path;
		}

		JsonObject await(long timeoutMs, Predicate<JsonObject> match) throws InterruptedException {
			JsonObject[] found = new JsonObject[1];
			TestServers.await("a matching request", timeoutMs, () -> {
				found[0] = requests.stream().filter(match).findFirst().orElse(null);
				return found[0] != null;
			});
			return found[0];
		}

		@Override
		public void close() {
			server.stop(0);
		}
	}

	/**
	 * A peer that answers the polling frames keeps its connection; once silent, it is dropped
	 * and connected again.
	 */
	static void assertPollingKeepsAndReconnects(Peer peer) throws InterruptedException {
		await("polling frames", 5000, () -> peer.received.toString().contains("0016POLL"));
		int connected = peer.connections.get();
		Thread.sleep(3000);
		if (peer.connections.get() != connected) {
			throw new AssertionError("an answering peer was reconnected");
		}
		peer.silent = true;
		await("a new connection to the silent peer", 10000, () -> peer.connections.get() > connected);
		peer.silent = false;
	}

	/**
	 * What main does with product.properties before Spring starts, with the product server
	 * pointed at a stand-in of the test.
	 */
	static void publishProductProperties(Http product) throws IOException {
		PropertiesLoaderUtils.loadProperties(new ClassPathResource("product.properties")).forEach((key, value) -> System.setProperty((String) key, (String) value));
		System.setProperty(ApiClient.PRODUCT_BASE_PATH, product.url(""));
	}

	/**
	 * What the business system answers: LNK_0000 with the data it got.
	 */
	static JsonObject echoAnswer(JsonObject request) {
		JsonObject answer = new JsonObject();
		answer.addProperty("lnk_result_cd", "LNK_0000");
		answer.addProperty("lnk_result_msg", "OK");
		answer.add("data", request.get("data"));
		return answer;
	}

	static boolean is(JsonObject json, String name, String value) {
		return json.has(name) && !json.get(name).isJsonNull() && value.equals(json.get(name).getAsString());
	}
}
