// Stand-in for the app's HTTP backend, one area of AppBackendServer: chat services: upload token and object storage, message archive, recall, mute, message limits.
//   POST /upload_token          {operationType "0" upload / "1" download, fileType, biz, fileName}. Upload:
//                               body.Token (the upload's Authorization), uploadurl (the upload host below),
//                               bucket, durativeUploadUrl, finishUploadUrl, Etc (the download prefix of public
//                               objects); download: body.Token = the object's URL (GET /download/<fileName>), Etc
//   PUT  /upload/<bucket>/<key> the object-storage upload (stubs/com/pingan/iobs) with an upload Token as its
//                               Authorization (else 401), on the upload host: HTTPS (the app uploads to any
//                               host but a "stg" one over HTTPS) on a free port of 127.0.0.1, with a
//                               self-signed certificate, started with the first upload token
//   POST /pa_<name>             the app's own upload of a picture (HttpUploadRequest), on the upload host: a
//                               multipart/form-data body with the fields token (an upload Token, else 401)
//                               and file, kept as the object pa_<name>; reply {key, hash (its MD5)}
//   POST /upload_part?fileName=&pageNo=   one part of a voice message being recorded (body = the bytes), and
//   POST /upload_finish         {fileName, md5, length}: joins the parts in page order into the object
//                               fileName if length and md5 match (else 400); both with an upload Token
//   GET  /download/<key>        the stored object (404 if none)
//   GET  /mo-service/playbill/getFileStream.do?imageUrl=<an address of GET /download/<key>>   the image action: that object
//   POST /message_archive       {target, stimestamp, etimestamp, pagesize}: body.list, newest first, of the
//                               archived messages between the caller and target (a user, or a group whose
//                               messages the caller got or sent) created in that time
//                               ({createTime, content: the message as the IM server passed it on})
//   POST /msg_recall_url        {username, msgid}: the caller's archived message leaves the archive and its receiver
//                               gets the recall notify over the IM server (<message type="normal"> with <notify
//                               xmlns="paic:msg:recallhistory">: command RECALL_MSG, msgId, msgtime, msgType,
//                               nickname, show); 996 when it is older than 120 s, 404 when the archive holds no
//                               such message of the caller
//   POST /single_chat_msg_notify {fromUsername, msgRendSwitch "1" do-not-disturb on / "0" off}: the caller's
//                               mute of the chat with fromUsername
//   POST /message_limit_config  body.chatLimTimeVal: seconds a time-limited (private) chat message lasts
// Objects are kept in memory under their key: object(key) gives one, store(key, data) keeps another user's
// upload; archive(xml) takes a message the IM server has passed on (a group's: each member's copy);
// recall(sender, id) takes one back as another user's /msg_recall_url would; muted(user, from) tells
// whether user muted the chat with from; stop() stops the upload host.
// (syncMsgHintUrl is not served: its request's start() is empty and nothing else sends it.)
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatApi implements AppBackendServer.Area {
    /** the image action (MoEnvironment.getImageAction): the picture at its imageUrl */
    private static final String IMAGE_ACTION = "/mo-service/playbill/getFileStream.do";
    /**
     * PKCS12 (password "standin") of the upload host: an EC key and its certificate for CN=127.0.0.1, which is
     * src/test/upload-host.pem, the one certificate the test run trusts (pom.xml).
     */
    private static final String UPLOAD_HOST_KEY = ""
            + "MIID/AIBAzCCA6YGCSqGSIb3DQEHAaCCA5cEggOTMIIDjzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEM"
            + "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBROOZ09LlFs5DZA63THGDbdCUPU4QICJxACASAwDAYIKoZI"
            + "hvcNAgkFADAdBglghkgBZQMEASoEEPsdCzGoFkJha98F3XY/0q8EUJ7u5uXaLLyQ3WM51CTZVqA5fO91ktP4wYMJVLyr75fuz985"
            + "Nd150IIJDagq6o52dGPQo0Ux2hIlBP6pyR4FvHrmMud2khLkobhuOH2Dih5AMTwwFwYJKoZIhvcNAQkUMQoeCABpAG8AYgBzMCEG"
            + "CSqGSIb3DQEJFTEUBBJUaW1lIDE3OTczOTU4MzY5OTUwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBm"
            + "BgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUPZMvilfCuzNoCnkAWywyOBb8ndECAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJ"
            + "YIZIAWUDBAEqBBBUfuHuHhfRMOpzmKr2ZsHVgIIB0GFXJtav7+lDuZ9fyd+jC5A1FsdB9ZjmssExcSfvQP07cFtv+ugPNFPYuD7K"
            + "qhMP/P9MEKeTIw4jBcWNExH8npqwtqST/F9IZDAjX2VrsrQlL8Zv7dWqlm2w8t05xc4f9mLbH3V0V84I12wzQBDNv09YhSrrWgX0"
            + "Xa4KKNqPMaDM/2gnoDKS+AZ/mzv1vX0lq0tkQExnhBnwzZ7Eo7Lx5Cnf7aWM9XKL3el/5iHifBwHkyd/m3CqZjCiI5ljako4bv9Z"
            + "Ucxh8sCNpAFRh2kGMcV9BU2btfv82ee0c/vqq58Aqtf9ARoiSlHFGAbu/jCACADWRk4z16kFl+MWJxi64YNSrT30LM/DKQYoSp7c"
            + "8CgFh89aq9w3OddvlEULIDdwI7/wmu45z+6WPiM4rdUyJAcomsDVDUKwg7vrlrFuDZHjxhRh23L2crlZFG55LVbHIJdWiLL501N7"
            + "QI3gYiaJPtytdvtFOQixZKciFO39I/WBMenIpcYt0WHQh65yE/RZXSb0Sh9Zp3Zk2CFeI5uoH7zUCNP5IFoRL3PyM6xqtHRBpsez"
            + "K+Iq8n9dL7iGwXgHtCTDY62iw73DtguKoal4GfW8OkdbYOguCV/o3BEhVyP2ME0wMTANBglghkgBZQMEAgEFAAQg9KlZ46ay8RIN"
            + "vzs1wd2B07dkq8zesdH56J/9KE8WAfkEFHGg7EqaQpP7LvIVn7Q2WQee+KM2AgInEA==";

    private final AppBackendServer backend;
    private final SecureRandom random = new SecureRandom();
    /** upload tokens given out */
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();
    /** object key -> content */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    /** file name -> page number -> part, of the voice messages being uploaded */
    private final Map<String, TreeMap<Integer, byte[]>> parts = new ConcurrentHashMap<String, TreeMap<Integer, byte[]>>();
    /** messages passed on (a group's: each member's copy), oldest first */
    private final List<Archived> archive = new ArrayList<Archived>();
    /** usernames who muted a chat, each with the chat partners */
    private final Map<String, Set<String>> mutes = new ConcurrentHashMap<String, Set<String>>();
    private HttpsServer uploadHost;

    private static class Archived {
        final String id;
        final String from;
        final String to;
        final long createTime;
        final String xml;

        Archived(String id, String from, String to, long createTime, String xml) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.createTime = createTime;
            this.xml = xml;
        }
    }

    ChatApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) throws IOException {
        HttpExchange exchange = request.exchange;
        if ("/upload_token".equals(path)) {
            return token(request, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        } else if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/upload/") && path.indexOf('/', 8) > 0) {
            if (!uploadTokens.contains(AppBackendServer.orKeep(exchange.getRequestHeaders().getFirst("Authorization"), ""))) {
                exchange.sendResponseHeaders(401, -1);
                return AppBackendServer.SENT;
            }
            String key = path.substring(path.indexOf('/', 8) + 1);
            objects.put(key, request.body);
            JsonObject body = new JsonObject();
            body.addProperty("key", key);
            return AppBackendServer.result("200", "ok", body);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/pa_")) {
            Map<String, byte[]> form = form(exchange.getRequestHeaders().getFirst("Content-Type"), request.body);
            byte[] token = form.get("token");
            if (token == null || form.get("file") == null || !uploadTokens.contains(new String(token, "UTF-8"))) {
                exchange.sendResponseHeaders(401, -1);
                return AppBackendServer.SENT;
            }
            String key = path.substring(1);
            objects.put(key, form.get("file"));
            JsonObject body = new JsonObject();
            body.addProperty("key", key);
            body.addProperty("hash", md5(form.get("file")));
            return body;
        } else if ("/upload_part".equals(path) || "/upload_finish".equals(path)) {
            if (!uploadTokens.contains(AppBackendServer.orKeep(exchange.getRequestHeaders().getFirst("Authorization"), ""))) {
                exchange.sendResponseHeaders(401, -1);
                return AppBackendServer.SENT;
            }
            return "/upload_part".equals(path) ? part(exchange.getRequestURI().getQuery(), request.body) : finish(request.json, exchange);
        } else if ("/message_archive".equals(path)) {
            return history(request);
        } else if ("/msg_recall_url".equals(path)) {
            return recall(request);
        } else if ("/single_chat_msg_notify".equals(path)) {
            return mute(request);
        } else if ("/message_limit_config".equals(path)) {
            JsonObject body = new JsonObject();
            body.addProperty("chatLimTimeVal", "86400");
            return AppBackendServer.result("200", "ok", body);
        } else if ("GET".equals(exchange.getRequestMethod()) && (path.startsWith("/download/") || IMAGE_ACTION.equals(path))) {
            String address = IMAGE_ACTION.equals(path) ? String.valueOf(exchange.getRequestURI().getQuery()) : path;
            int at = address.indexOf("/download/");
            byte[] data = at < 0 ? null : objects.get(address.substring(at + 10));
            if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                AppBackendServer.send(exchange, data);
            }
            return AppBackendServer.SENT;
        }
        return null;
    }

    /** Stores an object as another user's upload would. */
    public void store(String key, byte[] data) {
        objects.put(key, data);
    }

    /** The stored object of this key, or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    /** The keys of the stored objects. */
    public Set<String> keys() {
        return objects.keySet();
    }

    private JsonObject token(AppBackendServer.Request request, String base) throws IOException {
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("Etc", base + "/download");
        if ("1".equals(AppBackendServer.string(request.json, "operationType"))) {
            body.addProperty("Token", base + "/download/" + AppBackendServer.orKeep(AppBackendServer.string(request.json, "fileName"), ""));
        } else {
            String token = String.format("%032x", new BigInteger(128, random));
            uploadTokens.add(token);
            body.addProperty("Token", token);
            body.addProperty("uploadurl", uploadHost());
            body.addProperty("bucket", "chat");
            body.addProperty("durativeUploadUrl", base + "/upload_part");
            body.addProperty("finishUploadUrl", base + "/upload_finish");
        }
        return AppBackendServer.result("200", "ok", body);
    }

    private JsonObject part(String query, byte[] data) throws IOException {
        String fileName = null;
        int pageNo = -1;
        for (String pair : AppBackendServer.orKeep(query, "").split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "fileName".equals(kv[0])) {
                fileName = URLDecoder.decode(kv[1], "UTF-8");
            } else if (kv.length == 2 && "pageNo".equals(kv[0])) {
                pageNo = Integer.parseInt(kv[1]);
            }
        }
        if (fileName == null || pageNo < 0) {
            return AppBackendServer.result("400", "fileName and pageNo wanted", null);
        }
        TreeMap<Integer, byte[]> pages = parts.get(fileName);
        if (pages == null) {
            parts.put(fileName, pages = new TreeMap<Integer, byte[]>());
        }
        synchronized (pages) {
            pages.put(pageNo, data);
        }
        return AppBackendServer.result("200", "ok", new JsonObject());
    }

    private JsonObject finish(JsonObject request, HttpExchange exchange) throws IOException {
        String fileName = AppBackendServer.orKeep(AppBackendServer.string(request, "fileName"), "");
        TreeMap<Integer, byte[]> pages = parts.remove(fileName);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        if (pages != null) {
            synchronized (pages) {
                for (byte[] page : pages.values()) {
                    joined.write(page);
                }
            }
        }
        byte[] data = joined.toByteArray();
        if (pages == null || !String.valueOf(data.length).equals(AppBackendServer.string(request, "length"))
                || !md5(data).equalsIgnoreCase(AppBackendServer.orKeep(AppBackendServer.string(request, "md5"), ""))) {
            exchange.sendResponseHeaders(400, -1);
            return AppBackendServer.SENT;
        }
        objects.put(fileName, data);
        return AppBackendServer.result("200", "ok", new JsonObject());
    }

    /** The parts of a multipart/form-data body by their field name. */
    private static Map<String, byte[]> form(String contentType, byte[] body) throws IOException {
        Map<String, byte[]> fields = new TreeMap<String, byte[]>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(AppBackendServer.orKeep(contentType, ""));
        // ISO-8859-1: one char a byte, so a file part comes back as it was sent
        for (String part : boundary.find() ? new String(body, "ISO-8859-1").split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find() && part.endsWith("\r\n")) {
                fields.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1"));
            }
        }
        return fields;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a message the IM server has passed on (the stanza, from stamped with the sender, or a group's to a member). */
    public void archive(String xml) {
        Matcher created = Pattern.compile("<name>createCST</name>\\s*<value>(\\d+)</value>").matcher(xml);
        Archived message = new Archived(attribute(xml, "id"), username(attribute(xml, "from")), username(attribute(xml, "to")),
                created.find() ? Long.parseLong(created.group(1)) : System.currentTimeMillis(), xml);
        synchronized (archive) {
            archive.add(message);
        }
    }

    private JsonObject history(AppBackendServer.Request request) {
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        String target = username(AppBackendServer.string(request.json, "target"));
        long start = Long.parseLong(AppBackendServer.orKeep(AppBackendServer.string(request.json, "stimestamp"), "0"));
        long end = Long.parseLong(AppBackendServer.orKeep(AppBackendServer.string(request.json, "etimestamp"), "0"));
        int pageSize = Integer.parseInt(AppBackendServer.orKeep(AppBackendServer.string(request.json, "pagesize"), "20"));
        JsonArray list = new JsonArray();
        synchronized (archive) {
            for (int i = archive.size() - 1; i >= 0 && list.size() < pageSize; i--) {
                Archived message = archive.get(i);
                boolean between = request.caller.equals(message.from) && message.to.equals(target)
                        || request.caller.equals(message.to) && message.from.equals(target);
                if (between && message.createTime >= start && (end <= 0 || message.createTime <= end)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("createTime", message.createTime);
                    item.addProperty("content", message.xml);
                    list.add(item);
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        return AppBackendServer.result("200", "ok", body);
    }

    private JsonObject recall(AppBackendServer.Request request) {
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        String code = recall(request.caller, AppBackendServer.orKeep(AppBackendServer.string(request.json, "msgid"), ""));
        return "200".equals(code) ? AppBackendServer.result(code, "ok", new JsonObject())
                : AppBackendServer.result(code, "996".equals(code) ? "recall window expired" : "no such message", null);
    }

    /**
     * Takes back sender's archived message id as /msg_recall_url does for its caller, and sends its receiver the
     * recall notify over the IM server. Returns the reply code: 200, 996 (older than 120 s) or 404 (no such message).
     */
    public String recall(String sender, String id) {
        synchronized (archive) {
            for (Archived message : archive) {
                if (id.equals(message.id) && sender.equals(message.from)) {
                    if (System.currentTimeMillis() - message.createTime > 120 * 1000) {
                        return "996";
                    }
                    archive.remove(message);
                    Matcher type = Pattern.compile("<name>msgType</name>\\s*<value>(\\d+)</value>").matcher(message.xml);
                    ImSocketServer im = backend.imHttp.im;
                    if (im != null) {
                        im.deliver(message.to, "<message id=\"recall_" + id + "\" type=\"normal\" from=\""
                                + attribute(message.xml, "from") + "\" to=\"" + attribute(message.xml, "to") + "\">"
                                + "<notify xmlns=\"paic:msg:recallhistory\"><command>RECALL_MSG</command><msgId>" + id
                                + "</msgId><msgtime>" + message.createTime + "</msgtime><msgType>" + (type.find() ? type.group(1) : "0")
                                + "</msgType><nickname>" + backend.name(sender) + "</nickname><show>撤回了一条消息</show></notify></message>");
                    }
                    return "200";
                }
            }
        }
        return "404";
    }

    private JsonObject mute(AppBackendServer.Request request) {
        if (request.caller == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        Set<String> muted = mutes.get(request.caller);
        if (muted == null) {
            mutes.put(request.caller, muted = ConcurrentHashMap.newKeySet());
        }
        String from = AppBackendServer.orKeep(AppBackendServer.string(request.json, "fromUsername"), "");
        if ("1".equals(AppBackendServer.string(request.json, "msgRendSwitch"))) {
            muted.add(from);
        } else {
            muted.remove(from);
        }
        return AppBackendServer.result("200", "ok", new JsonObject());
    }

    /** Whether username has muted the chat with from. */
    public boolean muted(String username, String from) {
        Set<String> muted = mutes.get(username);
        return muted != null && muted.contains(from);
    }

    /** The username of a JID (user@domain/resource), or "" for none. */
    private static String username(String jid) {
        String value = AppBackendServer.orKeep(jid, "");
        return value.indexOf('@') >= 0 ? value.substring(0, value.indexOf('@')) : value;
    }

    private static String attribute(String xml, String name) {
        Matcher tag = Pattern.compile("^\\s*<\\w+([^>]*)>").matcher(xml);
        Matcher value = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag.find() ? tag.group(1) : "");
        return value.find() ? value.group(1) : null;
    }

    /** Stops the upload host (with the backend: AppBackendServer.stop). */
    synchronized void stop() {
        if (uploadHost != null) {
            uploadHost.stop(0);
            uploadHost = null;
        }
    }

    /** The upload host's URL; it is started on the first call. */
    private synchronized String uploadHost() throws IOException {
        if (uploadHost == null) {
            try {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(UPLOAD_HOST_KEY)), "standin".toCharArray());
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, "standin".toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(keyManagers.getKeyManagers(), null, random);
                uploadHost = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                uploadHost.setHttpsConfigurator(new HttpsConfigurator(tls));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            uploadHost.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        JsonObject reply = reply(exchange.getRequestURI().getPath(), new AppBackendServer.Request(exchange,
                                new JsonObject(), AppBackendServer.readAll(exchange.getRequestBody()), null));
                        if (reply == null) {
                            exchange.sendResponseHeaders(404, -1);
                        } else if (reply != AppBackendServer.SENT) {
                            AppBackendServer.send(exchange, reply.toString().getBytes("UTF-8"));
                        }
                    } finally {
                        exchange.close();
                    }
                }
            });
            uploadHost.start();
        }
        return "https://127.0.0.1:" + uploadHost.getAddress().getPort();
    }
}
