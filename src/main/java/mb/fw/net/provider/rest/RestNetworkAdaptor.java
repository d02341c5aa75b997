/*
 * Holds the REST router's configurable limits and owns one ProductLoggingService. The logging
 * settings are copied into that service only when start runs. Configuration binding fills the
 * fields through the setters before start, so a later call to setLoggingType or
 * setLoggingTaskCount does not reach a service that is already running.
 */
package mb.fw.net.provider.rest;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.product.logging.ProductLoggingService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.jms.core.JmsTemplate;

/**
 * The MCI REST router's settings and its logging service.
 */
@ConfigurationProperties(prefix = "network.adaptor.provider.rest", ignoreUnknownFields = true)
public class RestNetworkAdaptor implements NetworkAdaptor {

	/**
	 * Largest CMS data, in bytes, that is sent on.
	 */
	int sendlimitSize = 1048576;
	/**
	 * Answer wait in seconds; this class only stores it and hands it out through
	 * getRequestTimeOutSec.
	 */
	int requestTimeOutSec = 60;

	int loggingTaskCount = 3;
	/**
	 * The default NONE is passed to the logging service as it is.
	 */
	String loggingType = "NONE";

	/**
	 * Optional so the adaptor can still be built without a JMS setup; in that case null is handed
	 * on to the service.
	 */
	@Autowired(required = false)
	JmsTemplate jmsTemplate;

	ProductLoggingService service = new ProductLoggingService();

	@Override
	public void start() {
		// The settings are copied before service.start so the service starts with the configured
		// values.
		service.setLoggingTaskCount(loggingTaskCount);
		service.setLoggingType(loggingType);
		service.setJmsTemplate(jmsTemplate);
		service.start();
	}

	@Override
	public void stop() {
		service.stop();
	}

	public ProductLoggingService getService() {
		return service;
	}

	public int getSendlimitSize() {
		return sendlimitSize;
	}

	public void setSendlimitSize(final int sendlimitSize) {
		this.sendlimitSize = sendlimitSize;
	}

	public int getRequestTimeOutSec() {
		return requestTimeOutSec;
	}

	public void setRequestTimeOutSec(final int requestTimeOutSec) {
		this.requestTimeOutSec = requestTimeOutSec;
	}

	public void setLoggingTaskCount(final int loggingTaskCount) {
		this.loggingTaskCount = loggingTaskCount;
	}

	public void setLoggingType(final String loggingType) {
		this.loggingType = loggingType;
	}
}
