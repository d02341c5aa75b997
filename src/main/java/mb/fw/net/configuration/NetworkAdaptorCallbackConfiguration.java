/*
 * Sets up JMS remoting between network adaptors and a callback service, in both directions. The
 * bean method builds a client proxy for NetworkAdaptorCallback on the configured callback queue
 * and stores it in the optional config object. The static helper does the reverse: it serves a
 * NetworkAdaptorAPI implementation from a queue.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.pool.PooledConnectionFactory;

import javax.jms.ConnectionFactory;

import mb.fw.net.common.NetworkAdaptorAPI;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import org.springframework.jms.remoting.JmsInvokerProxyFactoryBean;
import org.springframework.jms.remoting.JmsInvokerServiceExporter;

@Configuration
public class NetworkAdaptorCallbackConfiguration {

	private static final Logger log = LoggerFactory.getLogger(NetworkAdaptorCallbackConfiguration.class);

	@Autowired(required=false)
	PooledConnectionFactory jmsConnectionFactory;
	
	@Autowired(required=false)
	NetworkAdaptorCallbackConfig networkAdaptorCallbackConfig;
	
	/**
	 * The returned empty string carries nothing; the real effect of this bean is the proxy stored
	 * on the config object.
	 */
	@Bean
	public String networkAdaptorCallback() {

		log.info("registNetworkAdaptorAndBeans is called");

		// Without a NetworkAdaptorCallbackConfig bean, no proxy is built and the method returns at
		// once.
		if(networkAdaptorCallbackConfig == null) return "";
		
		final String mapperRemoteQueue = networkAdaptorCallbackConfig.callbackQueueName();

		final JmsInvokerProxyFactoryBean factoryBean = new JmsInvokerProxyFactoryBean();
		factoryBean.setConnectionFactory(jmsConnectionFactory);
		factoryBean.setServiceInterface(NetworkAdaptorCallback.class);
		factoryBean.setQueueName(mapperRemoteQueue);
		factoryBean.setReceiveTimeout(networkAdaptorCallbackConfig.callbackReceiveTimeout());
		// This call must come after the setters and before getObject, because the proxy is created
		// from those properties. Each call then goes to the queue and waits up to the receive
		// timeout for a reply.
		factoryBean.afterPropertiesSet();
		networkAdaptorCallbackConfig.setNetworkAdaptorCallback((NetworkAdaptorCallback) factoryBean.getObject());

		return "";
	}

	/**
	 * The counterpart of the callback proxy: serves an adaptor's API to JMS invoker proxies on
	 * queueName, with the given number of consumers.
	 */
	public static DefaultMessageListenerContainer jmsListener(ConnectionFactory connectionFactory, NetworkAdaptorAPI api, String queueName, int concurrentConsumers) {
		JmsInvokerServiceExporter exporter = new JmsInvokerServiceExporter();
		exporter.setServiceInterface(NetworkAdaptorAPI.class);
		exporter.setService(api);
		// Initialises the exporter after its service is set and before it becomes the container's
		// listener.
		exporter.afterPropertiesSet();

		DefaultMessageListenerContainer container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(connectionFactory);
		container.setDestinationName(queueName);
		container.setConcurrentConsumers(concurrentConsumers);
		container.setMessageListener(exporter);
		// The container is returned without being initialised, so the caller must register it as a
		// bean or initialise and start it.
		return container;
	}
}
