/*
 * Response to a sync of account types: body carries maxVersion and a list that pairs each numeric
 * pusername with its type.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

import java.util.List;

public class PublicAccountSyncTypeBean extends BaseResult {
     public SyncTypeBean body;

     public static class SyncTypeBean{
          public long maxVersion;
          public List<PublicAccountTypeInfo> resultList;
     }

     public static class PublicAccountTypeInfo {
          public int pusername;
          public int type;
     }
}
