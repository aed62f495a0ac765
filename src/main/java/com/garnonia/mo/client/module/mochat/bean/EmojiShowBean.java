/*
 * Describes one keyword effect to show, using public fields. Beans order by index, the execution
 * order given in that field's note.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class EmojiShowBean implements Comparable<EmojiShowBean>{
	/**
	 * 表情的资源id
	 */
	public int emojiResourceID;
	/**
	 * 特效关键字
	 */
	public String chatKeyName;
	/**
	 * 特效出现的开始时间
	 */
	public String startTime;
	/**
	 * 特效出现的 结束时间
	 */
	public String endTime;
	/**
	 * 特效的序号 消息push过来的,执行的顺序
	 */
	public int index;
	/**
	 * 是否需要在当前时间 显示特效
	 */
	public boolean isNeedShowAtTime = false;
	/**
	 * Sorts ascending by index: indexes 3 and 5 give -1, and equal indexes give 0. A null argument
	 * counts as smaller, so the result is 1.
	 */
	@Override
	public int compareTo(EmojiShowBean another) {
		if(another==null)
			return 1;
		else
		{
			if(index>another.index)
				return 1;
			else if(index==another.index)
				return 0;
			else
				return -1;
		}
	}

}
