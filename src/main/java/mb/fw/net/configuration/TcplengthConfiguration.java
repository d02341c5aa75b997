/*
 * Builds the length-prefixed TCP adaptor beans only when
 * network.adaptor.tcp-message.length.enabled is set and not false: an extractor, the adaptor and,
 * optionally, a JMS listener. The adaptor bean is registered as adaptor, and Spring starts it
 * after creation and stops it on shutdown. Creating it also aims the Swagger docs at the length
 * controller package. The listener also needs jms-listener-use, and its queue name and consumer
 * count come from the adaptor.
 */
package mb.fw.net.configuration;

import com.indigo.indigomq.pool.PooledConnectionFactory;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.tcplength.TcplengthExtractor;
import mb.fw.net.tcplength.TcplengthNetworkAdaptor;
import mb.fw.net.tcplength.controller.TcpLengthRestController;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * Length-prefixed TCP adaptor, created when network.adaptor.tcp-message.length.enabled is true.
 */
@Configuration
public class TcplengthConfiguration {

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name="network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
	@Bean
	public TcplengthExtractor tcplengthExtractor() {
		return new TcplengthExtractor();
	}

	@ConditionalOnProperty(name="network.adaptor.tcp-message.length.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public TcplengthNetworkAdaptor tcplengthAdaptor() {
		// Must happen before SwaggerConfiguration builds its Docket, which reads these statics.
		SwaggerConfiguration.describe("mb.fw.net.tcplength.controller", bean.getAdaptorName(), "TCP Length 기반 통신 모듈입니다.");
		return new TcplengthNetworkAdaptor();
	}

	/**
	 * Both enabled and jms-listener-use under the length prefix must be set and not false; the
	 * length REST controller is passed to the listener.
	 */
	@ConditionalOnProperty(prefix = "network.adaptor.tcp-message.length", name = {"enabled", "jms-listener-use"}, matchIfMissing = false)
	@Bean
	public DefaultMessageListenerContainer tcplengthJmsListener(TcplengthNetworkAdaptor adaptor, TcpLengthRestController controller, PooledConnectionFactory connectionFactory) {
		return NetworkAdaptorCallbackConfiguration.jmsListener(connectionFactory, controller, adaptor.getJmsListenerQueueName(), adaptor.getJmsConcurrentConsumers());
	}
}
