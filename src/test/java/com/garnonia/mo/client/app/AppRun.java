package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.db.DatabaseHelper;
import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.pingan.core.im.server.socket.IMClientMessagePush;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.client.IMClientEvent;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.db.IMClientDBHelper;
import com.pingan.core.im.client.db.IMClientDBProvider;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.server.PAIMRemoteService;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.paimkit.plugins.iobs.manager.IobsUploadManager;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.toolbox.OkHttpStack;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncController;
import com.standin.server.AppBackendServer;
import com.standin.server.ImSocketServer;

import com.bumptech.glide.request.Request;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The program as a user runs it: the stand-in backend and IM server on 127.0.0.1 (8090 and 5222,
 * where PAConfig and R.array.prd point), then the launcher screen and a password login through
 * the login screen. Tests add their users and data through the stand-ins' own methods first.
 * Android runs the IM service of the manifest when the app binds it (Robolectric doesn't by itself).
 * Robolectric makes a new application for each test in one process, where the app's singletons stay:
 * what of them belongs to one start is made new here.
 */
public class AppRun extends ExternalResource {

    public final AppBackendServer backend = new AppBackendServer();
    public final ImSocketServer im = new ImSocketServer(backend);
    public PAIMRemoteService service;
    private Replies replies;

    @Override
    protected void before() throws Exception {
        // each start is a new install: the IM client database (whose change observer ran on a thread
        // of an earlier start) and the user's database are this start's
        Application application = RuntimeEnvironment.getApplication();
        PMDataManager.getInstance().exitLogin();
        ReflectionHelpers.setStaticField(IMClientDBHelper.class, "sHelper", null);
        ReflectionHelpers.setStaticField(IMClientDBController.class, "instance", null);
        // and so is its provider, which the application's start made on an earlier start's database
        Robolectric.setupContentProvider(IMClientDBProvider.class, IMClientDBHelper.getHelper(application).getAuthority());
        // the app's own database (ims.db: search history, groups and their members), whose one helper the
        // first start made, starts empty
        DatabaseHelper helper = DatabaseHelper.getDefaultHelper();
        File ims = new File(helper.getWritableDatabase().getPath());
        helper.close();
        SQLiteDatabase.deleteDatabase(ims);
        IMClientMessagePush.getInstance().addDbEventListener();
        PAIMApi.getInstance().removeAccessToken();
        backend.start(8090);
        im.start(5222);
        service = Robolectric.setupService(PAIMRemoteService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, PAIMRemoteService.class), service.onBind(null));
        // and lists it among the running services, where the screens look for it (they start it again, so reconnecting, if not)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(application, PAIMRemoteService.class);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // the packet processors join this start's IM client, as they joined the first one's
        PAIMApi.getInstance().addPacketListener(PacketProcessorManager.getInstance(), PacketProcessorManager.getInstance());
        // the data sync skips a login sync less than 10 s after an earlier start's
        IMDataSyncController.sInstance = null;
        // the session lists of an earlier start's screens listen no more
        PMConversationManager.getInstance().removeAllListener();
        // nor the event bus of an earlier start: a post it left for the main looper, which Robolectric dropped at that
        // start's end, would hold back every later post to the main thread (the session list's refresh among them)
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // nor do the chat sessions of its chat screens (their messages, listeners and reload marks)
        ReflectionHelpers.<Map<?, ?>>getField(PMChatBaseManager.getInstace(), "mChatMap").clear();
        // the notifier of an earlier start's application goes
        ReflectionHelpers.setStaticField(MessageNotifyManager.class, "mInstance", null);
        // no upload token of an earlier server is kept
        ReflectionHelpers.setStaticField(PATokenManager.class, "mInstance", null);
        PATokenManager.init(application);
        // nor the upload kit's business type that an earlier start's public upload (a profile picture) left set
        ReflectionHelpers.setStaticField(IobsUploadManager.class, "uploadManager", null);
        // this start's request queue (as Volley.newRequestQueue makes it), whose replies are never dropped
        VolleyMethod.getInstance().attachVolley();
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(application.getCacheDir(), "volley")),
                new BasicNetwork(new OkHttpStack()), 4, new ExecutorDelivery(replies = new Replies()));
        queue.start();
        ReflectionHelpers.setField(VolleyMethod.getInstance(), "mVolley", queue);
        // the kit's link to an earlier start's service goes, so that this start binds its own (the link is dropped
        // here, not at that start's end: a thread of it still sending then would bind the ended service again)
        IMRemoteServiceRequest.getInstance().mRemoteConnection.onServiceDisconnected(null);
        PAIMApi.getInstance().startService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        // the sends of this start have their replies (one left waiting goes again over HTTP 50 s on, into a later
        // start, where its refused session makes the service swap that start's access token while its sync runs)
        final Collection<?> waiting = ReflectionHelpers.<IMClientEvent>getField(PAIMApi.getInstance(), "mIMClientEvent").getPacketCollectors();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return waiting.isEmpty();
            }
        });
        PAIMApi.getInstance().removeAccessToken(); // the kit's stores outlive the test: sign out
        service.onDestroy();
        im.stop();
        backend.stop();
        settle();
        replies.end();
    }

    /**
     * Hands Volley's replies to the main looper, as Android does, until the test ends. Robolectric then
     * drops the looper's messages, and a pool thread waiting in RequestFuture for a reply dropped so would
     * wait for good (holding a thread of the kit's pools): a reply that comes later is handed over at once.
     */
    private static final class Replies implements Executor {
        private final Handler main = new Handler(Looper.getMainLooper());
        private boolean ended;

        public void execute(Runnable reply) {
            synchronized (this) {
                if (!ended) {
                    main.post(reply);
                    return;
                }
            }
            reply.run();
        }

        /** From now on replies are handed over at once; those posted before are run. */
        void end() {
            synchronized (this) {
                ended = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the launcher screen, logs in on the login screen it opens, and returns the main screen. */
    public MainActivity logIn(String phone, String password) {
        return logIn(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), phone, password);
    }

    /** The same, with the launcher screen opened by the given intent. */
    public MainActivity logIn(Intent launch, String phone, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().visible().get();
        await(new Callable<Boolean>() { // the sync has brought the user's own profile, which a profile screen reads
            public Boolean call() {
                return PMDataManager.getInstance().getUserInformation() != null;
            }
        });
        return activity;
    }

    /**
     * Lets the work of this start end (against the stopped servers, so at once) before the next start:
     * its replies reach the main looper, and no task of it is left in the kit's pools or waiting for a reply.
     */
    private static void settle() {
        final Executor[] pools = {ReflectionHelpers.<Executor>getStaticField(ThreadPools.class, "mExecutorService"),
                ThreadPools.THREAD_POOL_EXECUTOR, ThreadPools.UI_THREAD_EXECUTOR, AsyncTask.THREAD_POOL_EXECUTOR};
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Executor pool : pools) {
                    if (((ThreadPoolExecutor) pool).getActiveCount() + ((ThreadPoolExecutor) pool).getQueue().size() > 0) {
                        return false;
                    }
                }
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        if (frame.getClassName().endsWith("RequestFuture")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
    }

    /** Whether a user can tap the view: shown, with a real width and height, wholly inside its window. */
    public static boolean tappable(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** Taps the view as a user does: it is tappable. */
    public static void tapShown(View view) {
        assertTrue(tappable(view));
        view.performClick();
    }

    /** The next activity the given one starts, waiting for it (20 s at most); null if none. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds (20 s at most); returns whether it does. */
    public static boolean await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return false;
    }

    /** A one-to-one text message from one account to another, as the IM server passes it on. */
    public static String chat(String id, String from, String to, long created, String text) {
        return "<message id=\"" + id + "\" to=\"" + to + "@im.example\" from=\"" + from + "@im.example\" type=\"chat\">"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>createCST</name><value>" + created + "</value></property>"
                + "<property><name>msgType</name><value>0</value></property>"
                + "<property><name>contentType</name><value>0</value></property></properties>"
                + "<body xmlns=\"paic:msg:extbody\"><![CDATA[" + text + "]]></body></message>";
    }

    /** Whether the view is drawn with a fetched JPEG (as ChatActivityTest.picture makes), not its default (a PNG resource). */
    public static boolean drawsJpeg(View view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn)); // Robolectric describes what is drawn
        if (shadowOf(drawn).getDescription().contains("compressed as JPEG")) {
            return true;
        }
        // and a bitmap by what was done to it: only the one Glide decoded from the fetched bytes, and then compressed into
        // its disk cache, says JPEG; a later load of the same picture, decoded from that cache, is a plain "Bitmap". The
        // Glide request the view holds then tells: done, and for a fetched address (the default is a resource's)
        Object request = view.getTag(R.id.paimageload_tag_id);
        return request instanceof Request && ((Request) request).isComplete()
                && String.valueOf(ReflectionHelpers.<Object>getField(ReflectionHelpers.getField(request, "model"), "mUrl")).startsWith("http");
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean shows(View root, String text) {
        return withText(root, text) != null;
    }

    /** The shown view under root whose text is this. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
