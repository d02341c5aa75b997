/*
 * Reports a failed ApiClient.post: either the I/O error that stopped the call, or a non-success
 * answer with its status message, headers and body.
 */
package io.swagger.client;

import java.util.List;
import java.util.Map;

public class ApiException extends Exception {

	private Map<String, List<String>> responseHeaders = null;
	private String responseBody = null;

	/**
	 * Used for I/O failures, so both response getters then return null.
	 */
	public ApiException(Throwable throwable) {
		super(throwable);
	}

	public ApiException(String message, Map<String, List<String>> responseHeaders, String responseBody) {
		super(message);
		this.responseHeaders = responseHeaders;
		this.responseBody = responseBody;
	}

	public Map<String, List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
