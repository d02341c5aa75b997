package mb.fw.net.configuration;

import mb.fw.net.common.NetworkAdaptor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Publishes /v2/api-docs for the controllers under basePackage, described by apiinfo. The active
 * adaptor's configuration sets both while it creates the adaptor bean.
 */
@Configuration
@EnableSwagger2
public class SwaggerConfiguration {

	public static String basePackage = "mb.fw.net";
	public static ApiInfo apiinfo = ApiInfo.DEFAULT;

	/**
	 * Called by an adaptor's configuration while it creates the adaptor bean.
	 */
	static void describe(String controllerPackage, String adaptorName, String description) {
		basePackage = controllerPackage;
		apiinfo = new ApiInfoBuilder()
				.title(adaptorName + " - OPENAPI")
				.description(description)
				.contact(new Contact("example-vendor","http://www.vendor.example/",
						"support@vendor.example"))
				.version("1.0")
				.build();
	}

	/**
	 * The adaptor is created first, so the statics hold its values when the Docket is built.
	 */
	@Bean
	public Docket api(ObjectProvider<NetworkAdaptor> adaptor) {
		adaptor.getIfAvailable();
		return new Docket(DocumentationType.SWAGGER_2)
				.apiInfo(apiinfo)
				.select()
				.apis(RequestHandlerSelectors.basePackage(basePackage))
				.paths(PathSelectors.any())
				.build();
	}
}
