/*
 * Runs a TCP adaptor for length-prefixed frames. It listens on configured ports, keeps outbound
 * connections to remote hosts, and passes each inbound frame to an HTTP or JMS call or to a
 * waiting synchronous requester. start() binds one server per bind port. In async mode it also
 * opens one reconnecting connection task per remote port (indexed from 1) and optional polling
 * tasks, then launches receive workers that drain a shared queue. That queue, the outbound channel
 * map and a per-index reply-time map are shared by Netty handlers and by the connection, polling
 * and receive threads. send() writes over the pooled connections in turn, while request() opens a
 * fresh connection per call and waits for its reply.
 */
package mb.fw.net.tcplength;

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
 * Property values are bound through the setters below under the annotation's prefix, and unknown
 * keys are ignored; start() reads them to build servers, connections and workers.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.length", ignoreUnknownFields = true)
public class TcplengthNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig {
	
	private static final Logger log = LoggerFactory.getLogger(TcplengthNetworkAdaptor.class);
	
	/* Network Adaptor 사용여부
	 * ${network.adaptor.tcp-message.length.enabled} - enabled flag property
	 */
	boolean enabled;
	
	boolean jmsListenerUse;
	String jmsListenerQueueName;
	int jmsConcurrentConsumers;
	
	@Autowired
	AdaptorConfigBean bean;	
	
	/**
	 * Checked by each connection task between attempts; volatile so that the value set in stop()
	 * is seen by those threads without locking.
	 */
	volatile boolean serviceStop=false;
	
	/**
	 * Maps a message id to the deque a synchronous caller waits on; the receive workers treat any
	 * inbound frame whose extracted id is a key here as that caller's reply. This class only reads
	 * it, and the getter exposes it; the LRU limit evicts the oldest entries once full.
	 */
	LRUMap<String,LinkedBlockingDeque<ChannelMessage>> requestUsageLRUCache = new LRUMap<>(100000);//동기 요청의 응답 대기 Deque
	/**
	 * Holds the transaction id to reuse for a reply, keyed by the same message id as
	 * requestUsageLRUCache, so the reply is logged under the request's id.
	 */
	LRUMap<String,String> transactionIdLRUCache = new LRUMap<>(100000);//동기 요청의 transactionId
	
	/**
	 * Seconds request() waits on its own queue for a reply before returning LNK_E003.
	 */
	int requestWaitTimeOutSec = 40; //요청 시 응답 대기초
	int requestUsageSize = 10000; //응답 대기 LRU 캐시 크기
	
	/**
	 * Polling threads loop while this is true; stop() clears it, so each thread ends after its
	 * current pass.
	 */
	volatile boolean isPollingRun = true;
	int pollingWaitTimeOutSec = 10; //폴링 전문 발송 후 응답대기초
	int pollingCycleSec = 30; //사이클 체크 대기초
	
	String alias;
	int connectTimeoutSec = 30;

	//async(non-blocking) , sync(blocking)
	TCPMode tcpMode = TCPMode.ASync;	
	
	/**
	 * remoteHosts and remotePorts are read pairwise by position. The length of remotePorts sets
	 * how many connection and polling threads start and the channel indices 1..n, so remoteHosts
	 * needs at least that many entries.
	 */
	@NotNull(message="properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
	String[] remoteHosts;
	@NotNull(message="properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
	int[] remotePorts;
	
	/**
	 * Each port gets its own ServerBootstrap and boss/worker groups in start(); null skips both
	 * server setup and server shutdown.
	 */
	@NotNull(message="properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
	int[] bindPorts;
	
	/**
	 * These framing values are passed unchanged to every initializer: servers, pooled connections
	 * and per-request connections.
	 */
	int maxFrameLength = 4096;
	int lengthFieldOffset = 0;
	int lengthFieldLength = 4;
	int lengthAdjustment=0;
	int initialBytesToStrip = 0; 
	boolean stringValueUse = true;
	/**
	 * Fully qualified PollingPolicy class name. When set, start() instantiates it by reflection
	 * and starts the polling threads; when null, no polling runs and the initializers receive a
	 * null policy.
	 */
	String pollingImplClass=null;
	/**
	 * Pause in seconds between a connection task's checks, used both after a successful connect
	 * and after a plain check or a failure.
	 */
	int reconnectSec=20;
	/**
	 * Number of receive worker threads; stop() offers this many poison messages so each worker
	 * gets one.
	 */
	int recvTaskCount = 1;
	
	boolean hexMode = false;
	
	@Autowired public Environment env;
	@Autowired public TcplengthExtractor extractor;
	public NetworkAdaptorCallback networkAdaptorCallback;
	
	@Autowired AsyncService asyncService;
	
	ConcurrentTaskExecutor sendConnectionTaskExecutor;
	ConcurrentTaskExecutor recvTaskExecutor;
	ConcurrentTaskExecutor pollingTaskExecutor;
	
	/**
	 * Compared by reference in the receive loop, so only this exact instance ends a worker; any
	 * other empty message is processed normally.
	 */
	public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();
	
	/**
	 * Shared inbound queue handed to the server and pooled-connection initializers; receive
	 * workers take from it.
	 */
	BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
	/**
	 * Pooled outbound channels keyed by index 1..n; connection tasks put fresh channels here, and
	 * send() and the polling threads read them.
	 */
	Map<Integer,Channel> sendChannelMap = new ConcurrentHashMap<>();
	Map<Integer,Channel> recvChannelMap = new ConcurrentHashMap<>();
	/**
	 * Per-index time of the last poll answer. A polling thread puts null before each poll and
	 * waits for a non-null value, connection tasks put the current time before connecting, and the
	 * map is also handed to the async initializer.
	 */
	Map<Integer, LocalTime> finalTimeMap = Collections.synchronizedMap(new HashMap<>());
	
	//비동기 송신 연결용 EventLoopGroup
	EventLoopGroup sendWorkGroup = new NioEventLoopGroup();
	
	//송신 채널 라운드로빈 선택용
	Iterator<Integer> indexIterator = new Iterator<Integer>() {
		// Starts empty so that the first multi-channel send() builds a real iterator from
		// indexSet.
		@Override
		public Integer next() {
			return null;
		}
		@Override
		public boolean hasNext() {
			return false;
		}
	};
	/**
	 * Channel indices 1..n in insertion order, filled at the end of async start-up; send() takes a
	 * new iterator from it each time the previous one runs out.
	 */
	LinkedHashSet<Integer> indexSet = new LinkedHashSet<>();
	
	ObjectMapper mapper = new ObjectMapper();
	
	ServerBootstrap[] serverBootstraps = null;
	EventLoopGroup[] serverBossGroups = null;
	EventLoopGroup[] serverWorkerGroups = null;	
	ObjectMapper objMapper = new ObjectMapper();
	
	/**
	 * loggingTaskCount, loggingBasePath and loggingType are copied into the logging service in
	 * start() before it is started.
	 */
	int loggingTaskCount = 3;
	String loggingBasePath;
	/**
	 * "HTTP" configures the HTTP client in start() and routes unmatched inbound frames to
	 * asyncService.httpCall; "JMS" routes them to jmsCall; any other value dispatches nothing.
	 */
	String callType = "HTTP";
	String callBasePath;
	int callRetry = 3;
	int callRetrySleepms = 300;
	String srcOrg; 
	String trgOrg;
	String loggingType="NONE";
	
	/**
	 * Optional, so it stays null when no JmsTemplate bean exists; it is passed to the logging
	 * service as is.
	 */
	@Autowired(required=false)
	JmsTemplate jmsTemplate;
		
	ProductLoggingService service = new ProductLoggingService();
	HttpCallRestControllerApi httpCallApi = new HttpCallRestControllerApi();
		
	String groupId=null;
	
	String callbackQueueName = null;
	long callbackReceiveTimeout=10000; 
	
	/**
	 * Replaces the cache with a new, empty one of the given size, so any entries already waiting
	 * are dropped.
	 */
	public void setRequestUsageSize(int lruMaxSize) {
		this.requestUsageSize = lruMaxSize;
		this.requestUsageLRUCache= new LRUMap<>(requestUsageSize);
	}	
	
	@Override
	public void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback) {
		this.networkAdaptorCallback = networkAdaptorCallback;
	}

	@Override
	public void start() {
		
		// Loaded once and shared by all servers and pooled connections; a load failure logs and
		// returns before anything is started.
		PollingPolicy policy = null;
		if(pollingImplClass!=null) {
			try {
				policy = (PollingPolicy)Class.forName(pollingImplClass).newInstance(); 
			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1) {
				log.error("class Load Fail ==> ", e1);
				return;
			}			
		}
		
		// Only "HTTP" needs set-up here, and the client is configured before any frame can arrive.
		switch (callType) {
		case "HTTP"://http 연동 시 적용 ( rest api 도 여기에 포함 )
			HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());			
			break;		
		}		
		// The logging service is configured and started before servers bind and before any receive
		// worker can log through it.
		service.setLoggingBasePath(loggingBasePath);
		service.setLoggingTaskCount(loggingTaskCount);
		service.setLoggingType(loggingType);
		service.setJmsTemplate(jmsTemplate);
		service.start();
		
		if(bindPorts!=null) {
			// These arrays are indexed like bindPorts so that stop() can shut down each port's
			// groups.
			serverBootstraps = new ServerBootstrap[bindPorts.length];
			serverBossGroups = new EventLoopGroup[bindPorts.length];
			serverWorkerGroups = new EventLoopGroup[bindPorts.length];
	
			for (int i = 0; i < bindPorts.length; i++) {
				serverBootstraps[i] = new ServerBootstrap();
				serverBossGroups[i] = new NioEventLoopGroup();
				serverWorkerGroups[i] = new NioEventLoopGroup();
				serverBootstraps[i].group(serverBossGroups[i], serverWorkerGroups[i])
				 .channel(NioServerSocketChannel.class)
				 .option(ChannelOption.SO_BACKLOG, 128)
				 .childOption(ChannelOption.SO_KEEPALIVE, true)
				 .childHandler(new TcplengthInitializer(recvQueue, 
						 				   maxFrameLength, 
						 				   lengthFieldOffset, 
						 				   lengthFieldLength,
						 				   lengthAdjustment,
						 				   initialBytesToStrip,
						 				   stringValueUse, 
						 				   policy));
				try {
					// Blocks until the bind completes; an interrupt is printed and the loop moves
					// on to the next port.
					serverBootstraps[i].bind(bindPorts[i]).sync();				
					log.info("serverPort : "+bindPorts[i]+" Bind Ready");
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
			
		
		// Pooled outbound connections and polling exist only in async mode with remote hosts; sync
		// mode relies on request() opening a connection per call.
		if(tcpMode == TCPMode.ASync && remoteHosts!=null) {//비동기 서비스 
			
			sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap , policy);
			
			if(pollingImplClass!=null) {
				
				// One polling thread per remote port, each watching the single channel index it
				// captures.
				pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
				
				for (int i = 1; i <= remotePorts.length; i++) {
					// Indices start at 1 to match the keys used by the connection tasks.
					final Integer nowChannelNumber = i;
					PollingPolicy tmpPolicy = policy;					
					pollingTaskExecutor.execute(()->{
						
						String lastPollingId = "";
						int cycleCount = 0;
						
						while(isPollingRun) {//스레드 중지 
							
							try {
								
								Channel myChannel = sendChannelMap.get(nowChannelNumber);
								
								//연결 끊어져 있으면 대기 후 다시 확인
								if(myChannel==null || !myChannel.isActive()) {
									log.debug("연결 끊어져 있음 대기");
									Thread.sleep(1000);	
									continue;
								}								
								
								// The long channel id tells a new connection from the one already
								// polled; a new id triggers an immediate poll.
								String pollingId = myChannel.id().asLongText();
								
								if(!lastPollingId.equals(pollingId)) {
									lastPollingId = pollingId;
								}else {
									//연결 유지 중이면 pollingCycleSec 경과 후 다시 폴링 전문 발송
									log.debug("cyclewaitCount : "+cycleCount);
									// Worked example with pollingCycleSec 30: after a reply
									// cycleCount is 0, and each idle pass adds 1 and sleeps 1 s.
									// At 30 the marker id is set and the count becomes 31; the
									// next pass then sees a different id and polls, about 31 s
									// after the last answer.
									if(cycleCount >= pollingCycleSec) {
										lastPollingId = "continueSession";
									}
																		
									cycleCount++;
									try {
										Thread.sleep(1000);
										continue;
									} catch (InterruptedException e) {
										e.printStackTrace();
										continue;
									}
									
								}
									
								log.info("["+nowChannelNumber+"] 통신상태 전문 발송 ==> "+myChannel);
										
								// Cleared first so that only an answer arriving after this poll
								// can end the wait below.
								finalTimeMap.put(nowChannelNumber, null);
								LocalTime startTime = LocalTime.now();
								tmpPolicy.pollingEvent(myChannel);
								
								// Worked example with pollingWaitTimeOutSec 10: passes 1 to 9 each
								// sleep 1 s, and pass 10 closes the channel if there is still no
								// answer, about 9 s after the poll. Closing lets the connection
								// task reconnect at its next check.
								CHECKWAIT : 
								for (int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {
									
									// A dropped channel ends the wait early; the outer loop then
									// sleeps until a new active channel appears under this index.
									if(myChannel==null || !myChannel.isActive()) {
										log.debug("연결 끊어져 있음 대기");
										Thread.sleep(1000);
										break;
									}
									
									LocalTime finalTime = finalTimeMap.get(nowChannelNumber);
									
									if(finalTime!=null) {
										log.debug("POLL Waited Time Mills : "+ChronoUnit.MILLIS.between(startTime, finalTime));
										log.info("["+nowChannelNumber+"] 통신상태 응답 확인 ==> "+myChannel);
										cycleCount = 0;
										break CHECKWAIT;
									}
									
									if(waitCount>=pollingWaitTimeOutSec) {
	
										log.info("["+nowChannelNumber+"] 타임아웃 발생 연결을 끊는다. ==> "+myChannel);

										cycleCount = 0;
										myChannel.close();
										break CHECKWAIT;
									}
									
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}							
								
							}catch(Exception e) {
								log.error("error : ",e);
							}
						}					
					});
				}				
			}
			
			// Filled after the connection tasks start; the indices match the sendChannelMap keys.
			for (int i = 1; i <= remotePorts.length; i++) {
				indexSet.add(i);
			}			
			
		}
		
		// Receive workers run in every mode, pulling from recvQueue until each takes a poison
		// message.
		recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
		for (int i = 1; i <= recvTaskCount; i++) {
			recvTaskExecutor.execute(()->{
				
				ChannelMessage channelMessage=null;
				while(true) {
					
					try {
						
						channelMessage = recvQueue.take();
						
						if(channelMessage==RECV_POISON_INSTANCE) {
							break;
						}
						
						ByteBuf recvBuf = channelMessage.getBytebuf();
						// Both ids are read from the raw frame by the extractor: the message id
						// links replies to waiting synchronous callers, and the work code maps to
						// an interface id.
						String refTransactionId = extractor.extractMessageId(recvBuf);
						String refInterfaceId = extractor.extractWorkCode(recvBuf);
						
						ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", hexMode, Charset.forName("euc-kr"));
						
						// The work code is looked up as property "interface-id." plus the code; a
						// missing property leaves interfaceId null.
						String interfaceId = env.getProperty("interface-id."+refInterfaceId);
						String msgCreDt = DateUtils.today17();
						
						// A new transaction id is generated for every frame; a synchronous reply
						// swaps it for the stored one below.
						String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);					
												
						// The Base64 form of the frame is what gets logged and passed downstream.
						String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);
						
						channelMessage.setTransactionId(transactionId);
						channelMessage.setInterfaceId(interfaceId);
						
						log.info("수신받은 메시지 : "+recvMsg);
						
						// Sync reply branch: it reuses the caller's transaction id, logs with
						// LNK_0001 and offers the message to the caller's deque; no HTTP or JMS
						// call is made.
						if(requestUsageLRUCache.containsKey(refTransactionId)){
							
							log.info("동기에 의한 응답 데이터 확인 => "+refTransactionId);
							transactionId = transactionIdLRUCache.get(refTransactionId);
							channelMessage.setTransactionId(transactionId);
							
							LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);
						
							service.logging(bean.getAdaptorName()
								  		,interfaceId
										,transactionId
										,MCIPattern.TCP_LENGTH.getCode()
										,srcOrg
										,trgOrg
										,null
										,"RECEIVE"
										,CommonResultCode.LNK_0001.getCode()
										,CommonResultCode.LNK_0001.getMessage()
										,recvMsg
										,refInterfaceId
										,refTransactionId
										,groupId
										,DateUtils.today17());	
							
							//Queue Offer
							deq.offer(channelMessage);
							
						}else {
							
							// Frames with no interface mapping are logged as LNK_E103 under
							// "unknown_" plus the work code, and then skipped.
							if(interfaceId==null) {
								log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> "+refInterfaceId);
								service.logging(bean.getAdaptorName()
										  		,"unknown_"+refInterfaceId
												,transactionId
												,MCIPattern.TCP_LENGTH.getCode()
												,getSrcOrg()
												,getTrgOrg()
												,null
												,"RECEIVE"
												,CommonResultCode.LNK_E103.getCode()
												,CommonResultCode.LNK_E103.getMessage()
												,recvMsg
												,refInterfaceId
												,refTransactionId
												,groupId
												,DateUtils.today17());
								continue;
							}
							
							// Retry count, retry sleep and base path are passed through; the HTTP
							// path also gets the API client and the JMS path gets the callback.
							switch (callType) {
							case "HTTP"://http 연동 시 적용 ( rest api 도 여기에 포함 )
								asyncService.httpCall(channelMessage
													 ,refTransactionId
													 ,refInterfaceId
													 ,interfaceId
													 ,transactionId
													 ,recvMsg
													 ,service
													 ,bean
													 ,srcOrg
													 ,trgOrg
													 ,callRetry
													 ,callBasePath
													 ,httpCallApi
													 ,callRetrySleepms
													 ,extractor
													 ,hexMode
													 ,groupId);
								break;
							case "JMS"://JMS 연동 시 적용
								asyncService.jmsCall(channelMessage
													,refTransactionId
													,refInterfaceId
													,interfaceId
													,transactionId
													,recvMsg
													,service
													,bean
													,srcOrg
													,trgOrg
													,callRetry
													,callBasePath
													,networkAdaptorCallback
													,callRetrySleepms
													,extractor
													,hexMode
													,groupId);
								break;
							}						
						}
						
					} catch(Exception e){
						// Errors are caught per message, so one bad frame does not stop the
						// worker.
						log.error("Recv Processing Error , ",e);
					}					
				}			
				// Reached only after the poison message.
				log.info("Recv Task Executor Shutdown");
			});
			log.info("recvTaskReady.. "+i);
		}		

	}
	
	/*
	 * 연결된 송신 채널 중 하나를 차례로 선택하여 전문을 발송하고 발송 결과 코드를 리턴
	 */
	public synchronized CommonResultCode send(TCPRequest request){
		
		// The method is synchronized so that only one caller at a time advances the round-robin
		// iterator; empty data returns LNK_E004 before any channel is chosen.
		if(StringUtils.isEmpty(request.getData())){
			return CommonResultCode.LNK_E004;
		}
		
		ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
		
		Channel channel = null;
		
		// Worked example with three remote ports: successive calls use channels 1, 2 and 3, then a
		// new iterator from indexSet restarts at 1; with one port, channel 1 is always used. A
		// chosen index whose channel is missing or inactive yields LNK_E001 without trying
		// another.
		if(remotePorts.length > 1) {
			//다음 요청 채널 인덱스 추출			
			if(indexIterator.hasNext()) {
				channel = sendChannelMap.get(indexIterator.next());
			}else {
				indexIterator = indexSet.iterator();
				channel = sendChannelMap.get(indexIterator.next());
			}			
		}else {
			channel = sendChannelMap.get(1);
		}
		
		// Copied before the write because Netty releases writeBuf once it is written, while the
		// listener still needs the bytes for logging.
		ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
		
		if(channel!=null && channel.isActive()){
			ChannelFuture f = channel.writeAndFlush(writeBuf);
			// The latch makes send() block until the write completes, turning the future into a
			// result code: LNK_0000 on success, LNK_E002 on failure or interrupt.
			CountDownLatch latch = new CountDownLatch(1);
			
			HashSet<CommonResultCode> resultSet = new HashSet<>();
			
			f.addListener((future)->{
				
				if(future.isSuccess()) {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_0000);
					latch.countDown();
				}else {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_E002);
					latch.countDown();
				}
			});
			
	        try {
	        	//리스너 처리 완료까지 대기
	        	latch.await();
	        } catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	            return CommonResultCode.LNK_E002;
	        }
			
	        log.info("set size : "+resultSet.size());
	        log.info("hasNext : "+resultSet.iterator().hasNext());
	        
	        // The listener adds exactly one code before counting down, so the set holds one
	        // element here.
	        return resultSet.iterator().next();
	        		
		}else{
			//connection Exception
			return CommonResultCode.LNK_E001;
		}
	}
	
	
	/* 요청마다 새로 연결하여 전문을 발송하고 응답을 기다린다
	 * TCPRemoteRequest 인 경우 요청의 IP / Port 로 연결, 아니면 첫번째 설정 IP / Port 사용
	 */
	public ChannelMessage request(TCPRequest request){	
		
		// Each call builds its own bootstrap, two-thread event loop group and reply queue, so the
		// reply can only come from this connection and nothing is shared with the pooled channels.
		String remoteHost;
		int remotePort;

		if(request instanceof TCPRemoteRequest) {
			remoteHost = ((TCPRemoteRequest)request).getLnk_remote_host();
			remotePort = ((TCPRemoteRequest)request).getLnk_remote_port();
		}else {
			remoteHost = remoteHosts[0];
			remotePort = remotePorts[0];
		}
		
		Bootstrap b = new Bootstrap();
		// This local group hides the shared field of the same name and is shut down in the finally
		// block.
		EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2); 
		Channel channel = null;	
    	
		// This local queue hides the shared field, keeping this call's reply away from the receive
		// workers.
		BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();

		b.group(sendWorkGroup)
		  .channel(NioSocketChannel.class)
		  .option(ChannelOption.TCP_NODELAY, true)
          .option(ChannelOption.SO_KEEPALIVE, true)
          .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec*1000)
          .handler(                		  
        		   new TcplengthInitializer(recvQueue, 
						   		 maxFrameLength, 
						   		 lengthFieldOffset, 
						   		 lengthFieldLength,
						   		 lengthAdjustment,
						   		 initialBytesToStrip,
						   		 stringValueUse, 
						   		 null)
        		   );
		
		ChannelFuture cf = null;
		
		try {
			
			log.info("연결 시도 ==> {} : {}",remoteHost, remotePort);
			
			// syncUninterruptibly throws on a failed connect; that is caught and logged, leaving
			// channel null, and the call then returns LNK_E001.
			cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
			channel = cf.channel();
			
			if(channel.isActive()){				
				log.info("Connected Channel ==> "+channel);
			}
			
		}catch(Exception e) {
			log.error("error : ",e);
		}
		
		ChannelMessage recvMsg = null;		
		
		try {
			
			if(channel!=null && channel.isActive()){
				
				ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
				ByteBuf logBuf = Unpooled.copiedBuffer(writeBuf);
				// The write is awaited before the listener is added, so the listener is notified
				// of an already completed future and the latch then releases.
				ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();
				
				CountDownLatch latch = new CountDownLatch(1);				
				HashSet<CommonResultCode> resultSet = new HashSet<>();
				
				f.addListener((future)->{					
					if(future.isSuccess()) {
						ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
						resultSet.add(CommonResultCode.LNK_0000);
						latch.countDown();
					}else {
						ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
						resultSet.add(CommonResultCode.LNK_E002);
						latch.countDown();
					}
				});
				
		        try {
		        	//리스너 처리 완료까지 대기
		        	latch.await();
		        } catch (InterruptedException e) {
		            Thread.currentThread().interrupt();
		            return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E002).build();
		        }
		        
		        CommonResultCode rstCode = resultSet.iterator().next();
			        
				try {
					// Waits up to requestWaitTimeOutSec for a frame on this connection's queue; a
					// timeout or an interrupt leaves recvMsg null, which returns LNK_E003.
					recvMsg = recvQueue.poll(requestWaitTimeOutSec,TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					log.warn("InterruptedException ", e);
				}
				if(recvMsg == null){
					return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E003).build();
				}				
				// The write result code is set on the reply, so the caller sees both the frame and
				// how the send went.
				recvMsg.setResultCode(rstCode);
				
			}else {
				return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E001).build();				
			}
			
		}finally {
        	// Runs on every return path, including the early error returns, so the per-call
        	// channel is closed and its group shut down.
        	if(channel!=null && channel.isActive()) {
        		channel.close();
        	}
			if(!sendWorkGroup.isShutdown()) {
				sendWorkGroup.shutdownGracefully();
			}			
		}
		return recvMsg;
	}	
	
	/*
	 * 서비스 연결 준비 작업
	 * Event Group 를 공유로 이용하고 연결 상태를 reconnectSec 초마다 체크한다. 
	 */
	private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer,Channel> channelMap , PollingPolicy pollingPolicy){
		
		// One thread per remote port, each owning one channel index for as long as the service
		// runs.
		ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
		
		

		for (int i = 0; i < remotePorts.length; i++) {
			
			int remotePort = remotePorts[i];
			String remoteHost = remoteHosts[i];
			// Indices start at 1, matching the sendChannelMap keys used by send() and the polling
			// threads.
			Integer nowIndex = i+1;
			
			taskExecutor.execute(()->{
				
				Channel channel =null;
				
				while(!serviceStop){
					
					try {
						
						try {
							channel = channelMap.get(nowIndex);
						}catch(IndexOutOfBoundsException e) {
							channel = null;
						}
						
						//연결되어있지 않으면 연결시도
						if(channel==null || !channel.isActive()){
							
							// Puts the current time for this index before connecting, so the slot
							// holds a non-null value, which the polling wait reads as an answer.
							finalTimeMap.put(nowIndex, LocalTime.now());
							
							log.info("연결 시도 ==> {} - {} : {}",name,remoteHost,remotePort);
							
							Bootstrap b = new Bootstrap();
							
							// All pooled connections share the field sendWorkGroup, which stop()
							// shuts down.
							b.group(sendWorkGroup)
							  .channel(NioSocketChannel.class)
							  .option(ChannelOption.TCP_NODELAY, true)
					          .option(ChannelOption.SO_KEEPALIVE, true)
					          .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec*1000)
					          .handler(                		  
				        		   new TcplengthAsyncInitializer(recvQueue, 
								   		 maxFrameLength, 
								   		 lengthFieldOffset, 
								   		 lengthFieldLength,
								   		 lengthAdjustment,
								   		 initialBytesToStrip,
								   		 stringValueUse, 
								   		 nowIndex,
								   		 pollingPolicy,
								   		 finalTimeMap)
				        		   );
							
							// A failed connect throws here and is logged as a warning below; the
							// task retries after reconnectSec.
							ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
							channel = cf.channel();
							
							if(channel.isActive()){
								log.info(nowIndex+" "+name+" Channel is Connected ==> "+channel);
								// Only an active channel is published, replacing any inactive one
								// stored for this index.
								channelMap.put(nowIndex, channel);
								
								if(serviceStop)
									break;
								Thread.sleep(1000L*reconnectSec);
								continue;
							}							
						}
						if(channel!=null && channel.isActive()){				
							log.info(nowIndex+" "+name+" Channel is Already Connected ==> "+channel);
						}else{
							log.info(nowIndex+" "+name+" Channel is not Connected");
						}

					}catch(Exception e) {
						log.warn(nowIndex+" "+name+" Channel : {} ",e.getMessage());
					}
					
					try {
						if(serviceStop)
							break;
						Thread.sleep(1000L*reconnectSec);
					}catch(InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			});
			
			log.info(name+"ConnectionTask Ready "+i);
		}
		
		return taskExecutor;
	}
		
	@Override
	public void stop() {
		// The logging service stops first; the flags are then cleared so that polling and
		// connection loops end on their next check.
		service.stop();
		serviceStop = true; isPollingRun = false;
		
		// One poison message per worker; each worker exits on the first one it takes.
		for (int i = 0; i < recvTaskCount; i++) {
			recvQueue.offer(RECV_POISON_INSTANCE);
		}
		//수신 Task 는 POISON PILL 이후, Polling Task 는 현재 주기 후, 연결 Task 는 다음 점검 시 종료
		if(recvTaskExecutor!=null) ((ExecutorService)recvTaskExecutor.getConcurrentExecutor()).shutdown();
		if(pollingTaskExecutor!=null) ((ExecutorService)pollingTaskExecutor.getConcurrentExecutor()).shutdown();
		if(sendConnectionTaskExecutor!=null) ((ExecutorService)sendConnectionTaskExecutor.getConcurrentExecutor()).shutdown();
		//연결된 Client 채널은 EventLoopGroup 종료 시 함께 닫힘
		sendWorkGroup.shutdownGracefully();
		
		if(bindPorts!=null) {
			for (int i = 0; i < bindPorts.length; i++) {
				serverBossGroups[i].shutdownGracefully();
				serverWorkerGroups[i].shutdownGracefully();
			}
		}
	}
	
	@Override
	public String callbackQueueName() {
		return callbackQueueName;
	}

	/**
	 * Defaults to 10000 when the property is not set.
	 */
	@Override
	public long callbackReceiveTimeout() {
		return callbackReceiveTimeout;
	}
	
	/**
	 * Sets the collaborators that field injection would otherwise fill. start() and the receive
	 * workers use env, extractor, bean and asyncService, so these must be set before start().
	 */
	public void putManualSet(Environment env , TcplengthExtractor extractor , AdaptorConfigBean bean , AsyncService asyncService , JmsTemplate jmsTemplate) {
		this.env = env;
		this.extractor = extractor;
		this.bean = bean;
		this.asyncService = asyncService;
		this.jmsTemplate = jmsTemplate;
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

	public LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache() {
		return requestUsageLRUCache;
	}

	public LRUMap<String, String> getTransactionIdLRUCache() {
		return transactionIdLRUCache;
	}

	public int getRequestWaitTimeOutSec() {
		return requestWaitTimeOutSec;
	}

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
	 * Its length sets the number of connection and polling threads and the channel indices used by
	 * send(); read in start().
	 */
	public void setRemotePorts(final int[] remotePorts) {
		this.remotePorts = remotePorts;
	}

	public int[] getBindPorts() {
		return bindPorts;
	}

	public void setBindPorts(final int[] bindPorts) {
		this.bindPorts = bindPorts;
	}

	public int getMaxFrameLength() {
		return maxFrameLength;
	}

	public void setMaxFrameLength(final int maxFrameLength) {
		this.maxFrameLength = maxFrameLength;
	}

	public int getLengthFieldOffset() {
		return lengthFieldOffset;
	}

	public void setLengthFieldOffset(final int lengthFieldOffset) {
		this.lengthFieldOffset = lengthFieldOffset;
	}

	public int getLengthFieldLength() {
		return lengthFieldLength;
	}

	public void setLengthFieldLength(final int lengthFieldLength) {
		this.lengthFieldLength = lengthFieldLength;
	}

	public int getLengthAdjustment() {
		return lengthAdjustment;
	}

	public void setLengthAdjustment(final int lengthAdjustment) {
		this.lengthAdjustment = lengthAdjustment;
	}

	public int getInitialBytesToStrip() {
		return initialBytesToStrip;
	}

	public void setInitialBytesToStrip(final int initialBytesToStrip) {
		this.initialBytesToStrip = initialBytesToStrip;
	}

	public boolean isStringValueUse() {
		return stringValueUse;
	}

	public void setStringValueUse(final boolean stringValueUse) {
		this.stringValueUse = stringValueUse;
	}

	public String getPollingImplClass() {
		return pollingImplClass;
	}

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
	 * Read in start() for the worker count and in stop() for the poison count.
	 */
	public void setRecvTaskCount(final int recvTaskCount) {
		this.recvTaskCount = recvTaskCount;
	}

	public boolean isHexMode() {
		return hexMode;
	}

	/**
	 * Passed to frame printing and to every asyncService call.
	 */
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

	public void setCallType(final String callType) {
		this.callType = callType;
	}

	public String getCallBasePath() {
		return callBasePath;
	}

	public void setCallBasePath(final String callBasePath) {
		this.callBasePath = callBasePath;
	}

	public int getCallRetry() {
		return callRetry;
	}

	/**
	 * Passed to asyncService together with callRetrySleepms for each inbound dispatch.
	 */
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

	/**
	 * Returns the logging service that start() configures and starts, and that stop() stops.
	 */
	public ProductLoggingService getService() {
		return service;
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Included in every receive log call and passed to asyncService; null when unset.
	 */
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
