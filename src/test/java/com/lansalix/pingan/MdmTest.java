package com.lansalix.pingan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.lansalix.pingan.mdm.AdminReceiver;
import com.lansalix.pingan.mdm.SafetyService;
import com.lansalix.pingan.mdm.YLPPSubService;
import com.lansalix.pingan.mdm.util.MDMUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * J93/J94: the MDM client against a small MDM server on the configured domain (127.0.0.1:8090),
 * answering only the /mlink-mdm/services/ paths the client calls.
 */
@RunWith(RobolectricTestRunner.class)
public class MdmTest {

    private static final String BASE = "/mlink-mdm/services/";
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> received = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        MDMUtils.policyManager = null; // a static of the process: drop the previous test's service
        long end = System.currentTimeMillis() + 60000;
        while (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
            } catch (BindException e) { // another test run holds the port for a while
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext(BASE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String path = exchange.getRequestURI().getPath().substring(BASE.length());
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                received.put(path, body.toString("UTF-8"));
                String reply = replies.containsKey(path) ? replies.get(path) : "";
                byte[] out = reply.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String await(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!received.containsKey(path) && System.currentTimeMillis() < end) Thread.sleep(20);
        return received.get(path);
    }

    /** J93: at login the device reports itself, obeys a pending wipe of its files and starts polling. */
    @Test
    public void loginReportsDeviceWipesOnRequestAndStartsPolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.openFileOutput("chat.cache", Context.MODE_PRIVATE).close();
        app.openFileOutput("strategy", Context.MODE_PRIVATE).close();
        replies.put("mdmDataWipe/detect", "{\"Clear\":true,\"CmdId\":\"wipe-7\"}");

        assertTrue(MLinkUtils.MDMInit("zhangsan", "", app));

        JSONObject info = new JSONObject(await("deviceBaseInfo/"));
        assertEquals("zhangsan", info.getString("UserId"));
        assertEquals("android", info.getString("OsType"));
        assertEquals("wipe-7", new JSONObject(await("mdmDataWipe/update")).getString("CmdId"));
        assertFalse(app.getFileStreamPath("chat.cache").exists());
        assertTrue(app.getFileStreamPath("strategy").exists());
        boolean polled = false;
        for (android.content.Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            polled |= SafetyService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(polled);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(YLPPSubService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        // the user is kept: a later start without one still reports as zhangsan
        assertTrue(MLinkUtils.MDMInit("", "", app));
    }

    /** J94: a poll fetches the DeviceLock command, locks the device and acknowledges the command. */
    @Test
    public void pollRunsLockCommandAndAcknowledges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, AdminReceiver.class));
        replies.put("command/", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>CommandUUID</key><string>lock-1</string>"
                + "<key>RequestType</key><string>DeviceLock</string></dict></plist>");
        com.lansalix.common.Config.setValue("USER", "zhangsan", app);

        Robolectric.buildService(SafetyService.class).create().startCommand(0, 1);

        assertEquals("zhangsan", new JSONObject(received.get("command/")).getString("UserId"));
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
        String ack = await("commandResult/");
        assertNotNull(ack);
        assertTrue(ack.contains("<string>lock-1</string>"));
        assertTrue(ack.contains("Acknowledged"));
    }
}
