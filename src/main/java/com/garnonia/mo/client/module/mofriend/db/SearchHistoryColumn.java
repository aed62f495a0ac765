/*
 * Column names and content URI for the search history table, sharing the provider authority from
 * MoImContent; SearchHistory builds its queries and values from these constants.
 */
package com.garnonia.mo.client.module.mofriend.db;

import android.net.Uri;

import com.garnonia.mo.client.module.mochat.db.MoImContent;

/**
 * 联系人搜索历史字段。
 */
public interface SearchHistoryColumn extends MoImContent {
    Uri CONTENT_URI = Uri.parse("content://" + MoImContent.AUTHORITIE + "/search_historys");

    public static final String TABLE_NAME = "search_historys"; // 表名
    public static final String USER_NAME = "_user_name"; // 用户名
    public static final String CONTENT = "_content"; // 搜索内容
    public static final String LAST_MODIFICATION = "_last_modification"; // 最后修改时间
}
