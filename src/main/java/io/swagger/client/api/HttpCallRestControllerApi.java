package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.HttpCallRequest;
import io.swagger.client.model.HttpCallResponse;

/**
 * Calls the inside business system with a received message.
 */
public class HttpCallRestControllerApi {
	private ApiClient apiClient = new ApiClient();

	public ApiClient getApiClient() {
		return apiClient;
	}

	/**
	 * Posts the request to callBasePath, the adaptor's call-base-path URL.
	 */
	public HttpCallResponse requestSyncUsingPOST(HttpCallRequest request, String callBasePath) throws ApiException {
		return apiClient.post(callBasePath, request, HttpCallResponse.class);
	}
}
