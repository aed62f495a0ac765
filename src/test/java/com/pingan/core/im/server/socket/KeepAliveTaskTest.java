/*
 * Checks the IM service's keep-alive loop after a real login against AppRun's backend: once the
 * socket is up the keep-alive thread parks in WAITING, and nextTick, also used by
 * PAIMRemoteServiceTest, moves the clock past a minute and fires the ping alarm that wakes it. A
 * callback registered through the service's AIDL binder catches the status packet marking the
 * ping's end, which must carry result ok.
 */
package com.pingan.core.im.server.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.garnonia.mo.client.app.AppRun;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.server.IRemoteServiceAidlInterface;
import com.pingan.core.im.server.IRemoteServiceCallback;
import com.pingan.core.im.utils.AlarmWaitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Between ticks the keep-alive thread waits for its alarm; when it goes off, the tick pings. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTaskTest {

    @Rule
    public final AppRun app = new AppRun();

    /** A minute passes and the keep-alive alarm goes off, as Android fires it (Robolectric doesn't by itself). */
    public static void nextTick(Context service) {
        // 61 seconds is just past the minute between ticks, so the ping alarm is due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        // Alarms are told apart by the waitType extra of their PendingIntent's saved intent; only
        // ping alarms fire here, so a reconnect alarm also scheduled stays put.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (AlarmWaitUtil.WAIT_TYPE_PING_NEXT.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("waitType"))) {
                alarms.fireAlarm(alarm);
            }
        }
        // Runs what the alarm posted to the main looper before returning, so the tick is under way
        // when the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitsBetweenTicksAndTheAlarmsTickPings() throws Exception {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.logIn("13800000000", "abc123");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection();
            }
        }));
        // Reaches the private mKeepAliveTask field and its thread field by name; renaming either
        // breaks this test.
        final Thread keepAlive = ReflectionHelpers.getField(ReflectionHelpers.getField(app.service, "mKeepAliveTask"), "thread");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // WAITING, not TIMED_WAITING, means the thread waits with no timeout, so only the
                // alarm can wake it.
                return keepAlive.getState() == Thread.State.WAITING;
            }
        }));

        // The callback runs on another thread, so pings go to a blocking queue the test can poll
        // with a timeout.
        final BlockingQueue<PAPacket> pings = new LinkedBlockingQueue<PAPacket>();
        IRemoteServiceAidlInterface.Stub.asInterface(app.service.onBind(null)).registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void processPacket(PAPacket packet) {
            }

            @Override
            public void processStatusPacket(PAPacket packet) {
                // Keeps only Ping status packets whose event is end, ignoring other status
                // traffic.
                if ("Ping".equals(packet.getAttribute("type")) && "end".equals(packet.getValue("event"))) {
                    pings.add(packet);
                }
            }

            @Override
            public void processIMConnectState(IMConnectState state) {
            }

            @Override
            public void processOfflinePacket(PAPacket packet) {
            }
        });
        // Registered before the tick, so the ping's end status cannot be missed.
        nextTick(app.service);
        // Null if no ping ends within 10 seconds, which fails the next assert.
        PAPacket ping = pings.poll(10, TimeUnit.SECONDS);
        assertNotNull(ping);
        assertEquals("ok", ping.getValue("result"));
    }
}
