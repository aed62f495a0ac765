package com.garnonia.mo.client.module.mochat.db;

import android.net.Uri;

public interface TodoListColumn {
    String TABLE_NAME = "todo_list";
    String ID = "_id";
    String CATEGORY = "category";//待办分类
    String TODOLISTID = "todolist_id";//待办id(gid+todoid)
    String CONTENT = "content";//内容(title)
    String STATUS = "status";//已完成/待完成
    String REMINDTIME = "remind_time";//提醒时间
    String FINISHTIME = "finished_time";//完成时间
    String ATTACHMENTTYPE = "attachment_type";//附件类型 img voice video file
    String CREATETIME = "create_time";//创建时间
    /**
     * Every column except the autoincrement id is TEXT, so status and all times are stored and
     * compared as strings.
     */
    String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CATEGORY + " TEXT,"
            + TODOLISTID + " TEXT,"
            + CONTENT + " TEXT,"
            + STATUS + " TEXT,"
            + REMINDTIME + " TEXT,"
            + FINISHTIME + " TEXT,"
            + ATTACHMENTTYPE + " TEXT,"
            + CREATETIME + " TEXT);";
    String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * The URI path equals the table name.
     */
    Uri CONTENT_URI = Uri.parse("content://" + MoImContent.AUTHORITIE + "/" + TABLE_NAME);
}
