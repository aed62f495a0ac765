/*
 * A reply carrying a list of emoji packs on top of whatever ResultCodeBean holds. The list is null
 * until setEmojiPacks is called.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.module.mofriend.bean.ResultCodeBean;

import java.util.List;

public class EmojiListResultBean extends ResultCodeBean{
	
	private List<EmojiPacketBean> emojiPacks;

	public List<EmojiPacketBean> getEmojiPacks() {
		return emojiPacks;
	}

	public void setEmojiPacks(List<EmojiPacketBean> emojiPacks) {
		this.emojiPacks = emojiPacks;
	}
	

}
