/*
 * Parsed response for a public-account search: a result code, a date string, an error object, and
 * resultMessage, the list of matching accounts. The outer class and both nested classes implement
 * Serializable, because Java serialization needs every object reachable from the bean to be
 * serializable before the whole result can be written. Fields are stored and returned as set, with
 * no checks or conversions.
 */
package com.garnonia.mo.client.module.mochat.bean;

import java.io.Serializable;
import java.util.List;

public class SearchPublicAccountBean implements Serializable{
     private String dateString;
     private ErrorMessages errorMessages;
     private String resultCode;

     private List<ResultMessage> resultMessage;

     public String getDateString() {
          return dateString;
     }

     public void setDateString(String dateString) {
          this.dateString = dateString;
     }

     public ErrorMessages getErrorMessages() {
          return errorMessages;
     }

     public void setErrorMessages(ErrorMessages errorMessages) {
          this.errorMessages = errorMessages;
     }

     public String getResultCode() {
          return resultCode;
     }

     public void setResultCode(String resultCode) {
          this.resultCode = resultCode;
     }

     public List<ResultMessage> getResultMessage() {
          return resultMessage;
     }

     public void setResultMessage(List<ResultMessage> resultMessage) {
          this.resultMessage = resultMessage;
     }

     /**
      * Serializable and declares no fields, so an instance adds nothing to the serialized form
      * beyond its class.
      */
     public static class ErrorMessages implements Serializable{

     }

     /**
      * One search hit. Its field types differ from the other account beans: hideable is a String
      * here but an int in PublicAccountList and DetailResultMessageBean, and defaultLink is an
      * int. It has no equals or hashCode, so hits are compared by identity.
      */
     public static class ResultMessage implements Serializable{
          private String albumUrl;//头像
          private int canCancleSubscribe;
          private int defaultLink;
          private String desc;//描述
          private String heartId;//关注信息
          private String hideable;//隐藏
          /**
           * isSubscribed and menuExisted are Strings, not booleans, so their values are passed on
           * as received.
           */
          private String isSubscribed;//关注
          private String jid;
          private String menuExisted;//关联状态
          private String name;//账号名称
          private int type;
          private String verificationContent;//验证信息
          private String verificationType;//验证类型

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
               return albumUrl;
          }

          public void setDefaultLink(int defaultLink) {
               this.defaultLink = defaultLink;
          }
          public int getDefaultLink() {
               return defaultLink;
          }

          public void setDesc(String desc) {
               this.desc = desc;
          }
          public String getDesc() {
               return desc;
          }

          public void setHeartId(String heartId) {
               this.heartId = heartId;
          }
          public String getHeartId() {
               return heartId;
          }

          public void setHideable(String hideable) {
               this.hideable = hideable;
          }
          public String getHideable() {
               return hideable;
          }

          public void setIsSubscribed(String isSubscribed) {
               this.isSubscribed = isSubscribed;
          }
          public String getIsSubscribed() {
               return isSubscribed;
          }

          public void setJid(String jid) {
               this.jid = jid;
          }
          public String getJid() {
               return jid;
          }

          public void setMenuExisted(String menuExisted) {
               this.menuExisted = menuExisted;
          }
          public String getMenuExisted() {
               return menuExisted;
          }

          public void setName(String name) {
               this.name = name;
          }
          public String getName() {
               return name;
          }

          public void setVerificationContent(String verificationContent) {
               this.verificationContent = verificationContent;
          }
          public String getVerificationContent() {
               return verificationContent;
          }

          public void setVerificationType(String verificationType) {
               this.verificationType = verificationType;
          }
          public String getVerificationType() {
               return verificationType;
          }

          /**
           * Returns the raw int in canCancleSubscribe; despite the is prefix it is not a boolean.
           */
          public int isCanCancelAttention() {
               return canCancleSubscribe;
          }

          public void setCanCancelAttention(int canCancelAttention) {
               this.canCancleSubscribe = canCancelAttention;
          }
     }
}
