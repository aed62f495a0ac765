// Stand-in for the app's HTTP backend, one area of AppBackendServer: IM over HTTP and the message pull (offline and online messages, receipts).
// The conversation list sync (SynConversationList) is not served: its only caller, IMConversationSyncRequest, is registered nowhere.
//   POST /FetchOfflineMessage, /FetchOnlineMessage   {username, limit, receiptmsgRandom}: a page of the messages the
//        IM server keeps for the caller, body "<offlinemessage isend=.. offmsgrandom=KEY><msglist>..</msglist></offlinemessage>"
//   POST /OfflineMsgReceipt, /OnlineMsgReceipt       {receiptmsgRandom}: the page of KEY is acknowledged
//   POST /im_unread_messages                         {random}: the same, while the socket is down, as
//        {"systime":"..","body":{"hasNext":..,"unreadMsgs":{"msgList":[xml..],"receiptmsgRandom":KEY}}}
//   POST /im_receipt_msg_random                      {random}: the page of KEY is acknowledged
//   POST /im_send_message                            {message: xml}: the IM server routes it as one sent on the socket
// A page request naming the key of the page before acknowledges that page. Code 1111: no live session.
package com.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImHttpApi implements AppBackendServer.Area {
    private static final int PAGE = 50;

    private final AppBackendServer backend;
    /** The IM server whose kept messages these paths hand out (it sets itself here). */
    volatile ImSocketServer im;
    /** receipt key -> the page of kept messages handed out under it */
    private final Map<String, List<String>> pages = new ConcurrentHashMap<String, List<String>>();

    ImHttpApi(AppBackendServer backend) {
        this.backend = backend;
    }

    @Override
    public JsonObject reply(String path, AppBackendServer.Request request) {
        boolean pull = "/FetchOfflineMessage".equals(path) || "/FetchOnlineMessage".equals(path);
        boolean poll = "/im_unread_messages".equals(path);
        boolean receipt = path.endsWith("MsgReceipt") || "/im_receipt_msg_random".equals(path);
        if (!pull && !poll && !receipt && !"/im_send_message".equals(path)) {
            return null;
        }
        String key = AppBackendServer.string(request.json, pull || path.endsWith("MsgReceipt") ? "receiptmsgRandom" : "random");
        if (request.caller == null || im == null) {
            return AppBackendServer.result("1111", "login session expired", null);
        }
        if ("/im_send_message".equals(path)) {
            im.route(request.caller, AppBackendServer.orKeep(AppBackendServer.string(request.json, "message"), ""));
        } else if (key != null && pages.containsKey(key)) {
            im.drop(request.caller, pages.remove(key));
        }
        JsonObject reply = AppBackendServer.result("200", "ok", null);
        reply.addProperty("systime", String.valueOf(System.currentTimeMillis()));
        if (!pull && !poll) {
            return reply;
        }
        List<String> kept = im.kept(request.caller);
        int limit = Math.max(1, Integer.parseInt(AppBackendServer.orKeep(AppBackendServer.string(request.json, "limit"), "" + PAGE)));
        List<String> page = kept.subList(0, Math.min(limit, kept.size()));
        String next = UUID.randomUUID().toString();
        if (!page.isEmpty()) {
            pages.put(next, page);
        }
        if (pull) {
            StringBuilder xml = new StringBuilder("<offlinemessage isend=\"" + (kept.size() <= limit) + "\" offmsgrandom=\""
                    + next + "\"><msglist>");
            for (String message : page) {
                xml.append(message);
            }
            reply.addProperty("body", xml.append("</msglist></offlinemessage>").toString());
        } else {
            JsonArray list = new JsonArray();
            for (String message : page) {
                list.add(message);
            }
            JsonObject unread = new JsonObject();
            unread.add("msgList", list);
            unread.addProperty("receiptmsgRandom", next);
            reply.getAsJsonObject("body").addProperty("hasNext", kept.size() > limit);
            reply.getAsJsonObject("body").add("unreadMsgs", unread);
        }
        return reply;
    }
}
