/*
 * Parsed response for the public-account list. The top-level fields carry a response code, message
 * and version markers, list holds the accounts, and publicRecommendMember holds the recommended
 * ones. It extends BaseResult so it can be returned like other HTTP results. Every field is stored
 * and returned as set, with no checks. PublicAccountList defines equality by username alone, so
 * sets and contains() treat two entries with the same jid as one account.
 */
package com.garnonia.mo.client.module.mochat.bean;

import android.text.TextUtils;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.util.List;

/**
 * 公众号号解析bean
 */
public class PublicAccountBean extends BaseResult {
     private int responseCode;
     /**
      * maxVersion and version are Strings here, while PublicAccountSyncTypeBean keeps its
      * maxVersion as a long.
      */
     private String maxVersion;
     private String responseMsg;
     private String version;
     private boolean isEnd;

     private List<PublicAccountList> list;
     private List<PublicRecommendMemberBean> publicRecommendMember;

     public int getResponseCode() {
          return responseCode;
     }

     public void setResponseCode(int responseCode) {
          this.responseCode = responseCode;
     }

     public String getMaxVersion() {
          return maxVersion;
     }

     public void setMaxVersion(String maxVersion) {
          this.maxVersion = maxVersion;
     }

     public String getResponseMsg() {
          return responseMsg;
     }

     public void setResponseMsg(String responseMsg) {
          this.responseMsg = responseMsg;
     }

     public String getVersion() {
          return version;
     }

     public void setVersion(String version) {
          this.version = version;
     }

     public boolean isEnd() {
          return isEnd;
     }

     public void setEnd(boolean end) {
          isEnd = end;
     }

     public List<PublicAccountList> getList() {
          return list;
     }

     public void setList(List<PublicAccountList> list) {
          this.list = list;
     }

     public List<PublicRecommendMemberBean> getPublicRecommendMember() {
          return publicRecommendMember;
     }

     public void setPublicRecommendMember(List<PublicRecommendMemberBean> publicRecommendMember) {
          this.publicRecommendMember = publicRecommendMember;
     }

     /**
      * One public account in the list. Its username, which holds the jid, is its only identity for
      * equals() and hashCode(), so two entries with the same username are equal even when every
      * other field differs.
      */
     public static class PublicAccountList {

          private String albumUrl; // 头像

          private String operate; // 关注状态

          private String description; // 描述

          private String heartID; // 心id
          private String name; // 帐号名称

          private String username; // jid
          private String verificationContent;// 验证信息
          private String verificationType;// 验证类型
          private String menu;// 菜单
          /**
           * hideable, defaultLink, canCancleSubscribe and type are ints here, while
           * PublicAccountDetailBean holds defaultLink as a String, so moving values between the
           * two beans needs a type change.
           */
          private int hideable;
          private int defaultLink;// 默认链接

          private int canCancleSubscribe;
          private int type;

          public int getType() {
               return type;
          }

          public void setType(int type) {
               this.type = type;
          }

          public String getOperate() {
               return operate;
          }

          public void setOperate(String operate) {
               this.operate = operate;
          }

          public String getAlbumUrl() {
               return albumUrl;
          }

          public void setAlbumUrl(String albumUrl) {
               this.albumUrl = albumUrl;
          }

          public String getDescription() {
               return description;
          }

          public void setDescription(String description) {
               this.description = description;
          }

          public String getHeartID() {
               return heartID;
          }

          public void setHeartID(String heartID) {
               this.heartID = heartID;
          }

          public String getName() {
               return name;
          }

          public void setName(String name) {
               this.name = name;
          }

          public String getUsername() {
               return username;
          }

          public void setUsername(String username) {
               this.username = username;
          }

          public String getVerificationContent() {
               return verificationContent;
          }

          public void setVerificationContent(String verificationContent) {
               this.verificationContent = verificationContent;
          }

          public String getVerificationType() {
               return verificationType;
          }

          public void setVerificationType(String verificationType) {
               this.verificationType = verificationType;
          }

          public String getMenu() {
               return menu;
          }

          public void setMenu(String menu) {
               this.menu = menu;
          }

          public int getHideable() {
               return hideable;
          }

          public void setHideable(int hideable) {
               this.hideable = hideable;
          }

          public int getDefaultLink() {
               return defaultLink;
          }

          public void setDefaultLink(int defaultLink) {
               this.defaultLink = defaultLink;
          }

          /**
           * Returns the int in canCancleSubscribe despite the is prefix, so callers compare it to
           * a number rather than using it as a boolean.
           */
          public int isCanCancelAttention() {
               return canCancleSubscribe;
          }

          public void setCanCancelAttention(int canCancelAttention) {
               this.canCancleSubscribe = canCancelAttention;
          }

          /**
           * Null and empty usernames count as the same, because TextUtils.isEmpty is true for
           * both. The getClass check rejects subclasses, so equality holds only between exact
           * PublicAccountList instances.
           */
          @Override
          public boolean equals(Object obj) {
               if (this == obj) {
                    return true;
               }
               if (obj == null) {
                    return false;
               }
               if (getClass() != obj.getClass()) {
                    return false;
               }
               PublicAccountList other = (PublicAccountList) obj;
               if (TextUtils.isEmpty(username)) {
                    if (!TextUtils.isEmpty(other.getUsername())) {
                         return false;
                    }
               } else if (!username.equals(other.getUsername())) {
                    return false;
               }
               return true;
          }

          @Override
          public int hashCode() {
               final int prime = 31;
               int result = 1;
               result = prime * result + (TextUtils.isEmpty(username) ? 0 : username.hashCode());
               return result;
          }

     }

     /**
      * Recommended account entry. Unlike PublicAccountList, pusername (the jid, per its comment)
      * is an int, so matching it against a String username needs a conversion. The fields are
      * public and also have setters.
      */
     public static class PublicRecommendMemberBean {
          public String lversion;
          public String name;//公众帐号名称
          public int pusername;//jid
          public int recommendid;//推荐id
          public int statue;//关注状态

          public String getLversion() {
               return lversion;
          }

          public void setLversion(String lversion) {
               this.lversion = lversion;
          }

          public String getName() {
               return name;
          }

          public void setName(String name) {
               this.name = name;
          }

          public int getPusername() {
               return pusername;
          }

          public void setPusername(int pusername) {
               this.pusername = pusername;
          }

          public int getRecommendid() {
               return recommendid;
          }

          public void setRecommendid(int recommendid) {
               this.recommendid = recommendid;
          }

          public int getStatue() {
               return statue;
          }

          public void setStatue(int statue) {
               this.statue = statue;
          }
     }

}
