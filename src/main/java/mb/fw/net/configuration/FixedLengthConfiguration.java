/*
 * Builds the fixed-length TCP adaptor beans only when
 * network.adaptor.tcp-message.fixed-length.enabled is set and not false: an extractor, the adaptor
 * itself and, optionally, a JMS listener. Spring calls the adaptor bean's start after creating it
 * and its stop on shutdown, and the bean is registered under the name adaptor. Creating it also
 * points the Swagger docs at the fixed-length controller package. The listener also needs
 * jms-listener-use, and it takes its queue name and consumer count from the adaptor.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.pool.PooledConnectionFactory;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.fixedlength.FixedLengthExtractor;
import mb.fw.net.fixedlength.FixedLengthNetworkAdaptor;
import mb.fw.net.fixedlength.controller.FixedLengthRestController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * Fixed-length TCP adaptor, created when network.adaptor.tcp-message.fixed-length.enabled is true.
 */
@Configuration
public class FixedLengthConfiguration {

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name="network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean
	public FixedLengthExtractor fixedLengthExtractor() {
		return new FixedLengthExtractor();
	}

	@ConditionalOnProperty(name="network.adaptor.tcp-message.fixed-length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public FixedLengthNetworkAdaptor fixedLengthAdaptor() {
		// This has to run before SwaggerConfiguration builds its Docket, which reads the statics
		// set here.
		SwaggerConfiguration.describe("mb.fw.net.fixedlength.controller", bean.getAdaptorName(), "TCP Fixed Length 기반 통신 모듈입니다.");
		return new FixedLengthNetworkAdaptor();
	}

	/**
	 * Both enabled and jms-listener-use under this prefix must be set and not false; the REST
	 * controller is handed to the listener as its target.
	 */
	@ConditionalOnProperty(prefix = "network.adaptor.tcp-message.fixed-length", name = {"enabled", "jms-listener-use"}, matchIfMissing = false)
	@Bean
	public DefaultMessageListenerContainer fixedLengthJmsListener(FixedLengthNetworkAdaptor adaptor, FixedLengthRestController controller, PooledConnectionFactory connectionFactory) {
		return NetworkAdaptorCallbackConfiguration.jmsListener(connectionFactory, controller, adaptor.getJmsListenerQueueName(), adaptor.getJmsConcurrentConsumers());
	}
}
