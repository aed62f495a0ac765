package com.garnonia.mo.client.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.db.IMClientDBHelper;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.server.PAIMRemoteService;
import com.pingan.core.im.server.socket.IMClientMessagePush;
import com.pingan.paimkit.common.userdata.PMDataManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's answer to the app's bind of its IM service (PAIMRemoteService of the manifest), which
 * Robolectric does not start by itself: the service runs and the app's start binds it again.
 * Robolectric makes a new application for each test in one process, where the IM kit's singletons stay.
 */
public class ImService extends ExternalResource {

    public PAIMRemoteService service;

    @Override
    protected void before() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PAIMRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PAIMRemoteService.class),
                service.onBind(null));
        // one application a process: the processors join this application's IM client as they did the first one's,
        // and the IM client database (its change observer ran on a thread of the first one) and the user's are this application's
        PAIMApi.getInstance().addPacketListener(PacketProcessorManager.getInstance(), PacketProcessorManager.getInstance());
        PMDataManager.getInstance().exitLogin();
        ReflectionHelpers.setStaticField(IMClientDBHelper.class, "sHelper", null);
        ReflectionHelpers.setStaticField(IMClientDBController.class, "instance", null);
        IMClientMessagePush.getInstance().addDbEventListener();
        PAIMApi.getInstance().startService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        service.onDestroy();
        IMRemoteServiceRequest.getInstance().mRemoteConnection.onServiceDisconnected(null);
    }
}
