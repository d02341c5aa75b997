package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.TcpLengthRequest;
import io.swagger.client.model.TcpLengthRequestAck;

/**
 * Calls the /tcp/length endpoints of a length adaptor at the client's base path.
 */
public class TcpLengthRestControllerApi {
	private ApiClient apiClient = new ApiClient();

	public void setApiClient(ApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public TcpLengthRequestAck sendUsingPOST(TcpLengthRequest request) throws ApiException {
		return apiClient.post(apiClient.getBasePath() + "/tcp/length/send", request, TcpLengthRequestAck.class);
	}
}
