package mb.fw.net.common;

/**
 * Implemented by an adaptor that hands received messages to an inside system over JMS;
 * NetworkAdaptorCallbackConfiguration builds the callback proxy from these settings.
 */
public interface NetworkAdaptorCallbackConfig {

	String callbackQueueName();

	long callbackReceiveTimeout();

	void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback);
}
