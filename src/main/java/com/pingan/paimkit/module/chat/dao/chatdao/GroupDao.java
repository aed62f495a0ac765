/*
 * Stores and reads chat groups in the table described by a GroupColumns instance, on top of the
 * query, update, insert, delete and transaction helpers inherited from BaseDao. mColumns is
 * assigned only in initColumn, so every method that converts rows or names the table depends on
 * initColumn having run first. Writes either upsert whole groups (updateGroup, insertGroupList) or
 * change one column matched by user_name, and reads query by user_name and fall back to a fixed
 * default when no row is found or an exception is caught. Some writers then fire a change on
 * GroupColumns.CONTENT_URI so observers of the group list can reload.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import android.content.ContentResolver;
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
import com.pingan.paimkit.module.chat.SearchKeyUtil;
import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：群信息数据库DAO
 */
public class GroupDao extends BaseDao{
    
    private static final String TAG = GroupDao.class.getSimpleName();
    
    /**
     * Supplies the table name, field names, content URI and the conversions between GroupContact,
     * ContentValues and Cursor rows; null until initColumn runs.
     */
    private GroupColumns mColumns;
    
    public GroupDao(DBHelper dbHelper, Context context, Handler handler) {
        super(dbHelper, context, handler);
    }

    public GroupDao(DBHelper dbHelper, SQLiteDatabase db) {
        super(dbHelper, db);
    }
    /**
     * Passes null for both context and handler, so the notify methods must fall back to the
     * application context when getContext() returns null.
     */
    public GroupDao(DBHelper dbHelper) {
        super(dbHelper, null, null);
    }
    
	/**
	 * 新建或升级
	 * 
	 * @param values
	 * @return
	 */
	public boolean updateGroup(ContentValues values) {
		// The second argument is the bare column name user_name rather than a selection with a
		// placeholder; how update(values, where) matches rows by it is left to BaseDao.
		String where = "user_name";
		long updateCount = update(values, where);
		// An update count of 0 falls through to insert, so the method reports success when
		// whichever call ran last returned a positive number.
		if (updateCount == 0) {
			updateCount = insert(values);
		}
		return updateCount > 0;
	}
	
	/**
	 * 功能 : 数据库数据改变通知
	 */
	private void notifyChanged() {
        // Prefers this DAO's context and falls back to the application context; when both are null
        // no change is announced.
        Context context = getContext();
        if (null == context) {
        	context = AppGlobal.getInstance().getApplicationContext();
        }
        if (null != context) {
        	ContentResolver contentResolver = context.getContentResolver();
        	contentResolver.notifyChange(GroupColumns.CONTENT_URI, null);
        }
	}
	
    /**
     * 
     * 功能 : 批量添加群列表
     */
    public boolean insertGroupList(List<GroupContact> list) {
    	try {
            // All upserts run in one transaction; setTransactionSuccessful is reached only when
            // the loop finishes without throwing, and endTransaction always runs in finally.
            beginTransaction();
            for (GroupContact group : list) {
            	// Null entries in the list are skipped rather than failing the batch.
            	if (null == group) {
            		continue;
            	}
                // A null or empty password is replaced with "0" on the caller's own object before
                // it is converted, so the caller sees the change too.
                if (TextUtils.isEmpty(group.getPassword())) {
                    group.setPassword("0");
                }
                // The boolean from updateGroup is ignored, so a row that neither updates nor
                // inserts still leaves the method returning true.
                updateGroup(mColumns.getContentValues(group));
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the batch with false; no change notification is sent on either
            // path.
            return false;
        } finally {
            endTransaction();
        }
        return true;
    }

    /**
     * 
     * 功能 : 获取群信息
     */
    public GroupContact getGroup(String userName) {
        GroupContact group = null;
        Cursor cursor = null;
        try {
            // Only the first matching row is converted; null is returned for a null cursor, no
            // match or a caught exception, and the cursor is closed in finally even after the
            // early returns.
            cursor = queryWhere("user_name=?", new String[] { userName});
            if (cursor == null) {
                return group;
            } else {
                if (cursor.moveToFirst()) {
                    group = mColumns.getBeanFromCursor(cursor);
                }
                return group;
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));
            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return group;
    }

    /**
     * 
     * 功能 : 按群成员数更新数据库中群的当前人数
     */
	public boolean updateGroupCurNumber(String groupId) {

		// Member counting uses a new GroupMemeberDao on the default DB helper, not on the helper
		// this DAO was built with.
		GroupMemeberDao groupMemeberDao = new GroupMemeberDao(
				PMDataManager.defaultDbHelper());
		int membNumber = groupMemeberDao.queryGroupMemberCount(groupId);
		boolean success = false;
		// A count of 0 or less leaves current_number untouched, sends no notification and returns
		// false; for 5 members, current_number becomes "5" and observers are notified even when no
		// group row matched.
		if (membNumber > 0) {
			success = updateGroupByColumnName(groupId, "current_number",
					String.valueOf(membNumber));
			notifyWhenGroupChanged();
		}

		return success;
	}
    
	
	/**
	 * 删除群
	 * 
	 * @param name
	 */
	public boolean deleteGroup(String name) {
		// True when at least one row with that user_name was deleted; no notification is sent.
		long result = delete("user_name=?", new String[] { name });
		return (result > 0) ? true : false;
	}

    
    /**
     * 功能 : 判断是否有设置群新消息提示
     */
    public boolean isNewMessageNotify(String groupId){
		// Defaults to true, so a null cursor, no row, a null msg_switch or a caught exception all
		// report notifications as on.
		boolean result = true;
		Cursor cursor = null;
		try {
			cursor = query(new String[] { "msg_switch" }, "user_name = ?", new String[] { groupId });
			if (null != cursor) {
				boolean bool = false;
				String switchValue = "1";
				if (cursor.moveToNext()) {
					switchValue = cursor.getString(cursor.getColumnIndex("msg_switch"));
				}
				// Only the exact stored string "0" turns notifications off; "1" or any other value
				// gives true.
				if ("0".equals(switchValue)) {
					bool = true;
				}
				if (bool) {
					result = false;
				}
			}
		} catch (Exception e) {
			if (null != e) {
				e.printStackTrace();
			}
		} finally {
			close(cursor);
		}
		return result;
    }
    
    /**
     * 
     * 功能 : 设置群信息新消息提示
     */
    public boolean updateNewMessageNotify(String chatMsg,boolean isEnable){
    	boolean result = true;
    	ContentValues values = new ContentValues();
    	// getLeap stores "1" for enabled and "0" for disabled, the same "0" that
    	// isNewMessageNotify treats as off.
    	values.put("msg_switch", getLeap(isEnable));
        int update = update(values, "user_name = ?", new String[] {chatMsg});
        if(update<=0){
        	result = false;
        }
        
        // Observers are notified only when at least one row was updated.
        if (result) {
			notifyChanged();
		}
    	return result;
    }
    
    /**
     * 
     * 功能 : 更新群本地类型
     */
    public boolean updateGroupLocal(String userName, int local) {
        ContentValues values = new ContentValues();
        values.put("local", local);
        int update = update(values, "user_name=?", new String[] { userName });
        // Notifies even when no row matched, and before the result is checked.
        notifyWhenGroupChanged();
        return update > 0;
    }
    
    /**
     * 
     * 功能 : 触发通知群列表刷新
     */
	public void notifyWhenGroupChanged() {
		Context context = getContext();
        if (null == context) {
        	context = AppGlobal.getInstance().getApplicationContext();
        }
        if (null != context) {
        	context.getContentResolver().notifyChange(GroupColumns.CONTENT_URI, null);
        }
	}
	
    /**
     * 
     * 功能 : 获取群列表
     */
    public List<GroupContact> getGroupsList() {

        List<GroupContact> list = new ArrayList<GroupContact>();
        Cursor cursor = null;
        // Keeps groups whose local is not -1 and whose address_book is 0; the argument array is
        // empty because the clause has no placeholders.
        String where = "local<>-1 and address_book=0";
        try {
            cursor = queryWhere(where, new String[]{});
            if (cursor == null) {
                return list;
            }
             
            // On a caught exception the rows read so far are still returned, so the result is
            // never null but may be partial.
            while (cursor.moveToNext()) {
                GroupContact group = mColumns.getBeanFromCursor(cursor);
                list.add(group);
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));
            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return list;
    }
    
    /**
     * 通过id列表查询群组
     *
     * @return
     */
    public List<GroupContact> getGroupListByIds(List<String> ids) {
        Cursor cursor = null;
        List<GroupContact> groupContacts = new ArrayList<GroupContact>();
        try {
            if (ids != null && ids.size() >= 0) {
                // Builds "user_name in  ( ?,?,?)" for three ids by appending one "?," per id and
                // turning the last comma into the closing parenthesis; each id is bound as an
                // argument, not pasted into the SQL.
                StringBuilder sb = new StringBuilder();
                sb.append("user_name").append(" in ");
                sb.append(" ( ");
                String[] args = new String[ids.size()];
                int index = 0;
                for (String id : ids) {
                    sb.append("?,");
                    // String.valueOf turns a null id into the text "null" for binding.
                    args[index++] = String.valueOf(id);
                }
                // For an empty list there is no comma, lastIndexOf gives -1 and setCharAt throws,
                // which the catch turns into an empty result.
                sb.setCharAt(sb.lastIndexOf(","),')');
                String where = sb.toString();
                cursor = queryWhere(where, args);
                // A null cursor here throws NullPointerException, which the catch also turns into
                // an empty or partial list.
                while (cursor.moveToNext()) {
                    GroupContact contact = mColumns.getBeanFromCursor(cursor);
                    groupContacts.add(contact);
                }
            }
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                close(cursor);
            }
         }
        return groupContacts;
    }

    /**
     * 根据关键字进行模糊匹配，查找相关群
     * 
     * @param keyword
     *            搜索的关键字
     * @return 返回相关的群列表，查询失败时为null
     */
    public List<GroupContact> getGroupsListByKeyword(String keyword) {
        List<GroupContact> list = new ArrayList<GroupContact>();
        Cursor cursor = null;
        try {
            // Matches groups with local '1' whose nick_name contains the keyword anywhere: "abc"
            // becomes "%abc%" after SearchKeyUtil.sqliteEscape, with '/' declared as the LIKE
            // escape character.
            cursor = rawQuery("select * from " + getTableName() + " where local = '1' AND nick_name LIKE ? escape '/'",
                    new String[] { "%" + SearchKeyUtil.sqliteEscape(keyword) + "%"});
            if (cursor == null) {
                // A null cursor yields null here, while a caught exception yields the possibly
                // partial list.
                return null;
            }
            while (cursor.moveToNext()) {
                GroupContact group = mColumns.getBeanFromCursor(cursor);
                list.add(group);
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return list;
    }
    
    /**
     * 根据关键字进行模糊匹配，查找相关群(除保存在通信录中的)
     * 
     * @param keyword
     *            搜索的关键字
     * @return 返回相关的群列表
     */
    public List<GroupContact> getGroupsListByKeywordAddress(String keyword) {
        List<GroupContact> list = new ArrayList<GroupContact>();
        Cursor cursor = null;
        try {
            // Same search as getGroupsListByKeyword plus address_book = '0', and a null cursor
            // yields an empty list instead of null.
            cursor = rawQuery("select * from " + getTableName() + " where local = '1' AND address_book = '0' AND nick_name LIKE ? escape '/'",
                    new String[] { "%" + SearchKeyUtil.sqliteEscape(keyword) + "%"});
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                GroupContact group = mColumns.getBeanFromCursor(cursor);
                list.add(group);
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return list;
    }

    
    /**
     * 
     * 功能 : 判断群是否存在
     */
    public boolean isExistGroup(String userName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor == null) {
                return result;
            }
            // True when at least one row has that user_name; false on a null cursor or a caught
            // exception.
            result = cursor.moveToNext();
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
                PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
            if (null != cursor && !cursor.isClosed()) {
            	cursor.close();
            }
        }
        return result;
    }
    
    /**
     * 更新群的指定列
     * @param groupId
     * @param columnName
     * @param value
     */
    public boolean updateGroupByColumnName(String groupId, String columnName, String value) {
        // columnName is used as given as the ContentValues key and the value is stored as a
        // string; no notification is sent, and the result is true only when at least one row
        // changed.
        boolean result = false;
        ContentValues values =  new ContentValues();
        values.put(columnName, value);
        int update = update(values, "user_name=?", new String[] { groupId });
        if (update > 0) {
        	result = true;
        }
        return result;
    }    
    
    
    /**
     * 
     * 功能 : 更新版本
     */
	public boolean updataGroupGversion(String groupId, String groupGversion){
		// Writes the gversion column, which is distinct from the version column read by
		// getGroupVersion.
		return updateGroupByColumnName(groupId, "gversion", groupGversion);
	}
    
    /**
     * 
     * 功能 : 获取群头像
     */
    public String getGroupHeadImg(String userName) {
        // Returns "" when no row matches; a null cursor throws NullPointerException, which is
        // caught, so "" is returned then too, while a row whose image_path is NULL gives null.
        String headImgPath = "";
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor.moveToNext()) {
                headImgPath = cursor.getString(cursor.getColumnIndex("image_path"));
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return headImgPath;
    }
    
    /**
     * 获取群聊名称
     */
    public String getGroupName(String userName) {
        // Same lookup pattern as getGroupHeadImg, reading nick_name with "" as the default.
        String groupName = "";
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor.moveToNext()) {
                groupName = cursor.getString(cursor.getColumnIndex("nick_name"));
            }
        } catch (Exception e) {
        	if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));
            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return groupName;
    }
    
    /**
     * 
     * 功能 : 返回群密码
     */
    public String getGroupPassword(String userName) {
        // Same lookup pattern, reading password with "" as the default.
        String password = "";
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor.moveToNext()) {
                password = cursor.getString(cursor.getColumnIndex("password"));
            }
        } catch (Exception e) {
        	if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
            if (null != cursor) {
            	cursor.close();
            }
        }
        return password;
    }
    
    /**
     * 
     * 功能 : 获取群版本号
     */
    public String getGroupVersion(String userName) {
        // Falls back to "0" when no row matches or an exception is caught; reads the version
        // column, not gversion.
        String version = "0";
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor.moveToNext()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
        	 if (null != cursor) {
        		 cursor.close();
             }
        }

        return version;
    }
    
    /**
     * 获取群版本
     * @param userName
     */
	public String getGroupGVersion(String userName) {
        // Falls back to "0" and reads gversion, the column written by updataGroupGversion.
        String gversion = "0";
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor.moveToNext()) {
            	gversion = cursor.getString(cursor.getColumnIndex("gversion"));
            }
        } catch (Exception e) {
            if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
        	 if (null != cursor) {
        		 cursor.close();
             }
        }
        return gversion;
	}
    
    /**
     * 
     * 功能 : 获取群组存在类型
     * @param userName
     */
    public int getGroupLocal(String userName) {
        // Falls back to 0; unlike the other single-column getters this one checks the cursor for
        // null before moving it.
        int local = 0;
        Cursor cursor = null;
        try {
            cursor = queryWhere("user_name=?", new String[] { userName });
            if (cursor != null && cursor.moveToNext()) {
                local = cursor.getInt(cursor.getColumnIndex("local"));
            }
        } catch (Exception e) {
        	if (null != e) {
            	e.printStackTrace();
			    PALog.e(TAG, Log.getStackTraceString(e));

            }
        } finally {
            if (cursor != null) {
            	cursor.close();
            }
        }
        return local;
    }

    
    /**
     * Maps true to "1" and false to "0" for storage in msg_switch.
     */
    private String getLeap(boolean leap) {
        if (leap) {
            return "1";
        } else {
            return "0";
        }
    }
    
	/**
	 * Returns null if called before initColumn has run.
	 */
	public GroupColumns getGroupColumn() {
		return mColumns;
	}

    @Override
    protected void initColumn() {
        // The only place mColumns is assigned.
        mColumns = new GroupColumns();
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
