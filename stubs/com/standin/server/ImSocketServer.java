// Stand-in for the IM socket server (PAConfig SERVER_HOST / SERVER_PORT, notes/jobs.md §3), for
// running and testing the app on this machine. It listens on 127.0.0.1 only and speaks the v1/v2
// framing: [version 1B][type 2B big-endian][length rotated left by 5 bits, 4B big-endian][payload].
//   type 0 from the client: zlib stream open <stream:stream .. ls="<accesstoken>-<hash>">; the token
//     is looked up in Sessions (the HTTP backend's logins). Known: a type-0 reply, 3DES+zlib of
//     <success><state>0</state><pull>P</pull></success>, P 1 where messages are kept for the user
//     (the app pulls them over HTTP, ImHttpApi), else 0; a connection the user had before gets the
//     kick 409; unknown: an empty type -1 frame and the connection is closed.
//   type 2: ping, answered with an empty type-2 frame.
//   type 3: 3DES+zlib XML. A <message> is acked to its sender with a paic:msg:state message of the
//     same id, then routed: to the user its "to" names, from stamped with the sender (and kept in
//     the chat archive, Sessions.archive); a groupchat to
//     "<groupid>@" the conference host goes to every other member (Sessions.groupMembers), from the
//     group, and each member's copy, the sender's too, goes to the archive. A user who is not
//     connected has it kept until pulled. An <iq> of type get/set gets an empty result of the same id.
//   type 6: 3DES+zlib JSON {cid, enterTime, msgType}: the user has read the chat with cid; its
//     sender gets a type-4 read receipt {"msgID","touser","st"} for each message read.
//   type 1: close.
// deliver(username, xml) pushes a server-side message to a user as the server would;
// kick(username, code) sends the kick iq (error code 409 or 603) and ends the connection.
// Payload coding: zlib (sync flush, no trailer) then DESede/ECB/PKCS5Padding with the session's
// encryptkey (its first 24 bytes), the reverse on receipt.
package com.standin.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class ImSocketServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int MAX_FRAME = 4 * 1024 * 1024;
    private static final Pattern OPEN_TAG = Pattern.compile("^\\s*<(\\w+)([^>]*?)(/?)>");

    /** Where the server learns who an access token belongs to. */
    public interface Sessions {
        /** {username, encryptkey} of a live access token, or null. */
        String[] find(String accessToken);

        /** The usernames of a group's members. */
        List<String> groupMembers(String groupId);

        /** Keeps a message passed on (a group's: each member's copy), for the chat history. */
        void archive(String xml);
    }

    private final Sessions sessions;
    private final Map<String, Connection> online = new ConcurrentHashMap<String, Connection>();
    private final Map<String, List<String>> queued = new ConcurrentHashMap<String, List<String>>();
    /** reader + "\n" + sender -> ids of the messages delivered and not yet read */
    private final Map<String, List<String>> unread = new ConcurrentHashMap<String, List<String>>();
    private final Set<Connection> connections =
            Collections.newSetFromMap(new ConcurrentHashMap<Connection, Boolean>());
    private ServerSocket serverSocket;

    public ImSocketServer(Sessions sessions) {
        this.sessions = sessions;
        if (sessions instanceof AppBackendServer) {
            ((AppBackendServer) sessions).imHttp.im = this; // the HTTP channel hands out the same kept messages
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        final ServerSocket listening = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket = listening;
        Thread acceptor = new Thread("ImSocketServer-accept") {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        Connection connection = new Connection(listening.accept());
                        connections.add(connection);
                        Thread reader = new Thread(connection, "ImSocketServer-conn");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return listening.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        serverSocket = null;
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** Sends the message XML to username now, or keeps it until that user pulls it (see login). */
    public void deliver(String username, String xml) {
        String id = attribute(xml, "id");
        String from = attribute(xml, "from");
        if (id != null && from != null && from.indexOf('@') > 0) {
            unread(username, from.substring(0, from.indexOf('@'))).add(id);
        }
        synchronized (queued) {
            Connection connection = online.get(username);
            if (connection == null || !connection.send(2, 3, xml)) {
                List<String> list = queued.get(username);
                if (list == null) {
                    list = new ArrayList<String>();
                    queued.put(username, list);
                }
                list.add(xml);
            }
        }
    }

    /** The messages kept for username, oldest first. */
    List<String> kept(String username) {
        synchronized (queued) {
            List<String> list = queued.get(username);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }

    /** Drops messages the user has pulled and acknowledged. */
    void drop(String username, List<String> messages) {
        synchronized (queued) {
            List<String> list = queued.get(username);
            if (list != null) {
                list.removeAll(messages);
                if (list.isEmpty()) {
                    queued.remove(username);
                }
            }
        }
    }

    /**
     * Routes a message of sender: to the user its "to" names (its from stamped with the sender),
     * or, for a groupchat to "<groupid>@" the conference host, to every other member of the group
     * (from the group, the sender kept in its msgFrom property); each member's copy is archived.
     */
    void route(String sender, String xml) {
        Matcher tag = OPEN_TAG.matcher(xml);
        String to = attribute(xml, "to");
        if (!tag.find() || to == null || to.indexOf('@') <= 0) {
            return;
        }
        String from = attribute(xml, "from");
        String domain = domainOf(from != null ? from : to);
        String rest = tag.group(2).replaceAll("\\s(from|to)=\"[^\"]*\"", "") + tag.group(3) + ">" + xml.substring(tag.end());
        String target = to.substring(0, to.indexOf('@'));
        if ("groupchat".equals(attribute(xml, "type"))) {
            for (String member : sessions.groupMembers(target)) {
                String message = "<message from=\"" + to + "\" to=\"" + member + "@" + domain + "\"" + rest;
                if (!member.equals(sender)) {
                    deliver(member, message);
                }
                sessions.archive(message);
            }
        } else {
            String message = "<message from=\"" + sender + "@" + domain + "\" to=\"" + to + "\"" + rest;
            deliver(target, message);
            sessions.archive(message);
        }
    }

    /** The ids of the messages from sender that reader has not read yet. */
    public List<String> unread(String reader, String sender) {
        String key = reader + "\n" + sender;
        List<String> ids = unread.get(key);
        if (ids == null) {
            ids = new CopyOnWriteArrayList<String>();
            List<String> before = unread.putIfAbsent(key, ids);
            ids = before != null ? before : ids;
        }
        return ids;
    }

    /** The server's kick: an error iq of code 409 (signed in elsewhere) or 603 (signed out), then the end of the connection. */
    public void kick(String username, String code) {
        Connection connection = online.get(username);
        if (connection != null) {
            connection.kick(code);
        }
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final DataOutputStream out;
        private String username;
        private String encryptkey;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    in.readByte(); // version: 1 and 2 frame alike
                    int type = in.readShort();
                    int length = Integer.rotateRight(in.readInt(), 5);
                    if (length < 0 || length > MAX_FRAME) {
                        break;
                    }
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    if (!handle(type, payload)) {
                        break;
                    }
                }
            } catch (Exception e) {
                // peer gone or bad frame: drop the connection
            } finally {
                close();
            }
        }

        /** Returns false when the connection is to be closed. */
        private boolean handle(int type, byte[] payload) throws Exception {
            if (type == 0) {
                return login(new String(inflate(payload), UTF8));
            }
            if (username == null) {
                return false;
            }
            if (type == 2) {
                return send(1, 2, null);
            }
            if (type == 3) {
                stanza(new String(inflate(decrypt(payload, encryptkey)), UTF8));
                return true;
            }
            if (type == 6) {
                read(AppBackendServer.parseJson(inflate(decrypt(payload, encryptkey))));
                return true;
            }
            return type != 1;
        }

        private boolean login(String streamOpen) throws Exception {
            String ls = attribute(streamOpen, "ls");
            int dash = ls == null ? -1 : ls.lastIndexOf('-');
            String[] session = dash <= 0 ? null : sessions.find(ls.substring(0, dash));
            if (session == null) {
                writeFrame(1, -1, new byte[0]);
                return false;
            }
            username = session[0];
            encryptkey = session[1];
            Connection previous = online.put(username, this);
            if (previous != null && previous != this) {
                previous.kick("409");
            }
            send(1, 0, "<success><state>0</state><pull>" + (queued.containsKey(username) ? 1 : 0) + "</pull></success>");
            return true;
        }

        private void stanza(String xml) {
            Matcher tag = OPEN_TAG.matcher(xml);
            if (!tag.find()) {
                return;
            }
            String name = tag.group(1);
            String id = attribute(xml, "id");
            String to = attribute(xml, "to");
            String from = attribute(xml, "from");
            String domain = domainOf(to != null ? to : from);
            String sender = from != null ? from : username + "@" + domain;
            if ("message".equals(name) && id != null) {
                send(2, 3, "<message id=\"" + id + "\" type=\"" + orEmpty(attribute(xml, "type"))
                        + "\" to=\"" + sender + "\" from=\"" + domain + "\"><body xmlns=\"paic:msg:state\">"
                        + "<state>0</state><touser>" + orEmpty(to) + "</touser><msgID>" + id + "</msgID></body>"
                        + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\"><property>"
                        + "<name>createCST</name><value>" + System.currentTimeMillis() + "</value></property>"
                        + "</properties></message>");
                route(username, xml);
            } else if ("iq".equals(name) && id != null) {
                String type = attribute(xml, "type");
                if ("get".equals(type) || "set".equals(type)) {
                    send(2, 3, "<iq id=\"" + id + "\" type=\"result\" to=\"" + sender + "\" from=\"" + domain + "\"/>");
                }
            }
        }

        /** The user has read a chat up to enterTime: its sender gets a read receipt of each message read. */
        private void read(JsonObject clear) {
            String cid = orEmpty(AppBackendServer.string(clear, "cid"));
            String sender = cid.indexOf('@') > 0 ? cid.substring(0, cid.indexOf('@')) : cid;
            List<String> ids = unread.remove(username + "\n" + sender);
            Connection connection = online.get(sender);
            for (int i = 0; ids != null && connection != null && i < ids.size(); i++) {
                connection.send(1, 4, "{\"msgID\":\"" + ids.get(i) + "\",\"touser\":\"" + username + "\",\"st\":"
                        + orEmpty(AppBackendServer.string(clear, "enterTime")) + "}");
            }
        }

        void kick(String code) {
            send(2, 3, "<iq id=\"kick" + System.nanoTime() + "\" type=\"error\"><error code=\"" + code + "\"/></iq>");
            close();
        }

        /** Sends XML coded with this session's key; false if the socket is gone. */
        boolean send(int version, int type, String xml) {
            try {
                byte[] payload = xml == null ? new byte[0] : encrypt(deflate(xml.getBytes(UTF8)), encryptkey);
                writeFrame(version, type, payload);
                return true;
            } catch (Exception e) {
                close();
                return false;
            }
        }

        private synchronized void writeFrame(int version, int type, byte[] payload) throws IOException {
            out.writeByte(version);
            out.writeShort(type);
            out.writeInt(Integer.rotateLeft(payload.length, 5));
            out.write(payload);
            out.flush();
        }

        void close() {
            connections.remove(this);
            if (username != null) {
                online.remove(username, this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String attribute(String xml, String name) {
        Matcher tag = OPEN_TAG.matcher(xml);
        if (!tag.find()) {
            return null;
        }
        Matcher value = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag.group(2));
        return value.find() ? value.group(1) : null;
    }

    /** The domain of a JID (user@domain/resource), or "localhost" if there is none. */
    private static String domainOf(String jid) {
        if (jid == null) {
            return "localhost";
        }
        String domain = jid.substring(jid.indexOf('@') + 1);
        int slash = domain.indexOf('/');
        return slash >= 0 ? domain.substring(0, slash) : domain;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(9);
        deflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        do {
            n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
            out.write(buffer, 0, n);
        } while (n == buffer.length);
        deflater.end();
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsDictionary()) {
                    throw new IOException("zlib dictionary needed");
                }
                out.write(buffer, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] encrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    private static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(UTF8))));
        return cipher;
    }
}
