package com.garnonia.mo.client.module.mochat.bean;

import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.Serializable;

/**
 * 代办实体
 *
 */
public class TodoBean implements Serializable, Comparable<TodoBean> {

	private String content; // 内容
	private String status; // 状态
	/**
	 * Parsed in compareTo with the pattern yyyy-MM-dd HH:mm, so a non-empty value has to follow
	 * that form.
	 */
	private String remindTime; // 提醒时间
	private long createTime; // 创建时间
	private String todolistId; // 唯一ID
	private long finishedTime;// 完成时间
	private String attachmentType; // 是否有附件

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getTodolistId() {
		return todolistId;
	}

	public void setTodolistId(String todolistId) {
		this.todolistId = todolistId;
	}

	public long getFinishedTime() {
		return finishedTime;
	}

	public void setFinishedTime(long finishedTime) {
		this.finishedTime = finishedTime;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	@Override
	public int compareTo(TodoBean another) {
		int result;
		// 待处理状态比较
		if ("0".equals(getStatus())
				&& "0".equals(another
						.getStatus())) {
			// 待处理状态提醒时间比较
			if (!TextUtils.isEmpty(getRemindTime())
					&& !TextUtils.isEmpty(another.getRemindTime())) {
				long remindTime1 = DateFormatUtil
						.parseDate(getRemindTime(), "yyyy-MM-dd HH:mm").getTime();
				long remindTime2 = DateFormatUtil
						.parseDate(another.getRemindTime(), "yyyy-MM-dd HH:mm").getTime();

				// The earlier reminder comes first, unless it is before server time and the later
				// one is after it. Example: with server time 10:00 and reminders 09:00 and 11:00,
				// the result is 1, so the 11:00 item is placed first and the overdue one follows.
				if (remindTime1 < remindTime2) {
					long l = PMDataManager.getInstance().getServerTime();
					if (remindTime1 >= l || remindTime2 <= l) {
						result = -1;
					} else {
						result = 1;
					}
				} else if (remindTime1 > remindTime2) {
					long l = PMDataManager.getInstance().getServerTime();
					if (remindTime2 >= l || remindTime1 <= l) {
						result = 1;
					} else {
						result = -1;
					}
				} else {
					// 待处理状态创建时间比较
					long CreateTime = PMDataManager.getInstance()
							.getServerTime();
					// Equal reminders: when both are at or after server time, the newer createTime
					// comes first; otherwise the older one does. Equal creation times give 1,
					// never 0.
					if (remindTime1 >= CreateTime && remindTime2 >= CreateTime) {
						if (getCreateTime() > another.getCreateTime()) {
							result = -1;
						} else {
							result = 1;
						}
					} else {
						if (getCreateTime() > another.getCreateTime()) {
							result = 1;
						} else {
							result = -1;
						}
					}
				}
			} else if (!TextUtils.isEmpty(getRemindTime())) {
				// Only this item has a reminder, so it sorts first. When neither item has a
				// reminder, the newer createTime comes first.
				result = -1;
			} else if (TextUtils.isEmpty(another.getRemindTime())) {
				if (getCreateTime() > another.getCreateTime()) {
					result = -1;
				} else {
					result = 1;
				}
			} else {
				result = 1;
			}
		} else if ("0".equals(getStatus())
				&& TodoListCreateActivity.STATUS_FINISHED.equals(another
						.getStatus())) {
			// Pending comes before finished. Status pairs matching neither this branch nor the
			// next one fall through to the finishedTime comparison.
			result = -1;
		} else if (TodoListCreateActivity.STATUS_FINISHED.equals(getStatus())
				&& "0".equals(another
						.getStatus())) {
			result = 1;
		} else {
			// 已完成状态比较，以完成时间降序
			if (getFinishedTime() > another.getFinishedTime()) {
				// Larger finishedTime comes first; the result is 0 only when the two times match.
				result = -1;
			} else if (getFinishedTime() < another.getFinishedTime()) {
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}
}
