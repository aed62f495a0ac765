/*
 * Checks that a friends IMSyncVersion loads its stored value, creates a PageRequest through
 * newInstanceRequest, and saves the version a page returns. PageRequest records the version it
 * would send and answers at once with one page carrying "60", so the whole sync finishes inside
 * startFetchDataSync. Before any version is loaded, setup registers the client database provider
 * and sets the username.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.db.IMClientDBProvider;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncType;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A sync request starts from the version stored for its key and stores the one a page brings. */
@RunWith(RobolectricTestRunner.class)
public class IMSyncDataRequestTest {

    /** Asks for data since its local version, like the friends request, and gets version 60 back. */
    public static class PageRequest extends IMSyncDataRequestBase {
        /**
         * Static because the test never holds the request instance, which is created inside
         * newInstanceRequest.
         */
        static final List<Long> sentVersions = new ArrayList<Long>();

        public PageRequest(IMDataSyncListener listener, IMSyncVersion version) {
            super(listener, version, 0);
        }

        @Override
        protected void start() {
            sentVersions.add(getLocalVersion());
            // Reports one page with code 1, an empty friends list, false for the last flag, and
            // "60" as the new version.
            handlexDatadStatus(1, "{\"friends\":[]}", false, "60");
        }
    }

    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().setApplicationContext(context);
        PMDataManager.getInstance().init(context);
        // The provider is registered under the package name plus ".im.client.db".
        Robolectric.setupContentProvider(IMClientDBProvider.class, context.getPackageName() + ".im.client.db");
        IMClientConfig.getInstance().setUsername("alice");
    }

    /**
     * Each call builds a new IMSyncVersion and reads the stored values, so a load after save shows
     * what was persisted.
     */
    private IMSyncVersion load() {
        IMSyncVersion version = new IMSyncVersion(IMDataSyncType.friends, IMSyncVersion.VERSION_FRIENDS, PageRequest.class);
        version.getSyncVersion();
        return version;
    }

    @Test
    public void requestUsesStoredVersionAndSavesTheNewOne() {
        IMSyncVersion stored = load();
        // Stores 50 and 42. The reload reads 42 as getValue, and needRequest is true at that
        // point. After the sync both values read 60 and needRequest is false.
        stored.initValue(50, 42);
        stored.save();

        IMSyncVersion version = load();
        assertEquals(42, version.getValue());
        assertTrue(version.needRequest());
        version.newInstanceRequest(new IMDataSyncListener() {
            @Override
            public boolean onIMDataSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync) {
                codes.add(code);
                return true;
            }
        }).startFetchDataSync();

        // The request started from the stored local value, 42.
        assertEquals(42L, (long) PageRequest.sentVersions.get(0));
        // the page (code 1), then the end of the sync (code 2)
        assertEquals(2, codes.size());
        assertEquals(1, (int) codes.get(0));
        IMSyncVersion after = load();
        // This is read from a fresh load, so the 60 from the page was saved.
        assertEquals(60, after.getValue());
        assertEquals(60, after.getServerValue());
        assertFalse(after.needRequest());
    }
}
