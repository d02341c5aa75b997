package io.swagger.client;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * JSON over HTTP for the *Api classes. The base path defaults to the product server setting that
 * main publishes from product.properties.
 */
public class ApiClient {

	public static final String PRODUCT_BASE_PATH = "product.base-path";

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private String basePath = System.getProperty(PRODUCT_BASE_PATH);

	private final OkHttpClient httpClient = new OkHttpClient();

	private final Gson gson = new Gson();

	public String getBasePath() {
		return basePath;
	}

	public ApiClient setBasePath(String basePath) {
		this.basePath = basePath;
		return this;
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * @param readTimeout in milliseconds
	 */
	public ApiClient setReadTimeout(int readTimeout) {
		httpClient.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
		return this;
	}

	/**
	 * Posts body as JSON to url and reads the answer as returnType (null for none).
	 */
	public <T> T post(String url, Object body, Class<T> returnType) throws ApiException {
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, gson.toJson(body))).build();
		try {
			Response response = httpClient.newCall(request).execute();
			String responseBody = response.body().string();
			if (!response.isSuccessful()) {
				throw new ApiException(response.message(), response.headers().toMultimap(), responseBody);
			}
			return returnType == null ? null : gson.fromJson(responseBody, returnType);
		} catch (IOException e) {
			throw new ApiException(e);
		}
	}
}
