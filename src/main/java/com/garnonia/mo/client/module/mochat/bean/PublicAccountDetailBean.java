/*
 * Parsed response for one public account's details: a result code, a date string, an error object,
 * and resultMessage holding the account itself. Unlike PublicAccountBean it does not extend
 * BaseResult, so it carries its own resultCode as a String. The nested DetailResultMessageBean
 * holds the same kind of data as PublicAccountBean.PublicAccountList under other names: jid
 * instead of username, desc instead of description, and heartId instead of heartID.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * 公众帐号详情解析bean
 *
 */
public class PublicAccountDetailBean {

     private String dateString;

     private DetailErrorMessages errorMessages;

     private String resultCode;

     private DetailResultMessageBean resultMessage;

     public void setDateString(String dateString) {
          this.dateString = dateString;
     }

     public String getDateString() {
          return this.dateString;
     }

     public void setErrorMessages(DetailErrorMessages errorMessages) {
          this.errorMessages = errorMessages;
     }

     public DetailErrorMessages getErrorMessages() {
          return this.errorMessages;
     }

     public void setResultCode(String resultCode) {
          this.resultCode = resultCode;
     }

     public String getResultCode() {
          return this.resultCode;
     }

     public void setResultMessage(DetailResultMessageBean resultMessage) {
          this.resultMessage = resultMessage;
     }

     public DetailResultMessageBean getResultMessage() {
          return this.resultMessage;
     }

     /**
      * Account detail fields as received. Unlike PublicAccountList, this class overrides neither
      * equals nor hashCode, so two instances with the same jid compare as different objects.
      */
     public static class DetailResultMessageBean {

          private String albumUrl;
          private int canCancleSubscribe;
          private String defaultLink;
          private String desc;

          private String heartId;
          private int hideable;
          private String jid;
          private String menu;
          private String name;

          private String verificationContent;
          private String verificationType;
          private int type;

          public int getType() {
               return type;
          }

          public void setType(int type) {
               this.type = type;
          }

          public void setAlbumUrl(String albumUrl) {
               this.albumUrl = albumUrl;
          }

          public String getAlbumUrl() {
               return this.albumUrl;
          }

          /**
           * defaultLink is a String here but an int in PublicAccountList and in
           * SearchPublicAccountBean.ResultMessage.
           */
          public void setDefaultLink(String defaultLink) {
               this.defaultLink = defaultLink;
          }

          public String getDefaultLink() {
               return this.defaultLink;
          }

          public void setDesc(String desc) {
               this.desc = desc;
          }

          public String getDesc() {
               return this.desc;
          }

          public void setHeartId(String heartId) {
               this.heartId = heartId;
          }

          public String getHeartId() {
               return this.heartId;
          }

          public void setHideable(int hideable) {
               this.hideable = hideable;
          }

          public int getHideable() {
               return this.hideable;
          }

          public void setJid(String jid) {
               this.jid = jid;
          }

          public String getJid() {
               return this.jid;
          }

          public void setMenu(String menu) {
               this.menu = menu;
          }

          public String getMenu() {
               return this.menu;
          }

          public void setName(String name) {
               this.name = name;
          }

          public String getName() {
               return this.name;
          }

          public void setVerificationContent(String verificationContent) {
               this.verificationContent = verificationContent;
          }

          public String getVerificationContent() {
               return this.verificationContent;
          }

          public void setVerificationType(String verificationType) {
               this.verificationType = verificationType;
          }

          public String getVerificationType() {
               return this.verificationType;
          }

          /**
           * Returns the int in canCancleSubscribe; the is prefix does not make it a boolean.
           */
          public int isCanCancelAttention() {
               return canCancleSubscribe;
          }

          public void setCanCancelAttention(int canCancelAttention) {
               this.canCancleSubscribe = canCancelAttention;
          }
     }

     public static class DetailErrorMessages {

     }

}
