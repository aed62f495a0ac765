/*
 * Receives the contact chosen for a plain new chat through complete.
 */
package com.garnonia.mo.client.module.mofriend.contact.viewListener;

import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

public interface CreateChatViewListener {
	void complete(UiSelectContactData selectedContact);
	void dismission();
}
