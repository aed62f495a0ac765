package com.garnonia.mo.client.module.moworkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.pingan.core.im.client.IMClientConfig;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** The to-do list that the workbench opens: the open items of the user come from UserHost /todolist/queryTodolists. */
@RunWith(RobolectricTestRunner.class)
public class ToDoListJobTest {

    private static final String REPLY = "{\"code\":\"200\",\"message\":\"ok\",\"body\":{\"finisedCount\":1,\"total\":2,"
            + "\"todoLists\":[{\"content\":\"Report\",\"status\":\"0\",\"todolistId\":\"t2\",\"createTime\":2},"
            + "{\"content\":\"Call\",\"status\":\"0\",\"todolistId\":\"t1\",\"createTime\":1}]}}";

    private HttpServer server;
    private volatile String request;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/todolist/queryTodolists", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream sent = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    sent.write(b);
                }
                request = sent.toString("UTF-8");
                byte[] body = REPLY.getBytes("UTF-8");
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

    @Test
    public void openItemsOfTheUserAreListed() throws Exception {
        ToDoListActivity activity = Robolectric.buildActivity(ToDoListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.todo_list_view);
        long end = System.currentTimeMillis() + 10000;
        while (list.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject asked = new JSONObject(request);
        assertEquals("alice", asked.getString("userId"));
        assertEquals("0", asked.getString("status"));
        assertEquals("0", asked.getString("lastTodoId"));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }
}
