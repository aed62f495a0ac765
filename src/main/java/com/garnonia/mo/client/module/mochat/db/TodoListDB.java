package com.garnonia.mo.client.module.mochat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
import com.garnonia.mo.client.module.mochat.bean.TodoBean;
import com.pingan.core.im.client.IMClientConfig;

import java.util.ArrayList;
import java.util.List;

public class TodoListDB extends AbstractDataHelper<TodoBean> implements TodoListColumn{

	
	public TodoListDB(Context context) {
		super(context);
		// A null username is replaced so the category column and the category selection argument
		// are never null.
		mCategory = IMClientConfig.getInstance().getUsername();
		if(mCategory == null){
			mCategory = "";
		}
	}
	
	@Override
	protected Uri getContentUri() {
		return CONTENT_URI;
	}

	@Override
	public TodoBean query(String key) {
		return null;
	}

	@Override
	public CursorLoader getCursorLoader() {
		return null;
	}

	@Override
	public ContentValues getContentValues(TodoBean value) {
		ContentValues cv = new ContentValues();
		// The category is written into each row so the category-scoped selections in update,
		// delete and queryAllTodoList can find it again.
		cv.put("category", mCategory);
		cv.put("todolist_id", value.getTodolistId());
		cv.put("content", value.getContent());
		cv.put("status", value.getStatus());
		cv.put("remind_time", value.getRemindTime());
		cv.put("create_time", value.getCreateTime());
		cv.put("finished_time", value.getFinishedTime());
		cv.put("attachment_type",value.getAttachmentType());
		return cv;
	}

	@Override
	public void bulkInsert(List<TodoBean> arrays) {
		List<ContentValues> list = new ArrayList<ContentValues>();
		for (TodoBean value : arrays) {
			if (update(value) == 0) {
				list.add(getContentValues(value));
			}
		}

		// This still runs when every item was updated, passing a zero-length array.
		bulkInsert(list.toArray(new ContentValues[list.size()]));
	}

	@Override
	public int update(TodoBean value) {
		return update(getContentValues(value), "category=? and "
				+ "todolist_id=?", new String[] { mCategory,
				value.getTodolistId() });
	}

	@Override
	public int deleteAll() {
		return delete("category=?", new String[] { mCategory });
	}

	public void delete(String key) {
		delete("category=? and todolist_id=?", new String[] {
				mCategory, key });
	}

	public void deleteByStatus(String key) {
		delete("category=? and status=?", new String[] { mCategory,
				key });
	}

	public List<TodoBean> queryAllTodoList(String status) {
		List<TodoBean> result = new ArrayList<TodoBean>();
		//查询已完成事项时，限定显示的条数
		String selection = "category=? and status=?";
		// Calling equals on the constant means a null status simply skips the limit instead of
		// throwing.
		if ( TodoListCreateActivity.STATUS_FINISHED.equals(status)) {
			// The ordering and limit are appended to the selection text itself. Finished items
			// therefore come back newest-finished first and capped at 20, while other statuses
			// come back in provider order with no cap.
			selection += " ORDER BY finished_time DESC LIMIT 20";
		}
		Cursor cursor = query(getContentUri(), null, selection,
				new String[] { mCategory, status }, null);
		// An empty or null cursor yields an empty list, never null, and a non-null cursor is still
		// closed afterwards.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TodoBean t = fromCursor(cursor);
				result.add(t);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	public static TodoBean fromCursor(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		TodoBean value = new TodoBean();
		value.setTodolistId(cursor.getString(cursor.getColumnIndex("todolist_id")));
		value.setContent(cursor.getString(cursor.getColumnIndex("content")));
		value.setStatus(cursor.getString(cursor.getColumnIndex("status")));
		// create_time and finished_time are read as longs, while remind_time is read as a string.
		value.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
		value.setRemindTime(cursor.getString(cursor.getColumnIndex("remind_time")));
		value.setFinishedTime(cursor.getLong(cursor.getColumnIndex("finished_time")));
		value.setAttachmentType(cursor.getString(cursor.getColumnIndex("attachment_type")));
		return value;
	}
}
