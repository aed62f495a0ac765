// Stand-in for the app's HTTP backend (the hosts PAConfig names UserHost / UserLoginHost, see
// notes/jobs.md §4), for running and testing the app on this machine. It listens on 127.0.0.1 only
// and answers, from its own in-memory accounts, sessions and release, the endpoints the main jobs use:
//   POST /login_for_account                     password login {mobilephone, password (md5 hex)}
//   POST /login_for_get_otp_code                sends an SMS code {mobilephone, smsType}; as the app
//                                               reads it, the reply body carries it (smsValidCode); a
//                                               number not yet known takes smsType 2 (register) and 8
//                                               (a new bound number, 641 where it is bound already)
//   POST /login_for_otp_register                a new account, form fields {mobilephone, password (md5
//                                               hex, none set where absent), smsValidCode, createUser (the
//                                               name), companyName (a company it creates)}; 689 known number
//   POST /login_for_otp, /login_for_otp_login   SMS code login {mobilephone, smsValidCode}
//   POST /login_for_validate_code               checks an SMS code {mobilephone, smsValidCode, smsType}
//   POST /login_for_forget_password             new password {mobilephone, password (md5 hex), smsValidCode}
//   POST /login_for_password_state              {mobilephone} -> body.setPwdCode 1 set, 0 not set
//   POST /LogoutUrl                             ends the caller's sessions {username}
//   POST /login_for_set_password                sets the caller's password {mobilephone, password (md5 hex)}
//   POST /SyncBaseUserUrl                       the caller's own profile {username}
// A request with "?v=2" carries hex(3DES-ECB(hex(zlib(json)))) under the session's encryptkey, and
// its reply is sent the same way (the zlib stream sync-flushed, with no final block).
//   POST /PersistRsaLoginUsertokensession_URL   token refresh {un, at}
//   POST /login/getUserInfo                     profile of usernameRoster (or username)
//   POST /login/thirdEditUser                   edits name / sex / birthday / albumurl of the caller
//   POST /enterprise_address_changeMobilephone  binds the caller's account to the number {username,
//                                               mobilephone} that a type 8 SMS code was sent to; 641 bound
//   POST /app_upgrade                           the published release, if any
//   GET  /upgrade/<version>.apk                 the published release's package
// Replies are JSON {"code":"200","message":..,"body":{..}} (code as a string, which every caller
// reads). Login codes: 605 unknown number, 616 no password set, 617 wrong password; 203 invalid token;
// SMS codes: 622 wrong code, 623 code used up or older than five minutes.
// A "+86" area prefix of the mobile phone is dropped to find the account. The login result and the
// profile carry the user's company (companyId, manager, companyName, job, orgName, orgNameList) from
// the EnterpriseApi area.
// Every other path goes to the areas beside this class (the *Api classes of this package), each
// answering the paths of one part of the app from its own in-memory state.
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
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class AppBackendServer implements ImSocketServer.Sessions {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** access token -> session */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** mobile phone -> last SMS code sent */
    private final Map<String, Otp> otps = new ConcurrentHashMap<String, Otp>();
    private final SecureRandom random = new SecureRandom();
    private volatile Release release;
    private HttpServer server;

    public final FriendApi friends = new FriendApi(this);
    public final GroupApi groups = new GroupApi(this);
    public final PublicAccountApi publicAccounts = new PublicAccountApi(this);
    public final ChatApi chat = new ChatApi(this);
    public final ImHttpApi imHttp = new ImHttpApi(this);
    public final EnterpriseApi enterprise = new EnterpriseApi(this);
    public final WorkbenchApi workbench = new WorkbenchApi(this);
    public final TodoApi todos = new TodoApi(this);
    public final SettingsApi settings = new SettingsApi(this);
    public final MdmApi mdm = new MdmApi(this);
    private final Area[] areas = {friends, groups, publicAccounts, chat, imHttp, enterprise, workbench, todos,
            settings, mdm};

    /** One part of the backend's paths, answered from the area's own in-memory state. */
    interface Area {
        /** The reply to the request, SENT where the area wrote the reply itself, or null for a path it doesn't serve. */
        JsonObject reply(String path, Request request) throws IOException;
    }

    /** A request as the areas see it. */
    static final class Request {
        final HttpExchange exchange;
        /** The body as JSON ({} where it is none) and as it came (decrypted where v=2). */
        final JsonObject json;
        final byte[] body;
        /** The username of the request's access token (header, else body), or null. */
        final String caller;

        Request(HttpExchange exchange, JsonObject json, byte[] body, String caller) {
            this.exchange = exchange;
            this.json = json;
            this.body = body;
            this.caller = caller;
        }
    }

    /** An area's reply that it has sent itself. */
    static final JsonObject SENT = new JsonObject();

    private static class Account {
        final String username;
        volatile String mobile;
        volatile String passwordMd5;
        String name;
        String sex;
        String birthday;
        String albumUrl;

        Account(String username, String passwordMd5, String name) {
            this.username = username;
            this.mobile = username;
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

    private static class Otp {
        final String code;
        final String smsType;
        final long sentAt = System.currentTimeMillis();

        Otp(String code, String smsType) {
            this.code = code;
            this.smsType = smsType;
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
        chat.stop();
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
        String headerToken = exchange.getRequestHeaders().getFirst("accesstoken");
        Session keyOwner = headerToken == null ? null : sessions.get(headerToken);
        boolean v2 = "v=2".equals(exchange.getRequestURI().getQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if (v2) {
            if (keyOwner == null) {
                send(exchange, result("203", "token invalid", null).toString().getBytes(UTF8));
                return;
            }
            body = crypt(body, keyOwner.encryptkey, false);
        }
        JsonObject request = parseJson(body);
        JsonObject reply;
        if ("/login_for_account".equals(path)) {
            reply = login(request);
        } else if ("/login_for_get_otp_code".equals(path)) {
            reply = sendOtp(request);
        } else if ("/login_for_otp_register".equals(path)) {
            reply = register(form(body));
        } else if ("/enterprise_address_changeMobilephone".equals(path)) {
            reply = changeMobile(request, headerToken);
        } else if ("/login_for_otp".equals(path) || "/login_for_otp_login".equals(path)) {
            reply = otpLogin(request);
        } else if ("/login_for_validate_code".equals(path)) {
            reply = checkOtp(request, false);
        } else if ("/login_for_forget_password".equals(path)) {
            reply = forgetPassword(request);
        } else if ("/login_for_password_state".equals(path)) {
            reply = passwordState(request);
        } else if ("/login_for_set_password".equals(path)) {
            reply = setPassword(request, headerToken);
        } else if ("/SyncBaseUserUrl".equals(path)) {
            reply = baseUser(request, headerToken);
        } else if ("/LogoutUrl".equals(path)) {
            reply = logout(request, exchange.getRequestHeaders().getFirst("accesstoken"));
        } else if ("/PersistRsaLoginUsertokensession_URL".equals(path)) {
            reply = refresh(request);
        } else if ("/login/getUserInfo".equals(path)) {
            reply = userInfo(request, exchange.getRequestHeaders().getFirst("accesstoken"));
        } else if ("/login/thirdEditUser".equals(path)) {
            reply = editUser(request, exchange.getRequestHeaders().getFirst("accesstoken"));
        } else if ("/app_upgrade".equals(path)) {
            reply = upgrade(exchange.getRequestHeaders().getFirst("Host"));
        } else {
            Account caller = caller(request, headerToken);
            Request areaRequest = new Request(exchange, request, body, caller == null ? null : caller.username);
            reply = null;
            for (int i = 0; reply == null && i < areas.length; i++) {
                reply = areas[i].reply(path, areaRequest);
            }
            if (reply == SENT) {
                return;
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        byte[] data = reply.toString().getBytes(UTF8);
        send(exchange, v2 ? crypt(data, keyOwner.encryptkey, true) : data);
    }

    /** The number without its "+86" area prefix. */
    private static String number(String mobile) {
        return mobile.startsWith("+86") ? mobile.substring(3) : mobile;
    }

    /** The account bound to the number, or null. */
    private Account account(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile != null && account.mobile.equals(number(mobile))) {
                return account;
            }
        }
        return null;
    }

    private JsonObject login(JsonObject request) {
        Account account = account(string(request, "mobilephone"));
        if (account == null) {
            return result("605", "number not registered", null);
        }
        if (account.passwordMd5 == null) {
            return result("616", "no password set", null);
        }
        if (!account.passwordMd5.equalsIgnoreCase(string(request, "password"))) {
            return result("617", "wrong password", null);
        }
        return newSession(account);
    }

    private JsonObject newSession(Account account) {
        String token = newToken();
        Session session = new Session(account.username, newToken().substring(0, 24), newToken(), newToken());
        sessions.put(token, session);
        JsonObject body = sessionBody(token, session);
        body.addProperty("username", account.username);
        body.addProperty("expireDate", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        body.addProperty("random", newToken().substring(0, 8));
        enterprise.addCompanyFields(account.username, body);
        body.addProperty("systs", System.currentTimeMillis());
        body.addProperty("pull", false);
        JsonObject versions = new JsonObject();
        for (String key : new String[]{"k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "cv"}) {
            versions.addProperty(key, 0);
        }
        body.add("mapOfv", versions);
        return result("200", "ok", body);
    }

    /** A new 6-digit code for the number; smsType 2 (register) and 8 (new bound number) are for numbers not yet known. */
    private JsonObject sendOtp(JsonObject request) {
        String mobile = string(request, "mobilephone");
        Account account = account(mobile);
        String smsType = orKeep(string(request, "smsType"), "1");
        if (account != null && "8".equals(smsType)) {
            return result("641", "number bound to an account", null);
        }
        if (mobile == null || (account == null && !"2".equals(smsType) && !"8".equals(smsType))) {
            return result("605", "number not registered", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(number(mobile), new Otp(code, smsType));
        JsonObject body = new JsonObject();
        body.addProperty("smsValidCode", code);
        body.addProperty("registStatus", account == null ? "0" : "1");
        return result("200", "ok", body);
    }

    /** Checks the number's last SMS code; consume makes it unusable afterwards. */
    JsonObject checkOtp(JsonObject request, boolean consume) {
        String mobile = orKeep(string(request, "mobilephone"), "");
        String key = number(mobile);
        Otp otp = otps.get(key);
        if (otp == null || System.currentTimeMillis() - otp.sentAt > 5 * 60 * 1000L) {
            return result("623", "code expired", null);
        }
        if (!otp.code.equals(string(request, "smsValidCode"))) {
            return result("622", "wrong code", null);
        }
        if (consume) {
            otps.remove(key);
        }
        return result("200", "ok", new JsonObject());
    }

    private JsonObject otpLogin(JsonObject request) {
        Account account = account(string(request, "mobilephone"));
        if (account == null) {
            return result("605", "number not registered", null);
        }
        JsonObject checked = checkOtp(request, true);
        return "200".equals(checked.get("code").getAsString()) ? newSession(account) : checked;
    }

    /** Registration after a type 2 code: the account (username = the number), and its company where named. */
    private JsonObject register(JsonObject request) {
        String mobile = orKeep(string(request, "mobilephone"), "");
        if (account(mobile) != null) {
            return result("689", "number already registered", null);
        }
        JsonObject checked = checkOtp(request, true);
        if (!"200".equals(checked.get("code").getAsString())) {
            return checked;
        }
        Account account = new Account(number(mobile), string(request, "password"), string(request, "createUser"));
        accounts.put(account.username, account);
        if (string(request, "companyName") != null) {
            enterprise.addCompany(string(request, "companyName"), account.username);
        }
        return newSession(account);
    }

    /** Binds the caller to the new number after its type 8 code was checked (and is used up here). */
    private JsonObject changeMobile(JsonObject request, String headerToken) {
        Account account = caller(request, headerToken);
        if (account == null || !account.username.equals(string(request, "username"))) {
            return result("203", "token invalid", null);
        }
        String number = number(orKeep(string(request, "mobilephone"), ""));
        if (account(number) != null) {
            return result("641", "number bound to an account", null);
        }
        Otp otp = otps.get(number);
        if (otp == null || !"8".equals(otp.smsType) || System.currentTimeMillis() - otp.sentAt > 5 * 60 * 1000L) {
            return result("623", "code expired", null);
        }
        otps.remove(number);
        account.mobile = number;
        return result("200", "ok", new JsonObject());
    }

    private JsonObject forgetPassword(JsonObject request) {
        Account account = account(string(request, "mobilephone"));
        if (account == null) {
            return result("605", "number not registered", null);
        }
        JsonObject checked = checkOtp(request, true);
        if ("200".equals(checked.get("code").getAsString())) {
            account.passwordMd5 = string(request, "password");
        }
        return checked;
    }

    private JsonObject passwordState(JsonObject request) {
        Account account = account(string(request, "mobilephone"));
        if (account == null) {
            return result("605", "number not registered", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("setPwdCode", account.passwordMd5 == null ? 0 : 1);
        return result("200", "ok", body);
    }

    private JsonObject setPassword(JsonObject request, String headerToken) {
        Account account = caller(request, headerToken);
        if (account == null || account != account(string(request, "mobilephone"))) {
            return result("203", "token invalid", null);
        }
        account.passwordMd5 = string(request, "password");
        return result("200", "ok", new JsonObject());
    }

    private JsonObject baseUser(JsonObject request, String headerToken) {
        Account account = caller(request, headerToken);
        if (account == null || !account.username.equals(string(request, "username"))) {
            return result("203", "token invalid", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("username", account.username);
        body.addProperty("mobilephone", account.mobile);
        body.addProperty("name", account.name);
        body.addProperty("sex", account.sex);
        body.addProperty("albumurl", account.albumUrl);
        return result("200", "ok", body);
    }

    private JsonObject logout(JsonObject request, String headerToken) {
        Account account = caller(request, headerToken);
        if (account == null || !account.username.equals(string(request, "username"))) {
            return result("203", "token invalid", null);
        }
        endSessions(account.username);
        return result("200", "ok", new JsonObject());
    }

    /** Ends every session of the user (logout, or an administrator's lock). */
    public void endSessions(String username) {
        for (Map.Entry<String, Session> entry : sessions.entrySet()) {
            if (entry.getValue().username.equals(username)) {
                sessions.remove(entry.getKey());
            }
        }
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
        body.addProperty("mobilePhone", account.mobile);
        body.addProperty("name", account.name);
        body.addProperty("sex", orKeep(account.sex, "0")); // "0" not set, as the app reads it
        body.addProperty("birthday", account.birthday);
        body.addProperty("albumUrl", account.albumUrl);
        body.addProperty("seniorManager", 0);
        enterprise.addCompanyFields(account.username, body);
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

    /** Whether the backend holds an account of this username. */
    boolean hasUser(String username) {
        return username != null && accounts.containsKey(username);
    }

    /** The display name of an account, or null where there is none. */
    String name(String username) {
        Account account = username == null ? null : accounts.get(username);
        return account == null ? null : account.name;
    }

    /** The picture (albumurl) of an account, or null where it has none. */
    String picture(String username) {
        Account account = username == null ? null : accounts.get(username);
        return account == null ? null : account.albumUrl;
    }

    /** The number an account is bound to, or null. */
    String mobile(String username) {
        Account account = username == null ? null : accounts.get(username);
        return account == null ? null : account.mobile;
    }

    /** For the IM server: the members the backend holds for a group. */
    @Override
    public java.util.List<String> groupMembers(String groupId) {
        return groups.members(groupId);
    }

    /** For the IM server: a message it passed on goes to the chat archive (and to a public account). */
    @Override
    public void archive(String xml) {
        chat.archive(xml);
        publicAccounts.received(xml);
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

    static JsonObject result(String code, String message, JsonObject body) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("body", body == null ? new JsonObject() : body);
        return result;
    }

    /** The text as XML text or attribute value (null as ""), as the IM server's messages carry it. */
    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    static String orKeep(String value, String old) {
        return value != null ? value : old;
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** 32 random hex digits. */
    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The v=2 transfer: hex(3DES-ECB(hex(zlib(data)))) with the session's key, either way. */
    private static byte[] crypt(byte[] data, String key, boolean encrypt) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(UTF8))));
            if (encrypt) {
                // sync flush and no final block, as the app's own zlib stream (it takes no other)
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                DeflaterOutputStream deflater = new DeflaterOutputStream(zipped, new Deflater(9), true);
                deflater.write(data);
                deflater.flush();
                return hex(cipher.doFinal(hex(zipped.toByteArray()).getBytes(UTF8))).getBytes(UTF8);
            }
            byte[] zipped = unhex(new String(cipher.doFinal(unhex(new String(data, UTF8))), UTF8));
            Inflater inflater = new Inflater();
            inflater.setInput(zipped);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = inflater.inflate(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } catch (DataFormatException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] unhex(String text) {
        String hex = text.trim();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** An application/x-www-form-urlencoded body as JSON strings. */
    static JsonObject form(byte[] data) throws IOException {
        JsonObject json = new JsonObject();
        for (String field : new String(data, UTF8).split("&")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                json.addProperty(URLDecoder.decode(field.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
            }
        }
        return json;
    }

    static JsonObject parseJson(byte[] data) {
        String text = new String(data, UTF8).trim();
        try {
            JsonElement json = new JsonParser().parse(text);
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static void send(HttpExchange exchange, byte[] data) throws IOException {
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
