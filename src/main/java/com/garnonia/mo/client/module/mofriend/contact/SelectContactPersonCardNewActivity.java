/*
 * Card-sending picker built on EnterpriseSelectContactActivity: the tapped contact's card is sent
 * into the chat given by ChatPara.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.util.PersonageVcard;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectContactActivity;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

/** 发送个人名片界面 */
@Instrumented
public class SelectContactPersonCardNewActivity extends EnterpriseSelectContactActivity {
    public static final String CHAT_PARA = "chatPara";


    private ChatPara chatPara;

    public static void actionStart(Activity context, ChatPara chatPara) {
        Intent intent = new Intent(context, SelectContactPersonCardNewActivity.class);
        intent.putExtra(CHAT_PARA, chatPara);
        // "search_card_type" is the select model that the base activity reads from
        // "arg_select_model".
        intent.putExtra("arg_select_model", "search_card_type");
        context.startActivityForResult(intent, 10);
    }

    @Override
    public void initBusinessDatas() {
        chatPara = (ChatPara) getIntent().getSerializableExtra(CHAT_PARA);
        // The card flag is set and the done text hidden before the superclass setup, so that setup
        // already sees them; a card is sent on tap, not confirmed.
        isPersonCard = true;
        setRightTextVisibility(View.GONE);
        super.initBusinessDatas();
    }

    @Override
    public boolean checkVCard(UiSelectContactData contactData) {
        // Sends the card with the ChatPara read in initBusinessDatas and returns true to the base
        // class.
        PersonageVcard.getInstance().sendPersonageVcard(this, contactData, chatPara);
        return true;
    }

}
