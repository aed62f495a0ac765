/*
 * Maps one group-chat member row to and from a content-provider table, and holds the static
 * queries and writes for that table. Instance methods convert between fields and ContentValues
 * (toValues, restore) and insert or update through the member's row uri. Static methods build
 * selection strings on account id, group chat id, jid, um id and the "_logical_status" column.
 * Deletion is logical: rows get "_logical_status" set to "0" and stay in the table, and most reads
 * filter on "1", so deleted members drop out of queries. batchQueryMemberSimpleInfo and
 * applyBatchReplaceByList skip the content resolver and work on the default helper's database
 * directly inside a transaction.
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
import com.google.gson.Gson;
import com.garnonia.mo.client.commons.db.DatabaseHelper;
import com.garnonia.mo.client.module.mochat.db.IGroupMemberColumn;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also serves as an IContact: getUserName returns the jid, getNickname the um name and
 * getImagePath the icon url. The class is Serializable, so every non-transient field, including
 * those never written to the table, travels with a serialized instance.
 */
@Instrumented
public class ImGroupMember implements IGroupMemberColumn, IContact, Serializable {

    /**
     * Log tag for the debug lines written when a batch operation fails.
     */
    public static final String TAG = "ImGroupMember";

    /**
     * Row id in the provider table. -1 marks a member with no row yet. save, delete, isAddToDB and
     * getUri all depend on it, and save, replace, saveOrUpdate's insert branch and restore are the
     * only places that set it.
     */
    private long _id = -1;

    /**
     * Every selection except the cross-account lookups and updateImgroupIconByJid includes this
     * value. restoreWithJid(context, accountId, buddyJid) and queryWithJid return null when it is
     * negative.
     */
    private long accountId;

    private String id;

    private String deptId;

    private String deptName;

    private String deptNameShort;

    private String groupChatId;

    /**
     * Together with account id and group chat id, this is the key that applyBatchUpdate,
     * applyBatchUpdateByList and applyBatchReplaceByList match on. It is also the key of the maps
     * returned by queryMemeber and queryMemeberByGroupChatId.
     */
    private String jid;

    private String setId;

    private String setidDescr;

    /**
     * equals compares only this field. deleteByJid, applyBatchUpdatebySele and the "me" lookups in
     * queryLimitMemebers and queryLimitMemberIcons also match rows on it.
     */
    private String umId;

    private String umName;

    private String status;

    private String iconUrl;
    
    /**
     * Kept only in memory and in toString. toValues never writes it and restore never reads it, so
     * it is lost after a save and reload.
     */
    private String kick;
    private String action;
    /**
     * Stored through toValues, which writes -1 in place of 0. A member that restore reads back can
     * therefore hold -1 where the caller first set 0.
     */
    private long memberVersion;

    /**
     * "1" marks an active row and "0" a logically deleted one. New instances start active, so a
     * plain save inserts a visible member.
     */
    private String logicalStatus = "1";

    public String getKick() {
		return kick;
	}

	public void setKick(String kick) {
		this.kick = kick;
	}

	public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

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

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptNameShort() {
        return deptNameShort;
    }

    public void setDeptNameShort(String deptNameShort) {
        this.deptNameShort = deptNameShort;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getSetidDescr() {
        return setidDescr;
    }

    public void setSetidDescr(String setidDescr) {
        this.setidDescr = setidDescr;
    }

    public String getUmId() {
        return umId;
    }

    public void setUmId(String umId) {
        // Non-breaking spaces (U+00A0) are stripped so umId compares as plain text in SQL and in
        // equals. A null umId is kept as null.
        // restore passes the column value straight in.
        this.umId = umId == null ? null : umId.replaceAll("\\u00A0", "");
    }

    public String getUmName() {
        return umName;
    }

    public void setUmName(String umName) {
        this.umName = umName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

	public String getLogicalStatus() {
        return logicalStatus;
    }

    public void setLogicalStatus(String logicalStatus) {
        this.logicalStatus = logicalStatus;
    }

    /**
     * Like kick, this is never written by toValues, never read by restore and never shown in
     * toString.
     */
    private String groupNdisturb;

    public String getGroupNdisturb() {
        return groupNdisturb;
    }

    public void setGroupNdisturb(String groupNdisturb) {
        this.groupNdisturb = groupNdisturb;
    }

    @Override
    public String toString() {
        // Omits logicalStatus and groupNdisturb, so two members that differ only in those fields
        // print the same.
        return "ImGroupMember{" +
                "_id=" + _id +
                ", accountId=" + accountId +
                ", id='" + id + '\'' +
                ", deptId='" + deptId + '\'' +
                ", deptName='" + deptName + '\'' +
                ", deptNameShort='" + deptNameShort + '\'' +
                ", groupChatId='" + groupChatId + '\'' +
                ", jid='" + jid + '\'' +
                ", setId='" + setId + '\'' +
                ", setidDescr='" + setidDescr + '\'' +
                ", umId='" + umId + '\'' +
                ", umName='" + umName + '\'' +
                ", status='" + status + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", kick='" + kick + '\'' +
                ", action='" + action + '\'' +
                ", memberVersion=" + memberVersion +
                '}';
    }

    /**
     * get this member's content uri.
     */
    @Override
    public Uri getUri() {
        // Appends _id to CONTENT_URI. For an unsaved member this gives a uri ending in -1, which
        // is why delete and save use it only when _id is not -1.
        return ContentUris.withAppendedId(CONTENT_URI, _id);
    }

    /**
     * Marks this member as logically deleted.
     *
     * @param ctx
     */
    @Override
    public void delete(Context ctx) {

        // A member without a row has nothing to mark, so the call does nothing. Otherwise only
        // "_logical_status" is changed, to "0". The row keeps all its other columns and stays
        // readable through queryWithJid. Afterwards ImGroup.notifyChange is called with this
        // member's group chat id.
        if (_id != -1) {
            ContentValues values = new ContentValues();
            values.put("_logical_status", "0");
            ctx.getContentResolver().update(getUri(), values, null, null);
            ImGroup.notifyChange(ctx, getGroupChatId());
        }
    }

    /**
     * Save this member.
     *
     * @param ctx
     */
    @Override
    public void save(Context ctx) {

        // Existing rows are overwritten in full through the member's own uri. New members are
        // inserted, and the row id the provider returns is taken over, so a second save of the
        // same object updates the row instead of inserting again.
        if (_id != -1) {
            ContentValues values = toValues();
            ctx.getContentResolver().update(this.getUri(), values, null, null);
        } else {
            ContentValues values = toValues();
            Uri uri = ctx.getContentResolver().insert(CONTENT_URI, values);
            // The new row id is the last segment of the returned uri. For example, a uri ending in
            // "/42" sets _id to 42.
            _id = Long.parseLong(uri.getLastPathSegment());
        }
    }

    /**
     * Returns true only while _id is still -1, meaning no save, replace, insert branch of
     * saveOrUpdate or restore has given this object a row id.
     */
    public boolean isAddToDB() {
        return _id == -1;
    }

    /**
     * Builds one insert operation per ContentValues and sends them all in a single applyBatch call
     * on AUTHORITIE. An empty list produces an empty batch. RemoteException and
     * OperationApplicationException are logged and swallowed, so the caller cannot tell whether
     * the inserts ran.
     */
    public static void applyBatch(Context ctx, List<ContentValues> list) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (ContentValues values : list) {
                ContentProviderOperation op = ContentProviderOperation.newInsert(CONTENT_URI).withValues(values).build();
                ops.add(op);
            }
            ctx.getContentResolver().applyBatch(AUTHORITIE, ops);

        } catch (RemoteException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        } catch (OperationApplicationException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        }
    }

    /**
     * Returns -1 without touching the provider for a null context or a null or empty array.
     * Otherwise it returns the count the provider reports for the bulk insert.
     */
    public static int bulkInsert(Context ctx, final ContentValues[] values) {
        if (ctx == null || values == null || values.length == 0) {
            return -1;
        }
        return ctx.getContentResolver().bulkInsert(CONTENT_URI, values);

    }

    @Override
    public String getUserName() {
        return jid;
    }

    @Override
    public String getNickname() {
        return getUmName();
    }

    @Override
    public String getImagePath() {
        return getIconUrl();
    }

    /**
     * Always reports type 0 for every member.
     */
    @Override
    public int getType() {
        return 0;
    }

    /**
     * Each ContentValues must carry "_account_id", "_group_chat_id" and "_jid", because the
     * selection arguments are read from the values they update. A missing account id turns into
     * the text "null" through String.valueOf. The selection has no logical-status term, so deleted
     * rows with the same key are updated too, and a values set holding "_logical_status" of "1"
     * makes them active again.
     */
    public static void applyBatchUpdate(Context ctx, List<ContentValues> list) {
        if (ctx == null || list == null || list.size() == 0) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (ContentValues values : list) {
                String selection = "_account_id" + "=? AND " + "_group_chat_id" + "=? AND " + "_jid" + "=?";
                String[] selectionArgs = {
                        String.valueOf(values.getAsLong("_account_id")), values.getAsString("_group_chat_id"), values.getAsString("_jid")
                };
                ContentProviderOperation op = ContentProviderOperation.newUpdate(CONTENT_URI).withValues(values).withSelection(selection, selectionArgs).build();
                ops.add(op);
            }
            ctx.getContentResolver().applyBatch(AUTHORITIE, ops);

        } catch (RemoteException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        } catch (OperationApplicationException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        }
    }

    /**
     * Looks for an active row matching m's account id, the given groupChatId and this member's
     * jid, not m's jid. If none is found it inserts this member and takes the new row id. If one
     * is found it overwrites that row with this member's values, leaving this object's _id
     * unchanged. m supplies only the account id.
     */
    public void saveOrUpdate(Context ctx, String groupChatId, ImGroupMember m) {
        ImGroupMember om = restoreWithJid(ctx, m.getAccountId(), groupChatId, this.getJid());

        if (om == null) {
            ContentValues values = toValues();
            Uri uri = ctx.getContentResolver().insert(CONTENT_URI,
                    values);

            _id = Long.parseLong(uri.getLastPathSegment());

        } else { // 存在就更新
            ContentValues values = toValues();
            ctx.getContentResolver().update(om.getUri(), values, null, null);
        }
    }

    /**
     * Copies m's fields onto the active row keyed by the accountId parameter, groupChatId and m's
     * jid. The values themselves carry m's account id and group chat id, so a mismatch moves the
     * row to other keys. "_set_id" is not written, so the stored set id survives this update.
     */
    public void updateImGroupMember(Context ctx, long accountId, String groupChatId, ImGroupMember m) {
        if (TextUtils.isEmpty(groupChatId) || m == null) {
            return;
        }
        ContentValues values = new ContentValues();

        values.put("_account_id", m.getAccountId());
        values.put("_dept_id", m.getDeptId());
        values.put("_dept_name", m.getDeptName());
        values.put("_dept_name_short", m.getDeptNameShort());
        values.put("_group_chat_id", m.getGroupChatId());
        values.put("_jid", m.getJid());
        values.put("_setid_descr", m.getSetidDescr());
        values.put("_um_id", m.getUmId());
        values.put("_UM_NAME", m.getUmName());
        values.put("_status", m.getStatus());
        values.put("_iconUrl", m.getIconUrl());
        values.put("_action", m.getAction());
        values.put("_member_version", m.getMemberVersion());
        values.put("_logical_status", m.getLogicalStatus());
      

        String selection = "_account_id" + "=? AND " + "_group_chat_id" + "=? AND " + "_jid"
                + "=? AND " + "_logical_status" + "= ?";

        String[] selectionArgs = {
                String.valueOf(accountId), groupChatId, m.getJid(), "1"
        };

        ctx.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
    }

    /**
     * Inserts this member and keeps the new row id.
     *
     * @param ctx
     */
    public void replace(Context ctx) {

        // Always inserts a new row and never checks for an existing member with the same keys.
        // Whether a duplicate appears depends on the table's constraints. The inserted row id is
        // then taken over as in save.
        ContentValues values = toValues();
        Uri uri = ctx.getContentResolver().insert(CONTENT_URI, values);
        _id = Long.parseLong(uri.getLastPathSegment());
    }

    @Override
    public void restore(Cursor cur) {
        // Reads every column by name, so the cursor must include all of them, which is the case
        // when the query uses a null projection as every caller in this class does. Reading
        // "_logical_status" from the row overrides the default "1", so a deleted row restores as
        // "0".
        this.set_id(cur.getLong(cur.getColumnIndex("_id")));
        this.setAccountId(cur.getLong(cur.getColumnIndex("_account_id")));

        this.setDeptId(cur.getString(cur.getColumnIndex("_dept_id")));
        this.setDeptName(cur.getString(cur.getColumnIndex("_dept_name")));
        this.setDeptNameShort(cur.getString(cur.getColumnIndex("_dept_name_short")));

        this.setGroupChatId(cur.getString(cur.getColumnIndex("_group_chat_id")));
        this.setJid(cur.getString(cur.getColumnIndex("_jid")));

        this.setSetId(cur.getString(cur.getColumnIndex("_set_id")));
        this.setSetidDescr(cur.getString(cur.getColumnIndex("_setid_descr")));

        this.setUmId(cur.getString(cur.getColumnIndex("_um_id")));
        this.setUmName(cur.getString(cur.getColumnIndex("_UM_NAME")));
        this.setStatus(cur.getString(cur.getColumnIndex("_status")));

        this.setIconUrl(cur.getString(cur.getColumnIndex("_iconUrl")));
        this.setAction(cur.getString(cur.getColumnIndex("_action")));
        this.setMemberVersion(cur.getLong(cur.getColumnIndex("_member_version")));
        this.setLogicalStatus(cur.getString(cur.getColumnIndex("_logical_status")));
    }

    @Override
    public ContentValues toValues() {
        // "_id" is left out, so an insert gets a fresh row id and an update through getUri keeps
        // the existing one. kick and groupNdisturb are also absent.
        ContentValues values = new ContentValues();

        values.put("_account_id", getAccountId());
        values.put("_dept_id", getDeptId());
        values.put("_dept_name", getDeptName());
        values.put("_dept_name_short", getDeptNameShort());
        values.put("_group_chat_id", getGroupChatId());
        values.put("_jid", getJid());
        values.put("_set_id", getSetId());
        values.put("_setid_descr", getSetidDescr());
        values.put("_um_id", getUmId());
        values.put("_UM_NAME", getUmName());
        values.put("_status", getStatus());
        values.put("_iconUrl", getIconUrl());
        values.put("_action", getAction());
        // 0 is stored as -1 and any other value as is. For example, a member whose version was
        // never set writes -1, and version 7 writes 7.
        values.put("_member_version", getMemberVersion() == 0 ? -1 : getMemberVersion());
        values.put("_logical_status", getLogicalStatus());
       

        return values;
    }

    /**
     * Rebuild a member from table.
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @param buddyJid
     * @return
     */
    public static ImGroupMember restoreWithJid(Context context, long accountId, String groupChatJid,
                                               String buddyJid) {

        // Returns null for an empty group or member jid, when no active row matches, or when the
        // query throws. When several active rows match, the first one the cursor returns is used.
        // The cursor is closed in finally on every path.
        if (TextUtils.isEmpty(groupChatJid) || TextUtils.isEmpty(buddyJid)) {
            return null;
        }

        Cursor cur = null;
        ImGroupMember m = null;
        try {
            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ");
            sb.append("_group_chat_id").append("=? AND ").append("_jid")
                    .append("=? AND ").append("_logical_status").append("= ?");

            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, buddyJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null && cur.moveToFirst()) {
                m = new ImGroupMember();
                m.restore(cur);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            m = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }

    /**
     * Rebuild a member from name, do not same, Return the first match.
     *
     * @param context
     * @param groupChatJid
     * @param buddyJid
     * @return
     */
    public static ImGroupMember restoreWithJid(Context context, String groupChatJid, String buddyJid) {

        // Same lookup as the four-argument form but without an account term, so a matching active
        // row from any account can be returned.
        if (TextUtils.isEmpty(groupChatJid) || TextUtils.isEmpty(buddyJid)) {
            return null;
        }

        Cursor cur = null;
        ImGroupMember m = null;
        try {
            StringBuilder sb = new StringBuilder(60);
            sb.append("_group_chat_id").append("=? AND ").append("_jid")
                    .append("=? AND ").append("_logical_status").append("= ?");

            String selection = sb.toString();
            String[] selectionArgs = {
                    groupChatJid, buddyJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null && cur.moveToFirst()) {
                m = new ImGroupMember();
                m.restore(cur);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            m = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }

    /**
     * Rebuild a member from name, do not same, Return the first match.
     *
     * @param context
     * @param accountId
     * @param buddyJid
     * @return
     */
    public static ImGroupMember restoreWithJid(Context context, long accountId, String buddyJid) {

        // Only a null jid or a negative account id is rejected, so an empty jid is still queried.
        // Matches the first active row for that account and jid in any group.
        if (buddyJid == null || accountId < 0) {
            return null;
        }
        Cursor cur = null;
        ImGroupMember m = null;
        try {
            StringBuilder sb = new StringBuilder(60);
            sb.append("_account_id").append("=? AND ").append("_jid")
                    .append("=?  AND ").append("_logical_status").append("= ?");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), buddyJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null && cur.moveToFirst()) {
                m = new ImGroupMember();
                m.restore(cur);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            m = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }

    /**
     * Rebuild an ImGroupMember from name, do not same, Return the first match.
     *
     * @param context
     * @param accountId
     * @param buddyJid
     * @return
     */
    public static ImGroupMember queryWithJid(Context context, long accountId, String buddyJid) {

        // Unlike restoreWithJid with the same parameters, there is no logical-status term, so a
        // deleted row can be returned. The row may come from any group of the account.
        if (buddyJid == null || accountId < 0) {
            return null;
        }

        Cursor cur = null;
        ImGroupMember m = null;
        try {
            StringBuilder sb = new StringBuilder(50);
            sb.append("_account_id").append("=? AND ").append("_jid")
                    .append("= ?");

            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), buddyJid
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null && cur.moveToFirst()) {
                m = new ImGroupMember();
                m.restore(cur);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            m = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return m;
    }

    /**
     * 更新群成员头像
     */
    public static boolean updateImgroupIconByJid(Context ctx, String icon, String jid) {
        // One jid is matched against both "_um_id" and "_jid", across all accounts and groups, but
        // only on active rows. Returns true when at least one row changed. A null icon stores
        // NULL.
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("_iconUrl", icon);

        StringBuilder sb = new StringBuilder(40);
        sb.append("_logical_status").append("= ? AND (").append("_um_id").append("= ? OR ")
                .append("_jid").append("= ?)");

        String selection = sb.toString();
        String[] selectionArgs = {
                "1", String.valueOf(jid), String.valueOf(jid)
        };
        int row = ctx.getContentResolver().update(CONTENT_URI, values, selection, selectionArgs);
        if (row > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an empty list, not null, for an empty group id and on any exception. Rows come back
     * in ascending _id order because the ORDER BY is carried at the end of the selection text,
     * with sortOrder left null.
     */
    public static List<ImGroupMember> queryMemebers(Context context, long accountId, String groupChatJid) {

        List<ImGroupMember> members = new ArrayList<ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return members;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? ")
                    .append(" AND ").append("_logical_status").append("= ? ORDER BY ").append("_id")
                    .append(" ASC");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {

                ImGroupMember m = new ImGroupMember();
                m.restore(cur);
                members.add(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return members;
    }

    /**
     * pageIndex is bound as OFFSET, which counts rows, not pages. For example, pageIndex 20 and
     * pageNumber 10 yield up to ten active members starting at the twenty-first row. No ORDER BY
     * is given, so the order is whatever the query returns.
     */
    public static List<ImGroupMember> queryPageMemebers(Context context, long accountId, String groupChatJid, int pageIndex, int pageNumber) {

        List<ImGroupMember> members = new ArrayList<ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return members;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? ")
                    .append(" AND ").append("_logical_status").append("= ? LIMIT ? OFFSET ? ");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1", String.valueOf(pageNumber), String.valueOf(pageIndex)
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {

                ImGroupMember m = new ImGroupMember();
                m.restore(cur);
                members.add(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return members;
    }

    /**
     * Counts active members by loading the full rows and reading getCount. The finally block
     * closes the cursor after the count is taken. Exceptions yield 0, the same as an empty group.
     */
    public static int queryMemeberCount(Context context, long accountId, String groupChatJid) {

        if (TextUtils.isEmpty(groupChatJid)) {
            return 0;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? ")
                    .append(" AND ").append("_logical_status").append("= ?");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            return cur != null ? cur.getCount() : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return 0;
    }

    /**
     * Uses a limit of 15.
     */
    public static List<ImGroupMember> queryLimitMemebers(Context context, long accountId, String groupChatJid, String myJid) {
        return queryLimitMemebers(context, accountId, groupChatJid, myJid, 15);
    }

    /**
     * 查群成员
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @param myJid
     * @param limit        查询数量
     * @return
     */
    public static List<ImGroupMember> queryLimitMemebers(Context context, long accountId, String groupChatJid, String myJid, int limit) {

        // Runs two queries. The first finds the caller's own active row, matching myJid against
        // either um id or jid. The second fetches the first limit active members by ascending _id.
        // The caller's row is then moved to the front.
        List<ImGroupMember> members = new ArrayList<ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return members;
        }
        Cursor cur = null;
        String meJid = myJid;
        ImGroupMember me = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            StringBuilder sb2 = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ? AND (").append("_um_id").append("= ? OR ")
                    .append("_jid").append("= ?)");
            sb2.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ? ORDER BY ").append("_id").append(" ASC LIMIT ?");
            String s2 = sb.toString();
            String[] s3 = {
                    String.valueOf(accountId), groupChatJid, "1", meJid, meJid
            };
            // The first cursor is closed here before the variable is reused. The finally block
            // only closes the cursor it currently holds.
            cur = context.getContentResolver().query(CONTENT_URI, null, s2, s3, null);
            if (cur != null && cur.moveToFirst()) {
                me = new ImGroupMember();
                me.restore(cur);
            }
            if (cur != null) {
                cur.close();
            }

            String selection = sb2.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1", String.valueOf(limit)
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {

                ImGroupMember m = new ImGroupMember();
                m.restore(cur);
                members.add(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // remove relies on equals, which compares um ids only, so any entry with the caller's um
        // id is dropped before the caller goes to index 0. When the caller was not among the first
        // limit rows, nothing is removed and the list grows by one. For example, with limit 15 and
        // the caller at row 20, the result has 16 entries.
        if (me != null) {
            members.remove(me);
            members.add(0, me);
        }
        return members;
    }

    /**
     * An instance method that reads no fields. The first query finds the caller's row, keeps its
     * icon and replaces meJid with the stored um id. The second query then excludes that um id, so
     * the caller's icon appears once, at index 0. If the caller is not found, the original myJid
     * is used for the exclusion and no icon is prepended.
     */
    public List<String> queryLimitMemberIcons(Context context, long accountId, String groupChatJid, String myJid, int limit) {

        List<String> iconUrls = new ArrayList<String>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return iconUrls;
        }
        Cursor cur = null;
        String meJid = myJid;
        boolean isContainMe = false;
        String myIconUrl = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            StringBuilder sb2 = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ? AND (").append("_um_id").append("= ? OR ")
                    .append("_jid").append("= ?)");
            sb2.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ? AND ").append("_um_id").append("<> ? ORDER BY ")
                    .append("_id").append(" ASC LIMIT ?");
            String s2 = sb.toString();
            String[] s3 = {
                    String.valueOf(accountId), groupChatJid, "1", meJid, meJid
            };
            cur = context.getContentResolver().query(CONTENT_URI, null, s2, s3, null);
            if (cur != null && cur.moveToFirst()) {
                myIconUrl = cur.getString(cur.getColumnIndex("_iconUrl"));
                meJid = cur.getString(cur.getColumnIndex("_um_id"));
                isContainMe = true;
            }
            if (cur != null) {
                cur.close();
            }

            String selection = sb2.toString();
            // Binds the limit as text into the LIMIT of the selection. With the caller present,
            // the result can hold limit + 1 urls: up to eight others plus the caller's icon for
            // queryMemberIcons.
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1", meJid, String.valueOf(limit)
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {

                iconUrls.add(cur.getString(cur.getColumnIndex("_iconUrl")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        if (isContainMe) {
            iconUrls.add(0, myIconUrl);
        }
        return iconUrls;
    }

    /**
     * Uses a limit of 8 icons besides the caller's.
     */
    public List<String> queryMemberIcons(Context context, long accountId, String groupChatJid, String myJid) {
        return queryLimitMemberIcons(context, accountId, groupChatJid, myJid, 8);
    }

    /**
     * queryLimitMemebers can return limit + 1 entries when the caller was outside the first nine.
     * The trim keeps the caller in front and drops the last by _id. For example, nine rows plus a
     * moved caller gives ten, cut back to nine. subList returns a view of the larger list.
     */
    public static List<ImGroupMember> queryFirstNineMembers(Context context, long accountId, String groupChatJid, String myJid) {
        List<ImGroupMember> list = queryLimitMemebers(context, accountId, groupChatJid, myJid, 9);
        if (list != null) {
            if (list.size() > 9) {
                list = list.subList(0, 9);
            }
        }
        return list;
    }

    /**
     * Passes the group's owner id as "me", so the owner always leads the nine checked. Jids are
     * compared ignoring case. Returns false when the group is not found locally, has no owner id
     * or jid is null. The full list is written to the info log as JSON first.
     */
    public static boolean isInFirstNineMember(Context context, long accountId, String groupChatJid, String jid) {
        ImGroup group = ImGroup.restoreWithJid(context, accountId, groupChatJid);
        if (group != null && group.getOwnerId() != null && jid != null) {
            List<ImGroupMember> list = queryFirstNineMembers(context, accountId, groupChatJid, group.getOwnerId());
            PALog.i("updateHead:", "queryFirstNineMembers :" + new Gson().toJson(list));
            Iterator<ImGroupMember> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getJid().equalsIgnoreCase(jid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 查群成员 返回群成员除自己外的其他群成员 排序按缺省的来
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @return
     */
    public static List<ImGroupMember> queryPrivateMembers(Context context, long accountId, String groupChatJid) {

        // Excludes the signed-in user in Java by comparing each row's jid with PMDataManager's
        // user name, after the query has fetched all active members. No ordering is requested.
        List<ImGroupMember> members = new ArrayList<ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return members;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ?");

            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {
                String jid = cur.getString(cur.getColumnIndex("_jid"));
                if (!PMDataManager.getInstance().getUsername().equals(jid)) {
                    ImGroupMember m = new ImGroupMember();
                    m.restore(cur);
                    members.add(m);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return members;
    }

    /**
     * 查群成员数目
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @return
     */
    public static int queryMemebersSize(Context context, long accountId, String groupChatJid) {

        // Asks the provider for a single COUNT column and reads it from index 0, so no member rows
        // are built. Returns 0 for an empty group id, an empty cursor or an exception.
        int size = 0;
        if (TextUtils.isEmpty(groupChatJid)) {
            return 0;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ?");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, new String[]{
                    "COUNT('x')"
            }, selection, selectionArgs, null);
            if (cur != null && cur.moveToFirst()) {
                size = cur.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return size;
    }

    /**
     * 查群成员
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @return
     */
    public static Map<String, ImGroupMember> queryMemeber(Context context, long accountId, String groupChatJid) {

        // Keyed by jid in an ArrayMap. When two active rows share a jid, the later one read
        // replaces the earlier.
        Map<String, ImGroupMember> memberMap = new ArrayMap<String, ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return memberMap;
        }
        Cursor cur = null;
        try {

            StringBuilder sb = new StringBuilder(80);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_logical_status").append("= ?");
            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {
                ImGroupMember t = new ImGroupMember();
                t.restore(cur);
                memberMap.put(t.getJid(), t);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return memberMap;
    }

    /**
     * Same as queryMemeber but without an account term, so members of a same-named group in any
     * account are merged into one map.
     */
    public static Map<String, ImGroupMember> queryMemeberByGroupChatId(Context context, String groupChatId) {

        Map<String, ImGroupMember> memberMap = new ArrayMap<String, ImGroupMember>();
        if (TextUtils.isEmpty(groupChatId)) {
            return memberMap;
        }
        Cursor cur = null;
        try {

            String selection = "_group_chat_id" + "=? " + " AND " + "_logical_status" + "= ?";
            String[] selectionArgs = {
                    groupChatId, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {
                ImGroupMember t = new ImGroupMember();
                t.restore(cur);
                memberMap.put(t.getJid(), t);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return memberMap;
    }

    /**
     * 查群成员
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @param memberList
     * @param memberMap
     */
    public static void queryMemebers(Context context, long accountId, String groupChatJid, List<ImGroupMember> memberList, Map<String, ImGroupMember> memberMap) {

        // Fills whichever of memberList and memberMap is non-null, putting the same instance into
        // both. Existing entries are kept and map keys are overwritten by jid. There is no guard
        // on groupChatJid, so a null or empty id is passed to the query as is.
        Cursor cur = null;
        try {

            String selection = "_account_id" + "=? AND " + "_group_chat_id" + "=? " + " AND " + "_logical_status"
                    + "= ?";
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);
            while (cur != null && cur.moveToNext()) {
                ImGroupMember t = new ImGroupMember();
                t.restore(cur);

                if (memberList != null) {
                    memberList.add(t);
                }
                if (memberMap != null) {
                    memberMap.put(t.getJid(), t);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * 查群成员的一下名字
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @param buddyJid
     * @return
     */
    public static String queryOneMemberName(Context context, long accountId, String groupChatJid, String buddyJid) {

        // Returns "" when either id is empty, when no active row matches or when the query throws.
        // Otherwise it returns the stored name of the first matching row.
        if (TextUtils.isEmpty(groupChatJid) || TextUtils.isEmpty(buddyJid)) {
            return "";
        }

        Cursor cur = null;
        String name = "";
        try {
            StringBuilder sb = new StringBuilder(100);
            sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?  AND ")
                    .append("_jid").append(" = ?  AND ").append("_logical_status").append("= ?");

            String selection = sb.toString();
            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, buddyJid, "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selection, selectionArgs, null);

            if (cur != null && cur.moveToFirst()) {
                name = cur.getString(cur.getColumnIndex("_UM_NAME"));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return name;
    }

    /**
     * 查询群成员的简要信息
     *
     * @param context
     * @param accountId
     * @param jids
     * @return
     */
    public static List<ImContactSimpleInfo> queryMemberSimpleInfo(Context context, long accountId, List<String> jids) {
        // The leading "Distinct" in the projection makes the query SELECT DISTINCT over jid, name
        // and icon. Rows repeated across groups with identical values collapse, while a jid stored
        // with different names or icons yields several entries. Returns an empty list for null or
        // empty jids, which also keeps makePlaceholders from throwing.
        List<ImContactSimpleInfo> list = new ArrayList<ImContactSimpleInfo>();
        if (jids == null || jids.size() < 1) {
            return list;
        }
        Cursor cur = null;
        try {
            String[] projection = {
                    "Distinct " + "_jid", "_UM_NAME", "_iconUrl"
            };
            // For example, jids [a, b] give "IN (?,?)", and mergeArray orders the arguments as
            // account id, a, b, then "1", matching the placeholders left to right.
            String selection = "_account_id" + " = ? AND " + "_jid" + " IN (" + makePlaceholders(jids.size()) + ") AND "
                    + "_logical_status" + "= ?";
            String[] selectionArgs = mergeArray(String.valueOf(accountId), jids, "1");

            cur = context.getContentResolver().query(CONTENT_URI, projection, selection, selectionArgs, null);

            if (cur != null) {
                while (cur.moveToNext()) {
                    ImContactSimpleInfo info = new ImContactSimpleInfo();
                    info.setUserName(cur.getString(cur.getColumnIndex("_jid")));
                    info.setHeadUrl(cur.getString(cur.getColumnIndex("_iconUrl")));
                    info.setNickName(cur.getString(cur.getColumnIndex("_UM_NAME")));
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return list;

    }

    /**
     * 批量查询群成员 头像UmName
     *
     * @param ctx
     * @param accountId
     * @param jids
     * @return
     */
    public static List<ImContactSimpleInfo> batchQueryMemberSimpleInfo(Context ctx, long accountId, List<String> jids) {

        List<ImContactSimpleInfo> infoList = new ArrayList<ImContactSimpleInfo>();
        if (jids == null || jids.size() < 1) {
            return infoList;
        }

        // Runs one raw query per jid inside a transaction on the default helper's database,
        // bypassing the content provider and using the table name "imcloud_group_members"
        // directly. Results follow the order of jids, and a jid with no active row adds nothing.
        // The instanceof test routes each query through SQLiteInstrumentation.
        SQLiteDatabase db = DatabaseHelper.getDefaultHelper().getReadableDatabase();
        Cursor mCursor = null;
        try {
            db.beginTransaction();
            for (String jid : jids) {

                String sql = "select Distinct _jid,_UM_NAME,_iconUrl from imcloud_group_members"
                        + " where _account_id = ? and _jid = ? and _logical_status = ?";

                String[] argArray = {
                        String.valueOf(accountId), jid, "1"
                };
                if (!(db instanceof SQLiteDatabase)) {
                    mCursor = db.rawQuery(sql, argArray);
                } else {
                    mCursor = SQLiteInstrumentation.rawQuery(db, sql, argArray);
                }

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        ImContactSimpleInfo info = new ImContactSimpleInfo();
                        info.setUserName(mCursor.getString(mCursor.getColumnIndex("_jid")));
                        info.setHeadUrl(mCursor.getString(mCursor.getColumnIndex("_iconUrl")));
                        info.setNickName(mCursor.getString(mCursor.getColumnIndex("_UM_NAME")));
                        infoList.add(info);
                    }
                }
                // Each cursor is closed before the next jid reuses the variable. The finally block
                // closes the last one again in case an exception skipped this step.
                if (mCursor != null) {
                    mCursor.close();
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            db.endTransaction();
        }
        return infoList;
    }

    /**
     * Builds the IN list for len values. For example, len 3 gives "?,?,?", five characters,
     * matching the initial capacity 2 * 3 - 1. A length below 1 throws, which callers avoid by
     * checking for an empty list first.
     */
    private static String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Lays out the arguments as account id, each jid in list order, then the status. A null list
     * gives just the account id and the status.
     */
    private static String[] mergeArray(String accountId, List<String> jids, String logicStatus) {
        String[] mergedArray;
        if (jids != null) {
            mergedArray = new String[jids.size() + 2];
            mergedArray[0] = accountId;
            for (int i = 0; i < jids.size(); i++) {
                mergedArray[i + 1] = jids.get(i);
            }
            mergedArray[jids.size() + 1] = logicStatus;
        } else {
            mergedArray = new String[]{accountId, logicStatus};
        }
        return mergedArray;
    }

    /**
     * 删除本群非自己的所有成员.
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     * @param myJid
     */
    public static void delete(Context context, long accountId, String groupChatJid, String myJid) {

        // Marks every member of the group whose jid differs from myJid as deleted, whatever its
        // current status. Both ids must be non-empty, so the call cannot mark the whole group.
        if (TextUtils.isEmpty(groupChatJid) || TextUtils.isEmpty(myJid)) {
            return;
        }

        StringBuilder sb = new StringBuilder(80);
        sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? AND ")
                .append("_jid").append("!=?");

        String where = sb.toString();
        String[] selectionArgs = {
                String.valueOf(accountId), groupChatJid, myJid
        };

        ContentValues values = new ContentValues();
        values.put("_logical_status", "0");
        context.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * 删除本群一个成员.
     *
     * @param ctx
     * @param accountId
     * @param groupChatJid
     * @param umName
     */
    public static void deleteByUmName(Context ctx, long accountId, String groupChatJid, String umName) {

        // No empty-argument guard. Matching is by display name, so every member of the group
        // sharing that name is marked deleted.
        String where = "_account_id" + "=? AND " + "_group_chat_id" + "=? AND " + "_UM_NAME" + "=?";
        String[] selectionArgs = {
                String.valueOf(accountId), groupChatJid, umName
        };

        ContentValues values = new ContentValues();
        values.put("_logical_status", "0");
        ctx.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * 删除跟一个群组有关的所有成员.
     *
     * @param context
     * @param accountId
     * @param groupChatJid
     */
    public static void deleteByGroupId(Context context, long accountId, String groupChatJid) {

        // Marks every member row of the group for the account as deleted. Returns without writing
        // when the group id is empty.
        if (TextUtils.isEmpty(groupChatJid)) {
            return;
        }
        StringBuilder sb = new StringBuilder(80);
        sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=?");

        String where = sb.toString();
        String[] selectionArgs = {
                String.valueOf(accountId), groupChatJid
        };

        ContentValues values = new ContentValues();
        values.put("_logical_status", "0");
        context.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Despite the name, the match is on the "_um_id" column. Nothing is written when either id is
     * empty.
     */
    public static void deleteByJid(Context ctx, long accountId, String groupChatId, String umId) {

        if (TextUtils.isEmpty(groupChatId) || TextUtils.isEmpty(umId)) {
            return;
        }
        String where = "_account_id" + "=? AND " + "_group_chat_id" + "=? AND " + "_um_id" + "=?";
        String[] selectionArgs = {
                String.valueOf(accountId), groupChatId, umId
        };

        ContentValues values = new ContentValues();
        values.put("_logical_status", "0");
        ctx.getContentResolver().update(CONTENT_URI, values, where, selectionArgs);

    }

    /**
     * Builds one update per member that sets "_logical_status" to "0", matched by the accountId
     * parameter plus each member's group chat id and um id. Only those two fields of each member
     * are used. The builder is cleared at the top of every pass so selections do not pile up.
     */
    public static void applyBatchUpdatebySele(Context ctx, long accountId, List<ImGroupMember> list) {
        if (ctx == null || list == null || list.size() == 0) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            StringBuilder sb = new StringBuilder(80);
            for (ImGroupMember m : list) {
                sb.delete(0, sb.length());
                sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? AND ")
                        .append("_um_id").append("=?");

                String selection = sb.toString();
                String[] selectionArgs = {
                        String.valueOf(accountId), m.getGroupChatId(), m.getUmId()
                };
                ContentValues values = new ContentValues();
                values.put("_logical_status", "0");
                ContentProviderOperation op = ContentProviderOperation.newUpdate(CONTENT_URI).withValues(values).withSelection(selection, selectionArgs).build();
                ops.add(op);
            }
            ctx.getContentResolver().applyBatch(AUTHORITIE, ops);
        } catch (RemoteException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        } catch (OperationApplicationException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        }
    }

    /**
     * The key is wrapped as "%key%" and matched against both the name and the um id of active
     * members. Any % or _ in the key act as SQL wildcards, and a null key becomes the text
     * "%null%". SQLite's LIKE ignores case for ASCII letters by default.
     */
    public static List<ImGroupMember> like(Context context, long accountId, String groupChatJid, String key) {

        List<ImGroupMember> members = new ArrayList<ImGroupMember>();
        if (TextUtils.isEmpty(groupChatJid)) {
            return members;
        }
        Cursor cur = null;
        try {
            StringBuffer selBuffer = new StringBuffer(100);
            selBuffer.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? AND ").append(" ").append(" (")
                    .append("_UM_NAME").append(" like ? ").append(" OR ").append("_um_id").append(" like ? ) ").append("AND ")
                    .append("_logical_status").append("= ?");

            String[] selectionArgs = {
                    String.valueOf(accountId), groupChatJid, "%" + key + "%", "%" + key + "%", "1"
            };

            cur = context.getContentResolver().query(CONTENT_URI, null, selBuffer.toString(), selectionArgs, null);
            while (cur != null && cur.moveToNext()) {

                ImGroupMember m = new ImGroupMember();
                m.restore(cur);
                members.add(m);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return members;
    }

    /**
     * Notifies observers of this member's own uri. For an unsaved member that uri ends in -1.
     */
    public void notifyChange(Context context) {
        context.getContentResolver().notifyChange(getUri(), null);
    }

    /**
     * Equality rests on um id alone: two members with equal um ids are equal whatever their jid or
     * group, and two members with null um ids are equal. A null argument throws
     * NullPointerException at member.getUmId(), and any other type throws ClassCastException.
     * queryLimitMemebers depends on this through List.remove.
     */
    @Override
    public boolean equals(Object o) {
        ImGroupMember member = (ImGroupMember) o;
        if (this.getUmId() != null) {
            return this.getUmId().equals(member.getUmId());
        } else {
            return member.getUmId() == null;
        }
    }

    /**
     * @param context
     * @param list          要更新的ContentValues列表, 根据accountId、群id和jid更新
     */
    public static void applyBatchUpdateByList(Context context, List<ContentValues> list) {

        // Does the same as applyBatchUpdate: one update per ContentValues, matched by the account,
        // group and jid that each entry itself carries. All updates are sent in one applyBatch
        // call, and failures are logged and swallowed.
        if (context == null || list == null || list.size() == 0) {
            return;
        }
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            StringBuilder sb = new StringBuilder(80);

            for (ContentValues values : list) {
                if("0".equals(values.get("_logical_status"))){

                    }
                // The shared builder is cleared before each entry so selections from earlier
                // entries do not carry over.
                sb.delete(0, sb.length());
                sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? AND ")
                        .append("_jid").append("=?");

                String selection = sb.toString();
                String[] selectionArgs = {
                        String.valueOf(values.getAsLong("_account_id")), values.getAsString("_group_chat_id"), values.getAsString("_jid")
                };

                ContentProviderOperation op = ContentProviderOperation.newUpdate(CONTENT_URI).withValues(values).withSelection(selection, selectionArgs).build();
                ops.add(op);
            }
            context.getContentResolver().applyBatch(AUTHORITIE, ops);
        } catch (RemoteException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        } catch (OperationApplicationException e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        }
    }

    /**
     * 更新已存在的成员, 不存在时替换插入
     * @param context
     * @param list
     */
    public static void applyBatchReplaceByList(Context context, List<ContentValues> list) {
        // Works on the writable database directly in one transaction. Each entry first tries an
        // update keyed by its own account, group and jid. If no row changed, it falls back to
        // replace, which inserts the entry or, on a unique-constraint conflict, replaces the
        // conflicting row.
        if (context == null || list == null || list.size() == 0) {
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getDefaultHelper().getWritableDatabase();
        try {
            db.beginTransaction();
            StringBuilder sb = new StringBuilder(80);
            for (ContentValues contentValues : list) {
                sb.delete(0, sb.length());
                sb.append("_account_id").append("=? AND ").append("_group_chat_id").append("=? AND ")
                        .append("_jid").append("=?");

                String selection = sb.toString();
                String[] selectionArgs = {
                        String.valueOf(contentValues.getAsLong("_account_id")), contentValues.getAsString("_group_chat_id"), contentValues.getAsString("_jid")
                };

                int row;
                    if (!(db instanceof SQLiteDatabase)) {
                        row = db.update("imcloud_group_members", contentValues, selection, selectionArgs);
                    } else {
                        row = SQLiteInstrumentation.update(db, "imcloud_group_members", contentValues, selection, selectionArgs);
                    }
                if(row <= 0){
                    if (!(db instanceof SQLiteDatabase)) {
                        db.replace("imcloud_group_members", null, contentValues);
                    } else {
                        SQLiteInstrumentation.replace(db, "imcloud_group_members", null, contentValues);
                    }
                }
            }
            // Marks the transaction successful only after every entry has been written. Any
            // exception skips this line, so endTransaction rolls back the whole batch and the
            // failure is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PALog.d(TAG, "e ＝ " + e.toString());
        } finally {
            db.endTransaction();
        }

    }

}
