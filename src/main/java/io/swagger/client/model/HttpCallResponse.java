package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * The business system's answer to an HttpCallRequest: the result fields of a TcpLengthRequestAck
 * plus data, the reply frame as base64 (empty when there is nothing to send back).
 */
@ApiModel(description = "httpCall응답")
public class HttpCallResponse extends TcpLengthRequestAck {
  @SerializedName("data")
  private String data = null;

  @ApiModelProperty(value = "응답 전문")
  public String getData() {
    return data;
  }
}
