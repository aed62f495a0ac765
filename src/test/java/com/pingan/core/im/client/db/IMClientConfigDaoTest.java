/*
 * Checks that IMClientConfigDao rows are scoped to the user the conversation DAO last made
 * current: a second write to a key replaces the first, another user reads null for it, and
 * switching back brings the first user's value again.
 */
package com.pingan.core.im.client.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pingan.core.im.ImTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** t_config through IMClientDBProvider: values are kept per current user. */
@RunWith(RobolectricTestRunner.class)
public class IMClientConfigDaoTest {

    @Test
    public void configIsStoredUpdatedAndKeptPerUser() {
        IMClientDBController db = ImTestSupport.initClientDb("alice");
        IMClientConfigDao dao = db.getIMClientConfigDao();
        // updateConfig reports true both for the first insert and for the overwrite that follows.
        assertTrue(dao.updateConfig("accesstoken", "T1"));
        assertTrue(dao.updateConfig("accesstoken", "T2"));
        assertEquals("T2", dao.getConcfig("accesstoken"));

        // Changing the current user through the conversation DAO changes what the config DAO sees,
        // though it is the same DAO object.
        db.getIMClientConversationDao().updateCurrentUser("bob");
        assertNull(dao.getConcfig("accesstoken"));
        assertTrue(dao.updateConfig("accesstoken", "B1"));

        // Bob's write of B1 must not have touched Alice's row.
        db.getIMClientConversationDao().updateCurrentUser("alice");
        assertEquals("T2", dao.getConcfig("accesstoken"));
        // logged out again: the database outlives the test in this process
        assertTrue(dao.updateConfig("accesstoken", ""));
    }
}
