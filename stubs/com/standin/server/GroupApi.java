// Stand-in for the app's HTTP backend, one area of AppBackendServer: groups and their members, group sync, face-to-face groups.
// Groups are added through addGroup / addMember (and by the create and join paths below); every change raises the
// group's version (one counter for all groups). Each path needs a live access token (else 203); the caller is its user.
// UserHost paths, JSON body, reply {"code","message","body"}:
//   POST /SynGroupAllChangeInfo        {k10}: the groups of the caller (or that the caller left) changed after version k10:
//                                      body {groupList [{groupId, name, groupType, maxUsers, portraitUrl, nameStatus,
//                                      adrBookStatus ("0" saved to contacts), msgRendSwitch ("1" notify), mark ("A" in, "D" left)}],
//                                      gvList [{groupId, gversion}], isEnd, version}
//   POST /group_createGroup            {groupname, grouptype, invite_usernames []}: the caller owns it; body {groupId, maxUsers, groupType}
//   POST /group_inviteJoinGroup        {groupid, invite_usernames []}: a member adds accounts
//   POST /group_batch_kick_members     {groupid, usernameList "a,b"}: the owner removes members; body {successMembers []}
//   POST /group_memberQuitGroup        {groupid}: the caller leaves; an owner's group passes to the next member
//   POST /group_updateGroupName        {groupid, groupname}        POST /group_setPortrait   {groupid, portraiturl}
//   POST /group_set_owner              {groupid, newownerid}: the owner hands the group to a member
//   POST /group_msgRemindSwitch        {refid, state}: "1" notify, "0" mute, for the caller
//   POST /group_saveToContact          {groupid, state}: "0" saved to contacts, "1" not, for the caller
//   POST /group_groupInfo              {groupid}: body {groupId, name, groupType, maxUsers, portraitUrl, number, nameStatus} and, as
//                                      the scan screen reads it, resultCode, value {groupName, isLimitTime, memberIcon [each member's picture], memberNumber, isGroupMember}
//   POST /group_getGroupVersion        {groupid}: body {gversion}
//   POST /group_synGroupAndMemberInfo  {groupid}: body {groupInfo {..as in the list}, adrBookSwitch, msgRemSwitch, memberList [{jid,
//                                      affiliation ("10" owner, "20" member), nickName, userNick, memberPortrait, status ("0" in, "1" left)}],
//                                      isEnd, gversion}
// MoHost paths, reply {"resultCode","resultMessage","value"}:
//   POST /mo/imcloud/getGroupDetailed.do   form groupChatId: value {groupInfo {groupChatId, groupChatName, groupIcon, ownerId,
//                                          ownerName, isLimittime, totalMember}, members [{groupChatId, jid, umId, umName, iconUrl,
//                                          groupNdisturb ("1" the member muted the group, "0" not)}]}
//   POST /mo/imcloud/addGroupMembers.do    form data [{umId, groupChatId}]: they join the group; 500 when it is full
//   POST /mo/imcloud/increment/createFace2FaceGroup.do  {latitude, longitude, entryNum, grouptype}: the caller waits in the room of
//                                          that code within about 1 km: value {total, value {tempGroupId, maxUpdatetime, members [{umId,
//                                          jid, userName, iconUrl}]}}
//   POST /mo/imcloud/increment/joinFace2FaceGroup.do    {tempGroupId}: the room's group (made once) takes the caller: value {groupID, entryNum}
//   POST /mo/imcloud/increment/delFace2FaceGroupMember.do  {tempGroupId}: the caller leaves the waiting room
// Codes: 602 no such group, 603 not a member, 604 not the owner, 605 no such account, 1109 (500 on MoHost) past MAX_USERS members.
// A change these paths make reaches the group's members but the caller (a removed member too) as a group notice over
// the IM server (kept for those offline): <message type="normal" from="<groupid>@conference.im.example"> with <notify
// xmlns="paic:msg:note">{command, content (the notice's words, made of the names), createcst, msgtime, ...}: JOIN_ROOM
// {jid, name, albumurl} of each member who joins (create, invite, addGroupMembers.do, a face-to-face join), LEAVE_ROOM
// {leavejid, ownerJid (the owner after, new where it passed), isShow} of a quit, KICK_ROOM {leavejid, isShow} of each
// member removed, GROUP_OWNER_CHANGE {portrait: the new owner's jid}, UPDATE_ROOMNAME {newroomname},
// UPDATE_ROOM_PORTRAIT {newalbumurl}. The fill methods (addGroup, addMember ..) send none.
package com.standin.server;

import static com.standin.server.AppBackendServer.escape;
import static com.standin.server.AppBackendServer.orKeep;
import static com.standin.server.AppBackendServer.result;
import static com.standin.server.AppBackendServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GroupApi implements AppBackendServer.Area {
    /** Members a group holds at most (the app says so on a create past it). */
    static final int MAX_USERS = 50;
    private static final String MO = "/mo/imcloud/", FACE = MO + "increment/";
    /** PAConfig's SERVER_NAME and ConferenceHost: the domains of user and group JIDs. */
    private static final String SERVER_NAME = "im.example", CONFERENCE = "conference.im.example";
    private static final Set<String> SERVED = new LinkedHashSet<String>(Arrays.asList("/SynGroupAllChangeInfo",
            "/group_createGroup", "/group_groupInfo", "/group_getGroupVersion", "/group_synGroupAndMemberInfo",
            "/group_inviteJoinGroup", "/group_memberQuitGroup", "/group_updateGroupName", "/group_setPortrait",
            "/group_msgRemindSwitch", "/group_saveToContact", "/group_set_owner", "/group_batch_kick_members",
            MO + "getGroupDetailed.do", MO + "addGroupMembers.do", FACE + "createFace2FaceGroup.do",
            FACE + "joinFace2FaceGroup.do", FACE + "delFace2FaceGroupMember.do"));
    private final AppBackendServer backend;
    /** groupId -> group, in the order made */
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** tempGroupId -> face-to-face waiting room */
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private long version;
    private int nextId = 1000;

    GroupApi(AppBackendServer backend) {
        this.backend = backend;
    }

    private static class Group {
        final String id;
        String name;
        final String type;
        String owner;
        String portrait = "";
        boolean named;
        long version;
        final Set<String> members = new LinkedHashSet<String>();
        final Set<String> left = new LinkedHashSet<String>();
        final Set<String> saved = new LinkedHashSet<String>();
        final Set<String> muted = new LinkedHashSet<String>();

        Group(String id, String name, String type, String owner) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.owner = owner;
        }
    }

    private static class Room {
        final String id;
        final String entryNum;
        final String type;
        final double latitude;
        final double longitude;
        final Set<String> members = new LinkedHashSet<String>();
        long updated;
        Group group;

        Room(String id, String entryNum, String type, double latitude, double longitude) {
            this.id = id;
            this.entryNum = entryNum;
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Adds a group of type "0" (plain) or "5" (secret) owned by owner, with the other members; returns its id. */
    public synchronized String addGroup(String name, String type, String owner, String... members) {
        Group group = new Group(String.valueOf(nextId++), orKeep(name, ""), type, owner);
        group.named = name != null;
        groups.put(group.id, group);
        join(group, owner);
        for (String member : members) {
            join(group, member);
        }
        changed(group);
        return group.id;
    }

    /** Adds a member to a group. */
    public synchronized void addMember(String groupId, String username) {
        Group group = groups.get(groupId);
        join(group, username);
        changed(group);
    }

    /** A member leaves a group (as a quit or the owner's kick does). */
    public synchronized void removeMember(String groupId, String username) {
        Group group = groups.get(groupId);
        leave(group, username);
        changed(group);
    }

    /** The group saved to (or dropped from) a member's contacts, as the member's own switch does. */
    public synchronized void saveToContacts(String groupId, String username, boolean saved) {
        Group group = groups.get(groupId);
        mark(group.saved, username, saved);
        changed(group);
    }

    /** The usernames of a group's members (for the IM server's group chat); empty for an unknown group. */
    public synchronized List<String> members(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? new ArrayList<String>() : new ArrayList<String>(group.members);
    }

    /** Whether the member muted the group's messages / saved the group to contacts. */
    public synchronized boolean muted(String groupId, String username) {
        return groups.get(groupId).muted.contains(username);
    }

    public synchronized boolean saved(String groupId, String username) {
        return groups.get(groupId).saved.contains(username);
    }

    /** The group's name, owner and picture, or null for an unknown group. */
    public synchronized String[] info(String groupId) {
        Group group = groups.get(groupId);
        return group == null ? null : new String[]{group.name, group.owner, group.portrait};
    }

    @Override
    public synchronized JsonObject reply(String path, AppBackendServer.Request request) {
        if (!SERVED.contains(path)) {
            return null;
        }
        boolean mo = path.startsWith(MO);
        if (request.caller == null) {
            return mo ? moResult(203, "token invalid", null) : result("203", "token invalid", null);
        }
        String caller = request.caller;
        JsonObject json = request.json;
        if (mo) {
            return moReply(path, caller, json.size() > 0 ? json : form(request.body));
        }
        if ("/SynGroupAllChangeInfo".equals(path)) {
            return changes(caller, Long.parseLong(orKeep(string(json, "k10"), "0")));
        }
        if ("/group_createGroup".equals(path)) {
            List<String> invited = list(json.get("invite_usernames"));
            if (invited.size() + 1 > MAX_USERS) {
                return result("1109", "too many members", null);
            }
            String type = orKeep(string(json, "grouptype"), "0");
            String id = addGroup(string(json, "groupname"), type, caller, invited.toArray(new String[0]));
            groups.get(id).named = false; // the app's name of a new group is made of its members' names
            for (String username : invited) {
                joined(groups.get(id), caller, username);
            }
            JsonObject body = new JsonObject();
            body.addProperty("groupId", id);
            body.addProperty("maxUsers", MAX_USERS);
            body.addProperty("groupType", type);
            return result("200", "ok", body);
        }
        String name = path.substring(1);
        Group group = groups.get(string(json, name.equals("group_msgRemindSwitch") ? "refid" : "groupid"));
        if (group == null) {
            return result("602", "no such group", null);
        }
        if (name.equals("group_groupInfo")) {
            return groupInfo(group, caller);
        }
        if (name.equals("group_synGroupAndMemberInfo") && group.left.contains(caller)) {
            return result("200", "ok", groupAndMembers(group, caller));
        }
        if (!group.members.contains(caller)) {
            return result("603", "not a member", null);
        }
        if ((name.equals("group_set_owner") || name.equals("group_batch_kick_members")) && !caller.equals(group.owner)) {
            return result("604", "not the owner", null);
        }
        JsonObject body = new JsonObject();
        switch (name) {
            case "group_getGroupVersion":
                body.addProperty("gversion", String.valueOf(group.version));
                return result("200", "ok", body);
            case "group_synGroupAndMemberInfo":
                return result("200", "ok", groupAndMembers(group, caller));
            case "group_inviteJoinGroup":
                List<String> invited = list(json.get("invite_usernames"));
                for (String username : invited) {
                    if (!backend.hasUser(username)) {
                        return result("605", "no such account: " + username, null);
                    }
                }
                if (group.members.size() + invited.size() > MAX_USERS) {
                    return result("1109", "too many members", null);
                }
                for (String username : invited) {
                    join(group, caller, username);
                }
                break;
            case "group_memberQuitGroup":
                leave(group, caller);
                notice(group, caller, "LEAVE_ROOM", backend.name(caller) + "退出了群聊", "leavejid", jid(caller),
                        "ownerJid", jid(group.owner), "isShow", "1");
                break;
            case "group_updateGroupName":
                group.name = orKeep(string(json, "groupname"), "");
                group.named = true;
                notice(group, caller, "UPDATE_ROOMNAME", backend.name(caller) + "修改群名为“" + group.name + "”",
                        "newroomname", group.name);
                break;
            case "group_setPortrait":
                group.portrait = orKeep(string(json, "portraiturl"), "");
                notice(group, caller, "UPDATE_ROOM_PORTRAIT", backend.name(caller) + "修改了群头像", "newalbumurl", group.portrait);
                break;
            case "group_msgRemindSwitch":
                mark(group.muted, caller, "0".equals(string(json, "state")));
                break;
            case "group_saveToContact":
                mark(group.saved, caller, "0".equals(string(json, "state")));
                break;
            case "group_set_owner":
                String owner = string(json, "newownerid");
                if (!group.members.contains(owner)) {
                    return result("603", "not a member", null);
                }
                group.owner = owner;
                notice(group, caller, "GROUP_OWNER_CHANGE", backend.name(caller) + "将群主转让给" + backend.name(owner),
                        "portrait", jid(owner));
                break;
            default: // group_batch_kick_members
                JsonArray removed = new JsonArray();
                for (String username : orKeep(string(json, "usernameList"), "").split(",")) {
                    if (!username.equals(group.owner) && group.members.contains(username)) {
                        notice(group, caller, "KICK_ROOM", backend.name(caller) + "将" + backend.name(username) + "移出了群聊",
                                "leavejid", jid(username), "isShow", "1");
                        leave(group, username);
                        removed.add(username);
                    }
                }
                body.add("successMembers", removed);
        }
        changed(group);
        return result("200", "ok", body);
    }

    private static void mark(Set<String> set, String username, boolean in) {
        if (in) {
            set.add(username);
        } else {
            set.remove(username);
        }
    }

    private void changed(Group group) {
        group.version = ++version;
    }

    private static void join(Group group, String username) {
        group.members.add(username);
        group.left.remove(username);
    }

    private void leave(Group group, String username) {
        group.members.remove(username);
        group.left.add(username);
        if (username.equals(group.owner) && !group.members.isEmpty()) {
            group.owner = group.members.iterator().next();
        }
    }

    /** Username, not yet a member, joins the group by the actor's doing, which its members are told of. */
    private void join(Group group, String actor, String username) {
        if (!group.members.contains(username)) {
            join(group, username);
            joined(group, actor, username);
        }
    }

    /** The JOIN_ROOM notice of username's joining the group, by the actor's invite where the actor is another. */
    private void joined(Group group, String actor, String username) {
        String name = orKeep(backend.name(username), username);
        notice(group, actor, "JOIN_ROOM", (actor.equals(username) ? "" : backend.name(actor) + "邀请") + name + "加入了群聊",
                "jid", jid(username), "name", name, "albumurl", orKeep(backend.picture(username), ""));
    }

    /**
     * A group notice of a change the actor made, with the notify's fields (name, value, ..): the IM server hands it to
     * each member but the actor (kept for those offline); so, told before they leave, to members removed.
     */
    private void notice(Group group, String actor, String command, String content, String... fields) {
        String now = String.valueOf(System.currentTimeMillis());
        StringBuilder notify = new StringBuilder("<notify xmlns=\"paic:msg:note\"><command>" + command + "</command><content>"
                + escape(content) + "</content><createcst>" + now + "</createcst><msgtime>" + now + "</msgtime>");
        for (int i = 0; i < fields.length; i += 2) {
            notify.append("<").append(fields[i]).append(">").append(escape(fields[i + 1])).append("</").append(fields[i]).append(">");
        }
        String id = UUID.randomUUID().toString();
        for (String member : group.members) {
            if (!member.equals(actor) && backend.imHttp.im != null) {
                backend.imHttp.im.deliver(member, "<message id=\"" + id + "\" type=\"normal\" from=\"" + group.id + "@" + CONFERENCE
                        + "\" to=\"" + jid(member) + "\">" + notify + "</notify></message>");
            }
        }
    }

    private static String jid(String username) {
        return username + "@" + SERVER_NAME;
    }

    private JsonObject changes(String caller, long since) {
        JsonArray list = new JsonArray();
        JsonArray versions = new JsonArray();
        for (Group group : groups.values()) {
            if (group.version > since && (group.members.contains(caller) || group.left.contains(caller))) {
                JsonObject row = baseInfo(group);
                row.addProperty("adrBookStatus", group.saved.contains(caller) ? "0" : "1");
                row.addProperty("msgRendSwitch", group.muted.contains(caller) ? "0" : "1");
                row.addProperty("mark", group.members.contains(caller) ? "A" : "D");
                list.add(row);
                JsonObject gv = new JsonObject();
                gv.addProperty("groupId", group.id);
                gv.addProperty("gversion", String.valueOf(group.version));
                versions.add(gv);
            }
        }
        JsonObject body = new JsonObject();
        body.add("groupList", list);
        body.add("gvList", versions);
        body.addProperty("isEnd", true);
        body.addProperty("version", String.valueOf(version));
        return result("200", "ok", body);
    }

    private JsonObject baseInfo(Group group) {
        JsonObject info = new JsonObject();
        info.addProperty("groupId", group.id);
        info.addProperty("name", group.name);
        info.addProperty("groupType", group.type);
        info.addProperty("maxUsers", MAX_USERS);
        info.addProperty("portraitUrl", group.portrait);
        info.addProperty("nameStatus", group.named ? "1" : "0");
        return info;
    }

    private JsonObject groupAndMembers(Group group, String caller) {
        JsonArray list = new JsonArray();
        for (String username : group.members) {
            list.add(member(group, username, "0"));
        }
        for (String username : group.left) {
            list.add(member(group, username, "1"));
        }
        JsonObject body = new JsonObject();
        body.add("groupInfo", baseInfo(group));
        body.addProperty("adrBookSwitch", group.saved.contains(caller) ? "0" : "1");
        body.addProperty("msgRemSwitch", group.muted.contains(caller) ? "0" : "1");
        body.add("memberList", list);
        body.addProperty("isEnd", true);
        body.addProperty("gversion", String.valueOf(group.version));
        return body;
    }

    private JsonObject member(Group group, String username, String status) {
        JsonObject member = new JsonObject();
        member.addProperty("jid", username);
        member.addProperty("affiliation", username.equals(group.owner) ? "10" : "20");
        member.addProperty("nickName", "");
        member.addProperty("userNick", backend.name(username));
        member.addProperty("memberPortrait", orKeep(backend.picture(username), ""));
        member.addProperty("status", status);
        return member;
    }

    private JsonObject groupInfo(Group group, String caller) {
        JsonObject body = baseInfo(group);
        body.addProperty("number", group.members.size());
        JsonObject reply = result("200", "ok", body);
        JsonObject value = new JsonObject();
        value.addProperty("groupName", group.name);
        value.addProperty("isLimitTime", "5".equals(group.type));
        JsonArray icons = new JsonArray();
        for (String username : group.members) {
            icons.add(orKeep(backend.picture(username), ""));
        }
        value.add("memberIcon", icons);
        value.addProperty("memberNumber", group.members.size());
        value.addProperty("isGroupMember", group.members.contains(caller));
        reply.addProperty("resultCode", 200);
        reply.add("value", value);
        return reply;
    }

    private JsonObject moReply(String path, String caller, JsonObject json) {
        if ((MO + "getGroupDetailed.do").equals(path)) {
            Group group = groups.get(string(json, "groupChatId"));
            return group == null ? moResult(602, "no such group", null) : moResult(200, "ok", detail(group));
        }
        if ((MO + "addGroupMembers.do").equals(path)) {
            JsonElement data = new JsonParser().parse(orKeep(string(json, "data"), "[]"));
            for (JsonElement row : data.getAsJsonArray()) {
                JsonObject add = row.getAsJsonObject();
                Group group = groups.get(string(add, "groupChatId"));
                if (group == null) {
                    return moResult(602, "no such group", null);
                }
                if (group.members.size() >= MAX_USERS) {
                    return moResult(500, "group full", null);
                }
                join(group, caller, orKeep(string(add, "umId"), caller));
                changed(group);
            }
            return moResult(200, "ok", null);
        }
        if ((FACE + "createFace2FaceGroup.do").equals(path)) {
            return waitInRoom(caller, json);
        }
        Room room = rooms.get(string(json, "tempGroupId"));
        if (room == null || !room.members.contains(caller)) {
            return moResult(602, "no such room", null);
        }
        if ((FACE + "delFace2FaceGroupMember.do").equals(path)) {
            room.members.remove(caller);
            return moResult(200, "ok", null);
        }
        if (room.group == null) { // joinFace2FaceGroup.do
            room.group = groups.get(addGroup(null, room.type, caller));
        }
        join(room.group, caller, caller);
        changed(room.group);
        JsonObject value = new JsonObject();
        value.addProperty("groupID", room.group.id);
        value.addProperty("entryNum", room.entryNum);
        return moResult(200, "ok", value);
    }

    /** A user waiting in the face-to-face room of the code near the place (bd09ll, as the app sends it); a new room where there is none. */
    public synchronized String waitFaceToFace(String username, String entryNum, String type, double latitude, double longitude) {
        Room room = null;
        for (Room each : rooms.values()) {
            if (each.entryNum.equals(entryNum) && each.type.equals(type)
                    && Math.abs(each.latitude - latitude) < 0.01 && Math.abs(each.longitude - longitude) < 0.01) {
                room = each;
            }
        }
        if (room == null) {
            room = new Room("t" + nextId++, entryNum, type, latitude, longitude);
            rooms.put(room.id, room);
        }
        if (room.members.add(username)) {
            room.updated = ++version;
        }
        return room.id;
    }

    private JsonObject waitInRoom(String caller, JsonObject json) {
        Room room = rooms.get(waitFaceToFace(caller, string(json, "entryNum"), orKeep(string(json, "grouptype"), "0"),
                Double.parseDouble(orKeep(string(json, "latitude"), "0")),
                Double.parseDouble(orKeep(string(json, "longitude"), "0"))));
        JsonArray members = new JsonArray();
        for (String username : room.members) {
            members.add(person(username, "userName"));
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("tempGroupId", room.id);
        inner.addProperty("maxUpdatetime", String.valueOf(room.updated));
        inner.add("members", members);
        JsonObject value = new JsonObject();
        value.add("value", inner);
        value.addProperty("total", room.members.size());
        return moResult(200, "ok", value);
    }

    private JsonObject detail(Group group) {
        JsonObject info = new JsonObject();
        info.addProperty("groupChatId", group.id);
        info.addProperty("groupChatName", group.name);
        info.addProperty("groupIcon", group.portrait);
        info.addProperty("ownerId", group.owner);
        info.addProperty("ownerName", backend.name(group.owner));
        info.addProperty("isLimittime", "5".equals(group.type) ? "limit" : "");
        info.addProperty("totalMember", group.members.size());
        JsonArray members = new JsonArray();
        for (String username : group.members) {
            JsonObject member = person(username, "umName");
            member.addProperty("groupChatId", group.id);
            member.addProperty("groupNdisturb", group.muted.contains(username) ? "1" : "0");
            members.add(member);
        }
        JsonObject value = new JsonObject();
        value.add("groupInfo", info);
        value.add("members", members);
        return value;
    }

    /** A person of the MoHost replies: umId and jid (the account), iconUrl, and the name under nameKey. */
    private JsonObject person(String username, String nameKey) {
        JsonObject person = new JsonObject();
        person.addProperty("umId", username);
        person.addProperty("jid", username);
        person.addProperty(nameKey, backend.name(username));
        person.addProperty("iconUrl", orKeep(backend.picture(username), ""));
        return person;
    }

    private static JsonObject moResult(int code, String message, JsonObject value) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("resultMessage", message);
        if (value != null) {
            result.add("value", value);
        }
        return result;
    }

    /** The strings of a JSON array (none where it is missing). */
    private static List<String> list(JsonElement value) {
        List<String> list = new ArrayList<String>();
        for (JsonElement each : value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray()) {
            list.add(each.getAsString());
        }
        return list;
    }

    /** A form body (a=b&c=d) as JSON strings. */
    private static JsonObject form(byte[] body) {
        JsonObject json = new JsonObject();
        try {
            for (String pair : new String(body, "UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    json.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
