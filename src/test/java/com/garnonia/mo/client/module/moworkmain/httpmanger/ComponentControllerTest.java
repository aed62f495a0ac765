package com.garnonia.mo.client.module.moworkmain.httpmanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.moworkmain.db.MoComponet;
import com.garnonia.mo.client.module.moworkmain.listener.onComponentDownLoadListener;
import com.garnonia.mo.client.plugin.navigation.Compant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An offline H5 component: its zip is downloaded, unpacked under the files folder and recorded, and the built-in app opens from it. */
@RunWith(RobolectricTestRunner.class)
public class ComponentControllerTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("eoa/indexformeoa.html"));
        out.write("<html>eoa</html>".getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        final byte[] body = zip.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/download/EOA.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream stream = exchange.getResponseBody();
                stream.write(body);
                stream.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void mustUpdateComponentIsDownloadedAndUnpacked() throws Exception {
        Compant eoa = new Compant();
        eoa.setSubUnit("EOA");
        eoa.setSub_path("/EOA");
        eoa.setSub_index("/EOA/index.html");
        eoa.setC_title("EOA");
        eoa.setSubUnitVersion(2f);
        eoa.setDownloadUrl("http://127.0.0.1:8090/download/EOA.zip");
        ComponentController controller = ComponentController.getInstance();
        // the singleton keeps the context of the first test application that made it
        ReflectionHelpers.setField(controller, "context", RuntimeEnvironment.getApplication());
        controller.mustUpdateList = new ArrayList<Compant>(Collections.singletonList(eoa));

        final boolean[] done = new boolean[2];
        controller.startDownLoad("EOA", new onComponentDownLoadListener() {
            public void onDownLoadWaiting() {
            }

            public void onDownLoadProgress(int progress) {
            }

            public void onDownLoadSuccess() {
                done[0] = true;
            }

            public void onDownLoadError() {
                done[1] = true;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!done[0] && !done[1] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("<html>eoa</html>", FileUtils.readFileToString(new File(context.getFilesDir(), "EOA/eoa/indexformeoa.html"), "UTF-8"));
        // the update is done: the component leaves the update list and is recorded with its version
        assertEquals(null, controller.getCompentByUpdateList("EOA"));
        List<MoComponet> saved = MoComponet.restoreWithSubunit(context, "EOA");
        assertEquals(1, saved.size());
        assertEquals("/EOA", saved.get(0).getUnitdirpath());
        assertEquals("2.0", saved.get(0).getSubunitvesion());
        // J63: the built-in EOA app is now served from the unpacked bundle
        String page = MoEnvironment.getInstance().getEoaSchemas(context) + "/eoa/indexformeoa.html";
        assertTrue(page, page.startsWith("file:///") && new File(page.substring("file:///".length())).isFile());
    }
}
