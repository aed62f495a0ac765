package com.pingan.core.im.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.PacketFilter;
import com.pingan.core.im.client.app.packets.PacketListener;
import com.pingan.core.im.client.app.receiver.PAIMBroadcastReceiver;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.standin.server.AppBackendServer;
import com.standin.server.ImSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * J84: after a password login the IM service connects to the IM server (the stand-in on
 * 127.0.0.1:5222), logs in with the access token, sends a chat message and receives one (the
 * keep-alive ping: KeepAliveTaskTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PAIMRemoteServiceTest {

    private AppBackendServer backend;
    private ImSocketServer im;
    private PAIMRemoteService service;

    @Before
    public void startServers() throws Exception {
        backend = new AppBackendServer();
        backend.addUser("13800000000", "abc123", "张三");
        backend.start(8090);
        im = new ImSocketServer(backend);
        im.start(5222);
    }

    @After
    public void stopServers() {
        if (service != null) {
            service.onDestroy();
        }
        // the app process outlives no test: its binding goes with the service
        IMRemoteServiceRequest.getInstance().mRemoteConnection.onServiceDisconnected(null);
        PAIMApi.getInstance().removeAccessToken();
        im.stop();
        backend.stop();
    }

    /** The app's start and a password login, with the service of the manifest answering the bind. */
    private IBinder loginAndConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PAIMRemoteService.class);
        IBinder binder = service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PAIMRemoteService.class), binder);
        PAIMApi.getInstance().startService();
        shadowOf(Looper.getMainLooper()).idle();
        LoginPresenter.getInstance().login(true, "+8613800000000", "abc123", null);
        awaitSocket(true);
        return binder;
    }

    private static void awaitSocket(boolean connected) throws InterruptedException {
        for (int i = 0; i < 400 && IMRemoteServiceRequest.getInstance().isSocketConnection() != connected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(connected, IMRemoteServiceRequest.getInstance().isSocketConnection());
    }

    @Test
    public void passwordLoginConnectsSendsAndReceives() throws Exception {
        loginAndConnect();
        // a chat message out: the server reads it with the login's encryptkey and acks its id
        PAPacket message = new PAPacket("message");
        message.addAttribute("type", "chat");
        message.addAttribute("to", "13900000000@im.example");
        message.addChild(new XmlItem("body", "hello"));
        PAPacket ack = PAIMApi.getInstance().sendPacket(message);
        assertNotNull(ack);
        assertEquals("tcp", ack.getAttribute("channel"));
        assertEquals("paic:msg:state", ack.getChild("body").getNamespace());
        assertEquals("0", ack.getValue("body", "state"));

        // a chat message in, pushed by the server to this user
        final BlockingQueue<PAPacket> received = new LinkedBlockingQueue<PAPacket>();
        PAIMApi.getInstance().addPacketListener(new PacketListener() {
            @Override
            public void processPacket(PAPacket packet) {
                received.add(packet);
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(PAPacket packet) {
                return "in1".equals(packet.getPacketID());
            }
        });
        im.deliver("13800000000", "<message id=\"in1\" type=\"chat\" from=\"13900000000@im.example/android\""
                + " to=\"13800000000@im.example\"><body>hi</body></message>");
        PAPacket in = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(in);
        assertEquals("hi", in.getValue("body"));
    }

    /** J88: losing the network drops the socket; its return logs in with the token again and reconnects. */
    @Test
    public void networkLossDisconnectsAndReturnReconnects() throws Exception {
        loginAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        new PAIMBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitSocket(false);

        shadowOf(cm).setActiveNetworkInfo(up);
        new PAIMBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitSocket(true);
    }
}
