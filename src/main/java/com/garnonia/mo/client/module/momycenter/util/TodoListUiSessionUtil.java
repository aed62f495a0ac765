/*
 * Keeps a synthetic to-do entry for the session list as one JSON string in SharedPreferences,
 * keyed per user. changeUiSession parses the stored string into a UiSession, and getUiSession adds
 * the display fields. Each update method reads through getUiSession, changes a few fields and
 * writes back with saveUiSession. saveUiSession also posts RefreshSessionListEvent so the list
 * redraws. Only the seven JSON keys survive a save; name, chatType, icons and the unread label are
 * rebuilt on every read.
 */
package com.garnonia.mo.client.module.momycenter.util;

import android.content.Context;
import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.common.UiSession;
import com.zxy.recovery.tools.SharedPreferencesCompat;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TodoListUiSessionUtil {
    private static final String KEY = "todo_list_notify";
    private static final String DEFVALUE = "";
    /**
     * Also serves as the SharedPreferences file name used by put and get.
     */
    public static final String MEETING_TYPE = "meeting_todolist";
    public static final String CONTENT = "content";
    public static final String TIME_STAMP = "timestamp";
    public static final String SHOW_UNREAD = "showUnread";
    public static final String SHOW_COLOR = "showColor";
    public static final String TOPPEN = "topped";
    public static final String UNREAD_COUNT = "unread_count";
    public static final String STICK_TIME = "stick_time";

    public static UiSession getUiSession(Context context) {
       UiSession uiSession =    changeUiSession();
       if(uiSession==null){
           return null;
       }
        if(context!=null){
            uiSession.name = context.getResources().getString(R.string.my_todo_list_title);
        }
        // Empty stored content is replaced by a default string here. Update methods that save this
        // session persist that text unless they set content themselves.
        if(context!=null && TextUtils.isEmpty(uiSession.content)){
            uiSession.content = context.getResources().getString(R.string.no_todo_list_default_content);
        }
        uiSession.uiTime = DateFormatManager.Factory.create(DateFormatManager.Model.ChatList).format(uiSession.timestamp);
        uiSession.topTextResId  = uiSession.topped ? R.string.im_session_sides_item_top_cancel : R.string.im_session_sides_item_top;
        uiSession.chatType = "my_todo_list";
        uiSession.msgType =1;
        uiSession.systemName = "PN_NOT_TODO_LIST";
        uiSession.headResId =R.drawable.msg_avatar_daiban;
        // Caps the label: 120 unread gives "99+", and 5 gives "5".
        uiSession.unreadCount = String.valueOf(uiSession.unReadTotalCount>99?"99+":uiSession.unReadTotalCount);
        return uiSession;
    }

    private static UiSession changeUiSession() {
        UiSession uiSession = null;
        String keyValue = get(getKey(), DEFVALUE);
        if(TextUtils.isEmpty(keyValue)){
            // With nothing stored, the entry starts topped, with no unread marker and empty
            // content.
            keyValue = "{\"topped\":true,\"showUnread\":false,\"showColor\":1}";
        }
        try {
            // Created before parsing, so malformed stored text is only logged, and a session with
            // no stored fields applied is returned rather than null.
            uiSession = new UiSession();
            JSONObject jsonObject = new JSONObject(keyValue);
            uiSession.topped = jsonObject.optBoolean(TOPPEN);
            uiSession.content = jsonObject.optString(CONTENT);
            uiSession.showUnread = jsonObject.optBoolean(SHOW_UNREAD);
            uiSession.timestamp = jsonObject.optLong(TIME_STAMP);
            // Overwritten with my_todo_list by getUiSession.
            uiSession.chatType = "calendar";
            uiSession.unReadTotalCount = jsonObject.optInt(UNREAD_COUNT);
            // A missing stick time defaults to the current time times ten, the same scale
            // updateTopped writes for a topped entry.
            uiSession.lastToppedTime = jsonObject.optLong(STICK_TIME, System.currentTimeMillis() * 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uiSession;
    }


    public static void updateShowUnread(Context context,boolean showUnread) {
        UiSession session = getUiSession(context);
        if (session != null) {
            session.showUnread = showUnread;
            session.color = R.color.text_thin4;
            saveUiSession(session);
        }
    }

    public static void clearUnreadCount(Context context) {
        UiSession session = getUiSession(context);
        if (session != null) {
            session.unReadTotalCount = 0;
            session.showUnread = false;
            session.color = R.color.text_thin4;
            saveUiSession(session);
        }
    }

    public static int getUnreadCount(Context context) {
        UiSession session = getUiSession(context);
        return session == null ? 0 : session.unReadTotalCount;
    }

    public static void updateLastestTodo(Context context, String content, long timestamp) {
        updateLastestTodo(context, content, timestamp, false);
    }

    public static void updateLastestTodo(Context context, String content, long timestamp, boolean mute) {
        UiSession session = getUiSession(context);
        if (session != null) {
            if (!mute) {
                // Muted updates leave the count alone, and showUnread is then recomputed. So a
                // muted update at count 0 keeps the marker hidden, while a normal one raises the
                // count to 1 and shows it.
                session.unReadTotalCount++;
            }
            session.showUnread = session.unReadTotalCount > 0;
            session.color = R.color.text_thin4;
            session.content = content;
            session.timestamp = timestamp;
            saveUiSession(session);
        }
    }

    public static boolean isTodoContentEmpty(Context context) {
        // Reads the raw stored values and skips getUiSession's default content, so only stored
        // text together with a positive timestamp counts as non-empty.
        UiSession session = changeUiSession();
        return session == null || TextUtils.isEmpty(session.content) || session.timestamp <= 0;
    }

    public static void updateTodoContent(Context context, String content, long timestamp) {
        UiSession session = getUiSession(context);
        if (session != null) {
            session.content = content;
            session.timestamp = timestamp;
            saveUiSession(session);
        }
    }

    public static boolean updateTopped(Context context, boolean topped) {
        boolean result;
        UiSession session = getUiSession(context);
        if (session == null) {
            result = false;
        } else {
            session.topped = topped;
            // Topped entries get the current milliseconds times ten and untopped ones the fixed
            // value 100, so any topped entry has a far larger stick time.
            session.lastToppedTime = topped ? System.currentTimeMillis() * 10 : 100;
            result = saveUiSession(session);
        }
        return result;
    }

    public static boolean saveUiSession(UiSession uiSession) {
        boolean result = false;
        try {
            JSONObject object = new JSONObject();
            object.put(TOPPEN, uiSession.topped);
            object.put(CONTENT, uiSession.content);
            object.put(TIME_STAMP, uiSession.timestamp);
            object.put(SHOW_UNREAD, uiSession.showUnread);
            object.put(SHOW_COLOR, uiSession.color);
            object.put(UNREAD_COUNT, uiSession.unReadTotalCount);
            object.put(STICK_TIME, uiSession.lastToppedTime);
            put(getKey(), object.toString());
            // Posted after the write; a JSONException skips both the write and the event and
            // returns false.
            EventBus.getDefault().post(new RefreshSessionListEvent());
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void put(String key, String value) {
        SharedPreferencesCompat.put(AppGlobal.getInstance().getApplicationContext(), MEETING_TYPE, key, value);
    }

    public static String get(String key, String defValue) {
        return SharedPreferencesCompat.get(AppGlobal.getInstance().getApplicationContext(), MEETING_TYPE, key, defValue);
    }

    public static String getKey() {
        return KEY + IMClientConfig.getInstance().getUsername();
    }
}
