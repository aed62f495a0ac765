package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.db.IMClientDBProvider;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** My groups: the groups saved to contacts are listed, and a tap opens the group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatListActivityTest {

    @Test
    public void savedGroupIsListedAndOpensItsChat() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(IMClientDBProvider.class, context.getPackageName() + ".im.client.db");
        IMClientConfig.getInstance().setUsername("1001");
        GroupContact group = new GroupContact();
        group.setGroupId("g1");
        group.setNickname("Team");
        group.setGroupType("room");
        group.setAddressBook(true);
        new GroupDao(PMDataManager.defaultDbHelper()).insertGroupList(Collections.singletonList(group));

        Intent intent = new Intent(context, GroupChatListActivity.class);
        intent.putExtra("accountId", 1001L);
        GroupChatListActivity activity = Robolectric.buildActivity(GroupChatListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.group_chat_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room", chat.getStringExtra("extra_type"));
    }
}
