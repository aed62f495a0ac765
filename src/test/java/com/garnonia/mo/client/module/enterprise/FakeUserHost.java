package com.garnonia.mo.client.module.enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UserHost paths of the contacts jobs on 127.0.0.1:8090 (PAConfig UserHost), answered by the
 * test's own function of (path, request JSON); every request is kept for the test to read.
 */
public class FakeUserHost {

    public interface Replies {
        /** The reply's "body" JSON for this request, or null for a 404. */
        String body(String path, JSONObject request) throws Exception;
    }

    public final List<String> paths = new CopyOnWriteArrayList<String>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();
    private final HttpServer server;

    public FakeUserHost(final Replies replies) throws IOException {
        server = bind();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    paths.add(path);
                    requests.add(request);
                    String body = replies.body(path, request);
                    if (body == null) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    byte[] out = ("{\"code\":\"200\",\"message\":\"ok\",\"body\":" + body + "}").getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                    exchange.sendResponseHeaders(200, out.length);
                    exchange.getResponseBody().write(out);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Port 8090 is shared with the other servers of the tests: waits (30 s at most) while it is taken. */
    private static HttpServer bind() throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8090), 0);
            } catch (java.net.BindException e) {
                if (i == 300) {
                    throw e;
                }
                try { Thread.sleep(100); } catch (InterruptedException stop) { throw e; }
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.size() == 0 ? "{}" : out.toString("UTF-8");
    }

    /** Runs the main looper until the condition holds (10 s at most); returns whether it does. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether a shown TextView under root has exactly this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
