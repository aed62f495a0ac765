/*
 * Maps one chat group, per account, to and from a content provider table, converting through
 * ContentValues and Cursor columns. Instance methods insert, update or soft-delete the single row
 * named by _id. Static helpers read or change rows matched by account id and group chat id, and
 * most of them match only rows whose _logical_status is "1", since deletion just sets that column
 * to "0". restore and toValues are the two halves of the round trip for a full row, and toValues
 * and updateImGroup both reduce the three flag columns to fixed values. save notifies observers
 * and posts a session-list refresh event, while batchFilterLimitGroupChat skips the provider and
 * runs raw SQL on the table.
 */
package com.garnonia.mo.client.module.mochat.bean;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.garnonia.mo.client.commons.db.DatabaseHelper;
import com.garnonia.mo.client.module.mochat.db.IGroupColumn;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 群属性Bean
 */

@Instrumented
public class ImGroup implements IGroupColumn, Serializable {
    /**
     * Shared "0"/"1" flag values, used both for _is_name_update and as the _logical_status marker,
     * where "1" means a live row and "0" a deleted one.
     */
    public static final String VALUE_NO = "0";
    public static final String VALUE_YES = "1";
    /**
     * Aliases of the yes/no flags for _save_to_addr, so toValues can write "1" only when the field
     * already equals it and "0" otherwise.
     */
    public static final String SAVE_ADDR = VALUE_YES;
    public static final String NOT_SAVE_ADDR = VALUE_NO;
    /**
     * The two values stored in _is_limit_time; toValues and updateImGroup write LIMIT only for an
     * exact match and NOT_LIMIT for anything else, null included.
     */
    public static final String LIMIT = "limit";
    public static final String NOT_LIMIT = "no_limit";
    public static final String GROUP_NDISTURB = "1";
    private long accountId;
    private String id;// 服务端返回的id
    private String groupChatId;// 群id
    private String groupChatName;// 群名字
    private String groupIcon;// 群icon
    private String groupPwd;// 群密码
    private String ownerId;// 群创建账号
    private String ownerName;// 群创建用户名称
    private String organizeId;// 群对应部门id
    /**
     * Stored as given when saved through toValues; updateImGroup leaves the stored value alone
     * when this is empty.
     */
    private String groupNdisturb;// 是否开启免打扰
    private String groupTips;
    private String status;// 群组状态
    private String isLimittime;// 收聊限时
    private String saveToAddr;// 保存到通讯录
    private String isNameUpdate;// 群昵称是否修改
    private String action;// 操作动作
    private long memberVersion; // 群成员版本号
    private long groupVersion; // 群属性版本号
    private long totalMember; // 群成员数量
    /**
     * Starts as "1", so a new object inserted by save or replace becomes a live row that the
     * status-filtered queries can see.
     */
    private String logicalStatus = "1";
    /**
     * Written to _is_head_update; updateSquareAvatar resets the stored value to 0 when it saves a
     * new avatar URL.
     */
    private int isHeadUpdate = 0;//is group image need update
    private String squareAvatarUrl;//group square avatar url

    /**
     * Row id in the provider table; -1 means not stored yet, and save, delete and getUri all rely
     * on this sentinel.
     */
    private long _id = -1;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getGroupChatName() {
        return groupChatName;
    }

    public void setGroupChatName(String groupChatName) {
        this.groupChatName = groupChatName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getGroupPwd() {
        return groupPwd;
    }

    public void setGroupPwd(String groupPwd) {
        this.groupPwd = groupPwd;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(String organizeId) {
        this.organizeId = organizeId;
    }

    public String getGroupNdisturb() {
        return groupNdisturb;
    }

    public void setGroupNdisturb(String groupNdisturb) {
        this.groupNdisturb = groupNdisturb;
    }

    public String getGroupTips() {
        return groupTips;
    }

    public void setGroupTips(String groupTips) {
        this.groupTips = groupTips;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsLimittime() {
        return isLimittime;
    }

    public void setIsLimittime(String isLimittime) {
        this.isLimittime = isLimittime;
    }

    public String getSaveToAddr() {
        return saveToAddr;
    }

    public void setSaveToAddr(String saveToAddr) {
        this.saveToAddr = saveToAddr;
    }

    public String getIsNameUpdate() {
        return isNameUpdate;
    }

    public void setIsNameUpdate(String isNameUpdate) {
        this.isNameUpdate = isNameUpdate;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getMemberVersion() {
        return memberVersion;
    }

    public void setMemberVersion(long memberVersion) {
        this.memberVersion = memberVersion;
    }

    public long getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(long groupVersion) {
        this.groupVersion = groupVersion;
    }

    public long getTotalMember() {
        return totalMember;
    }

    public void setTotalMember(long totalMember) {
        this.totalMember = totalMember;
    }

    public String getLogicalStatus() {
        return logicalStatus;
    }

    public void setLogicalStatus(String logicalStatus) {
        this.logicalStatus = logicalStatus;
    }

    public int getIsHeadUpdate() {
        return isHeadUpdate;
    }

    public void setIsHeadUpdate(int isHeadUpdate) {
        this.isHeadUpdate = isHeadUpdate;
    }

    public String getSquareAvatarUrl() {
        return squareAvatarUrl;
    }

    public void setSquareAvatarUrl(String squareAvatarUrl) {
        this.squareAvatarUrl = squareAvatarUrl;
    }

    @Override
    public Uri getUri() {
        // Builds the row URI by appending _id; while _id is still -1 the URI ends in -1 and points
        // at no saved row.
        return ContentUris.withAppendedId(CONTENT_URI, _id);
    }

    @Override
    public void save(Context ctx) {
        // A stored object is updated in place through its row URI; otherwise a new row is inserted
        // and its id is read back.
        if (_id != -1L) {
            ContentValues values = toValues();
            ctx.getContentResolver().update(getUri(), values, null, null);
        } else {
            ContentValues values = toValues();
            Uri insertUri = ctx.getContentResolver()
                    .insert(CONTENT_URI, values);
            // The provider's insert URI ends in the new row id, so a URI ending in /42 sets _id to
            // 42 and later saves update that row. A null insert URI would throw here.
            set_id(Long.parseLong(insertUri.getLastPathSegment()));
        }
        // Runs after both branches, so observers of this group's URI and the session list refresh
        // on every save.
        notifyChange(ctx, getGroupChatId());
    }

    /**
     * Looks up the stored row for this object's group chat id whether or not it is deleted; this
     * object is inserted only when no row exists, and otherwise the imGroup argument, not this
     * object, supplies the update.
     */
    public void saveOrUpdateIgnoreStatus(Context context, Long accountId, ImGroup imGroup) {
        // A null accountId throws when unboxed to long here.
        ImGroup localGroup = ImGroup.restoreWithJidIgnoreStatus(context, accountId, getGroupChatId());
        if (localGroup == null) {
            PALog.i("testdisturb", "saveOrUpdateIgnoreStatus:no local:" + getGroupNdisturb());
            ContentValues values = toValues();
            Uri insertUri = context.getContentResolver().insert(CONTENT_URI, values);
            set_id(Long.parseLong(insertUri.getLastPathSegment()));
        } else {
            if (imGroup != null) {
                PALog.i("testdisturb", "saveOrUpdateIgnoreStatus:local is:" + imGroup.getGroupNdisturb());
                // The stored square avatar URL is copied in before the update, so a server copy
                // with no avatar URL keeps the one already saved.
                imGroup.setSquareAvatarUrl(localGroup.getSquareAvatarUrl());
                // 更新群信息时需要修改的字段
                ImGroup.updateImGroup(context, accountId, imGroup.getGroupChatId(), imGroup);
            }
        }
    }

    /**
     * Returns -1 without touching the provider for a null context, a null array or an empty array;
     * otherwise returns the provider's count of inserted rows.
     */
    public static int bulkInsert(Context context, ContentValues[] values) {
        if (context == null || values == null || values.length == 0) {
            return -1;
        }
        return context.getContentResolver().bulkInsert(CONTENT_URI, values);
    }

    /**
     * Turns every ContentValues into one update operation and sends them all in a single
     * applyBatch call, so the provider gets the whole list at once.
     */
    public static void applyBatchUpdate(Context context, List<ContentValues> valuesList) {
        if (context == null || valuesList == null || valuesList.size() == 0) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The same selection is shared by every operation; only the arguments change per
            // entry.
            StringBuilder where = new StringBuilder();
            where.append("_account_id").append("=? AND ").append("_group_chat_id")
                    .append("=? AND ").append("_logical_status").append("=?");
            String where2 = where.toString();
            for (ContentValues values : valuesList) {
                // Each entry must carry _account_id and _group_chat_id, since they pick the row it
                // updates. A missing key becomes the text "null" through String.valueOf and
                // matches no usual id. Deleted rows are never updated, because of the trailing
                // "1".
                String[] args2 = {String.valueOf(values.get("_account_id")), String.valueOf(values.get("_group_chat_id")), VALUE_YES};
                ContentProviderOperation op = ContentProviderOperation
                        .newUpdate(CONTENT_URI)
                        .withValues(values)
                        .withSelection(where2, args2)
                        .build();
                ops.add(op);
            }
            // Batch failures are printed and swallowed, so the caller cannot tell whether any
            // update was applied.
            context.getContentResolver().applyBatch(AUTHORITIE, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always inserts, even when _id is already set, and then adopts the id of the new row; whether
     * an old row is replaced depends on the provider and table.
     */
    public void replace(Context ctx) {
        ContentValues values = toValues();
        Uri insertUri = ctx.getContentResolver().insert(CONTENT_URI, values);
        set_id(Long.parseLong(insertUri.getLastPathSegment()));
    }

    @Override
    public void delete(Context ctx) {
        // Soft delete: only _logical_status is set to "0", so the row stays in the table but the
        // status-filtered queries stop seeing it. An unsaved object is ignored, this object's own
        // logicalStatus field is not changed, and no change notification is sent.
        if (_id != -1L) {
            ContentValues values = new ContentValues();
            values.put("_logical_status", "0");
            ctx.getContentResolver().update(getUri(), values, null, null);
        }
    }

    @Override
    public void restore(Cursor cursor) {
        // Reads columns by name, so the cursor must project every column used here. A missing
        // column gives index -1 and the getter fails, which is why the restoreForwardWithJid
        // projection uses forwardrestore instead. id and totalMember are not stored and stay
        // unset.
        set_id(cursor.getLong(cursor.getColumnIndex("_id")));
        setAccountId(cursor.getLong(cursor.getColumnIndex("_account_id")));
        setGroupChatId(cursor.getString(cursor.getColumnIndex("_group_chat_id")));
        setGroupChatName(cursor.getString(cursor.getColumnIndex("_group_chat_name")));
        setGroupIcon(cursor.getString(cursor.getColumnIndex("_group_icon")));
        setGroupNdisturb(cursor.getString(cursor.getColumnIndex("_group_n_disturb")));
        setGroupPwd(cursor.getString(cursor.getColumnIndex("_group_pwd")));
        setGroupTips(cursor.getString(cursor.getColumnIndex("_group_tips")));
        setOrganizeId(cursor.getString(cursor.getColumnIndex("_organize_id")));
        setOwnerId(cursor.getString(cursor.getColumnIndex("_owner_id")));
        setOwnerName(cursor.getString(cursor.getColumnIndex("_owner_name")));
        setStatus(cursor.getString(cursor.getColumnIndex("_status")));
        setIsLimittime(cursor.getString(cursor.getColumnIndex("_is_limit_time")));
        setSaveToAddr(cursor.getString(cursor.getColumnIndex("_save_to_addr")));
        setIsNameUpdate(cursor.getString(cursor.getColumnIndex("_is_name_update")));
        setAction(cursor.getString(cursor.getColumnIndex("_action")));
        setMemberVersion(cursor.getLong(cursor.getColumnIndex("_member_version")));
        setGroupVersion(cursor.getLong(cursor.getColumnIndex("_group_Version")));
        setLogicalStatus(cursor.getString(cursor.getColumnIndex("_logical_status")));
        setIsHeadUpdate(cursor.getInt(cursor.getColumnIndex("_is_head_update")));
        setSquareAvatarUrl(cursor.getString(cursor.getColumnIndex("_square_avatar_url")));
    }

    /**
     * 转发用
     */
    public void forwardrestore(Cursor cursor) {
        // Reads only the five columns that restoreForwardWithJid projects; all other fields keep
        // their defaults, including _id at -1.
        setGroupChatName(cursor.getString(cursor.getColumnIndex("_group_chat_name")));
        setGroupIcon(cursor.getString(cursor.getColumnIndex("_group_icon")));
        setIsLimittime(cursor.getString(cursor.getColumnIndex("_is_limit_time")));
        setSquareAvatarUrl(cursor.getString(cursor.getColumnIndex("_square_avatar_url")));
        setOwnerId(cursor.getString(cursor.getColumnIndex("_owner_id")));
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("_account_id", getAccountId());
        values.put("_group_chat_id", getGroupChatId());
        values.put("_group_chat_name", getGroupChatName());
        values.put("_group_icon", getGroupIcon());
        values.put("_group_n_disturb", getGroupNdisturb());
        values.put("_group_pwd", getGroupPwd());
        values.put("_group_tips", getGroupTips());
        values.put("_organize_id", getOrganizeId());
        values.put("_owner_id", getOwnerId());
        values.put("_owner_name", getOwnerName());
        values.put("_status", getStatus());
        // Any value other than exactly "limit", null included, is stored as "no_limit".
        values.put("_is_limit_time",
                LIMIT.equals(getIsLimittime()) ? LIMIT : NOT_LIMIT);
        // Only "1" is kept; null, "true" or any other value is stored as "0". _is_name_update
        // below follows the same rule.
        values.put("_save_to_addr", SAVE_ADDR.equals(getSaveToAddr()) ? SAVE_ADDR
                : NOT_SAVE_ADDR);
        values.put("_is_name_update",
                VALUE_YES.equals(getIsNameUpdate()) ? VALUE_YES : VALUE_NO);
        values.put("_action", getAction());
        values.put("_member_version", getMemberVersion());
        values.put("_group_Version", getGroupVersion());
        values.put("_logical_status", getLogicalStatus());
        values.put("_is_head_update", getIsHeadUpdate());
        values.put("_square_avatar_url", getSquareAvatarUrl());

        return values;
    }

    /**
     * 根据账号id和删除状态查询群
     */
    public static Map<String, ImGroup> queryAll(Context ctx, long accountId) {
        // Keyed by group chat id, so if two live rows share an id for this account, the row read
        // later replaces the earlier one.
        Map<String, ImGroup> imGrops = new ArrayMap<String, ImGroup>();
        Cursor cursor = null;
        try {
            String[] args = {String.valueOf(accountId), VALUE_YES};
            cursor = ctx.getContentResolver().query(
                    CONTENT_URI, null, "_account_id=? AND _logical_status=?", args, null);
            // Errors are printed and swallowed, so the method returns whatever was read before the
            // failure, possibly an empty map, and never null.
            while (cursor != null && cursor.moveToNext()) {
                ImGroup group = new ImGroup();
                group.restore(cursor);
                imGrops.put(group.getGroupChatId(), group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imGrops;
    }

    /**
     * 根据账号id和删除状态查询群
     */
    public static void queryGroup(Context ctx, long accountId, List<ImGroup> groups) {
        // Appends live groups to the caller's list without clearing it first, so calling it twice
        // on the same list duplicates the entries.
        Cursor cursor = null;
        try {
            StringBuilder where = new StringBuilder(50);
            where.append("_account_id").append("=? AND ").append("_logical_status")
                    .append("=?");
            String selection = where.toString();
            String[] args2 = {String.valueOf(accountId), VALUE_YES};
            cursor = ctx.getContentResolver().query(CONTENT_URI, null, selection, args2, null);

            while (cursor != null && cursor.moveToNext()) {
                ImGroup group = new ImGroup();
                group.restore(cursor);
                groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false for an empty jid without querying, and also when no live row exists or the
     * query fails.
     */
    public static boolean isExistWithJid(Context ctx, long accountId, String jid) {
        boolean isExist = false;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(jid)) {
            try {
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append("=? AND ").append("_group_chat_id")
                        .append("=? AND ").append("_logical_status")
                        .append("=?");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid, VALUE_YES};
                // Projects one small column because only whether a row exists matters.
                cursor = ctx.getContentResolver().query(CONTENT_URI, new String[]{"_group_chat_name"}, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    isExist = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isExist;
    }

    /**
     * Returns the first live row for this account and jid as a fully restored object, or null when
     * the jid is empty, no live row matches or the query throws.
     */
    public static ImGroup restoreWithJid(Context ctx, long accountId, String jid) {
        ImGroup group = null;
        Cursor cursor = null;

        if (!TextUtils.isEmpty(jid)) {
            try {
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append(" = ? AND ")
                        .append("_group_chat_id").append(" = ? AND ").append("_logical_status").append("=?");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid, VALUE_YES};
                cursor = ctx.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    group = new ImGroup();
                    group.restore(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    /**
     * Same lookup as restoreWithJid without the _logical_status condition, so soft-deleted groups
     * are returned too; saveOrUpdateIgnoreStatus uses it to avoid inserting a second row for a
     * deleted group.
     */
    public static ImGroup restoreWithJidIgnoreStatus(Context ctx, long accountId, String jid) {
        ImGroup group = null;
        Cursor cursor = null;

        if (!TextUtils.isEmpty(jid)) {
            try {
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append(" = ? AND ")
                        .append("_group_chat_id").append(" = ?");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid};
                cursor = ctx.getContentResolver().query(CONTENT_URI, null,
                        selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    group = new ImGroup();
                    group.restore(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    /**
     * 转发用，flag为true时不限制逻辑状态
     */
    public static ImGroup restoreForwardWithJid(Context ctx, long accountId,
                                                String jid, boolean flag) {
        ImGroup group = null;
        Cursor cursor = null;

        if (!TextUtils.isEmpty(jid)) {
            try {
                String[] cols = new String[] {
                        "_group_chat_name", "_group_icon", "_is_limit_time", "_square_avatar_url", "_owner_id"
                };
                String selection = null;
                String[] selectionArgs = null;
                StringBuilder where = new StringBuilder(80);
                if (flag) {
                    where.append("_account_id").append(" = ? AND ")
                            .append("_group_chat_id").append(" = ?");
                    selectionArgs = new String[] {String.valueOf(accountId), jid};
                    selection = where.toString();
                } else {
                    where.append("_account_id").append(" = ? AND ")
                            .append("_group_chat_id").append(" = ? AND ")
                            .append("_logical_status").append("=?");
                    selectionArgs = new String[] {String.valueOf(accountId), jid, VALUE_YES};
                    selection = where.toString();
                }
                // Uses this narrow projection instead of a full row, which is why forwardrestore,
                // not restore, reads the cursor.
                cursor = ctx.getContentResolver().query(CONTENT_URI, cols, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    group = new ImGroup();
                    // The returned object still has _id -1, so calling save on it would insert a
                    // new row instead of updating this one.
                    group.forwardrestore(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    /**
     * 简单信息
     */
    public static ImGroup queryGroupSimpleInfo(Context ctx, long accountId, String jid) {
        ImGroup group = null;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(jid)) {
            try {
                String[] cols = new String[] {"_group_chat_name", "_logical_status", "_is_name_update", "_group_n_disturb" };
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append(" = ? AND ")
                        .append("_group_chat_id").append(" = ? AND ").append("_logical_status").append("=?");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid, VALUE_YES};
                cursor = ctx.getContentResolver().query(CONTENT_URI, cols, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    group = new ImGroup();
                    group.setGroupChatName(cursor.getString(cursor.getColumnIndex("_group_chat_name")));
                    group.setLogicalStatus(cursor.getString(cursor.getColumnIndex("_logical_status")));
                    group.setIsNameUpdate(cursor.getString(cursor.getColumnIndex("_is_name_update")));
                    group.setGroupNdisturb(cursor.getString(cursor.getColumnIndex("_group_n_disturb")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    /**
     * 简单信息，不限制逻辑状态
     */
    public static ImGroup queryGroupInfo(Context ctx, long accountId, String jid) {
        ImGroup group = null;
        Cursor cursor = null;
        if (!TextUtils.isEmpty(jid)) {
            try {
                String[] cols = new String[] {"_group_chat_name", "_logical_status", "_is_name_update", "_group_n_disturb", "_owner_id", "_square_avatar_url" };
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append(" = ? AND ")
                        .append("_group_chat_id").append(" = ? ");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid};
                cursor = ctx.getContentResolver().query(CONTENT_URI, cols, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    group = new ImGroup();
                    group.setGroupChatName(cursor.getString(cursor.getColumnIndex("_group_chat_name")));
                    group.setLogicalStatus(cursor.getString(cursor.getColumnIndex("_logical_status")));
                    group.setIsNameUpdate(cursor.getString(cursor.getColumnIndex("_is_name_update")));
                    group.setGroupNdisturb(cursor.getString(cursor.getColumnIndex("_group_n_disturb")));
                    group.setOwnerId(cursor.getString(cursor.getColumnIndex("_owner_id")));
                    group.setSquareAvatarUrl(cursor.getString(cursor.getColumnIndex("_square_avatar_url")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    // 更新本地未删除的群信息
    public static void updateImGroup(Context ctx, long accountId, String jid, ImGroup group) {
        // Does nothing for an empty jid or a null group. The stored account id, chat id, action,
        // logical status and head-update flag are never written here.
        if (!TextUtils.isEmpty(jid) && group != null) {
            ContentValues values = new ContentValues();
            values.put("_group_chat_name", group.getGroupChatName());
            values.put("_group_icon", group.getGroupIcon());
            // An empty do-not-disturb value keeps the stored one, while fields such as name and
            // icon are overwritten even when null.
            if (!TextUtils.isEmpty(group.getGroupNdisturb())) {
                values.put("_group_n_disturb", group.getGroupNdisturb());
            }
            values.put("_group_pwd", group.getGroupPwd());
            values.put("_group_tips", group.getGroupTips());
            values.put("_organize_id", group.getOrganizeId());
            values.put("_owner_id", group.getOwnerId());
            values.put("_owner_name", group.getOwnerName());
            values.put("_status", group.getStatus());
            values.put("_member_version", group.getMemberVersion());
            values.put("_group_Version", group.getGroupVersion());
            // Normalised in the same way as toValues, so "limit", "1" and "1" are the only values
            // kept as given.
            values.put("_is_limit_time",
                    LIMIT.equals(group.getIsLimittime()) ? LIMIT : NOT_LIMIT);
            values.put("_save_to_addr", SAVE_ADDR.equals(group.getSaveToAddr()) ? SAVE_ADDR
                    : NOT_SAVE_ADDR);
            values.put("_is_name_update",
                    VALUE_YES.equals(group.getIsNameUpdate()) ? VALUE_YES : VALUE_NO);

            // An empty avatar URL keeps the stored one, which lets callers pass a server copy that
            // has no URL.
            if (!TextUtils.isEmpty(group.getSquareAvatarUrl())) {
                values.put("_square_avatar_url", group.getSquareAvatarUrl());
            }
            try {
                StringBuilder where = new StringBuilder(80);
                where.append("_account_id").append(" = ? AND ")
                        .append("_group_chat_id").append(" = ? AND ").append("_logical_status").append("=?");
                String selection = where.toString();
                String[] selectionArgs = {String.valueOf(accountId), jid, VALUE_YES};
                // Matches live rows only, so deleted groups are left unchanged. Failures are
                // logged rather than thrown, and no change notification is sent.
                ctx.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
            } catch (Exception e) {
                PALog.e(ImGroup.class.getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * isHeadUpdate image needed update
     */
    public static void updateIsHeadUpdate(Context ctx, long accountId, String groupJid, int state) {
        // Updates only the live row for this account and group; provider exceptions are not caught
        // and reach the caller.
        if (TextUtils.isEmpty(groupJid))
            return;
        ContentValues values = new ContentValues();
        values.put("_is_head_update", state);
        String[] selectionArgs = {String.valueOf(accountId), groupJid, VALUE_YES};
        ctx.getContentResolver().update(CONTENT_URI
                , values, "_account_id=? AND _group_chat_id=? AND _logical_status=?"
                , selectionArgs);
    }

    /**
     * stores the square avatar url and clears the isHeadUpdate flag
     */
    public static void updateSquareAvatar(Context ctx, long accountId, String groupJid, String updateUrl) {
        if (TextUtils.isEmpty(groupJid)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_square_avatar_url", updateUrl);
        values.put("_is_head_update", 0);
        // No _logical_status condition, so a deleted group's row also gets the new URL. The flag
        // is reset to 0 in the same update, and a null updateUrl stores null.
        String[] selectionArgs = {String.valueOf(accountId), groupJid};
        ctx.getContentResolver().update(CONTENT_URI, values, "_account_id=? AND _group_chat_id=?", selectionArgs);
    }

    public static Uri getNotifyUri(String jid) {
        // Each group gets its own notify URI, formed by adding the jid as a path segment under
        // NOTIFY_URI.
        return Uri.withAppendedPath(NOTIFY_URI, jid);
    }

    public static void notifyChange(Context ctx, String jid) {
        // Notifies observers of this group's URI first, then posts a RefreshSessionListEvent on
        // the default EventBus so session-list subscribers reload.
        ctx.getContentResolver().notifyChange(getNotifyUri(jid), null);
        PALog.i("testNotifyChange","ImGroup");
        EventBus.getDefault().post(new RefreshSessionListEvent());
    }

    @Override
    public String toString() {
        return "ImGroup{" +
                "_id=" + _id +
                ", accountId=" + accountId +
                ", id='" + id + '\'' +
                ", groupChatId='" + groupChatId + '\'' +
                ", groupChatName='" + groupChatName + '\'' +
                ", groupIcon='" + groupIcon + '\'' +
                ", groupPwd='" + groupPwd + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", ownerName='" + ownerName + '\'' +
                ", organizeId='" + organizeId + '\'' +
                ", groupNdisturb='" + groupNdisturb + '\'' +
                ", groupTips='" + groupTips + '\'' +
                ", status='" + status + '\'' +
                ", isLimittime='" + isLimittime + '\'' +
                ", saveToAddr='" + saveToAddr + '\'' +
                ", isNameUpdate='" + isNameUpdate + '\'' +
                ", action='" + action + '\'' +
                ", memberVersion=" + memberVersion +
                ", groupVersion=" + groupVersion +
                ", totalMember=" + totalMember +
                ", logicalStatus='" + logicalStatus + '\'' +
                '}';
    }

    /**
     * Keeps private chats and room chats whose limit-time value is LIMIT,
     * skipping the conversation whose user name equals currAccountId.
     */
    public List<ChatConversation> batchFilterLimitGroupChat(long accountId, List<ChatConversation> originalGroups, String currAccountId) {
        // The result is a new list, empty when the input is null or empty, so callers never
        // receive null.
        List<ChatConversation> formatGroupChatList = new ArrayList<ChatConversation>();
        if (originalGroups == null || originalGroups.size() == 0) {
            return formatGroupChatList;
        }
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        sb.append("select _is_limit_time from ");
        sb.append("imcloud_groups");
        sb.append(" where _account_id = ? and _group_chat_id = ?");
        String sql = sb.toString();
        // Reads the table directly through the default database helper instead of the content
        // provider. The SQL has no _logical_status condition, so deleted groups still count.
        SQLiteDatabase database = DatabaseHelper.getDefaultHelper().getReadableDatabase();
        try {
            // All room lookups run inside one transaction on the readable database, which is ended
            // in finally whether or not an exception occurs.
            database.beginTransaction();
            for (ChatConversation groupChat : originalGroups) {
                // A conversation whose user name equals currAccountId is skipped. A null user name
                // is not skipped, so a private chat with no user name is still kept.
                if (groupChat.getmUsername() == null ||
                        !groupChat.getmUsername().equals(currAccountId)) {
                    // Private chats are kept with no lookup; conversations of any other type than
                    // "private" or "room" are dropped.
                    if ("private".equals(groupChat.getmConversationType())) {
                        formatGroupChatList.add(groupChat);
                    }
                    if ("room".equals(groupChat.getmConversationType())) {
                        String[] sql_sel = new String[]{String.valueOf(accountId), groupChat.getmUsername()};
                        // For a room chat the user name is the group chat id, and the chat is kept
                        // only if the first matching row says "limit". Example: private A, room B
                        // with "limit", room C with "no_limit" and room D with no row give [A, B].
                        cursor = SQLiteInstrumentation.rawQuery(database, sql, sql_sel);
                        if (cursor != null && cursor.moveToNext()) {
                            String status = cursor.getString(cursor.getColumnIndex("_is_limit_time"));
                            if (status != null && LIMIT.equals(status)) {
                                formatGroupChatList.add(groupChat);
                            }
                        }
                        // The cursor is closed on each pass so only one is open at a time; the
                        // check in finally covers a failure in the middle of a pass.
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On an exception the conversations collected so far are still returned, and the
            // transaction is ended without being marked successful.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            database.endTransaction();
        }
        return formatGroupChatList;
    }
}
