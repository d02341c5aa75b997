/*
 * Creates the REST router adaptor bean only when network.adaptor.provider.rest.enabled is set and
 * not false. The bean is registered as adaptor, and Spring starts it after creation and stops it
 * on shutdown.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.provider.rest.RestNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MCI REST router, created when network.adaptor.provider.rest.enabled is true.
 */
@Configuration
public class RestConfiguration {

	@Autowired
	AdaptorConfigBean bean;

	@ConditionalOnProperty(name="network.adaptor.provider.rest.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop", name = "adaptor")
	public RestNetworkAdaptor restAdaptor() {
		// Points the Swagger docs at the REST controller package before the Docket reads them.
		SwaggerConfiguration.describe("mb.fw.net.provider.rest.controller", bean.getAdaptorName(), "MCI REST 라우팅 모듈입니다.");
		return new RestNetworkAdaptor();
	}
}
