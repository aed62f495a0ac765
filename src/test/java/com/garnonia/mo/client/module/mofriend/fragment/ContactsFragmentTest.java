package com.garnonia.mo.client.module.mofriend.fragment;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J45: the contacts tab lists the friends stored for the user; a tap opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Test
    public void contactsTabListsStoredFriendsAndOpensTheProfile() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        FriendsContact friend = new FriendsContact();
        friend.setUsername("lisi");
        friend.setNickname("李四");
        friend.setSubscription("3");
        PMContactManager.getInstance().insertOrUpdateFriendContact(friend);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("TabIndex", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(ContactsFragment.class.getSimpleName());
        final ListView list = (ListView) tab.getView().findViewById(R.id.main_contact_list);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }));
        int row = list.getHeaderViewsCount();
        assertEquals("李四", ((FriendsContact) list.getAdapter().getItem(row)).getDisplay());

        list.performItemClick(null, row, row);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
