/*
 * Holds the result returned for a request as a plain data object that Gson reads from and writes
 * to JSON, with each field bound to a snake_case key by its @SerializedName. Values go in through
 * the chaining methods or the void setters and come out through the getters, with nothing checked
 * or converted. equals, hashCode and toString all read the same six fields, so a new field has to
 * be added to all three.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * CMS요청 결과
 */
@ApiModel(description = "CMS요청 결과")
public class RestRequestAck {
  /**
   * Typed as Object so any JSON value fits: with Gson a JSON object like the annotated example
   * arrives as a map of its keys, and a bare number arrives as a Double.
   */
  @SerializedName("lnk_data")
  private Object lnkData = null;

  @SerializedName("lnk_interface_id")
  private String lnkInterfaceId = null;

  @SerializedName("lnk_result_cd")
  private String lnkResultCd = null;

  @SerializedName("lnk_result_dt")
  private String lnkResultDt = null;

  @SerializedName("lnk_result_msg")
  private String lnkResultMsg = null;

  @SerializedName("lnk_transaction_id")
  private String lnkTransactionId = null;

  /**
   * Assigns and returns this same instance so calls chain, e.g. new
   * RestRequestAck().lnkResultCd(code).lnkResultMsg(msg); passing null clears the field.
   */
  public RestRequestAck lnkData(Object lnkData) {
    this.lnkData = lnkData;
    return this;
  }

   /**
   * 목적지 연계 규격
   * @return lnkData
  **/
  @ApiModelProperty(example = "{\"key01\":\"value01\",\"key02\":\"value02\",\"key03\":\"value03\"}", value = "목적지 연계 규격")
  public Object getLnkData() {
    return lnkData;
  }

  /**
   * Bean-style form of lnkData(Object): the same assignment, but it returns nothing.
   */
  public void setLnkData(Object lnkData) {
    this.lnkData = lnkData;
  }

  public RestRequestAck lnkInterfaceId(String lnkInterfaceId) {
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

  public RestRequestAck lnkResultCd(String lnkResultCd) {
    this.lnkResultCd = lnkResultCd;
    return this;
  }

   /**
   * 연계_처리결과_코드
   * @return lnkResultCd
  **/
  @ApiModelProperty(value = "연계_처리결과_코드")
  public String getLnkResultCd() {
    return lnkResultCd;
  }

  public void setLnkResultCd(String lnkResultCd) {
    this.lnkResultCd = lnkResultCd;
  }

  public RestRequestAck lnkResultDt(String lnkResultDt) {
    this.lnkResultDt = lnkResultDt;
    return this;
  }

   /**
   * 연계_처리시간
   * @return lnkResultDt
  **/
  @ApiModelProperty(value = "연계_처리시간")
  public String getLnkResultDt() {
    return lnkResultDt;
  }

  public void setLnkResultDt(String lnkResultDt) {
    this.lnkResultDt = lnkResultDt;
  }

  public RestRequestAck lnkResultMsg(String lnkResultMsg) {
    this.lnkResultMsg = lnkResultMsg;
    return this;
  }

   /**
   * 연계_처리결과 메시지
   * @return lnkResultMsg
  **/
  @ApiModelProperty(value = "연계_처리결과 메시지")
  public String getLnkResultMsg() {
    return lnkResultMsg;
  }

  public void setLnkResultMsg(String lnkResultMsg) {
    this.lnkResultMsg = lnkResultMsg;
  }

  public RestRequestAck lnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
    return this;
  }

   /**
   * 연계_트랜잭션
   * @return lnkTransactionId
  **/
  @ApiModelProperty(value = "연계_트랜잭션")
  public String getLnkTransactionId() {
    return lnkTransactionId;
  }

  public void setLnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass is used rather than instanceof, so an instance of a subclass never equals a plain
    // RestRequestAck even when every field matches.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    RestRequestAck cmSRequestAck = (RestRequestAck) o;
    // Objects.equals treats two nulls as equal, so two acks with no fields set compare equal;
    // lnkData falls back to its own equals, so two maps with the same entries match.
    return Objects.equals(this.lnkData, cmSRequestAck.lnkData) &&
        Objects.equals(this.lnkInterfaceId, cmSRequestAck.lnkInterfaceId) &&
        Objects.equals(this.lnkResultCd, cmSRequestAck.lnkResultCd) &&
        Objects.equals(this.lnkResultDt, cmSRequestAck.lnkResultDt) &&
        Objects.equals(this.lnkResultMsg, cmSRequestAck.lnkResultMsg) &&
        Objects.equals(this.lnkTransactionId, cmSRequestAck.lnkTransactionId);
  }

  /**
   * Hashes exactly the fields equals compares, so equal objects get equal hashes; because the
   * fields are mutable, setting one after the object is stored as a HashMap key changes its hash
   * and the entry can no longer be found.
   */
  @Override
  public int hashCode() {
    return Objects.hash(lnkData, lnkInterfaceId, lnkResultCd, lnkResultDt, lnkResultMsg, lnkTransactionId);
  }


  /**
   * Builds a debug text: a header line, then one four-space-indented "name: value" line per field
   * in declaration order, then a closing brace.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class RestRequestAck {\n");
    
    sb.append("    lnkData: ").append(toIndentedString(lnkData)).append("\n");
    sb.append("    lnkInterfaceId: ").append(toIndentedString(lnkInterfaceId)).append("\n");
    sb.append("    lnkResultCd: ").append(toIndentedString(lnkResultCd)).append("\n");
    sb.append("    lnkResultDt: ").append(toIndentedString(lnkResultDt)).append("\n");
    sb.append("    lnkResultMsg: ").append(toIndentedString(lnkResultMsg)).append("\n");
    sb.append("    lnkTransactionId: ").append(toIndentedString(lnkTransactionId)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every line break inside a value, so a value "a\nb" prints as "a" and
    // then "    b", staying aligned under its field line.
    return o.toString().replace("\n", "\n    ");
  }

}
