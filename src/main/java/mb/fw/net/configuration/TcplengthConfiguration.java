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

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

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
		SwaggerConfiguration.basePackage = "mb.fw.net.tcplength.controller";
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder()
				.title(bean.getAdaptorName() + " - OPENAPI")
				.description("TCP Length 기반 통신 모듈입니다.")
				.contact(new Contact("example-vendor","http://www.vendor.example/",
						"support@vendor.example"))
				.version("1.0")
				.build();
		return new TcplengthNetworkAdaptor();
	}

	@ConditionalOnProperty(prefix = "network.adaptor.tcp-message.length", name = {"enabled", "jms-listener-use"}, matchIfMissing = false)
	@Bean
	public DefaultMessageListenerContainer tcplengthJmsListener(TcplengthNetworkAdaptor adaptor, TcpLengthRestController controller, PooledConnectionFactory connectionFactory) {
		return NetworkAdaptorCallbackConfiguration.jmsListener(connectionFactory, controller, adaptor.getJmsListenerQueueName(), adaptor.getJmsConcurrentConsumers());
	}
}
