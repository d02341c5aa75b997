/*
 * Sends a CMSRequest to /cms/request under the client's base path and reads the answer as a
 * CMSRequestAck.
 */
package io.swagger.client.api;

import io.swagger.client.ApiClient;
import io.swagger.client.ApiException;
import io.swagger.client.model.CMSRequest;
import io.swagger.client.model.CMSRequestAck;

/**
 * Calls the CMS adaptor at the client's base path.
 */
public class CmsRestControllerApi {
	private ApiClient apiClient = new ApiClient();

	/**
	 * The default client takes its base path from the product.base-path system property when it is
	 * created.
	 */
	public void setApiClient(ApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public CMSRequestAck requestSyncUsingPOST(CMSRequest request) throws ApiException {
		return apiClient.post(apiClient.getBasePath() + "/cms/request", request, CMSRequestAck.class);
	}
}
