/*
 * Keeps TCP client connections to the configured host/port pairs, sends outbound messages over
 * them in rotation, forwards inbound frames over HTTP and watches each link with a status
 * exchange. start() launches one connect task per pair, which stores its channel in sendChannelMap
 * under a 1-based index. It also launches receive tasks that drain recvQueue, which the pipelines
 * fill, and one status task per host that writes a status message every second. finalTimeMap is
 * the clock these tasks share: connect attempts and status replies refresh it, and status tasks
 * read it. stop() ends the loops through isRun and poison messages.
 */
package mb.fw.net.radar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.swagger.client.ApiException;
import io.swagger.client.api.HttpCallRestControllerApi;
import io.swagger.client.model.HttpCallRequest;
import io.swagger.client.model.HttpCallResponse;

import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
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

import javax.validation.constraints.NotNull;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.et.MCIPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.util.ByteBufExtractor;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.radar.message.RadarRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.radar", ignoreUnknownFields = true)
public class RadarNetworkAdaptor implements NetworkAdaptor {
    private static final Logger log = LoggerFactory.getLogger(RadarNetworkAdaptor.class);
    boolean enabled;
    @Autowired
    AdaptorConfigBean bean;
    /**
     * Holds at most requestUsageSize entries; setRequestUsageSize replaces it with a new, empty
     * map of the new size.
     */
    LRUMap<String, LinkedBlockingDeque<String>> requestUsageLRUCache = new LRUMap<>(10000);
    int requestWaitTimeOutSec = 60;
    int requestUsageSize = 10000;
    /**
     * Paired by position with remotePorts: remoteHosts[i] and remotePorts[i] form connection i+1,
     * so remoteHosts needs at least as many entries as remotePorts.
     */
    @NotNull(
            message = "properties 파일에  network.adaptor.tcp-message.radar.remote-host 등록하여주세요"
    )
    String[] remoteHosts;
    @NotNull(
            message = "properties 파일에 network.adaptor.tcp-message.radar.remote-port 등록하여주세요"
    )
    int[] remotePorts;
    /**
     * These framing settings are passed unchanged to every RadarInitializer, and so to the frame
     * decoder of each connection.
     */
    int maxFrameLength = 4096;
    int lengthFieldOffset = 0;
    int lengthFieldLength = 4;
    int lengthAdjustment = 0;
    int initialBytesToStrip = 0;
    boolean stringValueUse = true;
    /**
     * Seconds a connect task waits between checks of its channel, and also after it makes a new
     * connection.
     */
    int reconnectSec = 20;
    /**
     * Number of receive tasks; it also sets the pool size and the number of poison messages stop()
     * queues.
     */
    int recvTaskCount = 1;
    boolean hexMode = false;
    @Autowired
    Environment env;
    @Autowired
    RadarExtractor extractor;
    ConcurrentTaskExecutor sendConnectionTaskExecutor;
    ConcurrentTaskExecutor recvTaskExecutor;
    ConcurrentTaskExecutor pollingTaskExecutor;
    /**
     * For each connection index, the last time a connect attempt was made or a status reply
     * arrived; a status task closes the channel once this is 5 or more seconds old.
     */
    Map<Integer, LocalTime> finalTimeMap = new ConcurrentHashMap<>();
    /**
     * Loop flag for the connect and status tasks; it is volatile so that the write in stop() is
     * seen by their threads.
     */
    volatile boolean isRun = true;
    /**
     * The receive loop compares by identity, so only this exact instance ends a receive task.
     */
    public static ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();
    BlockingQueue<ChannelMessage> recvQueue;
    Map<Integer, Channel> sendChannelMap;
    Map<Integer, Channel> recvChannelMap;
    EventLoopGroup sendWorkGroup;
    Iterator<Integer> indexIterator;
    /**
     * Holds connection indexes 1..remotePorts.length in insertion order, filled by start(); send()
     * cycles through it.
     */
    LinkedHashSet<Integer> indexSet;
    ObjectMapper mapper;
    ObjectMapper objMapper;
    String callType;
    String callBasePath;
    String srcOrg;
    String trgOrg;
    HttpCallRestControllerApi httpCallApi;

    public RadarNetworkAdaptor() {
        this.recvQueue = new LinkedBlockingQueue<>();
        this.sendChannelMap = new ConcurrentHashMap<>();
        this.recvChannelMap = new ConcurrentHashMap<>();
        // All connect attempts share this event loop group; stop() shuts it down.
        this.sendWorkGroup = new NioEventLoopGroup();
        // This placeholder has no elements, so the first multi-port send() replaces it with a real
        // iterator over indexSet.
        this.indexIterator = new Iterator<Integer>() {
            @Override
            public Integer next() {
                return null;
            }

            @Override
            public boolean hasNext() {
                return false;
            }
        };
        this.indexSet = new LinkedHashSet<>();
        this.mapper = new ObjectMapper();
        this.objMapper = new ObjectMapper();
        this.httpCallApi = new HttpCallRestControllerApi();
    }

    public void setRequestUsageSize(int lruMaxSize) {
        this.requestUsageSize = lruMaxSize;
        this.requestUsageLRUCache = new LRUMap<>(this.requestUsageSize);
    }

    @Override
    public void start() {
        // callType must be set before start(), because a switch on a null String throws
        // NullPointerException. Only "HTTP" sets up the client here and forwards frames in the
        // receive tasks.
        switch (this.callType) {
            case "HTTP":
                HttpClientUtils.sslBasicAuthConfigProduct(this.httpCallApi.getApiClient().getHttpClient());
                break;
            default:
                break;
        }

        // Connect tasks start first. Receive and status tasks only read sendChannelMap, so they
        // see no channel until a connect task stores one.
        this.sendConnectionTaskExecutor = this.connectReadyExecutor("send", this.sendChannelMap);
        this.recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(this.recvTaskCount));
        this.pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(this.remotePorts.length));

        int i;
        // The indexes are 1-based to match the nowIndex keys that connect tasks use in
        // sendChannelMap and finalTimeMap.
        for(i = 1; i <= this.remotePorts.length; ++i) {
            this.indexSet.add(i);
        }

        for(i = 1; i <= this.recvTaskCount; ++i) {
            // Each receive task blocks on recvQueue until it takes a poison message. Any other
            // exception is logged and the loop goes back to take().
            this.recvTaskExecutor.execute(() -> {
                ChannelMessage channelMessage = null;

                while(true) {
                    try {
                        while(true) {
                            channelMessage = this.recvQueue.take();
                            if (channelMessage == RECV_POISON_INSTANCE) {
                                log.info("Recv Task Executor Shutdown");
                                return;
                            }

                            ByteBuf recvBuf = channelMessage.getBytebuf();
                            // This is the hex string from RadarExtractor, so a status reply is
                            // matched as the two-character lowercase code "ff".
                            String refInterfaceId = this.extractor.extractWorkCode(recvBuf);
                            if ("ff".equals(refInterfaceId)) {
                                // status reply: only refresh the last-received time of this session
                                this.finalTimeMap.put(channelMessage.getSessionNumber(), LocalTime.now());
                            } else {
                                ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf, MCIPattern.TCP_LENGTH.getCode(), "RECV_MESSAGE", this.hexMode, StandardCharsets.UTF_8);

                                // A property maps the work code to an interface id. For example,
                                // code bytes 0x01 0x02 give "0102" and the key
                                // "interface-id.0102". For an unmapped code, "noname" goes into
                                // the transaction id and the hex code itself becomes the interface
                                // id.
                                String interfaceId = this.env.getProperty("interface-id." + refInterfaceId);
                                String transactionId = null;
                                String msgCreDt = DateUtils.today17();
                                if (interfaceId == null) {
                                    transactionId = TransactionIdGenerator.generate("noname", "N", msgCreDt);
                                } else {
                                    transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
                                }

                                String recvMsg = ByteBufExtractor.getString(recvBuf, StandardCharsets.UTF_8);
                                if (interfaceId == null) {
                                    interfaceId = refInterfaceId;
                                }

                                switch(this.callType) {
                                    case "HTTP":
                                        HttpCallRequest request = new HttpCallRequest();
                                        request.setLnkInterfaceId(interfaceId);
                                        request.setLnkTransactionId(transactionId);
                                        request.setLnkAdaptor(this.bean.getAdaptorName());
                                        request.setLnkPattern("RADAR");
                                        request.setLnkSrcOrg(this.srcOrg);
                                        request.setLnkTrgOrg(this.trgOrg);
                                        // The whole readable frame is sent Base64-encoded as the
                                        // request data.
                                        request.setData(Base64.encodeBase64String(ByteBufUtil.getBytes(recvBuf)));
                                        log.debug("수신 메시지 : " + recvMsg);

                                        HttpCallResponse response;
                                        try {
                                            log.info("callBasePath : " + this.callBasePath);
                                            response = this.httpCallApi.requestSyncUsingPOST(request, this.callBasePath);
                                        } catch (ApiException e) {
                                            String body = e.getResponseBody();
                                            Map headers = e.getResponseHeaders();
                                            log.info("수신 데이터 전달 실패 => [ " + interfaceId + " , " + transactionId + "]");
                                            log.info("수신 데이터 실패 내용 => [ " + body + " , " + headers + "]");
                                            continue;
                                        }

                                        // Either way the frame is finished: a non-success result
                                        // code is only logged, not retried.
                                        if (response.getLnkResultCd().equals(CommonResultCode.LNK_0000.getCode())) {
                                            log.info("수신 데이터 전달 완료 => [ " + interfaceId + " , " + transactionId + "]");
                                        } else {
                                            log.info("수신 데이터 전달 완료후 실패응답 수신 => [ " + interfaceId + " , " + transactionId + "]");
                                        }
                                    default:
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Recv Processing Error , ", e);
                    }
                }
            });
            log.info("recvTaskReady.. " + i);
        }

        // One status task per host entry, using the same 1-based index as the connect task at that
        // position.
        for(i = 1; i <= this.remoteHosts.length; ++i) {
            Integer idx = i;
            this.pollingTaskExecutor.execute(() -> {
                RadarRequest req = new RadarRequest();
                // status message sent to the remote every second
                byte[] ff = new byte[]{-1, 0, 0, 0, 16, 0, 16, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32};
                // The message is kept in Base64 and decoded on each pass, so every write gets a
                // new buffer.
                req.setData(Base64.encodeBase64String(ff));

                while(this.isRun) {
                    try {
                        Channel channel = this.sendChannelMap.get(idx);
                        // Age in whole seconds of the last connect attempt or status reply for
                        // this index. For example, a reply at 10:00:00 and a check at 10:00:05
                        // gives 5, which closes the channel.
                        long seconds = ChronoUnit.SECONDS.between(this.finalTimeMap.get(idx), LocalTime.now());
                        if (seconds >= 5L && channel != null && channel.isActive()) {
                            log.info("통신상태 전문 5초 이상 미수신 연결을 종료함");
                            // The closed channel stays in sendChannelMap; its connect task finds
                            // it inactive at its next check and reconnects.
                            channel.close();
                        }

                        if (channel != null && channel.isActive()) {
                            log.info("[" + idx + "] 통신상태 전문 발송");
                            // Written on this task's own channel, not through send()'s rotation.
                            boolean written = channel.writeAndFlush(Unpooled.wrappedBuffer(Base64.decodeBase64(req.getData()))).awaitUninterruptibly().isSuccess();
                            log.debug("result : " + (written ? CommonResultCode.LNK_0000 : CommonResultCode.LNK_E002).getMessage());
                        } else {
                            log.debug("[" + idx + "] 연결 안되어있음 통신상태 발송 안함");
                        }

                        // Paces the status exchange at one pass per second.
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        log.error("error : ", e);
                    }
                }

            });
        }

    }

    /**
     * Picks a channel, writes the decoded payload and blocks until the write completes; it is
     * synchronized so the shared rotation cursor advances one step per call. Returns LNK_E004 for
     * empty data, LNK_E001 when the chosen channel is missing or inactive, LNK_E002 on write
     * failure or interruption, and LNK_0000 on success.
     */
    public synchronized CommonResultCode send(RadarRequest request) {
        if (StringUtils.isEmpty(request.getData())) {
            return CommonResultCode.LNK_E004;
        } else {
            byte[] data = Base64.decodeBase64(request.getData());
            ByteBuf writeBuf = Unpooled.wrappedBuffer(data);
            Channel channel = null;
            // Round robin: with 3 ports, successive calls use indexes 1, 2, 3, then the used-up
            // iterator is replaced and 1 comes next. If the chosen channel is down, no other index
            // is tried. start() must have filled indexSet first, or next() on the empty set throws
            // NoSuchElementException.
            if (this.remotePorts.length > 1) {
                if (this.indexIterator.hasNext()) {
                    channel = this.sendChannelMap.get(this.indexIterator.next());
                } else {
                    this.indexIterator = this.indexSet.iterator();
                    channel = this.sendChannelMap.get(this.indexIterator.next());
                }
            } else {
                // With a single port, every call uses index 1.
                channel = this.sendChannelMap.get(1);
            }

            // The copy is taken before the write, because the channel consumes the buffer it
            // writes; the listener logs from the copy.
            ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
            if (channel != null && channel.isActive()) {
                ChannelFuture f = channel.writeAndFlush(writeBuf);
                // The listener runs on the event loop once the write is done, and the latch makes
                // this caller wait for it. By then resultSet holds exactly one code.
                CountDownLatch latch = new CountDownLatch(1);
                HashSet<CommonResultCode> resultSet = new HashSet<>();
                f.addListener((future) -> {
                    if (future.isSuccess()) {
                        ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE S", this.hexMode, StandardCharsets.UTF_8);
                        resultSet.add(CommonResultCode.LNK_0000);
                        latch.countDown();
                    } else {
                        ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf, MCIPattern.TCP_LENGTH.getCode(), "SEND_MESSAGE F", this.hexMode, StandardCharsets.UTF_8);
                        resultSet.add(CommonResultCode.LNK_E002);
                        latch.countDown();
                    }

                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for the caller before reporting failure.
                    Thread.currentThread().interrupt();
                    return CommonResultCode.LNK_E002;
                }

                log.info("set size : " + resultSet.size());
                log.info("hasNext : " + resultSet.iterator().hasNext());
                return resultSet.iterator().next();
            } else {
                return CommonResultCode.LNK_E001;
            }
        }
    }

    /**
     * Starts one task per configured port, each owning index i+1 in channelMap, and returns the
     * pool so that stop() can shut it down; name is used only in logs.
     */
    private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer, Channel> channelMap) {
        ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(this.remotePorts.length));

        for(int i = 0; i < this.remotePorts.length; ++i) {
            int remotePort = this.remotePorts[i];
            String remoteHost = this.remoteHosts[i];
            Integer nowIndex = i + 1;
            taskExecutor.execute(() -> {
                Channel channel = null;

                // Runs until stop() clears isRun.
                while(this.isRun) {
                    try {
                        // reconnect until the channel is active, then keep checking it
                        while(true) {
                            try {
                                channel = channelMap.get(nowIndex);
                            } catch (IndexOutOfBoundsException e) {
                                channel = null;
                            }

                            if (channel != null && channel.isActive()) {
                                break;
                            }

                            // The time is reset on every attempt, so a new connection gets 5
                            // seconds to send its first status reply before the status task closes
                            // it.
                            this.finalTimeMap.put(nowIndex, LocalTime.now());
                            log.info("연결 시도 ==> {} - {} : {}", name, remoteHost, remotePort);
                            Bootstrap b = new Bootstrap();
                            // nowIndex becomes the session number of this pipeline, so the receive
                            // tasks can match frames from this connection to the same finalTimeMap
                            // entry.
                            b.group(this.sendWorkGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).option(ChannelOption.SO_KEEPALIVE, true).handler(new RadarInitializer(this.recvQueue, this.maxFrameLength, this.lengthFieldOffset, this.lengthFieldLength, this.lengthAdjustment, this.initialBytesToStrip, this.stringValueUse, nowIndex));
                            // A failed connect throws from syncUninterruptibly; the outer catch
                            // logs it and the task retries after reconnectSec.
                            ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
                            channel = cf.channel();
                            if (!channel.isActive()) {
                                break;
                            }

                            log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
                            channelMap.put(nowIndex, channel);
                            // After storing a new channel, the task waits and then loops once
                            // more, where the now-active channel breaks out of the loop.
                            Thread.sleep(1000L * this.reconnectSec);
                        }

                        // channel was set inside the loop before any break, so it is non-null
                        // here.
                        if (channel.isActive()) {
                            log.info(nowIndex + " " + name + " Channel is Already Connected ==> " + channel);
                        } else {
                            log.info(nowIndex + " " + name + " Channel is not Connected");
                        }
                    } catch (Exception e) {
                        log.warn(nowIndex + " " + name + " Channel : {} ", e.getMessage());
                    }

                    try {
                        // Whether the channel was found up, newly connected or failed, the task
                        // waits reconnectSec before the next check.
                        Thread.sleep(1000L * this.reconnectSec);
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
        // Status tasks stop after their current pass and connect tasks at their next check.
        this.isRun = false;

        // Queues one poison message per receive task; each task returns on the first one it takes,
        // so every task gets one. The shutdown() calls below do not interrupt tasks, so the other
        // loops end only through isRun.
        for(int i = 0; i < this.recvTaskCount; ++i) {
            this.recvQueue.offer(RECV_POISON_INSTANCE);
        }

        ((ExecutorService) this.recvTaskExecutor.getConcurrentExecutor()).shutdown();
        ((ExecutorService) this.pollingTaskExecutor.getConcurrentExecutor()).shutdown();
        ((ExecutorService) this.sendConnectionTaskExecutor.getConcurrentExecutor()).shutdown();
        // Closes the connections along with the group.
        this.sendWorkGroup.shutdownGracefully();
    }

    /**
     * Prints whole-unit differences across a 3-second sleep: hours and minutes come out as 0 and
     * seconds as 3, because between() counts only complete units.
     */
    public static void main(String[] args) throws InterruptedException {
        LocalTime firstTime = LocalTime.now();
        Thread.sleep(3000L);
        LocalTime secondTime = LocalTime.now();
        long hours = ChronoUnit.HOURS.between(firstTime, secondTime);
        long minutes = ChronoUnit.MINUTES.between(firstTime, secondTime);
        long seconds = ChronoUnit.SECONDS.between(firstTime, secondTime);
        System.out.println("Hours between " + firstTime + " and " + secondTime + ": " + hours);
        System.out.println("Minutes between " + firstTime + " and " + secondTime + ": " + minutes);
        System.out.println("Seconds between " + firstTime + " and " + secondTime + ": " + seconds);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public LRUMap<String, LinkedBlockingDeque<String>> getRequestUsageLRUCache() {
        return requestUsageLRUCache;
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

    public String[] getRemoteHosts() {
        return remoteHosts;
    }

    public void setRemoteHosts(final String[] remoteHosts) {
        this.remoteHosts = remoteHosts;
    }

    public int[] getRemotePorts() {
        return remotePorts;
    }

    public void setRemotePorts(final int[] remotePorts) {
        this.remotePorts = remotePorts;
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

    public int getReconnectSec() {
        return reconnectSec;
    }

    public void setReconnectSec(final int reconnectSec) {
        this.reconnectSec = reconnectSec;
    }

    public int getRecvTaskCount() {
        return recvTaskCount;
    }

    public void setRecvTaskCount(final int recvTaskCount) {
        this.recvTaskCount = recvTaskCount;
    }

    public boolean isHexMode() {
        return hexMode;
    }

    public void setHexMode(final boolean hexMode) {
        this.hexMode = hexMode;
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
}
