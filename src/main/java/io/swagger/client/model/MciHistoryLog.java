/*
 * Holds one history row for the product server as fifteen string fields, each null until set.
 * ProductLoggingRestControllerApi sends it through Gson, which takes the JSON keys from the
 * SerializedName annotations, and these match the field names. Plain setters fill most fields,
 * while the two reference fields are set only through chained methods that return the same object.
 * Every field has a getter, so a row can be read back before or after it is sent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * One history log row for the product server, written as JSON through Gson.
 */
@ApiModel(description = "MCI 이력 로그")
public class MciHistoryLog {
  /**
   * A field left null is left out of the JSON, because the default Gson that ApiClient builds does
   * not write nulls.
   */
  @SerializedName("interfaceId")
  private String interfaceId = null;

  @SerializedName("transactionId")
  private String transactionId = null;

  @SerializedName("adaptor")
  private String adaptor = null;

  @SerializedName("pattern")
  private String pattern = null;

  @SerializedName("srcOrg")
  private String srcOrg = null;

  @SerializedName("trgOrg")
  private String trgOrg = null;

  @SerializedName("direction")
  private String direction = null;

  @SerializedName("resultCd")
  private String resultCd = null;

  @SerializedName("resultMsg")
  private String resultMsg = null;

  @SerializedName("resultDt")
  private String resultDt = null;

  @SerializedName("msgData")
  private String msgData = null;

  @SerializedName("fileName")
  private String fileName = null;

  @SerializedName("refInterfaceId")
  private String refInterfaceId = null;

  @SerializedName("refTransactionId")
  private String refTransactionId = null;

  @SerializedName("groupId")
  private String groupId = null;

  /**
   * Chainable, as in new MciHistoryLog().refInterfaceId(a).refTransactionId(b); neither reference
   * field has a plain setter.
   */
  public MciHistoryLog refInterfaceId(String refInterfaceId) {
    this.refInterfaceId = refInterfaceId;
    return this;
  }

  /**
   * Returns this, so both reference fields can be set in one expression right after construction.
   */
  public MciHistoryLog refTransactionId(String refTransactionId) {
    this.refTransactionId = refTransactionId;
    return this;
  }

  public String getInterfaceId() {
    return interfaceId;
  }

  public void setInterfaceId(String interfaceId) {
    this.interfaceId = interfaceId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getAdaptor() {
    return adaptor;
  }

  public void setAdaptor(String adaptor) {
    this.adaptor = adaptor;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }

  public String getSrcOrg() {
    return srcOrg;
  }

  public void setSrcOrg(String srcOrg) {
    this.srcOrg = srcOrg;
  }

  public String getTrgOrg() {
    return trgOrg;
  }

  public void setTrgOrg(String trgOrg) {
    this.trgOrg = trgOrg;
  }

  public String getDirection() {
    return direction;
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public String getResultCd() {
    return resultCd;
  }

  public void setResultCd(String resultCd) {
    this.resultCd = resultCd;
  }

  public String getResultMsg() {
    return resultMsg;
  }

  public void setResultMsg(String resultMsg) {
    this.resultMsg = resultMsg;
  }

  public String getResultDt() {
    return resultDt;
  }

  public void setResultDt(String resultDt) {
    this.resultDt = resultDt;
  }

  public String getMsgData() {
    return msgData;
  }

  public void setMsgData(String msgData) {
    this.msgData = msgData;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getRefInterfaceId() {
    return refInterfaceId;
  }

  public String getRefTransactionId() {
    return refTransactionId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  /**
   * Prints every field in declaration order, with msgData in full, and shows an unset field as the
   * word null.
   */
  @Override
  public String toString() {
    return "class MciHistoryLog {interfaceId: " + interfaceId + ", transactionId: " + transactionId
        + ", adaptor: " + adaptor + ", pattern: " + pattern + ", srcOrg: " + srcOrg + ", trgOrg: " + trgOrg
        + ", direction: " + direction + ", resultCd: " + resultCd + ", resultMsg: " + resultMsg
        + ", resultDt: " + resultDt + ", msgData: " + msgData + ", fileName: " + fileName
        + ", refInterfaceId: " + refInterfaceId + ", refTransactionId: " + refTransactionId
        + ", groupId: " + groupId + "}";
  }
}
