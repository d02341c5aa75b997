/*
 * Holds the acknowledgement for a CMS request as plain mutable fields, which Gson reads from and
 * writes to JSON under the keys given in each @SerializedName. Each field has a getter, a plain
 * setter and a fluent method of the same name that returns this, so calls can be chained while
 * building an instance. The file list can also grow one entry at a time. equals, hashCode and
 * toString read the same eight fields, so a new field must be added to all three to keep them
 * consistent. Every field starts as null, and no call order is required.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "CMS요청 결과")
public class CMSRequestAck   {
  /**
   * The JSON key differs from the Java field name, so renaming the field keeps the wire format,
   * but editing the annotation value changes it.
   */
  @SerializedName("cms_result_cd")
  private String cmsResultCd = null;

  @SerializedName("cms_result_msg")
  private String cmsResultMsg = null;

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
   * Unlike the other keys this one is camelCase in JSON; when the key is absent the field stays
   * null rather than becoming an empty list, so readers must handle null.
   */
  @SerializedName("recvCompleteFiles")
  private List<String> recvCompleteFiles = null;

  /**
   * Get cmsResultCd
   * @return cmsResultCd
  **/
  @ApiModelProperty(value = "CMS 처리결과")
  public String getCmsResultCd() {
    return cmsResultCd;
  }

  public void setCmsResultCd(String cmsResultCd) {
    this.cmsResultCd = cmsResultCd;
  }

  public CMSRequestAck cmsResultCd(String cmsResultCd) {
    this.cmsResultCd = cmsResultCd;
    return this;
  }

  /**
   * Get cmsResultMsg
   * @return cmsResultMsg
  **/
  @ApiModelProperty(value = "CMS 처리결과 메시지")
  public String getCmsResultMsg() {
    return cmsResultMsg;
  }

  public void setCmsResultMsg(String cmsResultMsg) {
    this.cmsResultMsg = cmsResultMsg;
  }

  public CMSRequestAck cmsResultMsg(String cmsResultMsg) {
    this.cmsResultMsg = cmsResultMsg;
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

  public CMSRequestAck lnkInterfaceId(String lnkInterfaceId) {
    this.lnkInterfaceId = lnkInterfaceId;
    return this;
  }

  /**
   * Get lnkResultCd
   * @return lnkResultCd
  **/
  @ApiModelProperty(value = "연계_처리결과_코드")
  public String getLnkResultCd() {
    return lnkResultCd;
  }

  public void setLnkResultCd(String lnkResultCd) {
    this.lnkResultCd = lnkResultCd;
  }

  public CMSRequestAck lnkResultCd(String lnkResultCd) {
    this.lnkResultCd = lnkResultCd;
    return this;
  }

  /**
   * Get lnkResultDt
   * @return lnkResultDt
  **/
  @ApiModelProperty(value = "연계_처리시간")
  public String getLnkResultDt() {
    return lnkResultDt;
  }

  public void setLnkResultDt(String lnkResultDt) {
    this.lnkResultDt = lnkResultDt;
  }

  public CMSRequestAck lnkResultDt(String lnkResultDt) {
    this.lnkResultDt = lnkResultDt;
    return this;
  }

  /**
   * Get lnkResultMsg
   * @return lnkResultMsg
  **/
  @ApiModelProperty(value = "연계_처리결과 메시지")
  public String getLnkResultMsg() {
    return lnkResultMsg;
  }

  public void setLnkResultMsg(String lnkResultMsg) {
    this.lnkResultMsg = lnkResultMsg;
  }

  public CMSRequestAck lnkResultMsg(String lnkResultMsg) {
    this.lnkResultMsg = lnkResultMsg;
    return this;
  }

  /**
   * Get lnkTransactionId
   * @return lnkTransactionId
  **/
  @ApiModelProperty(value = "연계_트랜젝션")
  public String getLnkTransactionId() {
    return lnkTransactionId;
  }

  public void setLnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
  }

  public CMSRequestAck lnkTransactionId(String lnkTransactionId) {
    this.lnkTransactionId = lnkTransactionId;
    return this;
  }

  /**
   * Get recvCompleteFiles
   * @return recvCompleteFiles
  **/
  @ApiModelProperty(value = "CMS수신완료 파일 목록")
  public List<String> getRecvCompleteFiles() {
    // Returns the stored list itself, so changes a caller makes to it also show up in this object
    // and in its equals and hashCode results.
    return recvCompleteFiles;
  }

  public void setRecvCompleteFiles(List<String> recvCompleteFiles) {
    // Keeps the caller's list reference as given, including null.
    this.recvCompleteFiles = recvCompleteFiles;
  }

  public CMSRequestAck recvCompleteFiles(List<String> recvCompleteFiles) {
    this.recvCompleteFiles = recvCompleteFiles;
    return this;
  }

  /**
   * Creates an ArrayList on first use so an item can be appended while the list is still null; on
   * a fresh instance, adding "a" then "b" gives ["a", "b"]. If the list was set to an unmodifiable
   * one, add throws that list's exception.
   */
  public CMSRequestAck addRecvCompleteFilesItem(String recvCompleteFilesItem) {
    if (this.recvCompleteFiles == null) {
      this.recvCompleteFiles = new ArrayList<String>();
    }
    this.recvCompleteFiles.add(recvCompleteFilesItem);
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same runtime class, so a subclass instance never equals a CMSRequestAck,
    // even with identical fields.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CMSRequestAck cmSRequestAck = (CMSRequestAck) o;
    // Objects.equals treats two nulls as equal, so instances with the same unset fields compare
    // equal; the lists compare element by element in order.
    return Objects.equals(this.cmsResultCd, cmSRequestAck.cmsResultCd) &&
        Objects.equals(this.cmsResultMsg, cmSRequestAck.cmsResultMsg) &&
        Objects.equals(this.lnkInterfaceId, cmSRequestAck.lnkInterfaceId) &&
        Objects.equals(this.lnkResultCd, cmSRequestAck.lnkResultCd) &&
        Objects.equals(this.lnkResultDt, cmSRequestAck.lnkResultDt) &&
        Objects.equals(this.lnkResultMsg, cmSRequestAck.lnkResultMsg) &&
        Objects.equals(this.lnkTransactionId, cmSRequestAck.lnkTransactionId) &&
        Objects.equals(this.recvCompleteFiles, cmSRequestAck.recvCompleteFiles);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects always give equal hash codes.
    return Objects.hash(cmsResultCd, cmsResultMsg, lnkInterfaceId, lnkResultCd, lnkResultDt, lnkResultMsg, lnkTransactionId, recvCompleteFiles);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class CMSRequestAck {\n");
    
    sb.append("    cmsResultCd: ").append(toIndentedString(cmsResultCd)).append("\n");
    sb.append("    cmsResultMsg: ").append(toIndentedString(cmsResultMsg)).append("\n");
    sb.append("    lnkInterfaceId: ").append(toIndentedString(lnkInterfaceId)).append("\n");
    sb.append("    lnkResultCd: ").append(toIndentedString(lnkResultCd)).append("\n");
    sb.append("    lnkResultDt: ").append(toIndentedString(lnkResultDt)).append("\n");
    sb.append("    lnkResultMsg: ").append(toIndentedString(lnkResultMsg)).append("\n");
    sb.append("    lnkTransactionId: ").append(toIndentedString(lnkTransactionId)).append("\n");
    sb.append("    recvCompleteFiles: ").append(toIndentedString(recvCompleteFiles)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so a multi-line value stays nested under
    // its label; for example "x\ny" becomes "x\n    y".
    return o.toString().replace("\n", "\n    ");
  }

}
