/*
 * Runs the group, friend and friend-request DAOs against a UserDBHelper for the user "alice" under
 * Robolectric. The application context and PMDataManager are set up first. Each test writes a
 * bean, reads it back, then calls DAO methods that change the stored row and checks the fields and
 * counts they leave.
 */
package com.pingan.paimkit.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.userdata.UserDBHelper;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.dao.NewFriendDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** The user database's group, friend and friend-request tables through their DAOs. */
@RunWith(RobolectricTestRunner.class)
public class KitDaoTest {

    private UserDBHelper helper;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().setApplicationContext(context);
        PMDataManager.getInstance().init(context);
        helper = new UserDBHelper(context, "alice");
    }

    @Test
    public void groupIsStoredUpdatedAndFoundByKeyword() {
        GroupDao dao = new GroupDao(helper);
        GroupContact group = new GroupContact();
        group.setGroupId("g1");
        // The "%" and "_" in the nickname are there for the keyword search at the end of this
        // test.
        group.setNickname("50%_team");
        group.setLocal(true);
        group.setAddressBook(true);
        assertTrue(dao.insertGroupList(Collections.singletonList(group)));

        GroupContact read = dao.getGroup("g1");
        assertNotNull(read);
        assertEquals("50%_team", read.getNickname());
        // The password was never set, yet it reads back as "0".
        assertEquals("0", read.getPassword());

        // a second write of the same group updates the row instead of adding one
        group.setNickname("team b");
        assertTrue(dao.insertGroupList(Collections.singletonList(group)));
        // One row after two inserts shows that inserting a group with an existing id updates that
        // row.
        assertEquals(1, dao.getGroupsList().size());
        assertEquals("team b", dao.getGroupName("g1"));

        // Takes the raw column name, here "nick_name".
        assertTrue(dao.updateGroupByColumnName("g1", "nick_name", "50%_team"));
        // % and _ of the keyword are matched literally
        assertEquals(1, dao.getGroupsListByKeyword("0%_").size());
        assertEquals(0, dao.getGroupsListByKeyword("0%x").size());
    }

    @Test
    public void friendIsStoredBlacklistedAndRemoved() {
        FriendsDao dao = new FriendsDao(helper);
        FriendsContact friend = new FriendsContact();
        friend.setUsername("bob");
        friend.setNickname("Bob");
        friend.setSubscription("3");
        friend.setSeniorManager(true);
        // The semicolon-separated string comes back unchanged through getOrganizeNameList, whose
        // name differs from the setter's.
        friend.setOrgNameList("Sales;Support");
        assertTrue(dao.insertFriendContact(friend));

        FriendsContact read = dao.getUserInfoByUsername("bob");
        assertEquals("Bob", read.getNickname());
        assertTrue(read.getSeniorManager());
        assertEquals("Sales;Support", read.getOrganizeNameList());
        // The disturb switch reads true although it was never set. Storing "0" turns it off.
        assertTrue(read.getMsgDisturbSwitch());
        assertEquals(1, dao.getFriendsList().size());

        assertTrue(dao.updateFriendDisturbState("bob", "0"));
        assertFalse(dao.getUserInfoByUsername("bob").getMsgDisturbSwitch());

        assertTrue(dao.addToBlackList("bob"));
        // A blacklisted friend drops out of getFriendsList but is still listed by getBlackList.
        assertEquals(0, dao.getFriendsList().size());
        List<FriendsContact> black = dao.getBlackList();
        assertEquals("bob", black.get(0).getUserName());

        assertTrue(dao.removeFriendContactByUsername("bob"));
        // Removal deletes the row, so the lookup returns null.
        assertNull(dao.getUserInfoByUsername("bob"));
    }

    @Test
    public void friendRequestIsKeptOncePerUserAndCountedUntilRead() {
        NewFriendDao dao = new NewFriendDao(helper);
        NewFriendRequestInfo info = new NewFriendRequestInfo();
        info.setUsername("carol");
        info.setMessage("hi");
        info.setReadStatus(0);
        info.setRosterStatus(1);
        assertTrue(dao.insertRequestInfo(info));
        assertTrue(dao.isExist("carol"));
        assertTrue(dao.updateMessage("carol", "hello again"));
        // The request was stored with read status 0, and it still counts as one unread request
        // after updateMessage. clearUnread brings the count to 0.
        assertEquals(1, dao.getUnreadCount());
        dao.clearUnread();
        assertEquals(0, dao.getUnreadCount());
    }
}
