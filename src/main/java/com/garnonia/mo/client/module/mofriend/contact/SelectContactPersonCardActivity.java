/*
 * Contact picker that sends the chosen person's card into the chat described by the ChatPara it
 * was launched with.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.util.PersonageVcard;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

/** 发送个人名片界面 */
@Instrumented
public class SelectContactPersonCardActivity extends SelectContactBaseActivity {
	public static final String CHAT_PARA = "chatPara";


	private ChatPara chatPara;

	public static void actionStart(Activity context, ChatPara chatPara) {
		Intent intent = new Intent(context, SelectContactPersonCardActivity.class);
		intent.putExtra(CHAT_PARA, chatPara);
		// Opened for a result under request code 10, with the ChatPara carried as a serializable
		// extra.
		context.startActivityForResult(intent,10);
	}

	@Override
	public void initBusinessDatas() {
		// chatPara is read before the friend list loads and before the superclass setup runs.
		chatPara=(ChatPara)getIntent().getSerializableExtra(CHAT_PARA);
		loadFriendList();
		super.initBusinessDatas();
	}

	@Override
	protected void initBusinessView() {
		super.initBusinessView();
		face2FaceContainer.setVisibility(View.GONE);
	}
	
	@Override
	protected boolean checkVCard(UiSelectContactData contactData) {
			// Tapping a contact sends its card through PersonageVcard with the stored chatPara,
			// then reports true to the base class.
			PersonageVcard.getInstance().sendPersonageVcard(this,contactData,chatPara);
			return true;
	}

}
