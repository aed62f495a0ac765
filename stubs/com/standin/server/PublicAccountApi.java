// Stand-in for the app's HTTP backend, one area of AppBackendServer: public (official) accounts: lists, follow, search, history.
// It answers from its own in-memory accounts (numeric usernames, as the app reads them), their
// articles and each user's follows; each follow and unfollow takes the next version number, and the
// lists answer what changed after the version the app sends:
//   POST /hmp/updatePubAccountVersion, /UpdatePublicAttentionUrl, /UpdatePublicInfoUrl, /PublicList,
//   GET /PublicEnableList   the caller's followed accounts changed since v (operate A followed,
//        D unfollowed; from v 0 only the followed ones) -> {responseCode 0, version, isEnd, list}
//   POST /updatePublicAccountDefault                   the accounts every user follows by default:
//        none here, an empty list at the current version
//   POST /hmp/pubAccountTypeVersion   (form) the type of each account followed or unfollowed since
//        version -> {code 200, body {maxVersion, resultList [{pusername, type}]}}
//   POST /publicRecommendListSync     the categories of the accounts -> {responseCode 0, maxVersion, list}
//   POST /publicRecommendMemberSync   the accounts of category recommendId
//   POST /publicAlbum (/PublicAlbum)  one account {publicAccountId} -> {resultCode "0", resultMessage}
//   POST /publicAssociate (/PublicAssociate)   follow (action 1) or unfollow (action 0) {publicAccountId};
//        resultCode "0" done, "2" already so, "1" no such account
//   POST /publicSearch                accounts whose name or username holds keywords {offset, fetchCount}
//   GET  /PublicHistoryMsg?publicAccountId=   the account's articles as a web page
// Type 0 is a subscription account (its chat folds into the subscriptions entry), 1 a service account.
// An account's menu (setMenu) goes with it in the lists and the detail as "menu", the text
// {"menu":{"button":[...]}}; a menu event a follower sends it over the IM stand-in (contentType 8,
// the tapped item's key) is answered with the text the account keeps for that key (answer), as a
// chat message from the account (the one-to-one messages the IM stand-in passes on reach received
// through AppBackendServer.archive).
// An article reaches the followers over the IM stand-in: ImSocketServer.deliver(follower,
// articleMessage(account, n, follower)) for each of followers(account).
// An account's picture (setPicture) and an article's (addArticle's album) are the addresses of objects of
// ChatApi's object storage (GET /download/<key>), as users' pictures are; the lists, the detail and the
// search send the account's as "albumUrl", the article message the article's as <album>.
package com.standin.server;

import static com.standin.server.AppBackendServer.escape;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicAccountApi implements AppBackendServer.Area {
    /** PAConfig's SERVER_NAME and PublicSpaceName: the domains of user and public account JIDs. */
    private static final String SERVER_NAME = "im.example";
    private static final String PUBLIC_SPACE = "publicservice.im.example";

    private final AppBackendServer backend;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** user -> account -> the user's last follow or unfollow of it */
    private final Map<String, Map<String, Follow>> follows = new HashMap<String, Map<String, Follow>>();
    private long version;

    PublicAccountApi(AppBackendServer backend) {
        this.backend = backend;
    }

    private static class Account {
        final String username;
        final String name;
        final String description;
        final int type;
        final String category;
        final List<String[]> articles = new ArrayList<String[]>();
        /** key of a menu item -> the text the account sends back when it is tapped */
        final Map<String, String> answers = new HashMap<String, String>();
        String menu;
        String albumUrl = "";

        Account(String username, String name, String description, int type, String category) {
            this.username = username;
            this.name = name;
            this.description = description;
            this.type = type;
            this.category = category;
        }
    }

    private static class Follow {
        final boolean on;
        final long version;

        Follow(boolean on, long version) {
            this.on = on;
            this.version = version;
        }
    }

    /** Adds a public account; type 0 subscription, 1 service; category names its recommendation list. */
    public synchronized void addAccount(String username, String name, String description, int type, String category) {
        accounts.put(username, new Account(username, name, description, type, category));
    }

    /** Gives the account its menu: the buttons [{type, name, key or url, sub_button [...]}] as the app reads them. */
    public synchronized void setMenu(String account, String buttons) {
        accounts.get(account).menu = "{\"menu\":{\"button\":" + buttons + "}}";
    }

    /** Gives the account its picture: the address of an object of ChatApi's object storage. */
    public synchronized void setPicture(String account, String albumUrl) {
        accounts.get(account).albumUrl = albumUrl;
    }

    /** The text the account sends back to a follower who taps its menu item of this key. */
    public synchronized void answer(String account, String key, String text) {
        accounts.get(account).answers.put(key, text);
    }

    /** Makes the user follow (or unfollow) the account, as the app's follow button does. */
    public synchronized void follow(String user, String account, boolean on) {
        if (!follows.containsKey(user)) {
            follows.put(user, new HashMap<String, Follow>());
        }
        follows.get(user).put(account, new Follow(on, ++version));
    }

    /** The users that follow the account now. */
    public synchronized List<String> followers(String account) {
        List<String> users = new ArrayList<String>();
        for (Map.Entry<String, Map<String, Follow>> entry : follows.entrySet()) {
            Follow follow = entry.getValue().get(account);
            if (follow != null && follow.on) {
                users.add(entry.getKey());
            }
        }
        return users;
    }

    /** Adds an article (album: the address of its picture, or "") to the account's history and returns its number there. */
    public synchronized int addArticle(String account, String title, String description, String url, String album) {
        List<String[]> articles = accounts.get(account).articles;
        articles.add(new String[]{title, description, url, String.valueOf(System.currentTimeMillis()),
                UUID.randomUUID().toString(), album});
        return articles.size() - 1;
    }

    /** The chat message (a link message, contentType 7) that brings article n of the account to a follower. */
    public synchronized String articleMessage(String account, int n, String follower) {
        String[] article = accounts.get(account).articles.get(n);
        return message(article[4] + "-" + follower, account, follower, "<link><title>" + escape(article[0]) + "</title><desc>"
                + escape(article[1]) + "</desc><album>" + escape(article[5]) + "</album><url>" + escape(article[2])
                + "</url></link>", 7, article[3]);
    }

    /** A chat message of this content type from the account to a follower. */
    private static String message(String id, String account, String follower, String body, int contentType, String created) {
        return "<message id=\"" + id + "\" type=\"chat\" from=\"" + account + "@" + PUBLIC_SPACE + "\" to=\"" + follower
                + "@" + SERVER_NAME + "\"><body xmlns=\"paic:msg:extbody\">" + body + "</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>" + contentType + "</value></property>"
                + "<property><name>createCST</name><value>" + created + "</value></property></properties></message>";
    }

    /** A one-to-one message the IM server passed on: a menu event to an account gets the account's answer. */
    void received(String xml) {
        Matcher to = Pattern.compile("\\sto=\"([^\"@]+)@" + Pattern.quote(PUBLIC_SPACE)).matcher(xml);
        Matcher from = Pattern.compile("\\sfrom=\"([^\"@]+)@").matcher(xml);
        Matcher key = Pattern.compile("<body[^>]*>([^<]*)</body>").matcher(xml);
        String answer = null;
        synchronized (this) {
            Account account = to.find() ? accounts.get(to.group(1)) : null;
            if (account != null && xml.contains("<name>contentType</name><value>8</value>") && key.find()) {
                answer = account.answers.get(key.group(1));
            }
        }
        if (answer != null && from.find() && backend.imHttp.im != null) {
            backend.imHttp.im.deliver(from.group(1), message(UUID.randomUUID().toString(), to.group(1), from.group(1),
                    escape(answer), 0, String.valueOf(System.currentTimeMillis())));
        }
    }

    @Override
    public synchronized JsonObject reply(String path, AppBackendServer.Request request) throws IOException {
        String user = request.caller;
        if ("/PublicHistoryMsg".equals(path)) {
            return history(request);
        }
        if (!path.matches("/(hmp/updatePubAccountVersion|UpdatePublicAttentionUrl|PublicList|UpdatePublicInfoUrl"
                + "|PublicEnableList|updatePublicAccountDefault|hmp/pubAccountTypeVersion|publicRecommendListSync"
                + "|publicRecommendMemberSync|(?i:publicAlbum|publicAssociate)|publicSearch)")) {
            return null;
        }
        if (user == null) {
            return AppBackendServer.result("203", "token invalid", null);
        }
        long since = number(param(request, "v"));
        JsonArray list = new JsonArray();
        if (path.matches("/(hmp/updatePubAccountVersion|UpdatePublicAttentionUrl|PublicList|UpdatePublicInfoUrl"
                + "|PublicEnableList)")) {
            for (Map.Entry<String, Follow> entry : own(user).entrySet()) {
                Follow follow = entry.getValue();
                if (follow.version > since && (follow.on || since > 0) && accounts.containsKey(entry.getKey())) {
                    list.add(accountJson(accounts.get(entry.getKey()), follow.on ? "A" : "D"));
                }
            }
            return page(list);
        } else if ("/updatePublicAccountDefault".equals(path)) {
            return page(list);
        } else if ("/hmp/pubAccountTypeVersion".equals(path)) {
            return types(user, number(param(request, "version")));
        } else if ("/publicRecommendListSync".equals(path) || "/publicRecommendMemberSync".equals(path)) {
            return recommended(path, user, param(request, "recommendId"));
        } else if ("/publicSearch".equals(path)) {
            return search(request, user);
        }
        Account account = accounts.get(param(request, "publicAccountId"));
        JsonObject reply = new JsonObject();
        if (account == null) {
            reply.addProperty("resultCode", "1");
            reply.addProperty("resultMessage", "no such public account");
        } else if ("/publicAlbum".equalsIgnoreCase(path)) {
            reply.addProperty("resultCode", "0");
            reply.add("resultMessage", detailJson(account, user));
        } else {
            boolean on = "1".equals(param(request, "action"));
            reply.addProperty("resultCode", on == following(user, account.username) ? "2" : "0");
            if (on != following(user, account.username)) {
                follow(user, account.username, on);
            }
        }
        return reply;
    }

    /** The user's follows and unfollows by account. */
    private Map<String, Follow> own(String user) {
        Map<String, Follow> own = follows.get(user);
        return own == null ? new HashMap<String, Follow>() : own;
    }

    private boolean following(String user, String account) {
        Follow follow = own(user).get(account);
        return follow != null && follow.on;
    }

    /** A page of the public-account lists: all of it, at the current version. */
    private JsonObject page(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", 0);
        reply.addProperty("version", String.valueOf(version));
        reply.addProperty("maxVersion", String.valueOf(version));
        reply.addProperty("isEnd", true);
        reply.add("list", list);
        return reply;
    }

    private JsonObject accountJson(Account account, String operate) {
        JsonObject json = new JsonObject();
        json.addProperty("username", account.username);
        json.addProperty("name", account.name);
        json.addProperty("description", account.description);
        json.addProperty("hideable", 0);
        json.addProperty("canCancleSubscribe", 1);
        json.addProperty("type", account.type);
        json.addProperty("operate", operate);
        json.addProperty("menu", account.menu);
        json.addProperty("albumUrl", account.albumUrl);
        return json;
    }

    private JsonObject detailJson(Account account, String user) {
        JsonObject json = new JsonObject();
        json.addProperty("jid", account.username + "@" + PUBLIC_SPACE);
        json.addProperty("name", account.name);
        json.addProperty("desc", account.description);
        json.addProperty("hideable", 0);
        json.addProperty("canCancleSubscribe", 1);
        json.addProperty("type", account.type);
        json.addProperty("isSubscribed", following(user, account.username) ? 1 : 0);
        json.addProperty("menu", account.menu);
        json.addProperty("albumUrl", account.albumUrl);
        return json;
    }

    private JsonObject types(String user, long since) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Follow> entry : own(user).entrySet()) {
            Account account = accounts.get(entry.getKey());
            if (entry.getValue().version > since && account != null) {
                JsonObject type = new JsonObject();
                type.addProperty("pusername", account.username);
                type.addProperty("type", account.type);
                list.add(type);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("maxVersion", version);
        body.add("resultList", list);
        return AppBackendServer.result("200", "ok", body);
    }

    /** The categories (recommendid = place of first appearance, from 1), or the accounts of one. */
    private JsonObject recommended(String path, String user, String recommendId) {
        boolean menu = "/publicRecommendListSync".equals(path);
        List<String> categories = new ArrayList<String>();
        JsonArray list = new JsonArray();
        JsonArray members = new JsonArray();
        for (Account account : accounts.values()) {
            if (!categories.contains(account.category)) {
                categories.add(account.category);
                if (menu) {
                    JsonObject category = new JsonObject();
                    category.addProperty("content", account.category);
                    category.addProperty("recommendid", categories.size());
                    category.addProperty("orderno", categories.size());
                    category.addProperty("statue", 0);
                    list.add(category);
                }
            }
            if (!menu && String.valueOf(categories.indexOf(account.category) + 1).equals(recommendId)) {
                JsonObject member = new JsonObject();
                member.addProperty("pusername", account.username);
                member.addProperty("recommendid", recommendId);
                member.addProperty("statue", 0);
                members.add(member);
                list.add(accountJson(account, following(user, account.username) ? "A" : "D"));
            }
        }
        JsonObject reply = page(list);
        reply.add("publicRecommendMember", members);
        return reply;
    }

    private JsonObject search(AppBackendServer.Request request, String user) throws IOException {
        String words = AppBackendServer.orKeep(param(request, "keywords"), "").trim().toLowerCase();
        long offset = number(param(request, "offset"));
        long count = param(request, "fetchCount") == null ? 100 : number(param(request, "fetchCount"));
        JsonArray found = new JsonArray();
        int matched = 0;
        for (Account account : accounts.values()) {
            if (!words.isEmpty() && (account.name.toLowerCase().contains(words) || account.username.equals(words))
                    && matched++ >= offset && found.size() < count) {
                found.add(detailJson(account, user));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", "0");
        reply.add("resultMessage", found);
        return reply;
    }

    /** The web page the account's history entry opens: its articles, newest first. */
    private JsonObject history(AppBackendServer.Request request) throws IOException {
        Account account = accounts.get(param(request, "publicAccountId"));
        if (account == null) {
            request.exchange.sendResponseHeaders(404, -1);
            return AppBackendServer.SENT;
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(account.name)).append("</title></head><body><ul>");
        for (int i = account.articles.size() - 1; i >= 0; i--) {
            String[] article = account.articles.get(i);
            page.append("<li><a href=\"").append(escape(article[2])).append("\">").append(escape(article[0]))
                    .append("</a><p>").append(escape(article[1])).append("</p></li>");
        }
        request.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        AppBackendServer.send(request.exchange, page.append("</ul></body></html>").toString().getBytes("UTF-8"));
        return AppBackendServer.SENT;
    }

    /** A request value: from the JSON body, else the form body or the query string. */
    private static String param(AppBackendServer.Request request, String key) throws IOException {
        String value = AppBackendServer.string(request.json, key);
        if (value != null) {
            return value;
        }
        String query = request.exchange.getRequestURI().getRawQuery();
        String form = new String(request.body, "UTF-8") + "&" + (query == null ? "" : query);
        for (String pair : form.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static long number(String text) {
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
