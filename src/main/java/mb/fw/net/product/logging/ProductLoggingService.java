/*
 * Buffers MCI history log records in a bounded in-memory queue and forwards them from a background
 * task to one of two sinks chosen by loggingType: a REST logging endpoint with retries, or a JMS
 * destination. Callers build records through the logging overloads or pass them to send, which
 * checks required fields and enqueues without blocking. start must run after the setters have been
 * applied, because it reads loggingTaskCount to size the thread pool and configures the REST
 * client. stop sets the exit flag and pushes a sentinel to the head of the queue so the consumer
 * ends.
 */
package mb.fw.net.product.logging;

import io.swagger.client.ApiException;
import io.swagger.client.api.ProductLoggingRestControllerApi;
import io.swagger.client.model.MciHistoryLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.StringUtils;
import mb.fw.net.product.entity.MciHistoryLogEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.JmsException;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

public class ProductLoggingService {

	private static final Logger log = LoggerFactory.getLogger(ProductLoggingService.class);

	/**
	 * Size of the fixed thread pool created in start; it must be positive by then, since
	 * Executors.newFixedThreadPool rejects zero or less with IllegalArgumentException.
	 */
	int loggingTaskCount;

	/**
	 * Selects the sink in the consumer loop: "HTTP", "JMS", or anything else, in which case taken
	 * records are discarded.
	 */
	String loggingType = "NONE";

	String loggingBasePath;

	/**
	 * Extra attempts after the first REST call fails; with 3, a record is tried up to 4 times (i =
	 * 0 to 3).
	 */
	int loggingRetry = 3;

	/**
	 * Pause in milliseconds after each failed REST attempt, the last one included.
	 */
	int loggingRetrySleepms = 300;

	JmsTemplate jmsTemplate;

	ConcurrentTaskExecutor loggingTaskExecutor;

	/**
	 * Bounded to 30000 entries; offer returns false when the queue is full, so send drops the
	 * record instead of blocking the caller.
	 */
	LinkedBlockingDeque<MciHistoryLog> loggingQueue = new LinkedBlockingDeque<>(30000);

	/**
	 * Sentinel compared by reference in the consumer loop; taking it ends the task.
	 */
	MciHistoryLog LOGGING_POISON_INSTANCE = new MciHistoryLog();

	/**
	 * Checked by the consumer thread before each take and set by stop.
	 */
	boolean isExit = false;

	ProductLoggingRestControllerApi api = new ProductLoggingRestControllerApi();

	public void send(MciHistoryLog logData) {

		// All four identifiers are required; a record lacking any of them is logged at info level
		// and not queued.
		if (StringUtils.isEmpty(logData.getInterfaceId()) || StringUtils.isEmpty(logData.getTransactionId())
				|| StringUtils.isEmpty(logData.getDirection()) || StringUtils.isEmpty(logData.getAdaptor())) {
			log.info("필수입력값 존재하지 않음 로그 발송 불가 ==> " + logData);
			return;
		}
		loggingQueue.offer(logData);
	}

	/**
	 * MCI 로그기록함수
	 * 
	 * @param adaptorName
	 * @param interfaceId
	 * @param transactionId
	 * @param lnkPattern
	 * @param srcOrg
	 * @param tgtOrg
	 * @param fileNames
	 * @param direction
	 * @param resultCd
	 * @param resultMsg
	 * @param msgData
	 * @param refInterfaceId
	 * @param refTransactionId
	 * @param groupId
	 * @param resultDt
	 */
	public void logging(final String adaptorName, final String interfaceId, final String transactionId,
			final String lnkPattern, final String srcOrg, final String tgtOrg, final String[] fileNames,
			final String direction, final String resultCd, final String resultMsg, final String msgData, final String refInterfaceId, final String refTransactionId, final String groupId, final String resultDt) {

		MciHistoryLog logData = new MciHistoryLog();
		logData.setInterfaceId(interfaceId);
		logData.setTransactionId(transactionId);
		logData.setPattern(lnkPattern);
		logData.setSrcOrg(srcOrg);
		logData.setTrgOrg(tgtOrg);
		// Joins file names with commas, e.g. {"a.txt","b.txt"} gives "a.txt,b.txt" once the
		// trailing comma is removed; a null or empty array leaves the file name unset.
		if (fileNames != null && fileNames.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (String fileName : fileNames) {
				sb.append(fileName).append(",");
			}
			sb.deleteCharAt(sb.lastIndexOf(","));
			logData.setFileName(sb.toString());
		}
		logData.setDirection(direction);
		logData.setAdaptor(adaptorName);
		logData.setResultCd(resultCd);
		logData.setResultMsg(resultMsg);
		logData.setResultDt(resultDt);
		logData.setMsgData(msgData);
		logData.refInterfaceId(refInterfaceId);
		logData.refTransactionId(refTransactionId);
		logData.setGroupId(groupId);
		send(logData);
	}

	/**
	 * MCI 로그기록함수
	 * 
	 * @param adaptorName
	 * @param interfaceId
	 * @param transactionId
	 * @param lnkPattern
	 * @param srcOrg
	 * @param tgtOrg
	 * @param fileNames
	 * @param direction
	 * @param resultCd
	 * @param resultMsg
	 * @param msgData
	 * @param groupId
	 * @param resultDt
	 */
	public void logging(final String adaptorName, final String interfaceId, final String transactionId,
			final String lnkPattern, final String srcOrg, final String tgtOrg, final String[] fileNames,
			final String direction, final String resultCd, final String resultMsg, final String msgData, final String groupId, final String resultDt) {

		// Delegates with null reference ids.
		logging(adaptorName, interfaceId, transactionId, lnkPattern, srcOrg, tgtOrg, fileNames, direction, resultCd,
				resultMsg, msgData, null, null, groupId, resultDt);
	}

	public void start() {

		// Applies SSL and basic-auth settings to the REST client before the consumer starts using
		// it.
		HttpClientUtils.sslBasicAuthConfigProduct(api.getApiClient().getHttpClient());

		loggingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(loggingTaskCount));

		// Submits a single consumer task that drains the queue until the sentinel arrives or
		// isExit is seen.
		loggingTaskExecutor.execute(() -> {
			log.info("ProductLoggingProcess Task Executor Start");
			MciHistoryLog logData = null;
			while (!isExit) {

				try {
					// Blocks until a record is available.
					logData = loggingQueue.take();
					log.info("ProductLoggingService TAKE : " + logData);

					if (logData == LOGGING_POISON_INSTANCE) {
						log.info("ProductLoggingProcess Task Executor Shutdown");
						break;
					}
				} catch (InterruptedException e1) {
					log.error(e1.getMessage());
				}

				switch (loggingType) {

				case "HTTP": {
					log.info("ProductLoggingService HTTP SEND : " + logData);
					int i = 0;
					// Retry
					while (i <= loggingRetry) {
						try {
							if (i > 0) {
								log.info("logging 재시도 => [ " + logData.getInterfaceId() + " , " + logData.getTransactionId() + "] retry " + i);
							}
							api.logInsertUsingPOST(logData);
							log.info("logging success ==> " + logData);
							break;
						} catch (ApiException e) {
							log.warn("logging fail <response> " + e.getResponseBody());
							log.warn("logging fail <header>   " + e.getResponseHeaders());
							try {
								Thread.sleep(loggingRetrySleepms);
							} catch (InterruptedException ignore) {
							}
							i++;
						}
					}
					break;
				}

				case "JMS": {
					log.info("ProductLoggingService JMS SEND : " + logData);

					MciHistoryLogEntity mciHistoryLogEntity = new MciHistoryLogEntity(
							logData.getInterfaceId(),
							logData.getTransactionId(),
							logData.getAdaptor(),
							logData.getPattern(),
							logData.getSrcOrg(),
							logData.getTrgOrg(),
							logData.getResultCd(),
							logData.getResultMsg(),
							logData.getResultDt(),
							logData.getRefInterfaceId(),
							logData.getRefTransactionId(),
							logData.getDirection(),
							logData.getMsgData(),
							logData.getFileName(),
							0,
							logData.getGroupId());

					// A JMS failure is logged once with no retry, unlike the HTTP branch.
					try {
						jmsTemplate.convertAndSend("MCI.LOGGING", mciHistoryLogEntity);
					} catch (JmsException e) {
						log.warn("logging fail " + e.getMessage());
					}
					break;
				}

				// Any other type falls through here and the record is discarded.
				case "NONE":
				default:

				}
			}

		});
	}

	public void stop() {
		// The flag alone would not wake a consumer blocked in take, so the sentinel is placed at
		// the head of the queue, ahead of records still waiting, and those are not sent.
		isExit = true;
		loggingQueue.offerFirst(LOGGING_POISON_INSTANCE);
		// shutdown lets the running task finish; it is skipped if start never ran.
		if (loggingTaskExecutor != null) {
			((ExecutorService) loggingTaskExecutor.getConcurrentExecutor()).shutdown();
		}
	}
	
	public int getLoggingTaskCount() {
		return loggingTaskCount;
	}

	public void setLoggingTaskCount(final int loggingTaskCount) {
		this.loggingTaskCount = loggingTaskCount;
	}

	public String getLoggingType() {
		return loggingType;
	}

	public void setLoggingType(final String loggingType) {
		this.loggingType = loggingType;
	}

	public String getLoggingBasePath() {
		return loggingBasePath;
	}

	public void setLoggingBasePath(final String loggingBasePath) {
		this.loggingBasePath = loggingBasePath;
	}

	public int getLoggingRetry() {
		return loggingRetry;
	}

	public void setLoggingRetry(final int loggingRetry) {
		this.loggingRetry = loggingRetry;
	}

	public int getLoggingRetrySleepms() {
		return loggingRetrySleepms;
	}

	public void setLoggingRetrySleepms(final int loggingRetrySleepms) {
		this.loggingRetrySleepms = loggingRetrySleepms;
	}

	public void setJmsTemplate(final JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}

	public JmsTemplate getJmsTemplate() {
		return jmsTemplate;
	}
}
