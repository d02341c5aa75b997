package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.provider.rest.RestNetworkAdaptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.Contact;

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
		SwaggerConfiguration.basePackage = "mb.fw.net.provider.rest.controller";
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder()
				.title(bean.getAdaptorName() + " - OPENAPI")
				.description("MCI REST 라우팅 모듈입니다.")
				.contact(new Contact("example-vendor","http://www.vendor.example/",
						"support@vendor.example"))
				.version("1.0")
				.build();
		return new RestNetworkAdaptor();
	}
}
