/*
 * Runs chat writes that span several tables on one shared database. Write methods other than
 * memberQuitGroup begin a transaction, build table-specific DAOs (group, member, chat setting,
 * conversation, message) on the same db handle so their writes share it, mark success only when no
 * exception reaches the catch, and end the transaction in finally. Results combine the helpers'
 * booleans and become false after an exception. addMember, kickMember and updateGroupName notify
 * observers of the group content URI. updateGroupHeadImg and updateGroupPassword are the write
 * methods without synchronized.
 */
package com.pingan.paimkit.module.chat.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.BaseDao;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessageColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import java.util.List;

import org.json.JSONObject;

/**
 * 该类主要为聊天提供数据库操作CRUD接口，所有数据库事务操作都在这里执行
 */
@Instrumented
public class ChatDao extends BaseDao {

	private DBHelper dbHelper;

	public ChatDao(DBHelper dbHelper, Context context, Handler handler) {
		super(dbHelper, context, handler);
		this.dbHelper = dbHelper;
	}
	
	public ChatDao(DBHelper dbHelper) {
		super(dbHelper);
		this.dbHelper = dbHelper;
	}


	/**
	 * 
	 * 更新群成员列表和群人数
	 */
	public synchronized boolean addMember(String groupId, List<ContentValues> contentValues) {

		// flag collects the member updates and flag2 the count update; both start true, so an
		// empty list still succeeds.
		boolean flag = true;
		boolean flag2 = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			GroupMemeberDao groupMemeberDao = new GroupMemeberDao(mDbHelper,
					db);
			for (int i = 0; i < contentValues.size(); i++) {
				// The call sits before && flag so every member row is written even after one
				// fails; one false result still makes the method return false.
				flag = groupMemeberDao.updateGroupMember(contentValues.get(i),
						groupId, contentValues.get(i).getAsString(
								"user_name")) && flag;
			}
			// The count is read after the member updates inside the same transaction, so
			// current_number reflects them; e.g. 3 stored members give "3".
			flag2 = groupDao.updateGroupByColumnName(groupId,
					"current_number",
					String.valueOf(groupMemeberDao.queryGroupMemberCount(groupId)));

			// Observers are notified before endTransaction runs.
			notifyWhenGroupChanged();

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}

		return flag && flag2;
	}
	
	/**
	 * Falls back to the application context when the DAO has none; if both are null, no
	 * notification is sent.
	 */
	private void notifyWhenGroupChanged(){
		Context context = getContext();
		if(context == null){
			context = AppGlobal.getInstance().getApplicationContext();
		}
		if(context != null){
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.notifyChange(GroupColumns.CONTENT_URI, null);	
		}
		
	}

	/**
	 * 
	 * 踢出群成员，并修改群人数
	 */
	public synchronized boolean kickMember(String groupId, String userId) {

		boolean flag = true;
		boolean flag2 = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			GroupMemeberDao groupMemeberDao = new GroupMemeberDao(mDbHelper,
					db);
			GroupContact group = groupDao.getGroup(groupId);
			flag2 = groupDao.updateGroupByColumnName(groupId,
					"current_number",group.getCurrentNumber()-1+"");
			flag = groupMemeberDao.updateGroupMemberLocal(
					groupId, userId, -1);
			
			notifyWhenGroupChanged();

			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}

		return flag && flag2 ? true : false;
	}

	/**
	 * 
	 * 保存群信息、群成员及该群配置项
	 */
	public synchronized boolean createGroup(String username,
			GroupContact groupContact,
			List<GroupMemberContact> groupMemberContacts,
			ChatSetting chatSetting) {
		boolean flag = true;
		boolean flag2 = true;
		boolean flag3 = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			GroupMemeberDao groupMemeberDao = new GroupMemeberDao(mDbHelper,
					db);
			ChatSettingDao chatSettingDao = new ChatSettingDao(mDbHelper, db);
			// A null or empty password is stored as "".
			if(groupContact != null && TextUtils.isEmpty(groupContact.getPassword())){
				groupContact.setPassword("");
			}
			// With a null groupContact nothing is written and the method returns true.
			if(groupContact!=null){
				flag3 = groupDao.updateGroup(groupDao.getGroupColumn()
						.getContentValues(groupContact));
				int addMemSize = groupMemberContacts.size();
				for (int i = 0; i < addMemSize; i++) {
					GroupMemberContact groupMemberContact = groupMemberContacts
							.get(i);
					// Null entries are skipped; flag2 is overwritten by each update, so it holds
					// only the last non-null member's result.
					if (groupMemberContact == null) {
						continue;
					}
					flag2 = groupMemeberDao.updateGroupMember(groupMemeberDao
							.getGroupMemberColumn().getContentValues(
									groupMemberContact), groupMemberContact
							.getGroupId(), groupMemberContact.getUserName());
				}
				// Settings are saved under the username parameter, not the group id.
				flag = chatSettingDao.updateChatSettingByColumnName(username,
						chatSetting);
			}


			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}

		return flag && flag2 && flag3 ? true : false;

	}
	
	/**
	 * Deletes the group's messages, its group row, the logged-in user's member row, its chat
	 * setting and its conversation in sequence with no transaction; it returns true even when a
	 * step throws, and the steps after that one do not run.
	 */
	public synchronized boolean memberQuitGroup(String groupId) {
		try {
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			GroupMemeberDao groupMemeberDao = new GroupMemeberDao(mDbHelper,
					db);
			ConversationDao conversationDao = new ConversationDao(mDbHelper,
					db);
			ChatSettingDao chatSettingDao = new ChatSettingDao(mDbHelper, db);
			ChatMessgeDao chatMessgeDao = new ChatMessgeDao(mDbHelper, db, groupId);
			chatMessgeDao.deleteAllChatMessage();
			groupDao.deleteGroup(groupId);
			groupMemeberDao.deleteGroupMember(groupId,PMDataManager.getInstance().getUsername());
			chatSettingDao.deleteChatSettingByUsername(groupId);
			conversationDao.deleteConversationByUsername(groupId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 更改群名
	 * 
	 * @param groupId
	 *            群id
	 * @param groupName
	 *            群名
	 * @return
	 */
	public synchronized boolean updateGroupName(String groupId, String groupName) {
		boolean flag = true;
		boolean flag2 = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			flag = groupDao.updateGroupByColumnName(groupId,
					"nick_name", groupName);
			flag2 = groupDao.updateGroupByColumnName(groupId,
					"name_status", "1");
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}
		
		boolean result = flag&&flag2;
		// Notifies only after the transaction ended and both updates succeeded, using the
		// application context directly.
		if(result){
			Context context = AppGlobal.getInstance().getApplicationContext();
			ContentResolver contentResolver = context.getContentResolver();
			contentResolver.notifyChange(GroupColumns.CONTENT_URI, null);
		}
		

		return result;
	}

	/**
	 * 修改群头像时更改图片uri
	 * 
	 * @param groupId
	 * @param uri
	 */
	public boolean updateGroupHeadImg(String groupId, String uri) {
		boolean flag = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			flag = groupDao.updateGroupByColumnName(groupId,
					"image_path", uri);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}
		return flag;

	}

	/**
	 * 修改群密码
	 * 
	 * @param groupId
	 * @param passwd
	 */
	public boolean updateGroupPassword(String groupId, String passwd) {
		boolean flag = true;
		try {
			beginTransaction();
			GroupDao groupDao = new GroupDao(mDbHelper, db);
			flag = groupDao.updateGroupByColumnName(groupId,
					"password", passwd);
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			endTransaction();
		}
		return flag;

	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	protected String[] getFieldNames() {
		return null;
	}

	@Override
	public Uri getTableContent() {
		return null;
	}

	/**
	 * 删除本地所有消息和会话
	 * 
	 * @return
	 */
	public synchronized boolean deleteAllMsg() {

		Cursor cursor = null;
		try {

			// In LIKE the underscore matches any single character, so "msg_%" selects every table
			// named "msg" plus at least one more character; this query runs before the transaction
			// starts.
			String sql1 = "SELECT " + "name" + " FROM " + "sqlite_master"
					+ " WHERE type='table' AND " + "name" + " LIKE ?";

			cursor = rawQuery(
					sql1,
					new String[] { "msg_%" });
			beginTransaction();
			while(cursor.moveToNext()){
				// Each matching table name goes to the base class delete, then all conversations
				// are removed in the same transaction.
				delete(cursor.getString(0));
			}
			ConversationDao conversationDao = new ConversationDao(mDbHelper,db);
			conversationDao.deleteAllConversation();
			setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			endTransaction();
		}

		return true;

	}
	
	/**
	 * 按当前限时配置重新生成所有消息表中的限时提示消息内容
	 */
	public synchronized boolean updateAllLimitNotify() {

		Cursor cursor = null;
		Cursor cursor2 = null;
		try {
			String tableNmaeSql = "SELECT " + "name" + " FROM " + "sqlite_master" + " WHERE type='table' AND " + "name" + " LIKE ?";
			cursor = rawQuery(tableNmaeSql, new String[] { "msg_%" });
			beginTransaction();
			while(cursor.moveToNext()){
				// 查询所有表里面的限时会话信息
				String querySql = "SELECT * FROM " + cursor.getString(0) + " WHERE msgProto = -1";
				PALog.i("limitTrace","查询限时会话 : "+querySql);
				SQLiteDatabase db = this.db;
				if(!(db instanceof SQLiteDatabase)){
					cursor2 = db.rawQuery(querySql, null);
				}else{
					cursor2 = SQLiteInstrumentation.rawQuery(db, querySql, null);
				}
				
				
				if (cursor2 != null) {
					// Only the first msgProto = -1 row is read; its rewritten content is then
					// written to every such row of the table.
					if (cursor2.moveToFirst()) {
						// 将数据取出来，修改完，更新再执行
						ChatMessageColumns chatMessageColumns = new ChatMessageColumns("");
						BaseChatMessage baseChatMessage = chatMessageColumns.getBeanFromCusor(cursor2);
						String msgContent = baseChatMessage.getShowContent();
						PALog.i("limitTrace","更新前"+msgContent);
						
						// Text containing 已 takes the first template and text containing 将 the
						// second; other text is kept unchanged but is still wrapped in JSON below.
						if(baseChatMessage.getShowContent().contains("已")){
							msgContent = ChatUtil.getChatLimitNotify("%1$s前的聊天内容已销毁");
						}else if(baseChatMessage.getShowContent().contains("将")){
							msgContent = ChatUtil.getChatLimitNotify("限时消息在发出%1$s后将自动销毁");
						}
						
						String userName = "";
						// 取出表名, msg_ + userName
						String tableName = cursor.getString(0);
						if(tableName != null && tableName.length() > 4){
							// Strips the 4-character "msg_" prefix, e.g. "msg_abc" gives "abc";
							// null or shorter names leave userName empty.
							userName = tableName.substring(4);
							PALog.i("limitTrace","userName"+userName);							
						}
						
						// 组装扩展字段和msgContent
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("msgContent", msgContent);
						jsonObject.put("ext_data", userName);
						if(!(jsonObject instanceof JSONObject)){
							msgContent = jsonObject.toString();
						}else{
							msgContent = JSONObjectInstrumentation.toString(jsonObject);
						}
						
						PALog.i("limitTrace", "更新后"+msgContent);
						
						// The content is inlined into the SQL, so each single quote is doubled to
						// stay inside the literal, e.g. it's becomes it''s.
						String updateSql = "UPDATE " + cursor.getString(0) + "  SET  msgContent = '" + msgContent.replace("'", "''") + "' WHERE msgProto = -1";
						PALog.i("limitTrace","更新限时会话 : "+updateSql);
						if(!(db instanceof SQLiteDatabase)){
							db.execSQL(updateSql);
						}else{
							SQLiteInstrumentation.execSQL(db,updateSql);
						}
					}
					cursor2.close();
				}
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			PALog.e("limitTrace","crashinfo : "+e.toString());
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			// Guarded because the table-name query runs before beginTransaction and may throw
			// before a transaction is open.
			if(inTransaction()){
				endTransaction();
			}
			
		}

		return true;

	}

}
