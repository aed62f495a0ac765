/*
 * Checks that syncing the app badge sends a badge-update broadcast whose count is the sum of the
 * unread counts in the conversation table. The test ties the application to AppGlobal and
 * PMDataManager and sets a username before it asks for the default database helper. It then writes
 * the rows, closes the helper, runs the sync, and reads back the broadcasts that Robolectric
 * recorded.
 */
package com.garnonia.mo.client.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.conversation.dao.ConversationColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The launcher badge counts the unread messages of all the user's conversations. */
@RunWith(RobolectricTestRunner.class)
public class AppBudgeNumberUtilsTest {

    /**
     * Scans every broadcast the application sent and keeps the badge_count of the last one with
     * the badge-update action, so a later sync wins over an earlier one. A result of -1 means
     * there was no such broadcast, or one without the extra.
     */
    private static int lastBadge(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int badge = -1;
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                badge = intent.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }

    @Test
    public void badgeIsTheSumOfTheConversationsUnreadCounts() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().setApplicationContext(app);
        PMDataManager.getInstance().init(app);
        IMClientConfig.getInstance().setUsername("badgeuser");
        DBHelper helper = PMDataManager.defaultDbHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Three rows with 2, 0 and 5 unread, so the badge must be 2 + 0 + 5 = 7. The zero row
        // checks that a conversation with nothing unread adds nothing.
        int[] unread = {2, 0, 5};
        for (int i = 0; i < unread.length; i++) {
            ContentValues values = new ContentValues();
            values.put(ConversationColumns.USER_NAME, "friend" + i);
            values.put(ConversationColumns.UNREAD_COUNT, unread[i]);
            db.insert(ConversationColumns.TABLE_NAME, null, values);
        }
        helper.closeDataBase();

        AppBudgeNumberUtils.syncAppBudge(app);
        assertEquals(7, lastBadge(app));
    }
}
