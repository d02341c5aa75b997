package mb.fw.net.common.util;

import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import mb.fw.net.common.encryption.ProductEncryption;

/**
 * Reads the product server settings that main publishes from product.properties as system
 * properties.
 */
public class HttpClientUtils {

	public static final String PRODUCT_USERNAME = "product.username";
	public static final String PRODUCT_PASSWORD = "product.password";

	/**
	 * Configures the client in place: SSL that accepts the peer's certificate and, when a product
	 * user is set, basic auth with its password read through ProductEncryption.
	 */
	public static void sslBasicAuthConfigProduct(OkHttpClient client) {
		X509TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { trustAll }, new SecureRandom());
			client.setSslSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new IllegalStateException("SSL setting fail", e);
		}
		client.setHostnameVerifier((hostname, session) -> true);

		String username = System.getProperty(PRODUCT_USERNAME);
		if (!StringUtils.isEmpty(username)) {
			String credential = Credentials.basic(username, ProductEncryption.decryptString(System.getProperty(PRODUCT_PASSWORD)));
			client.interceptors().add(chain -> chain.proceed(chain.request().newBuilder().header("Authorization", credential).build()));
		}
	}
}
