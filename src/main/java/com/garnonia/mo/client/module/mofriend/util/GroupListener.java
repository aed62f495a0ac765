/*
 * No-op base class for group add and create outcomes, so callers override only the events they
 * need; AddAndCreateGroup calls onSucceed or onError together with the matching add- or
 * create-specific method.
 */
package com.garnonia.mo.client.module.mofriend.util;

import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

public class GroupListener {
	public void onSucceed(CreateGroupChatResult result, String type) {};

	public void onError(CreateGroupChatResult result) {};

	public void onAddSucceed(CreateGroupChatResult result, String type) {};

	public void onAddError(CreateGroupChatResult result) {};

	public void onCreateSucceed(CreateGroupChatResult result, String type) {};

	public void onCreateError(CreateGroupChatResult result) {};

	public void dealSingleContactToChat(UiSelectContactData uiSelectContactData) {};

	public void groupFull(CreateGroupChatResult result) {};
}
