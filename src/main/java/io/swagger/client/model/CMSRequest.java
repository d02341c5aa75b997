package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * Request to the CMS adaptor: the lnk header and data of a TcpLengthRequest plus sr_flag.
 * MCIRestController fills it by reflection: the lnk header setters, then one setter per lnk_data
 * key.
 */
@ApiModel(description = "CMS요청")
public class CMSRequest extends TcpLengthRequest {
  /**
   * S when data is sent to the CMS adaptor.
   */
  @SerializedName("sr_flag")
  private String srFlag = null;

  public void setSrFlag(String srFlag) {
    this.srFlag = srFlag;
  }
}
