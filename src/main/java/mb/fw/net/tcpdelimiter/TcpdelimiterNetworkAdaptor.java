/*
 * Bridges delimiter-framed TCP traffic to HTTP or JMS calls using Netty. start() loads an optional
 * PollingPolicy by class name and starts the logging service. It then binds one server per bind
 * port and, in ASync mode, keeps one client channel open per remote port, with optional polling
 * threads that watch those channels. Inbound frames from every server and persistent client
 * channel land in the shared recvQueue, where recv threads either hand a reply to a waiting deque
 * in requestUsageLRUCache or dispatch it through AsyncService. send() writes round-robin over the
 * persistent channels, request() uses a one-shot connection and waits for one reply, and stop()
 * sets the stop flags before queuing one sentinel per recv thread.
 */
package mb.fw.net.tcpdelimiter;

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
 * Spring binds the properties under this prefix through the public setters, and unknown keys are
 * ignored. Fields without a setter, such as transactionIdLRUCache, keep the values given here.
 */
@ConfigurationProperties(prefix = "network.adaptor.tcp-message.delimiter", ignoreUnknownFields = true)
public class TcpdelimiterNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig {

    private static final Logger              log                      = LoggerFactory.getLogger(TcpdelimiterNetworkAdaptor.class);

    // 1. 기본 사양
    // 수신 업무코드별로 interface-id.<업무코드>=<인터페이스ID> 등록 필수
    boolean enabled;
    @Autowired
    AdaptorConfigBean        bean;
    
    /**
     * Volatile because the connect threads read it in their loops while stop() writes it from
     * another thread.
     */
    volatile boolean         serviceStop              = false;
    boolean jmsListenerUse; // 기본값 false
    String jmsListenerQueueName;
    int jmsConcurrentConsumers;
    
    /**
     * Recv threads only read this map. When an inbound frame's extracted message id is a key, the
     * frame is offered to that deque instead of being dispatched. LRUMap evicts the least recently
     * used entry once it holds its capacity.
     */
    LRUMap<String, LinkedBlockingDeque<ChannelMessage>>   requestUsageLRUCache     = new LRUMap<>(100000);                         // extractor.extractMessageId
    /**
     * Uses the same keys as requestUsageLRUCache. It gives the transaction id written to the log
     * for a matched reply, replacing the freshly generated one.
     */
    LRUMap<String, String>                                transactionIdLRUCache    = new LRUMap<>(100000);                         // extractor.extractMessageId
    /**
     * Upper bound, in seconds, that request() waits on its private queue for a reply before
     * returning LNK_E003.
     */
    int                      requestWaitTimeOutSec    = 40;
    int                      connectTimeoutSec        = 30;                                                                             // default value
    /**
     * Only setRequestUsageSize reads this, to size a new requestUsageLRUCache.
     * transactionIdLRUCache stays at 100000.
     */
    int                      requestUsageSize         = 100000;
    /**
     * Volatile loop flag for the polling threads, cleared by stop(). A thread only sees the change
     * when its current pass ends.
     */
    volatile boolean         isPollingRun             = true;
    /**
     * Number of one-second checks after a polling event. For example, with 10 and no answer,
     * checks 1 to 9 each sleep and check 10 closes the channel, about nine seconds in all.
     */
    int                      pollingWaitTimeOutSec    = 10;
    /**
     * Number of idle one-second passes on an unchanged channel before it is polled again. With 30,
     * the marker is set on the 31st pass, so the next poll follows about 31 sleeps after the last
     * answer.
     */
    int                      pollingCycleSec          = 30;
    
    // 2. 통신에 관한 사양
    String                   alias;
    /**
     * Only ASync starts the persistent client connections and fills indexSet. In any other mode
     * sendChannelMap stays empty and send() returns LNK_E001.
     */
    TCPMode                  tcpMode                  = TCPMode.ASync;
    @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
    String[]                 remoteHosts;
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
    int[]                    remotePorts;
    // server 모드일때만 등록 - client 모드일때는 null
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
    int[]                    bindPorts;
    // polling 구현 클래스명.. 비었을 경우 polling 비활성화
    String                   pollingImplClass         = null;
    /**
     * Seconds each connect thread sleeps between checks. A dropped persistent channel is therefore
     * reconnected within about this long, plus the connect timeout.
     */
    int                      reconnectSec             = 20;
    /**
     * Sets both the number of recv threads and the number of sentinels stop() queues. The counts
     * match only if it is unchanged between start() and stop().
     */
    int                      recvTaskCount            = 1;
    boolean                  hexMode                  = false;
    @Autowired
    public Environment       env;

    // 3. 메시지 파싱 사양
    @Autowired
    public TcpdelimiterExtractor       extractor;

    // 4. 비지니스 서비스 호출 관련 사양..

    public NetworkAdaptorCallback networkAdaptorCallback;

    // 5. Default 사양..
    @Autowired
    AsyncService             asyncService;

    /**
     * Holds one thread per remote port, each running a reconnect loop from connectReadyExecutor.
     */
    ConcurrentTaskExecutor   sendConnectionTaskExecutor;

    /**
     * Fixed pool of recvTaskCount threads that consume recvQueue until a sentinel arrives.
     */
    ConcurrentTaskExecutor   recvTaskExecutor;

    /**
     * Created only when a polling class is configured in ASync mode, with one watcher thread per
     * remote port.
     */
    ConcurrentTaskExecutor   pollingTaskExecutor;

    /**
     * Matched by reference, not equality. Only this exact instance stops a recv thread.
     */
    public static ChannelMessage            RECV_POISON_INSTANCE     = ChannelMessage.builder().build();
    /**
     * Shared sink for every server child channel and every persistent client channel, drained by
     * the recv threads. request() uses its own queue instead.
     */
    BlockingQueue<ChannelMessage>           recvQueue                = new LinkedBlockingQueue<>();
    /**
     * Keyed by channel number 1..n. The connect threads write it, and send() and the polling
     * threads read it.
     */
    Map<Integer, Channel>    sendChannelMap           = new ConcurrentHashMap<>();
    Map<Integer, Channel>    recvChannelMap           = new ConcurrentHashMap<>();
    /**
     * A polling thread sets its entry to null just before a polling event and reads any later
     * non-null time as the answer. The connect threads store the time when a reconnect starts, and
     * the map is also handed to TcpdelimiterAsyncInitializer.
     */
    Map<Integer, LocalTime>  finalTimeMap             = Collections.synchronizedMap(new HashMap<>());
    /**
     * Two event-loop threads shared by all persistent client connections. request() builds and
     * shuts down its own group instead.
     */
    EventLoopGroup           sendWorkGroup            = new NioEventLoopGroup(2);

    /**
     * Starts as an iterator with no elements, so the first multi-channel send() replaces it with
     * indexSet.iterator().
     */
    Iterator<Integer>        indexIterator            = new Iterator<Integer>() {

                                                          @Override
                                                          public boolean hasNext() {
                                                              return false;
                                                          }

                                                          @Override
                                                          public Integer next() {
                                                              return null;
                                                          }
                                                      };
    /**
     * Holds channel numbers 1..n in insertion order, which fixes the round-robin order used by
     * send().
     */
    LinkedHashSet<Integer>   indexSet                 = new LinkedHashSet<>();

    ObjectMapper             mapper                   = new ObjectMapper();

    /**
     * Parallel arrays of length bindPorts.length. The boss and worker groups at index i belong to
     * the server on bindPorts[i].
     */
    ServerBootstrap[]        serverBootstraps         = null;
    EventLoopGroup[]         serverBossGroups         = null;
    EventLoopGroup[]         serverWorkerGroups       = null;

    ObjectMapper             objMapper                = new ObjectMapper();

    /**
     * Passed to the logging service in start(), so it must be set before start().
     */
    int                      loggingTaskCount         = 3;
    String                   loggingBasePath;
    String                   callType;
    String                   callBasePath;
    int                      maxFrameLength;
    /**
     * Comma-separated delimiter list handed unchanged to every initializer, for servers,
     * persistent clients and request() alike.
     */
    String                   hexDelimiters            = "0x0a,0x0d0x0a";
    String                   addLastHexDelimiter      = "";
    /**
     * Passed to AsyncService together with callRetrySleepms for each dispatched message.
     */
    int                      callRetry                = 3;

    // 재시도 sleep ms
    int                      callRetrySleepms         = 300;
    /**
     * Written into each log entry and passed to each dispatched call, like trgOrg.
     */
    String                   srcOrg;
    String                   trgOrg;

    /**
     * Passed to the logging service before it starts. Later changes do not reach the running
     * service.
     */
    String                   loggingType              = "NONE"; 


    /**
     * Optional. It may stay null, and start() hands it to the logging service as is.
     */
    @Autowired(required = false) JmsTemplate jmsTemplate;
    /**
     * Created here rather than injected. start() configures and starts it, stop() stops it, and
     * every recv thread logs through it.
     */
    ProductLoggingService service = new ProductLoggingService();

    // HTTP Call Rest Client Object
    HttpCallRestControllerApi httpCallApi             = new HttpCallRestControllerApi();

    
    /**
     * Passed along with every log entry and dispatched call. It stays null unless set.
     */
    String groupId = null;
    
    /**
     * Returned through the NetworkAdaptorCallbackConfig methods below.
     */
    String callbackQueueName = null;
    long callbackReceiveTimeout = 10000;
    
    // ================ init Logic

    public void setRequestUsageSize(final int lruMaxSize) {
        // Replaces the cache with an empty one, so any entries registered before this call are
        // lost. Set it before traffic starts.
        this.requestUsageSize = lruMaxSize;
        this.requestUsageLRUCache = new LRUMap<>(requestUsageSize);
    }

    @Override
    public void setNetworkAdaptorCallback(final NetworkAdaptorCallback networkAdaptorCallback) {
        // Only the JMS dispatch path uses this callback.
        this.networkAdaptorCallback = networkAdaptorCallback;
    }

    /**
     * Each step depends on fields set beforehand: callType, the port arrays, the logging settings
     * and the injected or manually set collaborators. A polling class that fails to load ends
     * start() before logging, servers or threads start.
     */
    @Override
    public void start() {

        PollingPolicy policy = null;
        if (pollingImplClass != null) {
            try {
                // Needs a public no-argument constructor. On failure the method returns without
                // starting anything.
                policy = (PollingPolicy) Class.forName(pollingImplClass).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e1) {
                log.error("class Load Fail ==> ", e1);
                return;
            }
        }
        // callType must be non-null here, because a switch on a null String throws
        // NullPointerException. Only HTTP needs preparation before recv threads can use
        // httpCallApi.
        switch (callType) {
            case "HTTP":
                // The HTTP client inside httpCallApi is prepared once here and then shared by
                // every recv thread's HTTP dispatch.
                HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());
                break;
            case "JMS":
                break;
            default:
                break;
        }

        // logging Start
        service.setLoggingBasePath(loggingBasePath);
        // The logging settings must all be set before service.start(), since the recv threads log
        // through the started service.
        service.setLoggingTaskCount(loggingTaskCount);
        service.setLoggingType(loggingType);
        service.setJmsTemplate(jmsTemplate);
        service.start();

        // Each bind port gets its own boss and worker groups. All servers feed the same recvQueue,
        // so inbound frames from every port are handled the same way.
        if (bindPorts != null) {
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
                                  .childHandler(new TcpdelimiterInitializer(recvQueue, maxFrameLength, hexDelimiters, policy));
                try {
                    // sync() blocks until the bind completes. An interruption is only printed, and
                    // the loop moves on to the next port.
                    serverBootstraps[i].bind(bindPorts[i]).sync();
                    log.info("serverPort : " + bindPorts[i] + " Bind Ready");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        if (tcpMode == TCPMode.ASync) {
            // Send Connection In Advance

            sendConnectionTaskExecutor = connectReadyExecutor("send", sendChannelMap, policy);

            if (pollingImplClass != null) {
                // The policy is non-null on this path, because a configured class that fails to
                // load has already ended start().
                pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
                for (int i = 1; i <= remotePorts.length; i++) {

                    Integer nowChannelNumber = i;
                    PollingPolicy tmpPolicy = policy;
                    pollingTaskExecutor.execute(() -> {
                        // Remembers the id of the channel last polled. A new channel after a
                        // reconnect, or the marker set after an idle cycle, differs from it and
                        // triggers a fresh poll.
                        String lastPollingId = "";
                        Channel myChannel;
                        int cycleCount = 0;
                        while (isPollingRun) {
                            try {
                                myChannel = sendChannelMap.get(nowChannelNumber);
                                if (myChannel != null && myChannel.isActive()) {
                                    String pollingId = myChannel.id().asLongText();
                                    // Example: on the first pass with an active channel the id
                                    // differs from "", so a poll is sent. Later passes on the same
                                    // channel take the idle branch until the cycle count forces
                                    // another poll.
                                    if (!lastPollingId.equals(pollingId)) {
                                        lastPollingId = pollingId;
                                        log.info("[" + nowChannelNumber + "] 통신상태 전문 발송 ==> " + myChannel);

                                        // POLLING 유지서비스 수행
                                        finalTimeMap.put(nowChannelNumber, null);
                                        LocalTime startTime = LocalTime.now();
                                        // The policy receives the live channel and carries out the
                                        // polling exchange on it.
                                        tmpPolicy.pollingEvent(myChannel);
                                        for (int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {

                                            // The channel dropped during the wait. lastPollingId
                                            // keeps the old id, so the reconnected channel gets a
                                            // new id and is polled on a later pass.
                                            if (myChannel == null || !myChannel.isActive()) {
                                                log.debug("연결 끊어져 있음 대기");
                                                Thread.sleep(1000);
                                                break;
                                            }

                                            LocalTime finalTime = finalTimeMap.get(nowChannelNumber);
                                            // A non-null time means the answer arrived. The
                                            // elapsed time is logged and the idle cycle restarts
                                            // from zero.
                                            if (finalTime != null) {
                                                log.debug("POLL Waited Time Mills : " + ChronoUnit.MILLIS.between(startTime, finalTime));
                                                // POLL 유지서비스 성공 ===> 전문이 정상적으로 응답되지 않으면 실패..
                                                log.info("[" + nowChannelNumber + "] 통신상태 응답 확인 ==> " + myChannel);
                                                cycleCount = 0;
                                                break;
                                            }

                                            else {

                                                if (waitCount >= pollingWaitTimeOutSec) {
                                                    log.info("[" + nowChannelNumber + "] 타임아웃 발생 연결을 끊는다. ==> " + myChannel);
                                                    // TIMEOUT .. close
                                                    cycleCount = 0;
                                                    // Closing the channel makes it inactive, so the
                                                    // connect thread reconnects and the new channel id
                                                    // triggers a fresh poll.
                                                    myChannel.close();
                                                    break;
                                                }
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        }
                                    } else {
                                        log.debug("cyclewaitCount : " + cycleCount);
                                        if (cycleCount >= pollingCycleSec) {
                                            // Any value unequal to the current channel id forces a
                                            // poll on the next pass while the channel stays the
                                            // same.
                                            lastPollingId = "continueSession";
                                        }
                                        cycleCount++;

                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // No active channel for this number yet. The thread checks
                                    // again after one second.
                                    log.debug("연결 끊어져 있음 대기");
                                    Thread.sleep(1000);
                                }
                            } catch (Exception e) {
                                // Errors end only the current pass. The loop stops only when
                                // isPollingRun is cleared.
                                log.error("error : ", e);
                            }
                        }
                    });
                }
            }
            // Filled after the threads are launched, so the round-robin slots exist even before
            // their channels connect. send() then sees null and returns LNK_E001.
            for (int i = 1; i <= remotePorts.length; i++) {
                indexSet.add(i);
            }
        }

        // Recv Task Executor Ready

        // One pool runs the recvTaskCount consumers that share recvQueue.
        recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
        for (int i = 1; i <= recvTaskCount; i++) {
            recvTaskExecutor.execute(() -> {
                ChannelMessage channelMessage = null;
                while (true) {

                    try {
                        // take() blocks until a frame or a sentinel arrives. A sentinel stops only
                        // the thread that takes it, which is why stop() queues one per thread.
                        channelMessage = recvQueue.take();
                        if (channelMessage == RECV_POISON_INSTANCE) {
                            log.info("Recv Task Executor Shutdown");
                            break;
                        }
                        ByteBuf recvBuf = channelMessage.getBytebuf();

                        // Both the reply-matching key and the work code come from the frame's own
                        // bytes, through the extractor.
                        String refTransactionId = extractor.extractMessageId(recvBuf);

                        String refInterfaceId = extractor.extractWorkCode(recvBuf);
                        ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", hexMode, Charset.forName("euc-kr"));
                        // Looks up the property interface-id.<work code>. An unregistered code
                        // gives null, handled after the reply check.
                        String interfaceId = env.getProperty("interface-id." + refInterfaceId);

                        // 업무코드로 찾은 인터페이스 ID로 트랜잭션 ID 생성
                        String msgCreDt = DateUtils.today17();
                        // A new transaction id is generated for every frame. It is replaced below
                        // when the frame turns out to be a reply to a registered request.
                        String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
                        String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);
                        channelMessage.setTransactionId(transactionId);
                        channelMessage.setInterfaceId(interfaceId);

                        log.info("수신받은 메시지 : " + recvMsg);
                        
                        // The reply check runs before the interface check, so a registered reply
                        // is delivered even when its work code maps to no interface. A delivered
                        // reply is logged with LNK_0001 and never dispatched.
                        if (requestUsageLRUCache.containsKey(refTransactionId)) {
                            log.info("동기에 의한 응답 데이터 확인 => " + refTransactionId);
                            // 이전 트랜젝션아이디 가져와서 기록에 사용.
                            transactionId = transactionIdLRUCache.get(refTransactionId);
                            channelMessage.setTransactionId(transactionId);
                            LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);
                            // The deque is unbounded, so offer() does not block the recv thread.
                            deq.offer(channelMessage);
                            
                            service.logging(bean.getAdaptorName(), interfaceId,transactionId, MCIPattern.TCP_LENGTH.getCode(), srcOrg, trgOrg, null, "RECEIVE", CommonResultCode.LNK_0001.getCode(), CommonResultCode.LNK_0001.getMessage(),
                                                    recvMsg,refInterfaceId, refTransactionId, groupId, DateUtils.today17());
                            
                           
                            continue;
                        }

                        // An unregistered work code is only logged as unknown_<code> and not called.
                        if (interfaceId == null) {
                            log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> " + refInterfaceId);
                            
                            service.logging(bean.getAdaptorName(), "unknown_"+refInterfaceId,transactionId, MCIPattern.TCP_LENGTH.getCode(), getSrcOrg(), getTrgOrg(), null, "RECEIVE", CommonResultCode.LNK_E103.getCode(), CommonResultCode.LNK_E103.getMessage(),
                                                    recvMsg,refInterfaceId, refTransactionId, groupId, DateUtils.today17());
                            continue;
                        }

                        // 호출 유형에 따라 Adaptor 호출
                        switch (callType) {
                            // HTTP dispatch goes through asyncService with httpCallApi and the
                            // retry settings. Any callType other than HTTP or JMS matches no case,
                            // so the frame is neither called nor logged here.
                            case "HTTP":
                                asyncService.httpCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service, 
                                                    bean,
                                                    srcOrg, 
                                                    trgOrg,
                                                    callRetry, callBasePath ,httpCallApi, callRetrySleepms, extractor, hexMode, groupId);
                                break;
                            case "JMS":
                                // The JMS path receives networkAdaptorCallback where the HTTP path
                                // receives httpCallApi.
                                asyncService.jmsCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, transactionId, recvMsg, service,
                                                    bean,
                                                    srcOrg, 
                                                    trgOrg,
                                                    callRetry, callBasePath,networkAdaptorCallback, callRetrySleepms, extractor, hexMode, groupId);
                                break;
                        }
                    } catch (Exception e) {
                        // The error is logged and the thread goes back to take(), so one bad frame
                        // does not stop consumption.
                        log.error("Recv Processing Error , ", e);
                    }
                }
            });
            log.info("recvTaskReady.. " + i);
        }

    }

    /**
     * Synchronized, so the round-robin iterator and the wait for write completion are serialized
     * across all callers. Returns LNK_E004 for empty data, LNK_E001 when the chosen channel is
     * missing or inactive, and otherwise LNK_0000 or LNK_E002 from the write outcome.
     */
    public synchronized CommonResultCode send(TCPRequest request) {

        if (StringUtils.isEmpty(request.getData())) {
            return CommonResultCode.LNK_E004;
        }
        // The request data is base64 text and is decoded into the raw bytes to write.
        ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        Channel channel = null;
        // 채널이 여러 개이면 순서대로 돌아가며 선택
        if (remotePorts.length > 1) {
            // Round-robin over indexSet; send() is synchronized, so one caller at a time advances
            // the iterator. The iterator starts empty, so the first call builds it.
            // When it runs out, it restarts from index 1, giving 1, 2, ..., n, 1, ... for n remote
            // ports.
            if (indexIterator.hasNext()) {
                channel = sendChannelMap.get(indexIterator.next());
            } else {
                indexIterator = indexSet.iterator();
                channel = sendChannelMap.get(indexIterator.next());
            }
        } else {
            // With a single remote port every send uses channel number 1.
            channel = sendChannelMap.get(1);
        }

        // A separate copy is kept for logging, because Netty releases the written buffer once the
        // write finishes.
        ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);

        if (channel != null && channel.isActive()) {
            ChannelFuture f = channel.writeAndFlush(writeBuf);
            // The latch carries the listener's single outcome back to the calling thread.
            // resultSet therefore holds exactly one code by the time it is read.
            CountDownLatch latch = new CountDownLatch(1);
            HashSet<CommonResultCode> resultSet = new HashSet<>();
            f.addListener(future -> {
                if (future.isSuccess()) {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_0000);
                    latch.countDown();

                } else {
                    ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
                    resultSet.add(CommonResultCode.LNK_E002);
                    latch.countDown();
                }
            });

            try {
                // No timeout: it waits until Netty completes or fails the write. An interruption
                // restores the flag and reports LNK_E002.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return CommonResultCode.LNK_E002;
            }
            log.info("set size : " + resultSet.size());
            log.info("hasNext : " + resultSet.iterator().hasNext());
            return resultSet.iterator().next();
        }
        return CommonResultCode.LNK_E001;
    }

    /**
     * Opens a fresh connection per call, to the request's own host and port when it is a
     * TCPRemoteRequest and otherwise to the first configured remote. It returns a message whose
     * result code is LNK_E001 for no connection, LNK_E002 for an interrupted write wait or
     * LNK_E003 for no reply in time. Otherwise it returns the received frame carrying the write
     * result.
     */
    public ChannelMessage request(TCPRequest request) {

        String remoteHost;
        int remotePort;

        if (request instanceof TCPRemoteRequest) {
            remoteHost = ((TCPRemoteRequest) request).getLnk_remote_host();
            remotePort = ((TCPRemoteRequest) request).getLnk_remote_port();
        } else {
            remoteHost = remoteHosts[0];
            remotePort = remotePorts[0];
        }

        Bootstrap b = new Bootstrap();
        // A local group and queue shadow the fields, so this exchange's reply cannot mix with
        // recvQueue traffic. Both are discarded in the finally block.
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);
        Channel channel = null;
        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
        b.group(sendWorkGroup)
         .channel(NioSocketChannel.class)
         .option(ChannelOption.TCP_NODELAY, true)
         .option(ChannelOption.SO_KEEPALIVE, true)
         .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
         .handler(new TcpdelimiterInitializer(recvQueue, maxFrameLength, hexDelimiters, null));

        ChannelFuture cf = null;
        try {
            log.info("연결 시도 ==> {} : {}", remoteHost, remotePort);
            // A failed or timed-out connect throws here. It is only logged, and channel then stays
            // null or inactive, which produces LNK_E001 below.
            cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
            channel = cf.channel();
            if(channel.isActive()) {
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

                // The write has already completed here, so the listener added next is notified at
                // once and the latch only carries that result over.
                ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();
                CountDownLatch latch = new CountDownLatch(1);
                HashSet<CommonResultCode> resultSet = new HashSet<>();
                f.addListener(future -> {
                    if (future.isSuccess()) {
                        ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S", hexMode, Charset.forName("euc-kr"));
                        resultSet.add(CommonResultCode.LNK_0000);
                        latch.countDown();

                    } else {
                        ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F", hexMode, Charset.forName("euc-kr"));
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

                CommonResultCode rstCode = resultSet.iterator().next();
                try {
                    // Waits up to requestWaitTimeOutSec for the first frame on this connection. An
                    // interruption is logged and leaves recvMsg null, which reports LNK_E003.
                    recvMsg = recvQueue.poll(requestWaitTimeOutSec, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    log.warn("InterruptedException ", e);
                }
                if (recvMsg == null) {
                    return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E003).build();
                } 
                // The reply carries the write result code, which is LNK_0000 when the write
                // succeeded.
                recvMsg.setResultCode(rstCode);
            } else {
                return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E001).build();
            }
        } finally {
            // Runs on every exit, early returns included, so each call closes its channel and
            // shuts down its own event-loop group.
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
     * Starts one thread per remote port, and each keeps channel number i + 1 connected in
     * channelMap. Every reconnectSec seconds a thread checks the channel. When the channel is
     * missing or inactive, the thread records the time, connects and stores the new channel,
     * otherwise it only logs.
     */
    private ConcurrentTaskExecutor connectReadyExecutor(final String name, final Map<Integer, Channel> channelMap, final PollingPolicy pollingPolicy) {

        // One thread per remote port, because each loop blocks in connect and sleep for its own
        // channel.
        ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
        for (int i = 0; i < remotePorts.length; i++) {
            int remotePort = remotePorts[i];
            String remoteHost = remoteHosts[i];
            Integer nowIndex = i + 1;
            taskExecutor.execute(() -> {
                Channel channel = null;
                while (!serviceStop) {
                    try {
                        try {
                            channel = channelMap.get(nowIndex);
                        } catch (IndexOutOfBoundsException e) {
                            channel = null;
                        }

                        if (channel == null || !channel.isActive()) {
                            // Marks the start of a reconnect attempt in the map shared with the
                            // polling threads and the async initializer.
                            finalTimeMap.put(nowIndex, LocalTime.now());
                            log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);
                            Bootstrap b = new Bootstrap();
                            b.group(sendWorkGroup)
                             .channel(NioSocketChannel.class)
                             .option(ChannelOption.TCP_NODELAY, true)
                             .option(ChannelOption.SO_KEEPALIVE, true)
                             .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec * 1000)
                             .handler(new TcpdelimiterAsyncInitializer(recvQueue, maxFrameLength, hexDelimiters, nowIndex, pollingPolicy, finalTimeMap));

                            // Blocks up to connectTimeoutSec. A failure throws, is logged by the
                            // outer catch as a warning, and is retried after the usual sleep.
                            ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
                            channel = cf.channel();

                            if (channel.isActive()) {
                                log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
                                // Replaces any inactive channel stored under this number, so
                                // send() and the polling threads pick up the new one.
                                channelMap.put(nowIndex, channel);
                                if (serviceStop) {
                                    return;
                                }
                                // After a successful connect the thread sleeps and restarts the
                                // loop, skipping the status log below.
                                Thread.sleep(1000L * reconnectSec);
                                continue;
                            }
                        }
                        // Reached when the channel was already active, or when a connect returned
                        // without an active channel.
                        if (channel.isActive()) {
                            log.info(nowIndex + " " + name + " Channel is Already Connected ==> " + channel);
                        } else {
                            log.info(nowIndex + " " + name + " Channel is not Connected");
                        }
                    } catch (Exception e) {
                        log.warn(nowIndex + " " + name + " Channel : {} ", e.getMessage());
                    }
                    try {
                        // Checked before sleeping so that a stop during this pass ends the thread
                        // without waiting another reconnectSec.
                        if (serviceStop) {
                            break;
                        }
                        Thread.sleep(1000L * reconnectSec);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            log.info(name + "ConnectionTask Ready " + i);
        }

        return taskExecutor;
    }

    /**
     * The flags are set before the sentinels are queued. Connect threads stop at their next check,
     * polling threads stop after their current pass, and closing the send group closes the client
     * channels.
     */
    @Override
    public void stop() {
        
        
        // logging STOP
        service.stop();

        // Polling Stop
        serviceStop = true;
        isPollingRun = false;
        // One sentinel per recv thread. The queue is FIFO, so frames already queued ahead of the
        // sentinels are still processed first.
        for (int i = 0; i < recvTaskCount; i++) {
            recvQueue.offer(RECV_POISON_INSTANCE);
        }
        // shutdown() does not interrupt the threads. The recv threads end on their sentinels, and
        // the connect and polling threads end when they next read their flags.
        if (recvTaskExecutor != null) ((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
        if (pollingTaskExecutor != null) ((ExecutorService) pollingTaskExecutor.getConcurrentExecutor()).shutdown();
        if (sendConnectionTaskExecutor != null) ((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdown();
        // Shutting down the shared client group closes every persistent client channel. request()
        // connections use their own groups.
        sendWorkGroup.shutdownGracefully();
        // Server groups exist only when start() bound ports, and they are shut down per bind port.
        if (bindPorts != null) {
            for (int i = 0; i < bindPorts.length; i++) {
                serverBossGroups[i].shutdownGracefully();
                serverWorkerGroups[i].shutdownGracefully();
            }
        }
    }

    @Override
    public String callbackQueueName() {
        return this.callbackQueueName;
    }

    @Override
    public long callbackReceiveTimeout() {
        return this.callbackReceiveTimeout;
    }

    /**
     * Sets the collaborators that are otherwise injected. It must run before start(), because
     * start() and the recv threads use every one of them.
     */
    public void putManualSet(Environment env, TcpdelimiterExtractor extractor, AdaptorConfigBean bean, AsyncService asyncService, JmsTemplate jmsTemplate) {
        this.env = env;
        this.extractor = extractor;
        this.bean      = bean;
        this.asyncService = asyncService;
        this.jmsTemplate = jmsTemplate;
    }

    // --------------------Getters & Setters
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
	 * Returns the live map, so entries put through it are the keys the recv threads match replies
	 * against.
	 */
	public LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache() {
        return requestUsageLRUCache;
    }

    /**
     * Returns the live map that supplies the logged transaction id for a matched reply.
     */
    public LRUMap<String, String> getTransactionIdLRUCache() {
        return transactionIdLRUCache;
    }

    public int getRequestWaitTimeOutSec() {
        return requestWaitTimeOutSec;
    }

    public void setRequestWaitTimeOutSec(final int requestWaitTimeOutSec) {
        this.requestWaitTimeOutSec = requestWaitTimeOutSec;
    }

    public int getConnectTimeoutSec() {
        return connectTimeoutSec;
    }

    public void setConnectTimeoutSec(final int connectTimeoutSec) {
        this.connectTimeoutSec = connectTimeoutSec;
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
     * Its length sets thread pool sizes and the channel numbers 1..n at start(), so changing it
     * afterwards does not resize them.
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
     * Changing this after start() makes stop() queue a different number of sentinels than there
     * are recv threads.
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

    public void setCallType(final String callType) {
        this.callType = callType;
    }

    public String getCallBasePath() {
        return callBasePath;
    }

    public void setCallBasePath(final String callBasePath) {
        this.callBasePath = callBasePath;
    }

    public int getMaxFrameLength() {
        return maxFrameLength;
    }

    public void setMaxFrameLength(final int maxFrameLength) {
        this.maxFrameLength = maxFrameLength;
    }

    public String getHexDelimiters() {
        return hexDelimiters;
    }

    /**
     * Read when each initializer is built, so changes affect only servers and connections created
     * afterwards.
     */
    public void setHexDelimiters(final String hexDelimiters) {
        this.hexDelimiters = hexDelimiters;
    }

    public String getAddLastHexDelimiter() {
        return addLastHexDelimiter;
    }

    public void setAddLastHexDelimiter(final String addLastHexDelimiter) {
        this.addLastHexDelimiter = addLastHexDelimiter;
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

    /**
     * Returns the logging service that start() configures and stop() stops.
     */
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
