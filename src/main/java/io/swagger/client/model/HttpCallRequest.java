/*
 * Carries an httpCall request as strings: a data payload plus the lnk_ values for adaptor,
 * interface, pattern, source org, target org and transaction id. Gson maps these fields to the
 * JSON keys in each @SerializedName. Every field has a getter, a plain setter and a fluent method
 * that returns this for chained building. equals, hashCode and toString cover the same seven
 * fields, so any new field must be added to all three. Fields start null, and no call order is
 * needed.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "httpCall요청")
public class HttpCallRequest   {
  /**
   * Typed as String, so Gson emits it as a quoted JSON string; any structure inside it is escaped
   * and is not sent as a nested JSON object.
   */
  @SerializedName("data")
  private String data = null;

  /**
   * The key keeps an upper-case A, so payloads must use exactly lnk_Adaptor; Gson matches names
   * case-sensitively and would leave this field null for lnk_adaptor.
   */
  @SerializedName("lnk_Adaptor")
  private String lnkAdaptor = null;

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
   * Get data
   * @return data
  **/
  @ApiModelProperty(value = "전문 ")
  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  /**
   * The fluent form sets the field and returns this, which allows chains such as new
   * HttpCallRequest().data(d).lnkTrgOrg(t).
   */
  public HttpCallRequest data(String data) {
    this.data = data;
    return this;
  }

  /**
   * Get lnkAdaptor
   * @return lnkAdaptor
  **/
  @ApiModelProperty(value = "이용 Adaptor aliias")
  public String getLnkAdaptor() {
    return lnkAdaptor;
  }

  public void setLnkAdaptor(String lnkAdaptor) {
    this.lnkAdaptor = lnkAdaptor;
  }

  public HttpCallRequest lnkAdaptor(String lnkAdaptor) {
    this.lnkAdaptor = lnkAdaptor;
    return this;
  }

  /**
   * Get lnkInterfaceId
   * @return lnkInterfaceId
  **/
  @ApiModelProperty(value = "연계_인터페이스")
  public String getLnkInterfaceId() {
    return lnkInterfaceId;
  }

  public void setLnkInterfaceId(String lnkInterfaceId) {
    this.lnkInterfaceId = lnkInterfaceId;
  }

  public HttpCallRequest lnkInterfaceId(String lnkInterfaceId) {
    this.lnkInterfaceId = lnkInterfaceId;
    return this;
  }

  /**
   * Get lnkPattern
   * @return lnkPattern
  **/
  @ApiModelProperty(value = "연계_패턴")
  public String getLnkPattern() {
    return lnkPattern;
  }

  public void setLnkPattern(String lnkPattern) {
    this.lnkPattern = lnkPattern;
  }

  public HttpCallRequest lnkPattern(String lnkPattern) {
    this.lnkPattern = lnkPattern;
    return this;
  }

  /**
   * Get lnkSrcOrg
   * @return lnkSrcOrg
  **/
  @ApiModelProperty(value = "연계_이용기관(시스템)")
  public String getLnkSrcOrg() {
    return lnkSrcOrg;
  }

  public void setLnkSrcOrg(String lnkSrcOrg) {
    this.lnkSrcOrg = lnkSrcOrg;
  }

  public HttpCallRequest lnkSrcOrg(String lnkSrcOrg) {
    this.lnkSrcOrg = lnkSrcOrg;
    return this;
  }

  /**
   * Get lnkTransactionId
   * @return lnkTransactionId
  **/
  @ApiModelProperty(value = "연계_트렌젝션")
  public String getLnkTransactionId() {
    return lnkTransactionId;
  }

  public void setLnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
  }

  public HttpCallRequest lnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
    return this;
  }

  /**
   * Get lnkTrgOrg
   * @return lnkTrgOrg
  **/
  @ApiModelProperty(value = "연계_목적지기관(시스템)")
  public String getLnkTrgOrg() {
    return lnkTrgOrg;
  }

  public void setLnkTrgOrg(String lnkTrgOrg) {
    this.lnkTrgOrg = lnkTrgOrg;
  }

  public HttpCallRequest lnkTrgOrg(String lnkTrgOrg) {
    this.lnkTrgOrg = lnkTrgOrg;
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match, so subclasses never compare equal to this type.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpCallRequest httpCallRequest = (HttpCallRequest) o;
    // Compares every field in a null-safe way; two requests with all fields unset are equal.
    return Objects.equals(this.data, httpCallRequest.data) &&
        Objects.equals(this.lnkAdaptor, httpCallRequest.lnkAdaptor) &&
        Objects.equals(this.lnkInterfaceId, httpCallRequest.lnkInterfaceId) &&
        Objects.equals(this.lnkPattern, httpCallRequest.lnkPattern) &&
        Objects.equals(this.lnkSrcOrg, httpCallRequest.lnkSrcOrg) &&
        Objects.equals(this.lnkTransactionId, httpCallRequest.lnkTransactionId) &&
        Objects.equals(this.lnkTrgOrg, httpCallRequest.lnkTrgOrg);
  }

  @Override
  public int hashCode() {
    // Uses the same seven fields as equals, so requests that are equal always produce the same
    // hash.
    return Objects.hash(data, lnkAdaptor, lnkInterfaceId, lnkPattern, lnkSrcOrg, lnkTransactionId, lnkTrgOrg);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class HttpCallRequest {\n");
    
    // data can span several lines; toIndentedString indents its continuation lines so the dump
    // stays aligned.
    sb.append("    data: ").append(toIndentedString(data)).append("\n");
    sb.append("    lnkAdaptor: ").append(toIndentedString(lnkAdaptor)).append("\n");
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
  private String toIndentedString(java.lang.Object o) {
    // A null field renders as the literal text null.
    if (o == null) {
      return "null";
    }
    // Replaces each newline with a newline plus four spaces; a value without newlines is returned
    // unchanged.
    return o.toString().replace("\n", "\n    ");
  }

}
