/*
 * Tests the length adaptor with every outside exchange going over JMS, using an embedded ActiveMQ
 * broker the test starts on loopback. The test exports a NetworkAdaptorCallback on the callback
 * queue, which records each inbound request and answers with a fixed reply frame. Inbound frames
 * on the bind port flow through that callback and back to the peer. A JMS invoker proxy then calls
 * the adaptor's own API queue for send and request, and the MCI.LOGGING queue is read for the
 * resulting log entity.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.ObjectMessage;

import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.message.TCPRequestAck;
import mb.fw.net.common.message.TCPResponse;
import mb.fw.net.product.entity.MciHistoryLogEntity;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The length adaptor with call-type JMS, logging-type JMS and the JMS listener, on a broker the
 * test starts on loopback; the test serves the inside system's callback.
 */
@SpringBootTest
@DirtiesContext
class TcplengthJmsTest extends TestServers {

	static BrokerService broker;
	static ActiveMQConnectionFactory connectionFactory;
	static DefaultMessageListenerContainer callbackListener;
	/**
	 * Written by the listener container's threads and read by the test thread, so a copy-on-write
	 * list is used.
	 */
	static final List<TCPRequest> callbacks = new CopyOnWriteArrayList<>();
	static Peer peer;
	static int bindPort;

	static {
		try {
			broker = new BrokerService();
			// A non-persistent broker without JMX keeps no state between runs. Port 0 takes a free
			// port, and getPublishableConnectString reports the port actually bound.
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.addConnector("tcp://127.0.0.1:0");
			broker.start();
			connectionFactory = new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getPublishableConnectString());
			// Needed to read the ObjectMessage bodies, such as MciHistoryLogEntity and the invoker
			// payloads, that the broker otherwise refuses to deserialize.
			connectionFactory.setTrustAllPackages(true);

			JmsInvokerServiceExporter exporter = new JmsInvokerServiceExporter();
			exporter.setServiceInterface(NetworkAdaptorCallback.class);
			exporter.setService((NetworkAdaptorCallback) request -> {
				callbacks.add(request);
				TCPResponse response = new TCPResponse();
				response.setLnk_result_cd("LNK_0000");
				// The reply differs from any frame the test sends, so a reply of
				// "0012WK01REPLY001" at the peer proves it came through this callback.
				response.setData(base64("0012WK01REPLY001"));
				return response;
			});
			// These objects are built outside Spring, so afterPropertiesSet and start must be
			// called by hand before messages flow.
			exporter.afterPropertiesSet();
			callbackListener = new DefaultMessageListenerContainer();
			callbackListener.setConnectionFactory(connectionFactory);
			callbackListener.setDestinationName("TEST.CALLBACK");
			callbackListener.setMessageListener(exporter);
			callbackListener.afterPropertiesSet();
			callbackListener.start();

			peer = new Peer();
			bindPort = freePort();
		} catch (Exception e) {
			// Catches Exception because the broker and container setup throw checked exceptions of
			// several types.
			throw new IllegalStateException(e);
		}
	}

	@DynamicPropertySource
	static void settings(DynamicPropertyRegistry registry) {
		String p = "network.adaptor.tcp-message.length.";
		registry.add("jms.broker-url", () -> connectionFactory.getBrokerURL());
		registry.add(p + "enabled", () -> "true");
		registry.add(p + "remote-ports", () -> peer.port());
		registry.add(p + "bind-ports", () -> bindPort);
		registry.add(p + "call-type", () -> "JMS");
		// The adaptor calls the callback on TEST.CALLBACK, where the exporter above is listening.
		registry.add(p + "callback-queue-name", () -> "TEST.CALLBACK");
		registry.add(p + "logging-type", () -> "JMS");
		// The adaptor serves its own API on TEST.LENGTH.API with two consumers, and the test's
		// proxy calls that queue.
		registry.add(p + "jms-listener-use", () -> "true");
		registry.add(p + "jms-listener-queue-name", () -> "TEST.LENGTH.API");
		registry.add(p + "jms-concurrent-consumers", () -> "2");
	}

	@AfterAll
	static void close() throws Exception {
		callbackListener.shutdown();
		peer.close();
		broker.stop();
	}

	@Test
	void receivedFrameGoesThroughTheCallbackAndItsReplyBackToThePeer() throws Exception {
		String reply = exchange(bindPort, "0012WK01JMSR0001", 3000);

		assertThat(reply).isEqualTo("0012WK01REPLY001");
		// Picks this frame's recorded callback by its Base64 data, because callbacks from other
		// tests may sit in the list.
		TCPRequest call = callbacks.stream().filter(request -> base64("0012WK01JMSR0001").equals(request.getData())).findFirst().orElseThrow();
		assertThat(call.getLnk_interface_id()).isEqualTo("IF_WK01");
	}

	@Test
	void jmsListenerServesTheAdaptorApiAndLogsGoToMciLogging() throws Exception {
		await("peer connected", 10000, () -> peer.connections.get() > 0);
		Thread.sleep(500);
		JmsInvokerProxyFactoryBean proxy = new JmsInvokerProxyFactoryBean();
		proxy.setConnectionFactory(connectionFactory);
		proxy.setServiceInterface(NetworkAdaptorAPI.class);
		proxy.setQueueName("TEST.LENGTH.API");
		// The proxy waits at most 10 s for each JMS invoker reply.
		proxy.setReceiveTimeout(10000);
		proxy.afterPropertiesSet();
		NetworkAdaptorAPI api = (NetworkAdaptorAPI) proxy.getObject();

		TCPRequest send = new TCPRequest();
		send.setLnk_interface_id("IF_JMS");
		send.setLnk_transaction_id("T_JMS_SEND");
		send.setData(base64("0012WK02JMSS0001"));
		TCPRequestAck ack = api.send(send);
		TCPRequest request = new TCPRequest();
		request.setData(base64("0012WK02JMSQ0001"));
		// The request carries only data; the peer echoes the frame back as the response.
		TCPResponse response = api.request(request);

		assertThat(ack.getLnk_result_cd()).isEqualTo("LNK_0000");
		assertThat(text(response.getData())).isEqualTo("0012WK02JMSQ0001");
		await("frame at the peer", 5000, () -> peer.received.toString().contains("0012WK02JMSS0001"));

		JmsTemplate jms = new JmsTemplate(connectionFactory);
		jms.setReceiveTimeout(5000);
		MciHistoryLogEntity entity;
		// Log entities from other transactions and directions may arrive first, so they are read
		// and skipped until T_JMS_SEND's SEND_RESULT arrives. Each receive waits at most 5 s, and
		// a null means the entry never came.
		do {
			ObjectMessage message = (ObjectMessage) jms.receive("MCI.LOGGING");
			assertThat(message).as("an MCI.LOGGING entity for T_JMS_SEND").isNotNull();
			entity = (MciHistoryLogEntity) message.getObject();
		} while (!("T_JMS_SEND".equals(entity.getTransactionId()) && "SEND_RESULT".equals(entity.getDirection())));
		assertThat(entity.getInterfaceId()).isEqualTo("IF_JMS");
		assertThat(entity.getResultCd()).isEqualTo("LNK_0000");
	}
}
