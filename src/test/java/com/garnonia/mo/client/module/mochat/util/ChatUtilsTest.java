/*
 * Checks DateFormatManager's time labels for the session list and the message list against a fixed
 * "now". It also checks FileUiUtil, used when sending pictures: GIF detection from the file
 * header, the extension from the name, and size formatting. at() builds every time relative to a
 * noon "now", so each case lands on a known day and clock time.
 */
package com.garnonia.mo.client.module.mochat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Times shown in the session and message lists, and the file checks of picture sending. */
@RunWith(RobolectricTestRunner.class)
public class ChatUtilsTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the files made
     * below need no cleanup.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Moves now by whole days, then sets the hour and sets the minute to 5, keeping the seconds
     * and milliseconds. For example, at(-1, 23, now) is yesterday at 23:05. Calendar.add rolls
     * over month and year ends.
     */
    private static long at(int dayOffset, int hour, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 5);
        return c.getTimeInMillis();
    }

    @Test
    public void listShowsClockTodayYesterdayThenDate() {
        // Noon today is the reference, so at(0, 9, now) is three hours earlier on the same day and
        // the labels do not depend on when the test runs.
        long now = at(0, 12, System.currentTimeMillis());
        DateFormatManager.Model list = DateFormatManager.Model.ChatList;
        DateFormatManager.Model chat = DateFormatManager.Model.ChatMessage;
        assertEquals("09:05", DateFormatManager.format(list, at(0, 9, now), now));
        // For yesterday, the session list shows the day word alone, while the message list adds
        // the clock time.
        assertEquals("昨天", DateFormatManager.format(list, at(-1, 23, now), now));
        assertEquals("昨天 23:05", DateFormatManager.format(chat, at(-1, 23, now), now));
        // For thirty days back, the session list shows a date with slashes, and the message list
        // ends with the time.
        assertTrue(DateFormatManager.format(list, at(-30, 9, now), now).contains("/"));
        assertTrue(DateFormatManager.format(chat, at(-30, 9, now), now).endsWith(" 09:05"));
    }

    @Test
    public void gifIsKnownByItsSignatureAndSizesAreFormatted() throws Exception {
        // The file is named .png but starts with the GIF89a header, so detection must read the
        // content, not the name.
        File gif = folder.newFile("a.png");
        FileOutputStream out = new FileOutputStream(gif);
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        out.close();
        assertTrue(FileUiUtil.isGifFile(gif.getPath()));
        // An empty file named .gif is not a GIF.
        assertFalse(FileUiUtil.isGifFile(folder.newFile("b.gif").getPath()));
        assertEquals("png", FileUiUtil.getExtensionName(gif.getPath()));
        // 1572864 bytes is 1.5 × 1048576, so the label is 1.5M. The two-argument form returns the
        // same 1.5 as a number, compared exactly with delta 0.
        assertEquals("1.5M", FileUiUtil.getFileSizeFormat(1572864L));
        assertEquals(1.5, FileUiUtil.getFileSizeFormat(1572864L, 1), 0);
    }
}
