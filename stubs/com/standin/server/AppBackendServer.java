// Stand-in for the app's HTTP backend (the hosts PAConfig names UserHost / UserLoginHost, see
// notes/jobs.md §4), for running and testing the app on this machine. It listens on 127.0.0.1 only
// and answers, from its own in-memory accounts, sessions and release, the endpoints the main jobs use:
//   POST /login_for_account                     password login {mobilephone, password (md5 hex)}
//   POST /PersistRsaLoginUsertokensession_URL   token refresh {un, at}
//   POST /login/getUserInfo                     profile of usernameRoster (or username)
//   POST /login/thirdEditUser                   edits name / sex / birthday / albumurl of the caller
//   POST /app_upgrade                           the published release, if any
//   GET  /upgrade/<version>.apk                 the published release's package
// Replies are JSON {"code":"200","message":..,"body":{..}} (code as a string, which every caller
// reads). Login codes: 605 unknown number, 616 no password set, 617 wrong password; 203 invalid token.
// A "+86" area prefix of the mobile phone is dropped to find the account.
package com.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppBackendServer implements ImSocketServer.Sessions {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** access token -> session */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    private final SecureRandom random = new SecureRandom();
    private volatile Release release;
    private HttpServer server;

    private static class Account {
        final String username;
        final String passwordMd5;
        String name;
        String sex;
        String birthday;
        String albumUrl;

        Account(String username, String passwordMd5, String name) {
            this.username = username;
            this.passwordMd5 = passwordMd5;
            this.name = name;
        }
    }

    private static class Session {
        final String username;
        final String encryptkey;
        final String loginsession;
        final String ticket;

        Session(String username, String encryptkey, String loginsession, String ticket) {
            this.username = username;
            this.encryptkey = encryptkey;
            this.loginsession = loginsession;
            this.ticket = ticket;
        }
    }

    private static class Release {
        final String version;
        final String updateStatus;
        final String notes;
        final String minVersion;
        final byte[] apk;

        Release(String version, String updateStatus, String notes, String minVersion, byte[] apk) {
            this.version = version;
            this.updateStatus = updateStatus;
            this.notes = notes;
            this.minVersion = minVersion;
            this.apk = apk;
        }
    }

    /** Adds an account; password null means none set (OTP only). */
    public void addUser(String username, String password, String name) {
        accounts.put(username, new Account(username, password == null ? null : md5(password), name));
    }

    /** Publishes a release for the upgrade check; updateStatus is the app's upgrade state code. */
    public void publishRelease(String version, String updateStatus, String notes, String minVersion, byte[] apk) {
        release = new Release(version, updateStatus, notes, minVersion, apk);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** For the IM server: {username, encryptkey} of a live access token, or null. */
    @Override
    public String[] find(String accessToken) {
        Session session = accessToken == null ? null : sessions.get(accessToken);
        return session == null ? null : new String[]{session.username, session.encryptkey};
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/upgrade/")) {
            Release current = release;
            if (current == null || !path.equals("/upgrade/" + current.version + ".apk")) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, current.apk);
            return;
        }
        JsonObject request = readJson(exchange.getRequestBody());
        JsonObject reply;
        if ("/login_for_account".equals(path)) {
            reply = login(request);
        } else if ("/PersistRsaLoginUsertokensession_URL".equals(path)) {
            reply = refresh(request);
        } else if ("/login/getUserInfo".equals(path)) {
            reply = userInfo(request, exchange.getRequestHeaders().getFirst("accesstoken"));
        } else if ("/login/thirdEditUser".equals(path)) {
            reply = editUser(request, exchange.getRequestHeaders().getFirst("accesstoken"));
        } else if ("/app_upgrade".equals(path)) {
            reply = upgrade(exchange.getRequestHeaders().getFirst("Host"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, reply.toString().getBytes(UTF8));
    }

    private JsonObject login(JsonObject request) {
        String mobile = string(request, "mobilephone");
        Account account = mobile == null ? null : accounts.get(mobile.startsWith("+86") ? mobile.substring(3) : mobile);
        if (account == null) {
            return result("605", "number not registered", null);
        }
        if (account.passwordMd5 == null) {
            return result("616", "no password set", null);
        }
        if (!account.passwordMd5.equalsIgnoreCase(string(request, "password"))) {
            return result("617", "wrong password", null);
        }
        String token = newToken();
        Session session = new Session(account.username, newToken().substring(0, 24), newToken(), newToken());
        sessions.put(token, session);
        JsonObject body = sessionBody(token, session);
        body.addProperty("username", account.username);
        body.addProperty("expireDate", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        body.addProperty("random", newToken().substring(0, 8));
        body.addProperty("companyId", 0);
        body.addProperty("organizeId", 0);
        body.addProperty("systs", System.currentTimeMillis());
        body.addProperty("pull", false);
        JsonObject versions = new JsonObject();
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "cv"}) {
            versions.addProperty(key, 0);
        }
        body.add("mapOfv", versions);
        return result("200", "ok", body);
    }

    /** Swaps a live token of user un for a new one; the old one stops working. */
    private JsonObject refresh(JsonObject request) {
        String oldToken = string(request, "at");
        Session session = oldToken == null ? null : sessions.get(oldToken);
        if (session == null || !session.username.equals(string(request, "un"))) {
            return result("203", "token invalid", null);
        }
        sessions.remove(oldToken);
        String token = newToken();
        sessions.put(token, session);
        return result("200", "ok", sessionBody(token, session));
    }

    private JsonObject userInfo(JsonObject request, String headerToken) {
        if (caller(request, headerToken) == null) {
            return result("203", "token invalid", null);
        }
        String wanted = string(request, "usernameRoster");
        Account account = accounts.get(wanted != null ? wanted : orKeep(string(request, "username"), ""));
        if (account == null) {
            return result("605", "no such user", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("userInfoId", account.username);
        body.addProperty("username", account.username);
        body.addProperty("mobilePhone", account.username);
        body.addProperty("name", account.name);
        body.addProperty("sex", account.sex);
        body.addProperty("birthday", account.birthday);
        body.addProperty("albumUrl", account.albumUrl);
        body.addProperty("seniorManager", 0);
        return result("200", "ok", body);
    }

    private JsonObject editUser(JsonObject request, String headerToken) {
        Account account = caller(request, headerToken);
        if (account == null) {
            return result("203", "token invalid", null);
        }
        synchronized (account) {
            account.name = orKeep(string(request, "name"), account.name);
            account.sex = orKeep(string(request, "sex"), account.sex);
            account.birthday = orKeep(string(request, "birthday"), account.birthday);
            account.albumUrl = orKeep(string(request, "albumurl"), account.albumUrl);
        }
        return result("200", "ok", new JsonObject());
    }

    private JsonObject upgrade(String host) {
        Release current = release;
        JsonObject body = new JsonObject();
        if (current != null) {
            JsonObject base = new JsonObject();
            base.addProperty("versionId", current.version);
            base.addProperty("version", current.version);
            base.addProperty("updateUrl", "http://" + host + "/upgrade/" + current.version + ".apk");
            base.addProperty("property", current.notes);
            base.addProperty("updateStatus", current.updateStatus);
            body.add("baseVersion", base);
            if (current.minVersion != null) {
                JsonObject min = new JsonObject();
                min.addProperty("version", current.minVersion);
                min.addProperty("updateUrl", base.get("updateUrl").getAsString());
                body.add("minVersion", min);
            }
        }
        return result("200", "ok", body);
    }

    /** The account of the request's access token (header, else body), or null. */
    private Account caller(JsonObject request, String headerToken) {
        String token = headerToken != null && !headerToken.isEmpty() ? headerToken : string(request, "accesstoken");
        Session session = token == null ? null : sessions.get(token);
        return session == null ? null : accounts.get(session.username);
    }

    private static JsonObject sessionBody(String token, Session session) {
        JsonObject body = new JsonObject();
        body.addProperty("accesstoken", token);
        body.addProperty("encryptkey", session.encryptkey);
        body.addProperty("loginsession", session.loginsession);
        body.addProperty("ticket", session.ticket);
        return body;
    }

    private static JsonObject result(String code, String message, JsonObject body) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("body", body == null ? new JsonObject() : body);
        return result;
    }

    private static String orKeep(String value, String old) {
        return value != null ? value : old;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** 32 random hex digits. */
    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static JsonObject readJson(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = new String(out.toByteArray(), UTF8).trim();
        try {
            JsonElement json = new JsonParser().parse(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
