/*
 * Shows the messages inside a merged chat record in a list and lets the user forward the whole
 * record. onCreate reads the serialized ChatMessageMerge and the chat type from the intent, takes
 * the title from the record itself, and builds a ChatRecordsAdapter over it. The header's right
 * image starts ForwardMessageActivity with request code 6. When that screen returns OK with a
 * ForwardMessageBean, a chat session for the chosen jid and type is created and the first message
 * in the bean is sent on the handler.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.ChatRecordsAdapter;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMerge;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息记录展示
 */
@Instrumented
public class ChatRecordsActivity extends BackActivity {
    public static final String EXTRA_RECORDS_MESSAGE = "extra_records";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CHAT_TYPE = "extra_chat_type";
    private ChatMessageMerge currentMessage;
    private ListView recordListView;
    private ChatRecordsAdapter adapter;
    private String title;
    private String chatType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_records);
        // The cast expects the extra to be a ChatMessageMerge; its title is read from it straight
        // away below.
        currentMessage = (ChatMessageMerge) getIntent().getSerializableExtra(EXTRA_RECORDS_MESSAGE);
        chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);
        // The title comes from the record, not from the EXTRA_TITLE extra.
        title = currentMessage.getTitle();
        initView();
        ActivityInfo.endTraceActivity(getClass().getName());
	}

    private void initView() {
        setTitle(title);
        setHeadRightView();
        recordListView = (ListView) findViewById(R.id.lv_chat_records);
        adapter = new ChatRecordsAdapter(this, chatType, title, currentMessage);
        recordListView.setAdapter(adapter);
    }

    private void setHeadRightView() {
        // For "private" or "secret" chats the forward button is hidden, so forwarding is only
        // reachable from other chat types.
        Boolean isRightView = ("private".equals(chatType) || "secret".equals(chatType));
        if(isRightView){
            setRightImageVisibility(View.GONE);
        }else{
            setRightImageVisibility(View.VISIBLE);
            setRightImage(R.drawable.more_dot_right);
        }
    }
    @Override
    public void onClickRightImage(View view) {
        //转发
        ArrayList<ChatMessageMerge> forwardMessageList = new ArrayList<ChatMessageMerge>();
        forwardMessageList.add(currentMessage);
        Intent intent = new Intent(this, ForwardMessageActivity.class);
        intent.putExtra("forwardmessage", forwardMessageList);
        // The record goes in as a one-element list, with type key 2 passed to
        // ForwardMessageActivity; request code 6 is what onActivityResult matches.
        intent.putExtra("extra_type_key", 2);
        currentMessage.setFromDevice("moandroid");
        startActivityForResult(intent, 6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes, null data, a null bean and an empty or null
        // message list all end without sending anything.
        if(Activity.RESULT_OK == resultCode) {
            if (requestCode == 6) {
                if (data != null) {
                    ForwardMessageBean bean = (ForwardMessageBean) data.getExtras().getSerializable("forwardmessage");
                    if (bean != null) {
                        final List<BaseChatMessage> baseChatMessageList = bean.getBaseChatMessageList();
                        if (baseChatMessageList == null || baseChatMessageList.size() < 1) {
                            return;
                        }

                        final String chatType = bean.getChatType();
                        final String jid = bean.getJid();

                        final BaseChatSession baseChatSession = PMChatBaseManager.getInstace().createChatSession(jid,
                                chatType);
                        // Only element 0 of the returned list is sent, posted to mHandler, and the
                        // toast reports it as sent right after the send call.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                baseChatSession.sendChatMessage(baseChatMessageList.get(0), true);
                                Toast.makeText(ChatRecordsActivity.this, getResources().getString(R.string.forward_hadsend), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }
}
