/*
 * Sets up the IM client database for a test in the order its calls depend on: the application
 * context is stored globally first, the content provider is registered under the helper's
 * authority so DAO queries resolve, config is loaded for PRD, and the given user is made current
 * so per-user rows are keyed to it.
 */
package com.pingan.core.im;

import android.content.Context;

import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.db.IMClientDBHelper;
import com.pingan.core.im.client.db.IMClientDBProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Sets up the IM client database as PAIMKitInfo does: context, provider, config, a current user. */
public final class ImTestSupport {

    /**
     * A 24-character value the protocol tests store as the ENCRYPTKEY config.
     */
    public static final String KEY = "0123456789abcdefghijklmn";

    private ImTestSupport() {
    }

    public static IMClientDBController initClientDb(String user) {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().setApplicationContext(context);
        Robolectric.setupContentProvider(IMClientDBProvider.class, IMClientDBHelper.getHelper(context).getAuthority());
        PAConfig.init(context, ConfigEnum.PRD);
        IMClientDBController controller = IMClientDBController.getInstance();
        // Must come last: the config DAO reads and writes rows for whichever user is current.
        controller.getIMClientConversationDao().updateCurrentUser(user);
        return controller;
    }
}
