/*
 * Carries one outgoing request as a Gson-mapped data object: a data string plus five lnk_ string
 * fields, each bound to its JSON key by @SerializedName. Callers fill it through the chaining
 * methods or the void setters and read it back through the getters, with no validation on either
 * path. equals, hashCode and toString all walk the same six fields in the same order, so any added
 * field must go into all three.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class TcpLengthRequest {
  /**
   * The annotation describes this as binary carried in base64 text; this class only stores the
   * string as given and never encodes or decodes it.
   */
  @SerializedName("data")
  private String data = null;

  @SerializedName("lnk_interface_id")
  private String lnkInterfaceId = null;

  @SerializedName("lnk_pattern")
  private String lnkPattern = null;

  @SerializedName("lnk_src_org")
  private String lnkSrcOrg = null;

  @SerializedName("lnk_transaction_id")
  private String lnkTransactionId = null;

  @SerializedName("lnk_trg_org")
  private String lnkTrgOrg = null;

  /**
   * Returns this so a request can be built in one expression, e.g. new
   * TcpLengthRequest().data(encoded).lnkInterfaceId(id).lnkTransactionId(tx); null is accepted.
   */
  public TcpLengthRequest data(String data) {
    this.data = data;
    return this;
  }

   /**
   * 전문 바이너리(base64)
   * @return data
  **/
  @ApiModelProperty(value = "전문 바이너리(base64)")
  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public TcpLengthRequest lnkInterfaceId(String lnkInterfaceId) {
    this.lnkInterfaceId = lnkInterfaceId;
    return this;
  }

   /**
   * 연계_인터페이스
   * @return lnkInterfaceId
  **/
  @ApiModelProperty(value = "연계_인터페이스")
  public String getLnkInterfaceId() {
    return lnkInterfaceId;
  }

  public void setLnkInterfaceId(String lnkInterfaceId) {
    this.lnkInterfaceId = lnkInterfaceId;
  }

  public TcpLengthRequest lnkPattern(String lnkPattern) {
    this.lnkPattern = lnkPattern;
    return this;
  }

   /**
   * 연계_패턴
   * @return lnkPattern
  **/
  @ApiModelProperty(value = "연계_패턴")
  public String getLnkPattern() {
    return lnkPattern;
  }

  public void setLnkPattern(String lnkPattern) {
    this.lnkPattern = lnkPattern;
  }

  public TcpLengthRequest lnkSrcOrg(String lnkSrcOrg) {
    this.lnkSrcOrg = lnkSrcOrg;
    return this;
  }

   /**
   * 연계_이용기관(시스템)
   * @return lnkSrcOrg
  **/
  @ApiModelProperty(value = "연계_이용기관(시스템)")
  public String getLnkSrcOrg() {
    return lnkSrcOrg;
  }

  public void setLnkSrcOrg(String lnkSrcOrg) {
    this.lnkSrcOrg = lnkSrcOrg;
  }

  public TcpLengthRequest lnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
    return this;
  }

   /**
   * 연계_트렌잭션
   * @return lnkTransactionId
  **/
  @ApiModelProperty(value = "연계_트렌잭션")
  public String getLnkTransactionId() {
    return lnkTransactionId;
  }

  public void setLnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
  }

  public TcpLengthRequest lnkTrgOrg(String lnkTrgOrg) {
    this.lnkTrgOrg = lnkTrgOrg;
    return this;
  }

   /**
   * 연계_목적지기관(시스템)
   * @return lnkTrgOrg
  **/
  @ApiModelProperty(value = "연계_목적지기관(시스템)")
  public String getLnkTrgOrg() {
    return lnkTrgOrg;
  }

  public void setLnkTrgOrg(String lnkTrgOrg) {
    this.lnkTrgOrg = lnkTrgOrg;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so a subclass instance is never equal to a
    // TcpLengthRequest, even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TcpLengthRequest request = (TcpLengthRequest) o;
    // Compares all six fields null-safely: two requests whose fields are all unset are equal,
    // while one that has only data set differs from an empty one.
    return Objects.equals(this.data, request.data) &&
        Objects.equals(this.lnkInterfaceId, request.lnkInterfaceId) &&
        Objects.equals(this.lnkPattern, request.lnkPattern) &&
        Objects.equals(this.lnkSrcOrg, request.lnkSrcOrg) &&
        Objects.equals(this.lnkTransactionId, request.lnkTransactionId) &&
        Objects.equals(this.lnkTrgOrg, request.lnkTrgOrg);
  }

  @Override
  public int hashCode() {
    // Uses the same six fields as equals, keeping equal requests on equal hashes; changing a field
    // after the object is used as a hash key changes its hash.
    return Objects.hash(data, lnkInterfaceId, lnkPattern, lnkSrcOrg, lnkTransactionId, lnkTrgOrg);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The header text is a fixed literal, and each field then gets one line in declaration order,
    // with data printed in full, so a long base64 payload gives a long line.
    sb.append("class Request {\n");
    
    sb.append("    data: ").append(toIndentedString(data)).append("\n");
    sb.append("    lnkInterfaceId: ").append(toIndentedString(lnkInterfaceId)).append("\n");
    sb.append("    lnkPattern: ").append(toIndentedString(lnkPattern)).append("\n");
    sb.append("    lnkSrcOrg: ").append(toIndentedString(lnkSrcOrg)).append("\n");
    sb.append("    lnkTransactionId: ").append(toIndentedString(lnkTransactionId)).append("\n");
    sb.append("    lnkTrgOrg: ").append(toIndentedString(lnkTrgOrg)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // An unset field prints as the word null instead of causing a NullPointerException.
    if (o == null) {
      return "null";
    }
    // Indents the continuation lines of a multi-line value by four spaces so the value stays under
    // its field line.
    return o.toString().replace("\n", "\n    ");
  }

}
