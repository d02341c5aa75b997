/*
 * Checks the shared building blocks: length-field framing, extractor offsets, hex delimiter
 * parsing, the Base64 helpers, transaction id uniqueness, polling handling in
 * ChannelMessageHandler, retries in HTTP and JMS logging, closing of client connections on stop,
 * and the encryption helper. Most tests drive Netty handlers through EmbeddedChannel, so they open
 * no sockets. The logging and adaptor tests use TestServers' local HTTP server and peers and poll
 * for results with TestServers.await.
 */
package mb.fw.net;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import io.swagger.client.ApiClient;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.codec.LengthFieldBasedFrameDecoder;
import mb.fw.net.common.encryption.ProductEncryption;
import mb.fw.net.common.handler.ChannelMessageHandler;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.MTUtil;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;
import mb.fw.net.product.entity.MciHistoryLogEntity;
import mb.fw.net.product.logging.ProductLoggingService;
import mb.fw.net.radar.RadarNetworkAdaptor;
import mb.fw.net.stub.PeerPollingPolicy;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;
import mb.fw.net.tcplength.TcplengthExtractor;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.junit.jupiter.api.Test;
import org.springframework.jms.UncategorizedJmsException;
import org.springframework.jms.core.JmsTemplate;

/**
 * The framing, extraction, encoding and encryption rules the jobs rest on.
 */
class CommonRulesTest {

	/**
	 * ISO-8859-1 maps each character to one byte, so these ASCII frames have exactly the byte
	 * count of their text.
	 */
	static ByteBuf ascii(String text) {
		return Unpooled.copiedBuffer(text, StandardCharsets.ISO_8859_1);
	}

	@Test
	void lengthFieldIsReadAsDigitsOrAsBinary() {
		// Max frame 4096, a 4-byte field at offset 0, no adjustment, no strip, and the field read
		// as digits.
		EmbeddedChannel digits = new EmbeddedChannel(new LengthFieldBasedFrameDecoder(4096, 0, 4, 0, 0, true));
		// Only 6 of the 8 bytes that field 0004 calls for have arrived, so no frame is emitted
		// yet.
		digits.writeInbound(ascii("0004AB"));
		assertThat((Object) digits.readInbound()).isNull();
		// The rest completes the first frame, 0002XY is a whole frame, and 0001 with no body stays
		// buffered.
		digits.writeInbound(ascii("CD0002XY0001"));
		assertThat(((ByteBuf) digits.readInbound()).toString(StandardCharsets.ISO_8859_1)).isEqualTo("0004ABCD");
		assertThat(((ByteBuf) digits.readInbound()).toString(StandardCharsets.ISO_8859_1)).isEqualTo("0002XY");
		assertThat((Object) digits.readInbound()).isNull();

		// Binary field at offset 1 with adjustment 2: the field reads 2, so the frame is 5 + 2 + 2
		// = 9 bytes and the trailing 7 stays unread.
		EmbeddedChannel binary = new EmbeddedChannel(new LengthFieldBasedFrameDecoder(4096, 1, 4, 2, 0, false));
		binary.writeInbound(Unpooled.wrappedBuffer(new byte[] { 1, 0, 0, 0, 2, 9, 9, 'A', 'B', 7 }));
		assertThat(((ByteBuf) binary.readInbound()).readableBytes()).isEqualTo(9);
	}

	@Test
	void extractorJoinsSegmentsAndGivesNullWhenTheFrameIsTooShort() {
		// A fresh extractor has no offsets set, so extraction gives null.
		TcplengthExtractor extractor = new TcplengthExtractor();
		assertThat(extractor.extractMessageId(ascii("0012WK01MSG00001"))).isNull();

		// Work code is one 4-byte segment at 4. Message id is two segments, 2 bytes at 0 and 8
		// bytes at 8, joined in that order.
		extractor.setWorkCode(new int[] { 4 });
		extractor.setWorkCodeLen(new int[] { 4 });
		extractor.setMessageId(new int[] { 0, 8 });
		extractor.setMessageIdLen(new int[] { 2, 8 });
		ByteBuf frame = ascii("0012WK01MSG00001");
		// Offsets count from index 0, not from readerIndex: with readerIndex 3 the work code is
		// still WK01 at bytes 4 to 7, and the id is "00" + "MSG00001".
		frame.readerIndex(3);
		assertThat(extractor.extractWorkCode(frame)).isEqualTo("WK01");
		assertThat(extractor.extractMessageId(frame)).isEqualTo("00MSG00001");
		assertThat(frame.readerIndex()).isEqualTo(3);
		// The 11-byte frame ends before the segment at 8 would end, so the whole id is null rather
		// than a partial one.
		assertThat(extractor.extractMessageId(ascii("0012WK01MSG"))).isNull();
	}

	@Test
	void hexDelimitersReadWithOrWithoutPrefix() {
		// Hex may carry 0x before each byte or be given as bare pairs; non-hex digits raise
		// IllegalArgumentException.
		assertThat(MTUtil.hexToByteArray("0x0d0x0a")).containsExactly(0x0d, 0x0a);
		assertThat(MTUtil.hexToByteArray("0d0a")).containsExactly(0x0d, 0x0a);
		assertThatThrownBy(() -> MTUtil.hexToByteArray("0xZZ")).isInstanceOf(IllegalArgumentException.class);
	}

	@Test
	void base64KeepsTheBufferAndEmptyTextGivesAnEmptyBuffer() {
		// Encoding reads the bytes without consuming them, so 16 bytes stay readable.
		ByteBuf frame = ascii("0012WK01MSG00001");
		assertThat(ByteBufUtils.base64EncodeByteBuff(frame)).isEqualTo(TestServers.base64("0012WK01MSG00001"));
		assertThat(frame.readableBytes()).isEqualTo(16);
		// Both empty and null text decode to an empty buffer instead of failing.
		assertThat(ByteBufUtils.base64DecodeByteBuff("").readableBytes()).isZero();
		assertThat(ByteBufUtils.base64DecodeByteBuff(null).readableBytes()).isZero();
	}

	@Test
	void transactionIdsDifferWithinTheSameMillisecond() {
		// All 1000 ids made with the same arguments and the same timestamp must differ, so
		// uniqueness cannot rest on the timestamp alone.
		assertThat(IntStream.range(0, 1000).mapToObj(i -> TransactionIdGenerator.generate("IF", "N", "20261218000000000")).distinct().count()).isEqualTo(1000);
	}

	@Test
	void pollingFrameIsAnsweredOnAcceptedConnectionsAndStampedOnClientOnes() {
		BlockingQueue<ChannelMessage> queue = new LinkedBlockingQueue<>();
		// Session 0 with a null finalTimeMap is the accepted-connection case: the polling frame is
		// answered on the channel and not queued.
		EmbeddedChannel server = new EmbeddedChannel(new ChannelMessageHandler(queue, 0, new PeerPollingPolicy(), null));
		server.writeInbound(ascii("0016POLL           \n"));
		assertThat(((ByteBuf) server.readOutbound()).toString(StandardCharsets.ISO_8859_1)).startsWith("0016POLL");
		assertThat(queue).isEmpty();

		Map<Integer, LocalTime> finalTimeMap = new HashMap<>();
		// With a finalTimeMap and session 2 the handler acts as the client side. A polling frame
		// stamps key 2 and sends nothing back, while an ordinary frame is queued with its session
		// number and channel.
		EmbeddedChannel client = new EmbeddedChannel(new ChannelMessageHandler(queue, 2, new PeerPollingPolicy(), finalTimeMap));
		client.writeInbound(ascii("0016POLL           \n"));
		client.writeInbound(ascii("0012WK01MSG00001"));
		assertThat(finalTimeMap).containsKey(2);
		assertThat((Object) client.readOutbound()).isNull();
		ChannelMessage message = queue.poll();
		assertThat(message.getSessionNumber()).isEqualTo(2);
		assertThat(message.getChannel()).isSameAs(client);
		assertThat(message.getBytebuf().toString(StandardCharsets.ISO_8859_1)).isEqualTo("0012WK01MSG00001");
	}

	@Test
	void httpLoggingIsRetriedLoggingRetryTimesWhenTheProductServerFails() throws Exception {
		// Every /log/insert reaches a handler that returns null, and the test counts each such
		// request as a failed try.
		try (TestServers.Http failing = new TestServers.Http("/log/insert", body -> null)) {
			// Points the product base path at the local server for the logging client.
			System.setProperty(ApiClient.PRODUCT_BASE_PATH, failing.url(""));
			ProductLoggingService service = new ProductLoggingService();
			service.setLoggingTaskCount(1);
			service.setLoggingType("HTTP");
			service.setLoggingRetrySleepms(10);
			service.start();
			service.logging("NET_ADAPTOR", "IF_LOG", "T_LOG", "TCP_LENGTH", null, null, null, "SEND", "LNK_0001", "", null, null, null);
			service.logging("NET_ADAPTOR", "IF_LOG", "T_LOG2", "TCP_LENGTH", null, null, null, "SEND", "LNK_0001", "", null, null, null);

			// Eight requests means both logs used all their tries. With getLoggingRetry() + 1
			// tries per log, this wait fits a retry count of 3.
			TestServers.await("both logs tried", 5000, () -> failing.requests.size() == 8);
			service.stop();
			// Only the T_LOG requests are counted, showing one first try plus getLoggingRetry()
			// retries for a single log.
			assertThat(failing.requests).filteredOn(log -> TestServers.is(log, "transactionId", "T_LOG")).hasSize(service.getLoggingRetry() + 1);
		}
	}

	@Test
	void jmsLoggingGoesOnAfterTheBrokerFailedOnce() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		List<MciHistoryLogEntity> sent = new CopyOnWriteArrayList<>();
		// The first convertAndSend throws as a broker failure would; later sends are collected.
		JmsTemplate brokerDownOnce = new JmsTemplate() {
			@Override
			public void convertAndSend(String destinationName, Object message) {
				if (calls.incrementAndGet() == 1) {
					throw new UncategorizedJmsException("broker down");
				}
				sent.add((MciHistoryLogEntity) message);
			}
		};
		ProductLoggingService service = new ProductLoggingService();
		service.setLoggingTaskCount(1);
		service.setLoggingType("JMS");
		service.setJmsTemplate(brokerDownOnce);
		service.start();
		service.logging("NET_ADAPTOR", "IF_LOG", "T_JMS1", "TCP_LENGTH", null, null, null, "SEND", "LNK_0001", "", null, null, null);
		service.logging("NET_ADAPTOR", "IF_LOG", "T_JMS2", "TCP_LENGTH", null, null, null, "SEND", "LNK_0001", "", null, null, null);

		// sent holds only T_JMS2, so T_JMS1 was dropped after its failed send rather than retried,
		// and the logging task kept working.
		TestServers.await("the second log sent", 5000, () -> sent.size() == 1);
		service.stop();
		assertThat(sent.get(0).getTransactionId()).isEqualTo("T_JMS2");
	}

	@Test
	void stoppedAdaptorsCloseTheirClientConnections() throws Exception {
		// Each adaptor type connects out to its own local peer.
		TcplengthNetworkAdaptor length = new TcplengthNetworkAdaptor();
		TcpdelimiterNetworkAdaptor delimiter = new TcpdelimiterNetworkAdaptor();
		delimiter.setCallType("HTTP");
		delimiter.setMaxFrameLength(4096);
		FixedLengthNetworkAdaptor fixed = new FixedLengthNetworkAdaptor();
		RadarNetworkAdaptor radar = new RadarNetworkAdaptor();
		radar.setCallType("HTTP");
		try (TestServers.Peer lengthPeer = new TestServers.Peer(); TestServers.Peer delimiterPeer = new TestServers.Peer();
				TestServers.Peer fixedPeer = new TestServers.Peer(); TestServers.Peer radarPeer = new TestServers.Peer()) {
			String[] loopback = { "127.0.0.1" };
			length.setRemoteHosts(loopback);
			length.setRemotePorts(new int[] { lengthPeer.port() });
			delimiter.setRemoteHosts(loopback);
			delimiter.setRemotePorts(new int[] { delimiterPeer.port() });
			fixed.setRemoteHosts(loopback);
			fixed.setRemotePorts(new int[] { fixedPeer.port() });
			radar.setRemoteHosts(loopback);
			radar.setRemotePorts(new int[] { radarPeer.port() });
			radarPeer.silent = true;
			List<NetworkAdaptor> adaptors = List.of(length, delimiter, fixed, radar);
			List<TestServers.Peer> peers = List.of(lengthPeer, delimiterPeer, fixedPeer, radarPeer);

			adaptors.forEach(NetworkAdaptor::start);
			// Exactly one connection per peer before stopping, so the closed count below refers to
			// that one connection.
			TestServers.await("all connected", 10000, () -> peers.stream().allMatch(peer -> peer.connections.get() == 1));
			adaptors.forEach(NetworkAdaptor::stop);
			// Stopping each adaptor must make its peer see the single connection closed.
			TestServers.await("all connections closed", 5000, () -> peers.stream().allMatch(peer -> peer.closed.get() == 1));
		}
	}

	@Test
	void productEncryptionPrintsAnEncValueThatDecryptsBack() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Stdout is captured because main prints the encrypted value instead of returning it.
		System.setOut(new PrintStream(printed, true));
		try {
			ProductEncryption.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String enc = printed.toString().trim();
		assertThat(enc).startsWith("ENC(").endsWith(")");
		// The printed ENC(...) value decrypts back to the expected text, while text without the
		// ENC wrapper is rejected with jasypt's EncryptionOperationNotPossibleException.
		assertThat(ProductEncryption.decryptString(enc)).isEqualTo("indigo");
		assertThatThrownBy(() -> ProductEncryption.decryptString("indigo")).isInstanceOf(EncryptionOperationNotPossibleException.class);
	}
}
