package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static com.garnonia.mo.client.module.enterprise.FakeUserHost.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garnonia.mo.client.R;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** J49: the contacts search finds the stored group chats by part of the name; others stay out. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchActivityTest {

    private static GroupContact group(String groupId, String nickname) {
        GroupContact group = new GroupContact();
        group.setGroupId(groupId);
        group.setNickname(nickname);
        group.setLocal(true);
        return group;
    }

    @Test
    public void searchListsTheGroupsWhoseNameMatches() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        new GroupDao(PMDataManager.defaultDbHelper()).insertGroupList(
                Arrays.asList(group("g1", "李家群"), group("g2", "王家群")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSearchActivity.class);
        intent.putExtra("query", "李");
        final Activity activity = Robolectric.buildActivity(ContactsSearchActivity.class, intent).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.findViewById(R.id.search_ll), "李家群");
            }
        }));
        assertTrue(!shows(activity.findViewById(R.id.search_ll), "王家群"));
    }
}
