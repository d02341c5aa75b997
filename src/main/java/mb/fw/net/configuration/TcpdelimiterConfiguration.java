/*
 * Builds the delimiter-framed TCP adaptor beans only when
 * network.adaptor.tcp-message.delimiter.enabled is set and not false: an extractor, the adaptor
 * and, optionally, a JMS listener. The adaptor bean is registered as adaptor, and Spring calls its
 * start after creation and its stop on shutdown. Creating it also aims the Swagger docs at the
 * delimiter controller package. The listener requires jms-listener-use as well, and it reads its
 * queue name and consumer count from the adaptor.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.pool.PooledConnectionFactory;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.tcpdelimiter.TcpdelimiterExtractor;
import mb.fw.net.tcpdelimiter.TcpdelimiterNetworkAdaptor;
import mb.fw.net.tcpdelimiter.controller.TcpdelimiterRestController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * Delimiter TCP adaptor, created when network.adaptor.tcp-message.delimiter.enabled is true.
 */
@Configuration
public class TcpdelimiterConfiguration {

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name="network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
	@Bean
	public TcpdelimiterExtractor tcpdelimiterExtractor() {
		return new TcpdelimiterExtractor();
	}

	@ConditionalOnProperty(name="network.adaptor.tcp-message.delimiter.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public TcpdelimiterNetworkAdaptor tcpdelimiterAdaptor() {
		// Runs before SwaggerConfiguration builds its Docket, so the docs describe this adaptor.
		SwaggerConfiguration.describe("mb.fw.net.tcpdelimiter.controller", bean.getAdaptorName(), "TCP Delimiter 기반 통신 모듈입니다.");
		return new TcpdelimiterNetworkAdaptor();
	}

	/**
	 * Both enabled and jms-listener-use under the delimiter prefix must be set and not false; the
	 * delimiter REST controller becomes the listener's target.
	 */
	@ConditionalOnProperty(prefix = "network.adaptor.tcp-message.delimiter", name = {"enabled", "jms-listener-use"}, matchIfMissing = false)
	@Bean
	public DefaultMessageListenerContainer tcpdelimiterJmsListener(TcpdelimiterNetworkAdaptor adaptor, TcpdelimiterRestController controller, PooledConnectionFactory connectionFactory) {
		return NetworkAdaptorCallbackConfiguration.jmsListener(connectionFactory, controller, adaptor.getJmsListenerQueueName(), adaptor.getJmsConcurrentConsumers());
	}
}
