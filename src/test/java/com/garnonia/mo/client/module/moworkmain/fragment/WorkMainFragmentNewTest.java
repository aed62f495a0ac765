package com.garnonia.mo.client.module.moworkmain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.pingan.core.im.client.IMClientConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The workbench tab: the app list comes from UserHost /workbench_getlist, a tap opens the app's page, edits go to /workbench_updateself_list. */
@RunWith(RobolectricTestRunner.class)
public class WorkMainFragmentNewTest {

    private static final String REPLY = "{\"code\":\"200\",\"message\":\"ok\",\"body\":{\"appMaximun\":12,"
            + "\"selfList\":[{\"appId\":\"a1\",\"orderNum\":1}],"
            + "\"groupList\":[{\"appId\":\"g1\",\"appType\":\"0\",\"appName\":\"Office\",\"orderNum\":1,"
            + "\"childItems\":\"[{\\\"appId\\\":\\\"a1\\\",\\\"appName\\\":\\\"Mail\\\",\\\"appType\\\":\\\"2\\\","
            + "\\\"parentId\\\":\\\"g1\\\",\\\"clientUrl\\\":\\\"http://127.0.0.1/mail\\\"},"
            + "{\\\"appId\\\":\\\"a2\\\",\\\"appName\\\":\\\"News\\\",\\\"appType\\\":\\\"2\\\","
            + "\\\"parentId\\\":\\\"g1\\\",\\\"clientUrl\\\":\\\"http://127.0.0.1/news\\\"}]\"}]}}";

    private HttpServer server;
    private volatile String saved;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/workbench_getlist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = REPLY.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/workbench_updateself_list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                java.util.Scanner in = new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                saved = in.hasNext() ? in.next() : "";
                byte[] body = "{\"code\":\"200\",\"message\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        IMClientConfig.getInstance().setUsername("alice");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private FragmentActivity activity;
    private WorkMainFragmentNew fragment;

    private static void waitFor(RecyclerView grid, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((grid.getAdapter().getItemCount() < count || grid.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the tab; the tab's first show asks the server. */
    private RecyclerView openTab() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new WorkMainFragmentNew();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.onTabSelected(null, null);
        return (RecyclerView) fragment.getView().findViewById(R.id.work_main_view);
    }

    @Test
    public void listFromServerIsShownAndATapOpensTheApp() throws Exception {
        RecyclerView grid = openTab();
        waitFor(grid, 2);
        // the title row, then the app the user chose for "my work"
        assertEquals(2, grid.getAdapter().getItemCount());
        View item = row(grid, 1);
        assertEquals("Mail", ((TextView) item.findViewById(R.id.main_item_title_1)).getText().toString());
        item.findViewById(R.id.navigation_view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/mail?appId=a1&ticket=" + IMClientConfig.getInstance().getTicket(),
                started.getStringExtra("url"));
    }

    @Test
    public void appAddedInEditModeIsSavedToTheServer() throws Exception {
        RecyclerView grid = openTab();
        waitFor(grid, 2);
        row(grid, 0).findViewById(R.id.tvEdit).performClick();
        RecyclerView others = (RecyclerView) fragment.getView().findViewById(R.id.work_other_app_view);
        int news = -1;
        for (int i = 0; i < others.getAdapter().getItemCount() && news < 0; i++) {
            news = others.getAdapter().getItemViewType(i) == 4 ? i : -1;
        }
        // in edit mode a tap on another app adds it to "my work"
        row(others, news).findViewById(R.id.navigation_view).performClick();
        row(grid, 0).findViewById(R.id.tvEdit).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (saved == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[{\"appId\":\"a1\",\"orderNum\":\"1\"},{\"appId\":\"a2\",\"orderNum\":\"2\"}]",
                new org.json.JSONObject(saved).getString("data"));
    }
}
