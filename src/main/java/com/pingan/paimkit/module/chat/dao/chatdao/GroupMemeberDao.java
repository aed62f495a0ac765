/*
 * Reads and writes group member rows keyed by group_id and user_name, through the BaseDao helpers
 * and the GroupMemeberColumns object set up in initColumn. A local value of -1 marks a member who
 * was kicked or left the group. Most reads and the member count skip those rows, while
 * getAllMembers and getGroupOwner include them. Several reads left-join friends_contact on
 * user_name to attach a friend's remark name and image path when the member is also a friend.
 * updateGroupMember and kickMemberList recompute the group's current member count through
 * GroupDao, and owner transfers and kicks notify observers of the group table URI.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

import java.util.ArrayList;
import java.util.List;

public class GroupMemeberDao extends BaseDao {

    /**
     * Column helper created in initColumn; the table name, field names, uri and every row-to-bean
     * conversion go through it.
     */
    private GroupMemeberColumns mColumns;
    private static final String TAG = GroupMemeberDao.class.getSimpleName();

    public GroupMemeberDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, context, handler);
    }

    public GroupMemeberDao(DBHelper dbHelper, SQLiteDatabase sqLiteDatabase) {
        super(dbHelper, sqLiteDatabase);
    }

    public GroupMemeberDao(DBHelper dbHelper) {
        super(dbHelper);
    }

    /**
     * 将群成员插入或更新
     */
    public boolean updateGroupMember(ContentValues contentValues,
                                     String groupId, String memberId) {
        // Tries an update first, matched on member and group; a zero count means no row exists
        // yet, so the same values are inserted. Example: a new member gives ret 0, then an insert
        // id such as 12 makes the result true.
        long ret = update(contentValues, "user_name"
                + "=? and " + "group_id" + "=?",
                new String[]{memberId, groupId});
        if (0 == ret) {
            // A new row changes the member count, so the group's current number is recomputed;
            // after an update this only happens when the local status is among the changed values.
            // Both paths use a separate GroupDao on the default helper rather than this DAO's
            // database.
            ret = insert(contentValues);
            //成员数需改变，群状态已改变
            new GroupDao(PMDataManager.defaultDbHelper()).updateGroupCurNumber(groupId);
        } else if (contentValues.containsKey("local")) {
            //成员状态已改变时
            new GroupDao(PMDataManager.defaultDbHelper()).updateGroupCurNumber(groupId);
        }
        // True when some row was updated or the insert returned a positive id.
        return ret > 0;
    }

    /**
     * 更新成员的某一列，成员不存在时插入
     */
    public boolean updateGroupMemberColumn(String columnName, String value,
                                           String groupId, String memberId) {
        ContentValues values = new ContentValues();
        values.put(columnName, value);
        boolean ret = true;
        // 更新
        int cnt = update(values, "group_id" + "=? and "
                        + "user_name" + "=?",
                new String[]{groupId, memberId});
        // No matching row, so the key columns are added and the inserted row carries the member
        // and group; an insert id of zero or less is reported as false, as is a negative update
        // count.
        if (cnt == 0) {
            // 插入
            values.put("user_name", memberId);
            values.put("group_id", groupId);
            long id = insert(values);
            if (id <= 0) {
                ret = false;
            }
        } else if (cnt <= 0) {
            ret = false;
        }

        return ret;
    }

    /**
     * 删除群组中一个群成员
     */
    public boolean deleteGroupMember(String groupId, String memberId) {
        // True only when at least one row was removed; the group's member count is not recomputed
        // here.
        return delete("group_id"
                + "=? and " + "user_name" + "=?", new String[]{
                groupId, memberId}) > 0;
    }

    /**
     * 获取群聊成员昵称 先取好友备注名，备注名为空取群聊昵称
     */
    public String getGroupMemberNickname(String group_id, String member_id) {
        String nick_name = null;
        Cursor cursor = null;

        StringBuilder sql = new StringBuilder();
        // The subquery narrows the member table to the one member before the left join, so
        // remark_name is null when that user is not in friends_contact.
        sql.append("SELECT m.*,f.remark_name remark_name "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" AND ")
                .append("user_name")
                .append(" = ? ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name");

        // The result is "" when no row matches or the query throws, and null only when the cursor
        // itself is null.
        try {
            cursor = rawQuery(sql.toString(), new String[]{group_id, member_id});
            if (cursor == null) {
                return nick_name;
            }
            // The friend remark name wins; a null or empty remark falls back to the group
            // nickname. Example: remark null and member_nick "Tom" gives "Tom".
            if (cursor.moveToFirst()) {
                nick_name = cursor.getString(cursor.getColumnIndex("remark_name"));
                String contact_nick_name = cursor.getString(
                        cursor.getColumnIndex("member_nick"));
                if (TextUtils.isEmpty(nick_name)) {
                    nick_name = contact_nick_name;
                }
            } else {
                nick_name = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            nick_name = "";
        } finally {
            close(cursor);
        }
        return nick_name;
    }

    /**
     * 获取一个群聊成员的群昵称
     */
    public String getOneMemeberNickName(String group_id, String member_id) {
        String nick_name = null;
        Cursor cursor = null;
        try {
            // Empty ids skip the query and return null, as do a missing row and an error.
            if (!TextUtils.isEmpty(group_id) && !TextUtils.isEmpty(member_id)) {
                cursor = query(new String[]{"member_nick"},
                        "group_id" + " = ? AND "
                                + "user_name" + " = ?",
                        new String[]{group_id, member_id});
                if (cursor == null) {
                    return nick_name;
                }
                if (cursor.moveToNext()) {
                    nick_name = cursor.getString(cursor.getColumnIndex("member_nick"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return nick_name;
    }


    /**
     * 获取一个群聊成员详细信息
     */
    public GroupMemberContact getGroupMember(String group_id, String member_id, boolean isGetFriendInfo) {
        GroupMemberContact contact = null;

        Cursor cursor = null;

        StringBuilder sql = new StringBuilder();

        // Same join as getGroupMemberNickname, also pulling the friend's image_path for the bean.
        sql.append("SELECT m.*,f.remark_name remark_name,f.image_path image_path "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" AND ")
                .append("user_name")
                .append(" = ? ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name");

        try {
            cursor = rawQuery(sql.toString(), new String[]{group_id, member_id});
            if (cursor == null) {
                return contact;
            }
            // Only the first row is used; the result stays null when the member has no row or the
            // query fails.
            if (cursor.moveToNext()) {
                contact = mColumns.getBeanFromCursor(cursor, isGetFriendInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return contact;
    }

    /**
     * 插入群成员列表
     */
    public boolean insertGroupMemberList(List<GroupMemberContact> list) {
        // All rows are written in one transaction; an exception skips setTransactionSuccessful,
        // and false is returned after endTransaction runs in finally.
        try {
            beginTransaction();
            for (GroupMemberContact groupMemberContact : list) {
                // Each member goes through the update-or-insert path, so existing rows are
                // overwritten, new ones are added, and each insert triggers a member count
                // recompute.
                updateGroupMember(mColumns.getContentValues(groupMemberContact),
                        groupMemberContact.getGroupId(),
                        groupMemberContact.getUserName());
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
        }
        return true;
    }

    /**
     * 更改成员状态，-1 表示被踢或退群
     */
    public boolean updateGroupMemberLocal(String group_id, String member_id, int local) {
        // Only the local column changes; -1 hides the member from the filtered reads, and the
        // group's member count is not recomputed here.
        ContentValues values = new ContentValues();
        values.put("local", local);
        return update(values, "group_id"
                + "=? and " + "user_name" + "=?",
                new String[]{group_id, member_id}) > 0;
    }

    /**
     * 群转移，群主变更
     */
    public boolean updateGroupOwnerLocal(String group_id, String member_id) {
        // Empty ids return false before any transaction starts.
        if (TextUtils.isEmpty(group_id)
                || TextUtils.isEmpty(member_id)) {
            return false;
        }

        boolean isUpdate = true;
        ContentValues values = new ContentValues();
        values.put("member_role", "member");

        beginTransaction();
        // The demotion runs before the promotion. In the reverse order, the first update would
        // also match the new owner and turn them back into a member. Row counts are not checked,
        // so only an exception yields false.
        try {
            // 旧群主将身份改为普通群成员
            update(values, "group_id" + " = ? and "
                            + "member_role" + " = ? ",
                    new String[]{group_id, "owner"});

            // 新群主变更
            values.put("member_role", "owner");
            update(values, "group_id" + " = ? and "
                            + "user_name" + " = ? ",
                    new String[]{group_id, member_id});
            setTransactionSuccessful();

            // Observers of the group URI are notified while the transaction is still open, before
            // endTransaction.
            notifyWhenGroupChanged();
        } catch (Exception e) {
            e.printStackTrace();
            isUpdate = false;
        } finally {
            endTransaction();
        }
        return isUpdate;
    }

    /**
     * 更新群内所有成员状态
     */
    public boolean updateGroupAllMemberLocal(String group_id, int local) {
        // Sets the same local value on every member row of the group; true when any row changed.
        ContentValues values = new ContentValues();
        values.put("local", local);
        return update(values, "group_id"
                + "=?", new String[]{group_id}) > 0;
    }

    /**
     * 获取群所有成员，过滤掉退群的群成员
     */
    public List<GroupMemberContact> getAllMembersFilterLeave(String group_id) {
        // Defaults to attaching friend info.
        return getAllMembersFilterLeave(group_id, true);
    }

    /**
     * 获取群所有成员，过滤掉退群的群成员
     */
    public List<GroupMemberContact> getAllMembersFilterLeave(String group_id, boolean isGetFriendInfo) {
        Cursor cursor = null;
        List<GroupMemberContact> list = new ArrayList<GroupMemberContact>();

        StringBuilder sql = new StringBuilder();
        // Members with local -1 are filtered inside the subquery, before the friends join.
        sql.append("SELECT m.*,f.remark_name remark_name,f.image_path image_path "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" AND ")
                .append("local")
                .append(" <> -1 ")
                .append(" ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name");

        try {
            cursor = rawQuery(sql.toString(), new String[]{group_id});
            // A null cursor or an error yields an empty list, never null.
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(mColumns.getBeanFromCursor(cursor, isGetFriendInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Counts the group's members whose local is not -1 by the number of rows in the matching
     * cursor; 0 on a null cursor or an error.
     */
    public int queryGroupMemberCount(String group_id) {
        int friendCount = 0;
        Cursor cursor = null;
        try {
            cursor = queryWhere("group_id" + " = ? and "
                    + "local" + " <> -1 ", new String[]{group_id});
            if (cursor != null) {
                friendCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                close(cursor);
            }
        }
        return friendCount;
    }

    public List<GroupMemberContact> getGroupMemberListByPage(String group_id, int limit, int offset, boolean isGetFriendInfo) {
        List<GroupMemberContact> list = new ArrayList<GroupMemberContact>();
        StringBuilder sql = new StringBuilder();
        // Limit and offset are bound as text parameters after the join. Example: limit 20, offset
        // 40 returns the third page of 20 rows. No ORDER BY is given, so paging follows the order
        // SQLite yields.
        sql.append("SELECT m.*,f.remark_name remark_name,f.image_path image_path "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" AND ")
                .append("local")
                .append(" <> -1 ")
                .append(" ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name")
                .append(" limit ? offset ?");
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql.toString(), new String[]{group_id, String.valueOf(limit), String.valueOf(offset)});
            while (cursor.moveToNext()) {
                list.add(mColumns.getBeanFromCursor(cursor, isGetFriendInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }
        return list;
    }

    public List<GroupMemberContact> getGroupMemberListByKey(String group_id, String key, boolean isGetFriendInfo) {
        Cursor cursor = null;
        List<GroupMemberContact> list = new ArrayList<GroupMemberContact>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT m.*,f.remark_name remark_name,f.image_path image_path "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" AND ")
                .append("member_nick").append(" like ?")
                .append(" and ")
                .append("local")
                .append(" <> -1 ")
                .append(" ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name");

        try {
            // The key is wrapped in % signs, so it matches anywhere in member_nick, and % or _
            // inside the key act as wildcards. Example: key "an" matches "Dan" and, since SQLite
            // LIKE ignores ASCII case, "Anna".
            cursor = rawQuery(sql.toString(), new String[]{group_id, "%" + key + "%"});
            while (cursor.moveToNext()) {
                list.add(mColumns.getBeanFromCursor(cursor, isGetFriendInfo));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
        }

        return list;
    }

    /**
     * 获取群所有成员
     */
    public List<GroupMemberContact> getAllMembers(String group_id) {
        List<GroupMemberContact> memberContactList = new ArrayList<GroupMemberContact>();
        GroupMemberContact contact = null;

        Cursor cursor = null;

        StringBuilder sql = new StringBuilder();

        // No local filter here, so members who left or were kicked are included.
        sql.append("SELECT m.*,f.remark_name remark_name,f.image_path image_path "
                + "FROM" + " ( SELECT * FROM ")
                .append(getTableName()).append(" WHERE ")
                .append("group_id").append(" = ?")
                .append(" ) m LEFT JOIN ")
                .append("friends_contact")
                .append(" f ON m.user_name = f.user_name");

        try {
            cursor = rawQuery(sql.toString(), new String[]{group_id});
            // Returns null, not an empty list, when the cursor is null.
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // Friend info is always requested here.
                contact = mColumns.getBeanFromCursor(cursor, true);
                memberContactList.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }

        return memberContactList;
    }

    /**
     * 获取群内除当前用户外、未退群的成员
     */
    public List<GroupMemberContact> getPrivateMembers(String group_id) {

        List<GroupMemberContact> memberContactList = new ArrayList<GroupMemberContact>();
        Cursor cursor = null;
        try {
            // Iterates active members and skips the current user by user_name. Each remaining
            // member is then loaded by its own getGroupMember query, without friend info.
            cursor = queryWhere("group_id" + " = ? AND "
                    + "local" + " <> -1", new String[]{group_id});
            if (cursor == null) {
                return memberContactList;
            }
            while (cursor.moveToNext()) {
                String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                if (!PMDataManager.getInstance().getUsername().equals(userName)) {
                    // A null result from getGroupMember is added to the list as is.
                    GroupMemberContact contact = getGroupMember(group_id, userName, false);
                    memberContactList.add(contact);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return memberContactList;
    }

    /**
     * 判断成员是否已在群
     */
    public boolean isExistGroupMember(String group_id, String member_id) {
        Cursor cursor = null;
        try {
            // Rows with local -1 count as not in the group, so a member who left yields false.
            cursor = queryWhere("group_id"
                            + "=? and " + "user_name" + "=?" + " and " +
                            "local" + " <> -1",
                    new String[]{group_id, member_id});
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } finally {
            close(cursor);
        }
        return false;
    }

    /**
     * 获取群主用户名
     */
    public String getGroupOwner(String group_id) {
        // Scans every member row, left members included, and returns the first whose role is
        // "owner"; "" when none matches.
        List<GroupMemberContact> memberContactList = getAllMembers(group_id);

        int size = memberContactList.size();
        for (int i = 0; i < size; i++) {
            GroupMemberContact contact = memberContactList.get(i);
            if (contact != null) {
                if ("owner".equals(contact.getMemberRole())) {
                    return contact.getUserName();
                }
            }
        }
        return "";
    }

    /**
     * Marks each listed member with local -1, then recounts the active members and stores that
     * count as the group's current_number.
     */
    public boolean kickMemberList(String group_id, List<String> kickList) {
        beginTransaction();
        try {
            // This second DAO is built on the same helper and open database, so every status
            // update and the recount run inside this transaction.
            GroupMemeberDao memberDao = new GroupMemeberDao(mDbHelper, db);
            for (String memberId : kickList) {
                //更改成员状态
                memberDao.updateGroupMemberLocal(group_id, memberId, -1);
            }
            //重新计算现有成员
            int cur_num = memberDao.queryGroupMemberCount(group_id);
            // The recount runs after all status changes, so the stored number excludes the kicked
            // members. Example: 10 active members with 3 of them kicked gives current_number 7.
            GroupDao groupDao = new GroupDao(mDbHelper, db);
            //更改群现有成员数
            groupDao.updateGroupByColumnName(group_id, "current_number",
                    String.valueOf(cur_num));
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            endTransaction();
            // The notification is in finally, so observers are told even when the transaction
            // failed and false is returned.
            notifyWhenGroupChanged();
        }
        return true;
    }

    /**
     * Falls back to the application context when this DAO has none. It notifies the group table
     * URI, not the member table URI.
     */
    private void notifyWhenGroupChanged() {
        Context context = getContext();
        if (context == null) {
            context = AppGlobal.getInstance().getApplicationContext();
        }
        if (context != null) {
            context.getContentResolver().notifyChange(GroupColumns.CONTENT_URI, null);
        }
    }

    @Override
    protected void initColumn() {
        // getTableName, getFieldNames and getTableContent below all read from this object.
        mColumns = new GroupMemeberColumns();
    }

    public GroupMemeberColumns getGroupMemberColumn() {
        return mColumns;
    }

    @Override
    protected String getTableName() {
        return mColumns.getTableName();
    }

    @Override
    protected String[] getFieldNames() {
        return mColumns.getFiedName();
    }

    @Override
    public Uri getTableContent() {
        return mColumns.getTableContent();
    }
}
