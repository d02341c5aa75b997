/*
 * Creates the radar extractor and radar network adaptor only when the radar enabled property is
 * present and not false; if it is absent, neither bean exists. Building the adaptor also writes
 * the static Swagger settings, pointing them at the radar controller package and its API
 * description.
 */
package mb.fw.net.configuration;

import com.mb.indigo2.springsupport.AdaptorConfigBean;

import mb.fw.net.radar.RadarExtractor;
import mb.fw.net.radar.RadarNetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;

/**
* Radar 모듈을 위한 configuration
* 
*/
@Configuration
public class RadarConfiguration {

	private static final Logger log = LoggerFactory.getLogger(RadarConfiguration.class);
	
	@Autowired
	AdaptorConfigBean bean;
	
	String basePackage = null;
	ApiInfo apiinfo = null;
	
	@ConditionalOnProperty(name="network.adaptor.tcp-message.radar.enabled", matchIfMissing = false)
	@Bean(name="radarExtractor")
	public RadarExtractor radarExtractor() {
		return new RadarExtractor();
	}
	
	/**
	 * Registered under the name "adaptor". The container calls start after creation and stop on
	 * shutdown.
	 */
	@ConditionalOnProperty(name="network.adaptor.tcp-message.radar.enabled", matchIfMissing = false)
	@Bean(initMethod = "start", destroyMethod = "stop",name = "adaptor")
	public RadarNetworkAdaptor radarAdaptor() {
		
		// These Swagger fields are static, so they hold the radar values only after this bean
		// method has run.
		SwaggerConfiguration.basePackage = "mb.fw.net.radar.controller" ;
		SwaggerConfiguration.apiinfo = new ApiInfoBuilder()
				.title(bean.getAdaptorName() + " - OPENAPI")
				.description("Radar[돌발검지 센서부] TCP 통신 모듈입니다.")
				.contact(new Contact("example-vendor","http://www.vendor.example/",
						"support@vendor.example"))
				.version("1.0")
				.build();
		return new RadarNetworkAdaptor();
	}
}
