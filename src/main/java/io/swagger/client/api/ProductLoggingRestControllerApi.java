/*
 * Sends one MciHistoryLog as JSON to /log/insert under the client's base path and ignores the
 * answer body; a non-success status raises ApiException.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.MciHistoryLog;

/**
 * Posts history logs to the product server.
 */
public class ProductLoggingRestControllerApi {
	private ApiClient apiClient = new ApiClient();

	public ApiClient getApiClient() {
		return apiClient;
	}

	public void logInsertUsingPOST(MciHistoryLog log) throws ApiException {
		apiClient.post(apiClient.getBasePath() + "/log/insert", log, null);
	}
}
