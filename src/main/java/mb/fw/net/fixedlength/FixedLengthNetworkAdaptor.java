/*
 * Runs a fixed-length TCP adaptor that sends messages over persistent client connections, accepts
 * inbound messages on bound server ports, and hands each received frame to an HTTP or JMS call.
 * start() loads an optional PollingPolicy, starts the logging service, binds the server ports and
 * opens one connection thread per remote host. It also starts an optional polling thread per
 * connection and a pool of receive threads that drain the shared recvQueue. Connections are keyed
 * 1..N in sendChannelMap, and send() rotates through these keys. request() instead opens a one-off
 * connection, waits on its own private queue for the reply, then closes the connection. stop()
 * raises the stop flags, feeds one poison pill to each receive thread and shuts down the executors
 * and Netty groups.
 */
package mb.fw.net.fixedlength;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.swagger.client.api.HttpCallRestControllerApi;

import java.nio.charset.Charset;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;
import mb.fw.net.common.et.MCIPattern;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.external.PollingPolicy;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.product.logging.ProductLoggingService;
import mb.fw.net.service.AsyncService;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

/**
 *  Fixed Length TCP Interface 를 위한 어댑터
 *  
 *  SendAsync / SendSync / Receive
 *
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.fixed-length", ignoreUnknownFields = true)
public class FixedLengthNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig {
	
	/**
	 * Class-wide logger; both the send/receive paths and the background connection, polling and
	 * receive threads write to it.
	 */
	private final static Logger log = LoggerFactory.getLogger(FixedLengthNetworkAdaptor.class);
	
	boolean enabled; //사용여부
	
	@Autowired
	AdaptorConfigBean bean;
	/**
	 * Volatile so that the connection threads started in connectReadyExecutor see stop() setting
	 * it and leave their loop.
	 */
	volatile boolean serviceStop = false;
	//JmsConfig
	boolean jmsListenerUse; // JMS Receive
	String jmsListenerQueueName; // JMS Receive QUEUE명
	int jmsConcurrentConsumers; // 최소 동시 Consumer 수
	//Request 전문에 대한 응답을 수신하기 위해 임시로 저장할 LRU 캐시
	LRUMap<String, LinkedBlockingDeque<ChannelMessage>> requestUsageLRUCache = new LRUMap<String, LinkedBlockingDeque<ChannelMessage>>(100000);
	/**
	 * Maps an externally supplied reference transaction id to the internal transaction id; the
	 * receive loop reads it only when the same reference id is present in requestUsageLRUCache.
	 * Holds 100000 entries, evicting the least recently used.
	 */
	LRUMap<String, String> transactionIdLRUCache = new LRUMap<String, String>(100000);
	int requestWaitTimeOutSec = 40; //Request 메서드 사용시 channelMessage 대기타임아웃 초
	/**
	 * Takes effect only through setRequestUsageSize, which rebuilds requestUsageLRUCache with this
	 * capacity.
	 */
	int requestUsageSize = 10000;
	/**
	 * Volatile loop condition for every polling thread; stop() clears it, and each thread then
	 * exits after finishing its current pass.
	 */
	volatile boolean isPollingRun = true;
	/**
	 * Number of one-second checks a polling thread makes for an answer before it closes the
	 * channel; 10 gives about 9 seconds of sleeping (after checks 1 to 9) before the close on
	 * check 10.
	 */
	int pollingWaitTimeOutSec = 10;
	/**
	 * Number of idle one-second passes on an unchanged channel before a new poll is forced; with
	 * 30, cycleCount runs 0..30, so the next poll fires about 31 seconds after the previous one
	 * ended.
	 */
	int pollingCycleSec = 30;
	// End of JmsConfig

	//TCPAdaptorConf 
	/**
	 * 설정용 별칭 (설정 생성 시 바인딩)
	 */
	String alias;
	/**
	 * 커넥션 타임아웃 (초)
	 */
	int connectTimeoutSec = 30;
	/**
	 * 동작 모드 Async 기본
	 */
	TCPMode tcpMode = TCPMode.ASync;
	/**
	 * 원격지 호스트명
	 */
	@NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
	String[] remoteHosts;
	/**
	 * 원격지 포트
	 */
	@NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
	int[] remotePorts;
	
	/**
	 * 어댑터가 수신을 위해 오픈할 포트
	 */
	@NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
	int[] bindPorts;
	/**
	 * Polling 수행 Implement Class
	 * null 일 경우에 Polling을 사용하지 않음 
	 */
	String pollingImplClass = null;
	/**
	 * Session 재연결 주기 (초)
	 */
	int reconnectSec = 20;
	//End TcpAdaptorConf
	
	//FixedLength 관련
	int recvTaskCount = 1;
	/**
	 * Passed to every printPretty call and to both asyncService calls to pick the dump format.
	 */
	boolean hexMode = false;
	//end Fixedlength
	

	/**
	 * 외부에서 기동시점에 주입되어야하는 클래스 1) Environment 2) Extractor
	 */
	@Autowired
	public Environment env;
	/**
	 * Reads the message id and work code out of each received frame in the receive threads, and is
	 * passed on to asyncService.
	 */
	@Autowired
	public FixedLengthExtractor extractor;
	/**
	 * 내부 실행메서드 호출 시 콜백되는 Bean
	 */
	public NetworkAdaptorCallback networkAdaptorCallback;
	/**
	 * Performs the outbound HTTP or JMS call for each received message that is not a reply to a
	 * waiting request.
	 */
	@Autowired
	AsyncService asyncService;
	/**
	 * TCP SEND 관련 Executor
	 */
	ConcurrentTaskExecutor sendConnectionTaskExecutor;
	/**
	 * TCP SEND에 대한 수신결과 처리를 위한 Executor
	 */
	ConcurrentTaskExecutor recvTaskExecutor;
	/**
	 * 연결상태 Polling 수행을 위한 Executor
	 */
	ConcurrentTaskExecutor pollingTaskExecutor;
	/**
	 * TCP System 종료를 위한 PoisonPill
	 */
	public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();
	/**
	 * TCP SEND에 대한 수신결과에 대한 Queue
	 */
	BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
	/**
	 * Send에 대한 Channel관리를 위한 Map 1.. N개
	 */
	Map<Integer, Channel> sendChannelMap = new ConcurrentHashMap<>();
	/**
	 * Recv를 위해 동적으로 생성된 Channel관리를 위한 Map ( Bind Port 대상)
	 */
	Map<Integer, Channel> recvChannelMap = new ConcurrentHashMap<>();
	//원격 IO 수행에 대한 Inbound Message 가 수행된 시간 (연결상태에 대한 Send
	Map<Integer, LocalTime> finalTimeMap = Collections.synchronizedMap(new HashMap<>());
	//send 관련 Netty WorkGroup
	EventLoopGroup sendWorkGroup = new NioEventLoopGroup();
	//Send 서버 순환 관리
	Iterator<Integer> indexIterator = new Iterator<Integer>() {
		// Placeholder iterator: it is empty, so the first send() finds no next element and
		// replaces it with indexSet.iterator().
		@Override
		public Integer next() {
			return null;
		}
		// Always false, which forces send() to build the real round-robin iterator on its first
		// multi-port call.
		@Override
		public boolean hasNext() {
			return false;
		}
	};
	//Send Channel Map에 대한 Index Set
	LinkedHashSet<Integer> indexSet = new LinkedHashSet<>();
	
	/**
	 * Jackson Json Converter
	 */
	ObjectMapper mapper = new ObjectMapper(); 
	
	/** 수신 서버 Bootstrap */
	ServerBootstrap[] serverBootstraps = null;
	/** 수신 서버 BossGroup */
	EventLoopGroup[] serverBossGroups = null;
	/** 수신 서버 WorkerGroup */
	EventLoopGroup[] serverWorkerGroups = null;
	
	ObjectMapper objMapper = new ObjectMapper();
	
	////Logging 관련 Config
	/**
	 * 로깅 Queue 의 Task 수
	 */
	int loggingTaskCount = 3;
	/**
	 * 로깅시 base path (파일 베이스일때만)
	 */
	String loggingBasePath;
	/**
	 * 처리 타입 (HTTP, JMS)
	 * 값에 따라 수신 데이터 처리 로직이 결정됨 
	 */
	String callType = "HTTP";
	/**
	 * 수신 데이터 콜 시점에 필요한경우 인 (예: File 경로, http url)
	 */
	String callBasePath;
	/**
	 * 레코드 레이어 길이
	 */
	int frameLength =1024;
	/**
	 * Retry count forwarded unchanged to asyncService for the per-message call.
	 */
	int callRetry = 3;
	/**
	 * Pause between call retries in milliseconds, forwarded to asyncService.
	 */
	int callRetrySleepms = 300;
	/**
	 * Source organisation code written into each logging record and passed to asyncService.
	 */
	String srcOrg;
	/**
	 * Target organisation code, used the same way as srcOrg.
	 */
	String trgOrg;
	/**
	 * Logging mode handed to the logging service in start(); the default "NONE" is applied when no
	 * value is configured.
	 */
	String loggingType = "NONE";
	
	/**
	 * Optional JMS template; start() passes it to the logging service, so it must be set (or stay
	 * null) before start().
	 */
	@Autowired(required=false)
	JmsTemplate jmsTemplate;
	
	/**
	 * Created here rather than injected; start() configures and starts it, and stop() stops it
	 * first.
	 */
	ProductLoggingService service = new ProductLoggingService();
	/**
	 * HTTP client used by asyncService.httpCall; start() applies SSL and basic-auth settings to it
	 * only when callType is "HTTP".
	 */
	HttpCallRestControllerApi httpCallApi = new HttpCallRestControllerApi();
	/**
	 * 연동 시스템 구분 값
	 */
	String groupId = null;
	/**
	 * 비동기 응답이 떨어지는 큐명 ( Request+Receive Pattern )
	 */
	String callbackQueueName = null;
	/**
	 * 비동기 응답 타임아웃 millisecond ( Request+Receive Pattern )
	 */
	long callbackReceiveTimeout = 10000;
	
	/**
	 * Replaces the whole request cache with a new empty map of the given capacity, so any entries
	 * already present, and any deque obtained earlier through getRequestUsageLRUCache, are no
	 * longer seen by the receive loop.
	 */
	public void setRequestUsageSize(int lruMaxSize){
		// Stored so that getRequestUsageSize reports the capacity the cache was rebuilt with.
		this.requestUsageSize = lruMaxSize;
		this.requestUsageLRUCache = new LRUMap<String, LinkedBlockingDeque<ChannelMessage>>(requestUsageSize);
	}
	
	/**
	 * The stored callback is passed to asyncService.jmsCall on the JMS receive path and is not
	 * used on the HTTP path.
	 */
	@Override
	public void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback){
		this.networkAdaptorCallback = networkAdaptorCallback;
	}
	
	/**
	 * 초기화 
	 * TCP Fixed Length Adaptor 
	 */
	@Override
	public void start() {
		
		// Stays null when no polling class is configured; the initializers then receive a null
		// policy, and no polling threads are started.
		PollingPolicy policy = null;
		if(pollingImplClass != null){
			try {
				// Loads the configured class reflectively through its no-argument constructor; any
				// load failure returns from start() before the logging service, server ports,
				// connections or receive threads are started.
				policy = (PollingPolicy) Class.forName(pollingImplClass).newInstance();
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1) {
				log.error("class Load Fail ==> ", e1);
				return;
			}	
		}
		// Only "HTTP" needs setup here; for any other value the HTTP client is left as built.
		switch (callType) {
		case "HTTP" : {
			//HTTP 호출 클라이언트 SSL / Basic Auth 설정
			HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());
			break;
		}
		}
		// The logging service must be configured before service.start(), because start reads these
		// settings.
		service.setLoggingBasePath(loggingBasePath);
		service.setLoggingTaskCount(loggingTaskCount);
		service.setLoggingType(loggingType);
		service.setJmsTemplate(jmsTemplate);
		service.start();
		//수신 서버 Bind Ready
		if(bindPorts != null){
			// Each bind port gets its own bootstrap, boss group and worker group, kept index by
			// index so stop() can shut them down by the same index.
			serverBootstraps = new ServerBootstrap[bindPorts.length];
			serverBossGroups = new EventLoopGroup[bindPorts.length];
			serverWorkerGroups = new EventLoopGroup[bindPorts.length];
			for (int i = 0 ; i < bindPorts.length ;i++) {
				serverBootstraps[i] = new ServerBootstrap();
				serverBossGroups[i] = new NioEventLoopGroup();
				serverWorkerGroups[i] = new NioEventLoopGroup();
				// Every accepted connection writes its framed messages into the shared recvQueue,
				// the same queue the client connections feed.
				serverBootstraps[i].group(serverBossGroups[i], serverWorkerGroups[i])
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_BACKLOG, 128)
				.childOption(ChannelOption.SO_KEEPALIVE, true)
				.childHandler(new FixedLengthInitializer(recvQueue, frameLength, policy));
				
				try {
					// Blocks until the port is bound; an interrupt is printed and the loop goes on
					// to the next port.
					serverBootstraps[i].bind(bindPorts[i]).sync();
					log.info("serverPort : "+bindPorts[i]+" Bind Ready");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		//Client 로 연결
		if(tcpMode == TCPMode.ASync){
			// Starts one reconnecting thread per remote host; each thread keeps its channel under
			// key i+1 in sendChannelMap.
			sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap,policy);
			
			if(pollingImplClass != null) {
				// One polling thread per remote connection, numbered 1..N to match the keys used
				// in sendChannelMap.
				pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
				for (int i = 1; i <= remotePorts.length; i++) {
					Integer nowChannelNumber = i;
					// policy is non-null here, because a configured class that fails to load has
					// already returned from start().
					PollingPolicy tmpPolicy = policy;
					pollingTaskExecutor.execute(() -> {
						String lastPollingId = "";
						int cycleCount = 0;
						while (isPollingRun) {
							try {
								// Re-read on every pass, because the connection thread replaces
								// the map entry after each reconnect.
								Channel myChannel = sendChannelMap.get(nowChannelNumber);
								//-- POLLING 코드는 여기서 호출
								if (myChannel != null && myChannel.isActive()) {
									// The Netty channel id identifies the connection, so a
									// reconnect produces a new id and triggers an immediate poll
									// on the new channel.
									String pollingId = myChannel.id().asLongText();
									if (!lastPollingId.equals(pollingId)) {
										lastPollingId = pollingId;
										//------------------POLLING 수행-------------------//
										log.info("["+nowChannelNumber +"] 통신상태 전문 발송 ==> " + myChannel);
										// Clearing the slot means a non-null time seen later
										// counts as the answer to this poll; the same map is
										// handed to FixedLengthAsyncInitializer in
										// connectReadyExecutor.
										finalTimeMap.put(nowChannelNumber, null);
										LocalTime startTime = LocalTime.now();
										// Sends the poll message defined by the loaded
										// PollingPolicy on this channel.
										tmpPolicy.pollingEvent(myChannel);
										for (int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {
											if (myChannel != null && myChannel.isActive()) {
												LocalTime finalTime = finalTimeMap.get(nowChannelNumber);
												if (finalTime != null) {
													log.debug("POLL Waited Time Mills : " + ChronoUnit.MILLIS.between(startTime, finalTime));
													log.info("[" + nowChannelNumber + "] " + "통신상태 응답 확인 ==> " + myChannel);
													cycleCount = 0;
													break;
												}
												// No answer by the last check closes the channel;
												// the connection thread then sees it inactive on its
												// next check and reconnects.
												if (waitCount >= pollingWaitTimeOutSec) {
													log.info("[" + nowChannelNumber + "]" + " 타임아웃 발생 연결을 끊는다. ==> " + myChannel);
													cycleCount = 0;
													myChannel.close();
													break;
												}
											} else {
												log.debug("연결 끊어져 있음 대기");
												Thread.sleep(1000);
												break;
											}
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									} else {
										log.debug("cyclewaitCount : " + cycleCount);
										// Replacing lastPollingId with a value that never equals a
										// channel id makes the next pass treat the channel as new
										// and poll again.
										if (cycleCount >= pollingCycleSec) {
											lastPollingId = "continueSession";
										}
										cycleCount = cycleCount + 1;
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e1) {
											e1.printStackTrace();
										}
										continue;
									}
								} else {
									log.debug("연결 끊어져 있음 대기");
									Thread.sleep(1000);
								}
							} catch (Exception e) {
								log.error("error : ", e);
							}
						}
					});
				}
			}
			// Keys 1..N for round-robin selection in send(); they are filled only in ASync mode.
			for (int i = 1 ; i <= remotePorts.length; i++) {
				indexSet.add(i);
			}
		}
		////////////////////////////////////////////////////////////////////////////////////////////
		//Recv ChannelMessage Start
		////////////////////////////////////////////////////////////////////////////////////////////
		recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
		for (int i = 1 ; i <= recvTaskCount ; i++) {
			recvTaskExecutor.execute(() -> {
				ChannelMessage channelMessage = null;
				while(true) {
					try {
						// Blocks until a frame arrives from a server connection or a client
						// connection, or until stop() offers a poison pill.
						channelMessage = recvQueue.take();
						// Identity comparison against the shared pill instance; each thread
						// consumes exactly one pill and exits.
						if(channelMessage == RECV_POISON_INSTANCE) {
							log.info("Recv Task Executor Shutdown");
							break;
						}
						ByteBuf recvBuf = channelMessage.getBytebuf();
						String refTransactionId =extractor.extractMessageId(recvBuf);
						String refInterfaceId = extractor.extractWorkCode(recvBuf);
						ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE",
								hexMode, Charset.forName("euc-kr"));
						// Maps the extracted work code to an interface id through the
						// "interface-id." property; an unmapped code yields null, which is handled
						// below.
						String interfaceId = env.getProperty("interface-id."+refInterfaceId);
						String msgCreDt = DateUtils.today17();
						// A new internal transaction id is created for every frame; the "N"
						// argument and the 17-character timestamp are passed to the generator.
						String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
						String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);
						
						channelMessage.setTransactionId(transactionId);
						channelMessage.setInterfaceId(interfaceId);
						
						log.info("수신받은 메시지 : " + recvMsg);
						// A reference id found in this cache marks the frame as the reply to a
						// waiting request. It is checked before the interface-id test, so replies
						// are delivered even when no interface mapping exists.
						if(requestUsageLRUCache.containsKey(refTransactionId)){
							log.info("동기에 의한 응답 데이터 확인 => "+ refTransactionId);
							//외부에서 전송되어진 transactionId 가 대기중인 응답과 인터페이스와 매핑 되면 내부 transactionId 를 Send 검색 키로 사용한다.
							transactionId = transactionIdLRUCache.get(refTransactionId);
							channelMessage.setTransactionId(transactionId);
							LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);

							service.logging(bean.getAdaptorName(), interfaceId, transactionId,
									MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg,
									null, "RECEIVE", CommonResultCode.LNK_0001.getCode(),
									CommonResultCode.LNK_0001.getMessage(), recvMsg, refInterfaceId,
									refTransactionId, groupId, DateUtils.today17());
							// Hands the reply to the waiting deque and skips the outbound call
							// entirely.
							deq.offer(channelMessage);
							continue;						
						}
						// Without an interface id no call target exists; the frame is logged with
						// LNK_E103 under an "unknown_" interface name and then skipped.
						if(null == interfaceId){
							log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> " + refInterfaceId);
							service.logging(bean.getAdaptorName(), "unknown_"+refInterfaceId, transactionId,
									MCIPattern.TCP_LENGTH.getCode(), getSrcOrg(), getTrgOrg(),
									null, "RECEIVE", CommonResultCode.LNK_E103.getCode(),
									CommonResultCode.LNK_E103.getMessage(), recvMsg, refInterfaceId,
									refTransactionId, groupId, DateUtils.today17());
							continue;
						} 
						// A callType other than "HTTP" or "JMS" leaves the frame with no call
						// after it has been logged as received.
						switch (callType) {
						case "HTTP" : {
							asyncService.httpCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId,
									recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath,
									httpCallApi, callRetrySleepms, extractor, hexMode,groupId);
							break;
						}
						case "JMS" : {
							asyncService.jmsCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId,
									recvMsg, service, bean, srcOrg, trgOrg, callRetry, callBasePath,
									networkAdaptorCallback, callRetrySleepms, extractor, hexMode,groupId);
							break;
						}
						}
					} catch (Exception e) {
						log.error("Recv Processing Error , " , e);
					}
				}
			});
			log.info("recvTaskReady.. " + i);
		}
		////////////////////////////////////////////////////////////////////////////////////////////
		//Recv ChannelMessage End
		////////////////////////////////////////////////////////////////////////////////////////////
	}
	
	/**
	 * TCP Send (비동기 송신전용 Method) - 송신 전용
	 * @param request
	 * @return 송신 결과 코드
	 */
	public synchronized CommonResultCode send(TCPRequest request) {
		// Null or empty data returns LNK_E004 before any channel is chosen.
		if(StringUtils.isEmpty(request.getData())){
			return CommonResultCode.LNK_E004;
		}
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		Channel channel = null;
		// With several remote ports, calls rotate through keys 1..N; with three ports, successive
		// calls use 1, 2, 3, 1, and so on. A missing or inactive channel at the chosen key returns
		// LNK_E001 without trying another key.
		if (remotePorts.length > 1) {
			if (indexIterator.hasNext()) {
				channel = sendChannelMap.get(indexIterator.next());
			} else {
				indexIterator = indexSet.iterator();
				channel = sendChannelMap.get(indexIterator.next());
			}
		} else {
			channel = sendChannelMap.get(1);
		}
		// Netty releases a written ByteBuf once it is flushed, so a separate copy is kept for the
		// success or failure dump.
		ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
		if(channel != null && channel.isActive()){
			ChannelFuture f = channel.writeAndFlush(writeBuf);
			// The listener runs on a Netty event-loop thread; the latch makes this synchronized
			// method wait for the write to finish, which also keeps sends in order.
			CountDownLatch latch = new CountDownLatch(1);
			//listener관련하여 Lambda 사용
			HashSet<CommonResultCode> resultSet = new HashSet<CommonResultCode>();
			f.addListener((ChannelFuture future) -> {
				if(future.isSuccess()){
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S",
							hexMode, Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_0000);
					latch.countDown();
				} else {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F",
							hexMode, Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_E002);
					latch.countDown();
				}
			});
			// An interrupt restores the thread's interrupt flag and reports LNK_E002 instead of a
			// write result.
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return CommonResultCode.LNK_E002;
			}
			log.info("set size : " + resultSet.size());
			log.info("hasNext : " + resultSet.iterator().hasNext());
			// Exactly one code is added before the latch opens, so this returns LNK_0000 for a
			// successful write and LNK_E002 for a failed one.
			return resultSet.iterator().next();
		} else {
			return CommonResultCode.LNK_E001;
		}
	}
	/**
	 * TCP Send Receive (동기식 사용가능) - 송수신 지원
	 * request 전용
	 * @param request 요청전문
	 * @return 수신 메시지 (결과 코드 포함)
	 */
	public ChannelMessage request(TCPRequest request) {
		String remoteHost;
		int remotePort;
		// A TCPRemoteRequest names its own host and port; any other request goes to the first
		// configured remote host and port.
		if(request instanceof TCPRemoteRequest){
			remoteHost = ((TCPRemoteRequest) request).getLnk_remote_host();
			remotePort = ((TCPRemoteRequest) request).getLnk_remote_port();
		} else {
			remoteHost = remoteHosts[0];
			remotePort = remotePorts[0];
		}
		
		Bootstrap b = new Bootstrap();
		// Each call gets its own event loop group and queue, so replies to this connection never
		// reach the shared recvQueue or another caller.
		EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);
		Channel channel = null;
		BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<ChannelMessage>();
		
		b.group(sendWorkGroup)
		.channel(NioSocketChannel.class)
		.option(ChannelOption.TCP_NODELAY, true)
		.option(ChannelOption.SO_KEEPALIVE, true)
		.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
		.handler(new FixedLengthInitializer(recvQueue, frameLength, null));
		ChannelFuture cf = null;
		try {
			log.info("연결 시도 ==> {} : {}" , remoteHost, remotePort);
			// A connect failure is caught and logged, which leaves channel null, and the method
			// then returns LNK_E001.
			cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
			channel = cf.channel();
			if (channel.isActive()) {
				log.info("Connected Channel ==> " + channel);
			}
		} catch (Exception e) {
			log.error("error : ", e);
		}
		
		ChannelMessage recvMsg = null;
		try {
			if (channel != null && channel.isActive()) {
				ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
				ByteBuf logBuf = Unpooled.copiedBuffer(writeBuf);
				// The write is already complete here; Netty runs a listener added to a completed
				// future straight away, so the latch opens almost at once.
				ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();
				CountDownLatch latch = new CountDownLatch(1);
				//listener관련하여 Lambda 사용
				HashSet<CommonResultCode> resultSet = new HashSet<CommonResultCode>();
				f.addListener((ChannelFuture future) -> {
					if(future.isSuccess()){
						ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S",
								hexMode, Charset.forName("euc-kr"));
						resultSet.add(CommonResultCode.LNK_0000);
						latch.countDown();
					} else {
						ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F",
								hexMode, Charset.forName("euc-kr"));
						resultSet.add(CommonResultCode.LNK_E002);
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E002).build();
				}
				// Holds the write outcome, which is attached to the reply if one arrives.
				CommonResultCode rstCode = resultSet.iterator().next();
				try {
					//동기식에서 리퀘스트 기다리는 타임
					recvMsg = recvQueue.poll(requestWaitTimeOutSec, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					log.warn("InterruptedException ", e);
				}
				if (recvMsg == null) {
					return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E003).build();
				}
				recvMsg.setResultCode(rstCode);
			} else {
				return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E001).build();
			}
		} finally {
			// The finally block runs on every return path, including the early error returns, so
			// the per-call channel and its event loop group are always released.
			if (channel != null && channel.isActive()) {
				channel.close();
			}
			if (!sendWorkGroup.isShutdown()) {
				sendWorkGroup.shutdownGracefully();
			}
		}
		return recvMsg;
	}
	/**
	 * TCP ConnectionTask Thread Executor Run Method
	 * 
	 * @param name
	 * @param channelMap
	 * @param pollingPolicy
	 * @return 연결 관리 Executor
	 */
	private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer, Channel> channelMap, PollingPolicy pollingPolicy) {
		// One thread per remote host; host and port are paired by array index, so remoteHosts must
		// have at least as many entries as remotePorts.
		ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
		for (int i = 0; i < remotePorts.length; i++) {
			int remotePort = remotePorts[i];
			String remoteHost = remoteHosts[i];
			Integer nowIndex = i+1;
			taskExecutor.execute(() -> {
				Channel channel = null;
				// Each pass checks the channel and reconnects if needed, then sleeps reconnectSec;
				// with 20 seconds, a dropped connection is noticed within about 20 seconds.
				while (serviceStop != true) {
					try {
						try {
							channel = channelMap.get(nowIndex);
						} catch (IndexOutOfBoundsException e) {
							channel = null;
						}
						if (channel == null || !channel.isActive()) {
							// Records a time for this index on each connect attempt, so a polling
							// thread that cleared the slot sees a non-null value again.
							finalTimeMap.put(nowIndex, LocalTime.now());
							log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);
							Bootstrap b = new Bootstrap();
							// All persistent connections share sendWorkGroup and recvQueue; the
							// initializer is rebuilt on each attempt, so it picks up the current
							// frameLength and the index of this slot.
							b.group(sendWorkGroup)
							.channel(NioSocketChannel.class)
							.option(ChannelOption.TCP_NODELAY, true)
							.option(ChannelOption.SO_KEEPALIVE, true)
							.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
							.handler(new FixedLengthAsyncInitializer(recvQueue, frameLength, nowIndex, pollingPolicy, finalTimeMap));
							
							// A failed connect throws out of syncUninterruptibly, is logged as a
							// warning below, and is retried after the reconnect sleep.
							ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
							channel = cf.channel();
							if (channel.isActive()) {
								log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
								// Publishing the channel makes it visible to send() and to the
								// polling thread with the same index.
								channelMap.put(nowIndex, channel);
								if (serviceStop) {
									return;
								} else {
									Thread.sleep(1000L * reconnectSec);
									continue;
								}
						
							} 
						} 
						if (channel.isActive()) {
							log.info(nowIndex + " " + name + " Channel is Already Connected ==> "
									+ channel);
						} else {
							log.info(nowIndex + " " + name + " Channel is not Connected");
						}
					} catch (Exception e) {
						log.warn(nowIndex + " " + name + " Channel : {} ", e.getMessage());
					}
					try {
						// Once stop() sets the flag, the loop breaks at this point instead of
						// sleeping again.
						if (!serviceStop) {
							Thread.sleep(1000L * reconnectSec);
						} else {
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			log.info(name + "ConnectionTask Ready " + i);
		}
		return taskExecutor;
	}

	@Override
	public void stop() {
		// Stops the logging service first; receive threads that are still draining after this may
		// still call it.
		service.stop();
		serviceStop = true;
		isPollingRun = false;
		// One pill per receive thread, so every thread blocked on take() wakes up and exits.
		for (int i = 0; i < recvTaskCount; i++) {
			//Recv 처리를 위한 TASK 수행만큼 POISON PILL 처리
			recvQueue.offer(RECV_POISON_INSTANCE);
		}
		//수신 Task 는 POISON PILL 이후, Polling Task 는 현재 주기 후, 연결 Task 는 다음 점검 시 종료
		if (recvTaskExecutor != null) ((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
		// shutdown() does not interrupt; the polling threads finish their current pass once they
		// see isPollingRun cleared.
		if (pollingTaskExecutor != null) ((ExecutorService) pollingTaskExecutor.getConcurrentExecutor()).shutdown();
		if (sendConnectionTaskExecutor != null) ((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdown();
		//연결된 Client 채널은 WorkGroup 종료 시 함께 닫힘
		sendWorkGroup.shutdownGracefully();
		// The server groups exist only when bindPorts was set when start() ran.
		if (bindPorts != null) {
			for (int i = 0; i < bindPorts.length; i++) {
				serverBossGroups[i].shutdownGracefully();
				serverWorkerGroups[i].shutdownGracefully();
			}
		}
	}

	/**
	 * Returns the configured queue name, null by default.
	 */
	@Override
	public String callbackQueueName() {
		return callbackQueueName;
	}

	/**
	 * Returns the configured timeout in milliseconds, 10000 by default.
	 */
	@Override
	public long callbackReceiveTimeout() {
		return callbackReceiveTimeout;
	}
	/**
	 * 의존 객체를 수동으로 주입할때 사용
	 * @param env
	 * @param extractor
	 * @param bean
	 * @param asyncService
	 * @param jmsTemplate
	 */
	public void putManualSet(Environment env, FixedLengthExtractor extractor,AdaptorConfigBean bean, AsyncService asyncService, JmsTemplate jmsTemplate){
		// Outside Spring injection these must be set before start(), because start() and the
		// receive threads read env, extractor, bean, asyncService and jmsTemplate.
		this.env = env;
		this.extractor = extractor;
		this.bean = bean;
		this.asyncService = asyncService;
		this.jmsTemplate =jmsTemplate;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isJmsListenerUse() {
		return jmsListenerUse;
	}
	public void setJmsListenerUse(final boolean jmsListenerUse) {
		this.jmsListenerUse = jmsListenerUse;
	}
	public String getJmsListenerQueueName() {
		return jmsListenerQueueName;
	}
	public void setJmsListenerQueueName(final String jmsListenerQueueName) {
		this.jmsListenerQueueName = jmsListenerQueueName;
	}
	public int getJmsConcurrentConsumers() {
		return jmsConcurrentConsumers;
	}
	public void setJmsConcurrentConsumers(final int jmsConcurrentConsumers) {
		this.jmsConcurrentConsumers = jmsConcurrentConsumers;
	}
	/**
	 * Returns the live map read by the receive loop; an entry put here with a deque makes a
	 * matching incoming frame go to that deque.
	 */
	public LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache() {
		return requestUsageLRUCache;
	}
	/**
	 * Returns the live map the receive loop uses to turn a reference id into the internal
	 * transaction id.
	 */
	public LRUMap<String, String> getTransactionIdLRUCache() {
		return transactionIdLRUCache;
	}
	public int getRequestWaitTimeOutSec() {
		return requestWaitTimeOutSec;
	}
	/**
	 * Read on every request() call, so a change applies to the next request.
	 */
	public void setRequestWaitTimeOutSec(final int requestWaitTimeOutSec) {
		this.requestWaitTimeOutSec = requestWaitTimeOutSec;
	}
	public int getRequestUsageSize() {
		return requestUsageSize;
	}
	public int getPollingWaitTimeOutSec() {
		return pollingWaitTimeOutSec;
	}
	public void setPollingWaitTimeOutSec(final int pollingWaitTimeOutSec) {
		this.pollingWaitTimeOutSec = pollingWaitTimeOutSec;
	}
	public int getPollingCycleSec() {
		return pollingCycleSec;
	}
	public void setPollingCycleSec(final int pollingCycleSec) {
		this.pollingCycleSec = pollingCycleSec;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(final String alias) {
		this.alias = alias;
	}
	public int getConnectTimeoutSec() {
		return connectTimeoutSec;
	}
	public void setConnectTimeoutSec(final int connectTimeoutSec) {
		this.connectTimeoutSec = connectTimeoutSec;
	}
	public TCPMode getTcpMode() {
		return tcpMode;
	}
	/**
	 * Only ASync starts the persistent connections and fills indexSet; in any other mode send()
	 * finds no channel and returns LNK_E001 for a single port.
	 */
	public void setTcpMode(final TCPMode tcpMode) {
		this.tcpMode = tcpMode;
	}
	public String[] getRemoteHosts() {
		return remoteHosts;
	}
	public void setRemoteHosts(final String[] remoteHosts) {
		this.remoteHosts = remoteHosts;
	}
	public int[] getRemotePorts() {
		return remotePorts;
	}
	/**
	 * Its length sets the connection and polling thread counts and the round-robin keys; the host
	 * at the same index pairs with each port.
	 */
	public void setRemotePorts(final int[] remotePorts) {
		this.remotePorts = remotePorts;
	}
	public int[] getBindPorts() {
		return bindPorts;
	}
	/**
	 * Null means no server port is bound and no server groups are created.
	 */
	public void setBindPorts(final int[] bindPorts) {
		this.bindPorts = bindPorts;
	}
	public String getPollingImplClass() {
		return pollingImplClass;
	}
	/**
	 * Read only in start(); a later change has no effect until the adaptor is started again.
	 */
	public void setPollingImplClass(final String pollingImplClass) {
		this.pollingImplClass = pollingImplClass;
	}
	public int getReconnectSec() {
		return reconnectSec;
	}
	public void setReconnectSec(final int reconnectSec) {
		this.reconnectSec = reconnectSec;
	}
	public int getRecvTaskCount() {
		return recvTaskCount;
	}
	/**
	 * start() uses it to size the receive pool and stop() uses it to count poison pills, so it
	 * should stay the same between the two.
	 */
	public void setRecvTaskCount(final int recvTaskCount) {
		this.recvTaskCount = recvTaskCount;
	}
	public boolean isHexMode() {
		return hexMode;
	}
	public void setHexMode(final boolean hexMode) {
		this.hexMode = hexMode;
	}
	public int getLoggingTaskCount() {
		return loggingTaskCount;
	}
	public void setLoggingTaskCount(final int loggingTaskCount) {
		this.loggingTaskCount = loggingTaskCount;
	}
	public String getLoggingBasePath() {
		return loggingBasePath;
	}
	public void setLoggingBasePath(final String loggingBasePath) {
		this.loggingBasePath = loggingBasePath;
	}
	public String getCallType() {
		return callType;
	}
	/**
	 * Read in start() for HTTP client setup and again for every received frame to choose the call.
	 */
	public void setCallType(final String callType) {
		this.callType = callType;
	}
	public String getCallBasePath() {
		return callBasePath;
	}
	public void setCallBasePath(final String callBasePath) {
		this.callBasePath = callBasePath;
	}
	public int getFrameLength() {
		return frameLength;
	}
	/**
	 * The server initializers take this value once in start(), while client connections read it at
	 * each connect or request.
	 */
	public void setFrameLength(final int frameLength) {
		this.frameLength = frameLength;
	}
	public int getCallRetry() {
		return callRetry;
	}
	public void setCallRetry(final int callRetry) {
		this.callRetry = callRetry;
	}
	public int getCallRetrySleepms() {
		return callRetrySleepms;
	}
	public void setCallRetrySleepms(final int callRetrySleepms) {
		this.callRetrySleepms = callRetrySleepms;
	}
	public String getSrcOrg() {
		return srcOrg;
	}
	public void setSrcOrg(final String srcOrg) {
		this.srcOrg = srcOrg;
	}
	public String getTrgOrg() {
		return trgOrg;
	}
	public void setTrgOrg(final String trgOrg) {
		this.trgOrg = trgOrg;
	}
	public String getLoggingType() {
		return loggingType;
	}
	public void setLoggingType(final String loggingType) {
		this.loggingType = loggingType;
	}
	public ProductLoggingService getService() {
		return service;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}
	public String getCallbackQueueName() {
		return callbackQueueName;
	}
	public void setCallbackQueueName(final String callbackQueueName) {
		this.callbackQueueName = callbackQueueName;
	}
	public long getCallbackReceiveTimeout() {
		return callbackReceiveTimeout;
	}
	public void setCallbackReceiveTimeout(final long callbackReceiveTimeout) {
		this.callbackReceiveTimeout = callbackReceiveTimeout;
	}
}
