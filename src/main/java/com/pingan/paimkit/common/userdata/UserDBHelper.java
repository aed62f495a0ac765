/*
 * Keeps one SQLite database per user and migrates its schema from any older version up to
 * DATABASE_VERSION. The constructor turns the user name into a Base32 file name and hands it, with
 * the version, to DBHelper, which uses getDatabaseColumnSubClasses to learn the column classes
 * listed in SUBCLASSES. onUpgrade moves the stored version up one step at a time, and each step
 * adds columns or tables with its own try/catch and usually its own transaction, so one failed
 * step is logged and the loop still goes on to the next. Steps 10 and 17 run a second, larger
 * batch of statements that repeats many changes from earlier steps, so that batch has to tolerate
 * columns that already exist.
 */
package com.pingan.paimkit.common.userdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.garnonia.lib.commutils.WordToPinYinUtil;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.core.dbkit.DatabaseColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.AppNoticeMessageColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatKeyWordColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatSettingColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountClassifyColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountListByClassifyColumns;
import com.pingan.paimkit.module.chat.dao.chatdao.WorkbenchColumns;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsColumns;
import com.pingan.paimkit.module.contact.dao.NewFriendApplyColumns;
import com.pingan.paimkit.module.contact.dao.NewFriendColumns;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.module.conversation.dao.ConversationColumns;
import com.pingan.paimkit.module.conversation.dao.SubscriptionColumns;
import com.pingan.paimkit.module.custom.ChatMessageCustomColumns;
import com.pingan.paimkit.module.userset.dao.CollectMessageColumns;
import com.pingan.paimkit.plugins.syncdata.syncrequest.dao.SyncVersionColumns;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base32;

/**
 * 每个passport的单独数据库
 */
@Instrumented
public class UserDBHelper extends DBHelper{
    /**
     * Prefix of every per-user file name: createDataName appends an underscore, the Base32 user
     * name and ".db".
     */
    public static final String DATABASE_NAME = "user_db";
    /**
     * Schema version passed to DBHelper; the highest case in onUpgrade is 18, and that step lifts
     * the schema to 19, so this value and the last case have to move together.
     */
    public static final int DATABASE_VERSION = 19;//当前数据库版本号
    private static final String TAG = UserDBHelper.class.getSimpleName();

    /**
     * Column-definition classes for this database, returned to the base class through
     * getDatabaseColumnSubClasses via getSubClasses; a new table class has to be added here as
     * well as given an upgrade step.
     */
    public static final Class<?>[] SUBCLASSES = {
            SubscriptionColumns.class,
            FriendsColumns.class,
            PublicAccountColumns.class,
            PublicAccountClassifyColumns.class,
            PublicAccountListByClassifyColumns.class,
            GroupColumns.class,
            GroupMemeberColumns.class,
            ChatSettingColumns.class,
            ConversationColumns.class,
            SyncVersionColumns.class,
            NewFriendColumns.class,
            ChatKeyWordColumns.class,
            NewFriendApplyColumns.class,
            CollectMessageColumns.class,
            ChatMessageCustomColumns.class,
            WorkbenchColumns.class,
            AppNoticeMessageColumns.class
    };

    /**
     * Raw, unencoded user name; isEquUserName compares against it, while the file name uses the
     * encoded form.
     */
    private String mUserName = null;


    /**
     * Names the file from the user name, so two helpers built with equal names open the same file;
     * a null userName throws inside createDataName before super can run.
     */
    public UserDBHelper(Context context, String userName) {
        super(context,createDataName(userName),DATABASE_VERSION);
        mUserName = userName;
    }

    /**
     * 用base32编码后作为dataName
     * @param userName 用户名
     */
    private static String createDataName(String userName) {
        // getBytes uses the platform default charset, and Base32 output holds only A–Z, 2–7 and
        // '=' padding. Worked example: "ab" is bytes 0x61 0x62, split into the 5-bit groups 12, 5,
        // 17, 0, which gives "MFRA====", so the file is "user_db_MFRA====.db".
        return DATABASE_NAME + "_" + new Base32().encodeToString(userName.getBytes()) + ".db";
    }

    public String getUserName() {
        return mUserName;
    }

    /**
     * 判断当前数据库是否为该用户的
     * @param userName
     */
    public boolean isEquUserName(String userName) {
        // Calls equals on the argument, so a null userName throws; when mUserName is null the
        // result is false for any non-null argument.
        return userName.equals(mUserName) ? true : false;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the versions are equal nothing is logged or run; when newVersion is lower the while
        // loop below simply never starts.
        if (oldVersion != newVersion) {
            PALog.i(TAG, "do onUpgrade from V" + oldVersion + " to V" + newVersion);
            // Walks the stored version forward one step per pass, running the migration for the
            // current step each time. Example: from 10 to 13 it runs case 10 (version10ToVersion11
            // and then updateEnterpriseDb), then case 11, then case 12, and stops once oldVersion
            // reaches 13.
            while (oldVersion < newVersion) {
                // A version with no case here, such as 0, runs nothing and is just incremented.
                // Each step catches its own errors, so a failed step never stops the later ones.
                switch (oldVersion) {
                    case 1:
                        version1ToVersion2(db);
                        break;
                    case 2:
                        version2ToVersion3(db);
                        break;
                    case 3:
                        version3ToVersion4(db);
                        break;
                    case 4:
                        version4ToVersion5(db);
                        break;
                    case 5:
                        version5ToVersion6(db);
                        break;
                    case 6:
                        version6ToVersion7(db);
                        break;
                    case 7:
                        version7ToVersion8(db);
                        break;
                    case 8:
                        version8ToVersion9(db);
                        break;
                    case 9:
                        version9ToVersion10(db);
                        break;
                    case 10:
                        version10ToVersion11(db);
                        // Runs right after the 10→11 columns, inside the same loop pass, and adds
                        // a further set of msg_ columns, tables and chat_setting/groups_table
                        // changes.
                        updateEnterpriseDb(db);
                        break;
                    case 11:
                        version11ToVersion12(db);
                        break;
                    case 12:
                        version12ToVersion13(db);
                        break;
                    case 13:
                        version13ToVersion14(db);
                        break;
                    case 14:
                        version14ToVersion15(db);
                        break;
                    case 15:
                        version15ToVersion16(db);
                        break;
                    case 16:
                        version16ToVersion17(db);
                        break;
                    case 17:
                        version17ToVersion18(db);
                        // Runs after the 17→18 tables have been created and re-applies column and
                        // table changes from several earlier steps, tolerating ones that already
                        // exist.
                        updatePMIMdb(db);
                        break;
                    case 18:
                        version18ToVersion19(db);
                        break;
                }
                // The increment happens after the switch, so each step runs once, in order; a step
                // that fails leaves its changes out but the version still advances.
                oldVersion++;
            }
        }
    }


    /**
     *  数据库升级版本从V18 到V19, 好友表新增白名单标记、工号字段
     */
    private void version18ToVersion19(SQLiteDatabase db) {
        // Both ALTER statements run in one transaction, so if the second fails the first is not
        // committed either; the exception is only printed.
        db.beginTransaction();
        try {
            // For every non-null db this instanceof test is true, so the statement goes through
            // SQLiteInstrumentation.execSQL; the same two-branch pattern is used for every
            // statement in this class.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD whiteListFlag INTEGER DEFAULT 0");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE friends_contact ADD whiteListFlag INTEGER DEFAULT 0");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD employmentNo TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE friends_contact ADD employmentNo TEXT");
            }
            // Reached only if both columns were added, so friends_contact gains either both
            // columns or neither.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }

    /**
     *  pmim升级sql 语句
     */
    private void updatePMIMdb(SQLiteDatabase db) {
        // Declared outside the try so the finally block can close the msg_ table cursor even when
        // a statement throws halfway through.
        Cursor cursor = null;
        try {
            // Every statement below shares this one transaction. If any ALTER hits a column that
            // already exists, execIgnoringError logs the error and the remaining statements still
            // run. Any other error is caught below, and the transaction ends without being marked
            // successful, including the tables created in this method.
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD senior_manager INTEGER DEFAULT 0");
            }else {
                execIgnoringError(db, "ALTER TABLE friends_contact ADD senior_manager INTEGER DEFAULT 0");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD organize_list TEXT");
            }else {
                execIgnoringError(db, "ALTER TABLE friends_contact ADD organize_list TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD usertype TEXT");
            }else {
                execIgnoringError(db, "ALTER TABLE friends_contact ADD usertype TEXT");
            }

            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD authstatus TEXT");
            }else {
                execIgnoringError(db, "ALTER TABLE friends_contact ADD authstatus TEXT");
            }

            // CREATE TABLE IF NOT EXISTS is a no-op when collect_msg already exists from the 5→6
            // step, so it cannot abort the transaction the way a plain CREATE would.
            String collectSql = "create table if not exists collect_msg(_id integer primary key autoincrement,msgUserName text,msgServerId text,msgContent text,msgExContent text,msgContentType integer,msgAvatarUrl text,msgSourceDesc text,msgTime integer)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(collectSql);
            }else {
                SQLiteInstrumentation.execSQL(db ,collectSql);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE publicaccount_contact ADD publicExt TEXT");
            }else {
                execIgnoringError(db, "ALTER TABLE publicaccount_contact ADD publicExt TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(NewFriendApplyColumns.CREATE_SQL);
            }else {
                SQLiteInstrumentation.execSQL(db ,NewFriendApplyColumns.CREATE_SQL);
            }
            //查询所有以msg_开头的表
            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
            // The LIKE pattern matches "msg" followed by at least one character, because '_' is a
            // single-character wildcard, so an existing msg_custom table is also listed and also
            // gets the msgSubType ALTER.
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, new String[]{"msg_%"});
            }else {
                cursor = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
            }
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    // Table names are spliced into the SQL as they come from sqlite_master; when a
                    // table already has msgSubType (from the 7→8 step) the failure is only logged.
                    String msgSubType = "ALTER TABLE " + cursor.getString(0) + " ADD msgSubType TEXT";
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(msgSubType);
                    }else {
                        execIgnoringError(db, msgSubType);
                    }
                }
            }
            // Created after the msg_ loop, so a msg_custom table new in this pass is not altered;
            // its definition already includes msgSubType.
            String create_msg_custom_table_sql = "create table if not exists msg_custom(_id integer primary key autoincrement,msgPacketId text unique,msgProto integer,msgFrom text,msgTo text,msgMemberId text,msgContent text,msgContentType integer,msgCreateCST integer,msgState integer,isUpLoad integer,display integer,msgSubType text,msgUserName text,msgChatType text)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(create_msg_custom_table_sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,create_msg_custom_table_sql);
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(create_msg_custom_table_sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,create_msg_custom_table_sql);
            }
            //群成员列表表添加一列：是否被禁言
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(" alter table groupmembers_table add banned integer default 0");
            }else {
                execIgnoringError(db, " alter table groupmembers_table add banned integer default 0");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(" alter table conversations add last_msg TEXT");
            }else {
                execIgnoringError(db, " alter table conversations add last_msg TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(" alter table conversations add last_msgcst TEXT");
            }else {
                execIgnoringError(db, " alter table conversations add last_msgcst TEXT");
            }
            //联系人表中加loginstate字段
            if (!(db instanceof SQLiteDatabase)) {
                // SQLite needs a non-null default when ADD COLUMN is NOT NULL, so the default -1
                // fills every existing row.
                db.execSQL("ALTER TABLE friends_contact ADD loginstate TEXT NOT NULL DEFAULT -1");
            }else {
                execIgnoringError(db, "ALTER TABLE friends_contact ADD loginstate TEXT NOT NULL DEFAULT -1");
            }
            // Reached only when none of the non-ignored statements (the CREATE TABLE statements
            // and the sqlite_master query) threw; otherwise the catch logs the failure and
            // endTransaction in finally runs without this mark.
            db.setTransactionSuccessful();
            PALog.i(TAG, "updatePMIMdb Successful");
        } catch (Exception e) {
            PALog.e(TAG, "updatePMIMdb fail");
            e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
    } 


    /**
     * key升级sql 语句
     */
    private void updateEnterpriseDb(SQLiteDatabase db) {
        // Order matters: the msg_ columns and new tables go first in one transaction, then the
        // chat_setting/groups_table changes in a separate one, so a failure in the first batch
        // does not block the second.
        updateBeforeVersion11(db);
        // Runs even when updateBeforeVersion11 failed, because that method catches its own
        // exceptions.
        privateUpdate(db);
    }

    /**
     * key升级版本小于 11 的
     * @param db
     */
    private void updateBeforeVersion11(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Every statement below shares this transaction, and plain execSQL is used, not
            // execIgnoringError, so the first ALTER that hits an existing column aborts the whole
            // batch, including newfriend_table and chat_keyword.
            db.beginTransaction();
            //查询所有以msg_开头的表
            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.rawQuery(sql, new String[]{"msg_%"});
            }else {
                cursor = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
            }
            // Adds the six columns to each msg_ table in turn; a table that already has any of
            // them throws and stops the loop for all remaining tables.
            while (cursor != null && cursor.moveToNext()) {
                String execSql = "ALTER TABLE " + cursor.getString(0) + " ADD fromDevice TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }

                execSql = "ALTER TABLE " + cursor.getString(0) + " ADD replyMsgBody TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
                execSql = "ALTER TABLE " + cursor.getString(0) + " ADD effectsHasPlay TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
                // The default is concatenated as the integer 0, giving "... ADD msgcompressed
                // INTEGER DEFAULT 0", so existing rows read 0 instead of null.
                execSql = "ALTER TABLE " + cursor.getString(0) + " ADD msgcompressed INTEGER DEFAULT " + 0;
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
                execSql = "ALTER TABLE " + cursor.getString(0) + " ADD meeting_topic TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
                execSql = "ALTER TABLE " + cursor.getString(0) + " ADD groupType TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
            }
            // A plain CREATE TABLE without IF NOT EXISTS, so a second run of this batch fails here
            // if the earlier ALTERs got through.
            String execSql = "CREATE TABLE newfriend_table (_id TEXT PRIMARY KEY,user_name TEXT UNIQUE,roster_status INTEGER,read_status INTEGER,update_time INTEGER" +
                    ",message TEXT)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(execSql);
            }else {
                SQLiteInstrumentation.execSQL(db ,execSql);
            }
            execSql = "ALTER TABLE publicaccount_contact ADD defaultCancel INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(execSql);
            }else {
                SQLiteInstrumentation.execSQL(db ,execSql);
            }
            // Only reached after every earlier statement in the batch succeeded; its own CREATE
            // uses IF NOT EXISTS.
            createChatKeyWordTable(db);
            db.setTransactionSuccessful();
            PALog.i(TAG, "updateEnterpriseDb Successful");
        } catch (Exception e) {
            PALog.e(TAG, "updateEnterpriseDb fail");
        } finally{
            // Closes the cursor before the transaction ends; closeAll does nothing with db.
            closeAll(db, cursor);
            db.endTransaction();
        }
    }

    /**
     * key升级添加额外字段
     * @param db
     */
    private void privateUpdate(SQLiteDatabase db) {
        // Transactions here go through the base class's helpers rather than db's own methods.
        beginTransaction(db);
        try {
            //增加最后一条消息的内容
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE chat_setting ADD lastMessage TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE chat_setting ADD lastMessage TEXT");
            }
            //增加 最后一条消息的时间
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE chat_setting ADD lastMsgTime TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE chat_setting ADD lastMsgTime TEXT");
            }
            //添加公众号分类表
            String classifySql = "CREATE TABLE IF NOT EXISTS public_account_classify(recommendid INTEGER PRIMARY KEY UNIQUE,content TEXT,lversion TEXT,memberSize INTEGER,orderno INTEGER,statue INTEGER,maxVersion INTEGER)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(classifySql);
            }else {
                SQLiteInstrumentation.execSQL(db ,classifySql);
            }

            //增加群组密码字段
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE groups_table ADD password TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE groups_table ADD password TEXT");
            }

            // All four changes are committed only together; the catch prints the error and the
            // finally still ends the transaction.
            setTransactionSuccessful(db);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
        }
    }

    /**
     * 数据库升级版本从V1 到V2
     * */
    private void version1ToVersion2(SQLiteDatabase db) {
        // Adds the cancel flag to publicaccount_contact; a failure is logged without the stack
        // trace.
        try {
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE publicaccount_contact ADD cancel INTEGER");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE publicaccount_contact ADD cancel INTEGER");
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version1ToVersion2 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version1ToVersion2 fail");
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V2 到V3
     * */
    private void version2ToVersion3(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // The whole step consists of this call inside a transaction, so the step's outcome
            // rests entirely on createLiveRoomTable.
            createLiveRoomTable(db);
            db.setTransactionSuccessful();
            PALog.i(TAG, "version2ToVersion3 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version2ToVersion3 fail");
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V3 到V4
     * */
    private void version3ToVersion4(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // createApplyNewFriendTable uses a plain CREATE TABLE, so if new_friends_contact
            // already exists the step throws, logs the failure and commits nothing.
            createApplyNewFriendTable(db);
            db.setTransactionSuccessful();
            PALog.i(TAG, "version3ToVersion4 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version3ToVersion4 fail");
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }
    /**
     * 数据库升级版本从V4 到V5 ，新增字段
     * */
    public void version4ToVersion5(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD usertype TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE friends_contact ADD usertype TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE friends_contact ADD authstatus TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE friends_contact ADD authstatus TEXT");
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version4ToVersion5 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version4ToVersion5 fail");
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }
    /**
     * 数据库升级版本从V5 到V6， 新加收藏表
     * */
    private void version5ToVersion6(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // IF NOT EXISTS lets this step succeed even when the table is already there; the same
            // statement is issued again by updatePMIMdb.
            String sql = "create table if not exists collect_msg(_id integer primary key autoincrement,msgUserName text,msgServerId text,msgContent text,msgExContent text,msgContentType integer,msgAvatarUrl text,msgSourceDesc text,msgTime integer)";
            // Logs the statement at error level before running it, so it appears even on success.
            Log.e(TAG,"升级数据库,sql = "+sql);
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            PALog.e(TAG, "version5ToVersion6,Successful");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            PALog.e(TAG, "version5ToVersion6,fail");
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }
    /**
     * 数据库升级版本从V6 到V7， 多加了新友申请信息表 的字段
     * */
    private void version6ToVersion7(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            //新增公共号扩展字段
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE publicaccount_contact ADD publicExt TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE publicaccount_contact ADD publicExt TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                // NOT NULL columns added by ALTER need a default in SQLite, hence DEFAULT 2, which
                // existing rows take on.
                db.execSQL("ALTER TABLE groupmembers_table ADD sex TEXT NOT NULL DEFAULT 2");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE groupmembers_table ADD sex TEXT NOT NULL DEFAULT 2");
            }
            // These new_friends_contact ALTERs need the table created by the 3→4 step; if it is
            // missing, the first one throws and the whole transaction, including publicExt and
            // sex, is left uncommitted.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_sex TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_sex TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_heartid TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_heartid TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_signature TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_signature TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_region TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_region TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_source TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_source TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_group TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_group TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_rosterstatus TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_rosterstatus TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_version TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_version TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_usertype TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_usertype TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_authstatus TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_authstatus TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE new_friends_contact ADD new_friend_apply_time TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE new_friends_contact ADD new_friend_apply_time TEXT");
            }

            // Commits all thirteen new columns together; any single failure leaves the schema as
            // it was before the step.
            db.setTransactionSuccessful();
            PALog.i(TAG, "version6ToVersion7 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version6ToVersion7 fail");
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V7 到V8， 给会话表添加字段
     * */
    private void version7ToVersion8(SQLiteDatabase db) {
        Cursor c = null;
        try {
            db.beginTransaction();
            // Lists every table whose name matches msg_%, so each per-chat message table gets
            // msgSubType.
            String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
            if (!(db instanceof SQLiteDatabase)) {
                c = db.rawQuery(sql, new String[]{"msg_%"});
            }else {
                c = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
            }
            if (null != c) {
                while (c.moveToNext()) {
                    // The table name comes straight from sqlite_master; one table that already has
                    // msgSubType aborts the loop, and the transaction is not committed.
                    String execSql = "ALTER TABLE " + c.getString(0) + " ADD msgSubType TEXT";
                    Log.e(TAG, "version7ToVersion8,execSql = " + execSql);
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(execSql);
                    }else {
                        SQLiteInstrumentation.execSQL(db ,execSql);
                    }
                }
            }
            // Created after the loop, so msg_custom itself is not altered here; its column list
            // already contains msgSubType.
            String customSql = "create table if not exists msg_custom(_id integer primary key autoincrement,msgPacketId text unique,msgProto integer,msgFrom text,msgTo text,msgMemberId text,msgContent text,msgContentType integer,msgCreateCST integer,msgState integer,isUpLoad integer,display integer,msgSubType text,msgUserName text,msgChatType text)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(customSql);
            }else {
                SQLiteInstrumentation.execSQL(db ,customSql);
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version7ToVersion8 Successful");
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, "version7ToVersion8 fail");
        } finally{
            if (c != null) {
                c.close();
            }
            db.endTransaction();
        }
    }
    /**
     * 数据库升级版本从V8 到V9， 添加了创建聊天自定义消息表
     * */
    private void version8ToVersion9(SQLiteDatabase db) {
        try {
            // Re-issues the msg_custom definition with IF NOT EXISTS and no transaction of its
            // own, so it does nothing when the 7→8 step already created the table.
            String customSql = "create table if not exists msg_custom(_id integer primary key autoincrement,msgPacketId text unique,msgProto integer,msgFrom text,msgTo text,msgMemberId text,msgContent text,msgContentType integer,msgCreateCST integer,msgState integer,isUpLoad integer,display integer,msgSubType text,msgUserName text,msgChatType text)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(customSql);
            }else {
                SQLiteInstrumentation.execSQL(db ,customSql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 数据库升级版本从V9 到V10， 加一个群成员列表字段
     * */
    private void version9ToVersion10(SQLiteDatabase db) {
        try {
            //群成员列表表添加一列：是否被禁言
            if (!(db instanceof SQLiteDatabase)) {
                // No transaction here; if the column already exists the error is printed and the
                // step ends without effect.
                db.execSQL(" alter table groupmembers_table add banned integer default 0");
            }else {
                SQLiteInstrumentation.execSQL(db ," alter table groupmembers_table add banned integer default 0");
            }
            PALog.e(TAG, "version9ToVersion10 success");
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, "version9ToVersion10 fail");
        }
    }

    /**
     * 数据库升级版本从V11 到V12
     * */
    private void version11ToVersion12(SQLiteDatabase db) {
        // The query runs before the transaction begins and outside the try, so a failure here
        // escapes onUpgrade instead of being logged.
        Cursor cursor;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, new String[]{"msg_%"});
        }else {
            cursor = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
        }
        try {
            db.beginTransaction();
            while(cursor.moveToNext()) {
                // Runs the base class's createUnique for each msg_ table on the msgPacketId
                // column; the first failure stops the loop and the transaction is not committed.
                createUnique(db, cursor.getString(0),"msgPacketId");
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version11ToVersion12 Successful");
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, "version11ToVersion12 fail");
        } finally{
            closeAll(db, cursor);
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V10 到V11
     * */
    private void version10ToVersion11(SQLiteDatabase db)  {
        // Runs without a transaction, so statements before a failing one stay applied and later
        // ones are skipped.
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(" alter table conversations add last_msg TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ," alter table conversations add last_msg TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(" alter table conversations add last_msgcst TEXT");
            }else {
                SQLiteInstrumentation.execSQL(db ," alter table conversations add last_msgcst TEXT");
            }
            if (!(db instanceof SQLiteDatabase)) {
                // The default -1 is required because the column is NOT NULL, and it fills every
                // existing contact row.
                db.execSQL("ALTER TABLE friends_contact ADD loginstate TEXT NOT NULL DEFAULT -1");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE friends_contact ADD loginstate TEXT NOT NULL DEFAULT -1");
            }
            PALog.e(TAG, "version10ToVersion11 success");
        } catch (Exception e) {
            e.printStackTrace();
            PALog.e(TAG, "version10ToVersion11 fail");
        }
    }


    /**
     * 数据库升级版本从V12 到V13
     * */
    private void version12ToVersion13(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            if (!(db instanceof SQLiteDatabase)) {
                // clear_time is added with no default, so existing conversations read null for it.
                db.execSQL("ALTER TABLE conversations ADD clear_time INTEGER");
            }else {
                SQLiteInstrumentation.execSQL(db ,"ALTER TABLE conversations ADD clear_time INTEGER");
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version12ToVersion13 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version12ToVersion13 fail");
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V13 到V14
     * */
    private void version13ToVersion14(SQLiteDatabase db) {
        Cursor cursor;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, new String[]{"msg_%"});
        }else {
            cursor = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
        }
        try {
            db.beginTransaction();
            while(cursor.moveToNext()) {
                // Because the LIKE pattern also matches msg_custom, that table gains
                // redPacketOrderId too.
                String execSql = "ALTER TABLE " + cursor.getString(0) + " ADD redPacketOrderId TEXT";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version13ToVersion14 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version13ToVersion14 fail");
            e.printStackTrace();
        } finally{
            closeAll(db, cursor);
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V14 到V15
     * */
    private void version14ToVersion15(SQLiteDatabase db) {
        Cursor cursor;
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?";
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, new String[]{"msg_%"});
        }else {
            cursor = SQLiteInstrumentation.rawQuery(db ,sql, new String[]{"msg_%"});
        }
        try {
            db.beginTransaction();
            while(cursor.moveToNext()) {
                // Same per-table pattern as the previous step: one failing table rolls back
                // msgReadCST for all of them.
                String execSql = "ALTER TABLE " + cursor.getString(0) + " ADD msgReadCST INTEGER";
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(execSql);
                }else {
                    SQLiteInstrumentation.execSQL(db ,execSql);
                }
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version14ToVersion15 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version14ToVersion15 fail");
            e.printStackTrace();
        } finally{
            closeAll(db, cursor);
            db.endTransaction();
        }
    }


    /**
     * 数据库升级版本从V15 到V16，建公共号订阅表、订阅类型字段，公共号订阅分类表
     * */
    private void version15ToVersion16(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String sql = null;

            //添加公众号订阅类型
            sql = "ALTER TABLE publicaccount_contact ADD subscribeType INTEGER DEFAULT 0";
            // DEFAULT 0 gives every existing public account a subscription type of 0.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }

            //公众号分列表
            sql = "CREATE TABLE IF NOT EXISTS public_account_list_by_classify (user_name TEXT PRIMARY KEY UNIQUE NOT NULL,classify TEXT)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            //订阅公共好表
            sql = SubscriptionColumns.CREATE_TABLE_SQL;
            // The table definition comes from SubscriptionColumns, the same class listed first in
            // SUBCLASSES.
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version15ToVersion16 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version15ToVersion16 fail：" + e.getMessage());
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V16 到V17, 好友表新增拼音、消息免打扰字段
     * */
    private void version16ToVersion17(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String sql = null;
            // pin_yin starts out null for existing friends; processPinYin fills it in afterwards.
            sql = "ALTER TABLE friends_contact ADD pin_yin TEXT";
            //好友压拼音进表
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            sql = "ALTER TABLE friends_contact ADD message_disturb TEXT DEFAULT 1";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            // Only queues the pinyin work, so the transaction is marked successful without waiting
            // for it, and a later failure there does not undo the two columns.
            processPinYin();
            db.setTransactionSuccessful();
            PALog.i(TAG, "version16ToVersion17 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version16ToVersion17 fail：" + e.getMessage());
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 数据库升级版本从V17 到V18, App消息表
     * */
    private void version17ToVersion18(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String sql = null;
            // msgPacketId is declared unique, so a second notice with the same packet id cannot be
            // inserted.
            sql = "create table if not exists app_notice(_id integer primary key autoincrement," +
                    "msgPacketId text unique" +
                    ",msgFrom text" +
                    ",msgTo text" +
                    ",msgCreateCST text" +
                    ",noticeTime text" +
                    ",appId text" +
                    ",appName text" +
                    ",noticeContent text" +
                    ",noticeTitle text" +
                    ",noticeType text" +
                    ",noticeId text" +
                    ",noticeStatus text" +
                    ",noticeUrl text" +
                    ",noticeReadStatus integer)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }

            // workbench_id is the text primary key, so each workbench entry is keyed by it.
            sql = "create table if not exists work_bench(workbench_id text primary key," +
                    "image_path text" +
                    ",work_name text" +
                    ",work_url text" +
                    ",type text" +
                    ",work_group text" +
                    ",work_group_name text" +
                    ",maxnumber integer" +
                    ",prdernumber integer" +
                    ",workstate integer" +
                    ",self_work integer" +
                    ",self_ordernum integer)";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            }else {
                SQLiteInstrumentation.execSQL(db ,sql);
            }
            db.setTransactionSuccessful();
            PALog.i(TAG, "version17ToVersion18 Successful");
        } catch (Exception e) {
            PALog.e(TAG, "version17ToVersion18 fail：" + Log.getStackTraceString(e));
            e.printStackTrace();
        } finally{
            db.endTransaction();
        }
    }

    /**
     * 处理好友作拼音
     */
    private void processPinYin() {
        // Submitted to ThreadPools as a Runnable rather than run inline, so it reads and writes
        // contacts through PMContactManager and not through the db handle passed to onUpgrade.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                // Loads every friend contact, then collects only those that need a pinyin value.
                List<FriendsContact> friendsContactList = PMContactManager.getInstance().getFriendsContactList();
                int len = friendsContactList.size();
                if (len > 0) {
                    List<FriendsContact> contactList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        FriendsContact item = friendsContactList.get(i);
                        // Skips null entries and contacts that already have pinyin, so running
                        // this again rewrites nothing. Example: of three entries, one null, one
                        // with pinyin and one without, only the third is converted from its
                        // nickname and saved.
                        if (item != null && TextUtils.isEmpty(item.getPinyin())) {
                            item.setPinyin(WordToPinYinUtil.getPinYin(item.getNickname()));
                            contactList.add(item);
                        }
                    }
                    // Writes back in one batch call and only when at least one contact changed.
                    if (contactList.size() > 0) {
                        PMContactManager.getInstance().insertOrUpdateFriendContact(contactList);
                    }
                }
            }
        });
    }
    public static void closeAll(SQLiteDatabase db, Cursor cursor) {
        // Checks isClosed so a cursor that was already closed is not closed again; a null cursor
        // is ignored.
        if(null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Runs one statement and only logs a failure, so the enclosing transaction carries on.
     */
    private void execIgnoringError(SQLiteDatabase db, String sql) {
        try {
            // Calls SQLiteInstrumentation directly, without the instanceof test used elsewhere.
            SQLiteInstrumentation.execSQL(db, sql);
        } catch (Exception e) {
            // Only the SQL text is logged, not the exception, so the reason for the failure is not
            // recorded.
            PALog.e(TAG, "execSQL fail: " + sql);
        }
    }

    private void createLiveRoomTable(SQLiteDatabase db) {

    }

    /**
     * 创建聊天关键字表
     * @param db
     */
    private void createChatKeyWordTable(SQLiteDatabase db)  {
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS chat_keyword(_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword TEXT)");
        }else {
            SQLiteInstrumentation.execSQL(db ,"CREATE TABLE IF NOT EXISTS chat_keyword(_id INTEGER PRIMARY KEY AUTOINCREMENT,keyword TEXT)");
        }
    }


    private void createApplyNewFriendTable(SQLiteDatabase db) {
        if (!(db instanceof SQLiteDatabase)) {
            // No IF NOT EXISTS, so this throws when new_friends_contact is already present; the
            // calling step catches that. The table starts with six columns, and the 6→7 step adds
            // the rest.
            db.execSQL("CREATE TABLE new_friends_contact (_id TEXT,new_friend_username TEXT,new_friend_nickname TEXT,new_friend_headicon " +
                    "TEXT,new_friend_apply_state TEXT,new_friend_read_state TEXT)");
        }else {
            SQLiteInstrumentation.execSQL(db ,"CREATE TABLE new_friends_contact (_id TEXT,new_friend_username TEXT," +
                    "new_friend_nickname TEXT,new_friend_headicon TEXT,new_friend_apply_state TEXT,new_friend_read_state TEXT)");
        }

    }

    @Override
    protected Class<DatabaseColumns>[] getDatabaseColumnSubClasses() {
        // Rebuilds the array from SUBCLASSES on each call, so callers get a fresh array rather
        // than the shared static one.
        return getSubClasses();
    }

    public static final Class<DatabaseColumns>[] getSubClasses() {
        ArrayList<Class<?>> list = new ArrayList<>();
        for(int i = 0; i < SUBCLASSES.length;i++) {
            list.add(SUBCLASSES[i]);
        }
        // The array's runtime type is Class[], returned through an unchecked conversion to
        // Class<DatabaseColumns>[]; the entries are not checked against DatabaseColumns here.
        return list.toArray(new Class[0]);
    }
}
