/*
 * Holds the acknowledgement for a request as five plain strings under the lnk_ JSON keys, with no
 * payload field, filled and read by Gson through @SerializedName. Values are set either through
 * the chaining methods, which return the same instance, or through the void setters; the result
 * code and result time stay raw text and are never parsed here. equals, hashCode and toString each
 * use the same five fields, so they must change together.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

public class TcpLengthRequestAck {
  /**
   * All fields start as null, so a JSON reply that lacks a key leaves the matching getter
   * returning null.
   */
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
   * Assigns and returns this so the fields can be filled in one chain, e.g. new
   * TcpLengthRequestAck().lnkResultCd(code).lnkResultMsg(msg).
   */
  public TcpLengthRequestAck lnkInterfaceId(String lnkInterfaceId) {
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

  public TcpLengthRequestAck lnkResultCd(String lnkResultCd) {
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

  public TcpLengthRequestAck lnkResultDt(String lnkResultDt) {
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

  public TcpLengthRequestAck lnkResultMsg(String lnkResultMsg) {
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

  public TcpLengthRequestAck lnkTransactionId(String lnkTransactionId) {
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
    // An exact class comparison, so a subclass with the same values never counts as equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TcpLengthRequestAck requestAck = (TcpLengthRequestAck) o;
    // Field-by-field, null-safe comparison: two acks whose fields are all null are equal, and a
    // single differing string such as the result code makes them unequal.
    return Objects.equals(this.lnkInterfaceId, requestAck.lnkInterfaceId) &&
        Objects.equals(this.lnkResultCd, requestAck.lnkResultCd) &&
        Objects.equals(this.lnkResultDt, requestAck.lnkResultDt) &&
        Objects.equals(this.lnkResultMsg, requestAck.lnkResultMsg) &&
        Objects.equals(this.lnkTransactionId, requestAck.lnkTransactionId);
  }

  @Override
  public int hashCode() {
    // Built from the same five fields as equals, which keeps the equals and hashCode contract;
    // mutating a field after using the object as a hash key changes its hash.
    return Objects.hash(lnkInterfaceId, lnkResultCd, lnkResultDt, lnkResultMsg, lnkTransactionId);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Writes a fixed header, then one indented "name: value" line per field, then a closing brace.
    sb.append("class RequestAck {\n");
    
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
    // A null field prints as the literal word null.
    if (o == null) {
      return "null";
    }
    // Inserts four spaces after every line break so a multi-line message stays indented under its
    // own field line.
    return o.toString().replace("\n", "\n    ");
  }

}
