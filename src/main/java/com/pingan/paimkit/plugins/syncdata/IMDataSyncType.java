package com.pingan.paimkit.plugins.syncdata;

/**
 * The kinds of data synced from the server after login.
 */
public enum IMDataSyncType {
    userinfo, thirdBind, friends, groupMember, groupList, publicAccountInfo, attentionPublicList,
    keyword, syncMsgHint, synGroupAllChangeInfo, conversationList, synPublicAccountDefaultAttention
}
