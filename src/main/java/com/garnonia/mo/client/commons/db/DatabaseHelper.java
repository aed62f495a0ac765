/*
 * Creates and migrates the local SQLite database "ims.db" for the client through a single shared
 * SQLiteOpenHelper. Both first creation and later upgrades go through onUpgrade, which steps one
 * version at a time and has upgradeTo run the matching upgradeTable method. Each step builds its
 * tables with drop-then-create helpers and adds unique indexes through createUnique. Most helpers
 * catch SQL failures and log them, so one failed table does not stop the rest of a migration.
 */
package com.garnonia.mo.client.commons.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.SQLiteInstrumentation;
import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.log.PALog;

/**单例模式
 * 创建表、升级相关代码统一进行管理
 * **/
@Instrumented
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private static final String DB_NAME = "ims.db";
	/**
	 * Raising this needs a matching case in upgradeTo; otherwise onUpgrade throws
	 * IllegalStateException for the new number.
	 */
	private static final int DB_VERSION = 3;


	/**
	 * Private so that the only instance is the one built by DataBaseHolder.
	 */
	private DatabaseHelper(Context context){// 打开或者创建数据库
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The first call loads DataBaseHolder, which builds the helper at that point, so MoEnvironment
	 * must already hold a Context.
	 */
	public static DatabaseHelper getDefaultHelper(){
		return DataBaseHolder.DATABASE_HELPER;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new database replays every step from 0, so a fresh install at version 3 runs
		// upgradeTable0To1, upgradeTable1To2 then upgradeTable2To3 and ends with the same tables
		// as an upgraded one.
		onUpgrade(db, 0, DB_VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper when the stored version is below DB_VERSION, and by onCreate with
	 * oldVersion 0.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PALog.d(TAG,"数据库开始升级：  旧版本号："+oldVersion+"  新版本号："+newVersion);
		// 逐个版本依次升级
		for(int i=(oldVersion+1);i<=newVersion;i++){
			// Going from 1 to 3 runs i=2 then i=3, so this logs counts 1 and 2 and applies
			// upgradeTable1To2 before upgradeTable2To3.
			PALog.d(TAG,"连续升级版本号:"+i+"   次数是："+(i-oldVersion));
			upgradeTo(db,i);
		}
	}

	/**
	 * Runs only the single step that reaches the given version; onUpgrade supplies the order.
	 */
	private void upgradeTo(SQLiteDatabase db, int version) {//根据版本号依次创建表
		switch (version) {
			case 1:
				upgradeTable0To1(db);
				break;
			case 2:
				upgradeTable1To2(db);
				break;
			case 3:
				upgradeTable2To3(db);
				break;
			default:
				// This is not caught here, so an unknown step ends onUpgrade with an exception.
				throw new IllegalStateException("Don't know how to upgrade to " + version);
		}
	}
	private void upgradeTable1To2(SQLiteDatabase db) {
		createTodoListTable(db);
	}

	/**群表，群成员表补齐ImGroupMember.toValues写入的列**/
	private void upgradeTable2To3(SQLiteDatabase db) {
		createImGroupTable(db);
		// imcloud_group_members is created at step 1 without these columns, so both fresh and
		// upgraded databases get them here.
		addColumn(db, "imcloud_group_members", "_iconUrl", "TEXT");
		addColumn(db, "imcloud_group_members", "_action", "TEXT");
		addColumn(db, "imcloud_group_members", "_member_version", "INTEGER");
		addColumn(db, "imcloud_group_members", "_logical_status", "TEXT");
	}

	/**
	 * Member and sticky-message tables come first, then search history, then the two component
	 * tables.
	 */
	private void upgradeTable0To1(SQLiteDatabase db) {
		createImcloudTables(db);/**搜索历史**/
		createSearchHistoryTable(db);
		/**创建组件相关表**/
		createComponentTable(db);
		createComponetTmpTable(db);
	}

	/**
	 * The JVM initialises this class once, on first access, which makes the single instance lazy
	 * and built only once even across threads.
	 */
	public static class DataBaseHolder{
			public static final DatabaseHelper DATABASE_HELPER = new DatabaseHelper(MoEnvironment.getInstance().getContext());
	}

	/**
	 * DROP TABLE also removes the table's indexes, so the unique index can be created again right
	 * after.
	 */
	private void createSearchHistoryTable(SQLiteDatabase db) {
		final String TABLE = "search_historys";
		try {
			// For any non-null db this test is true, so statements go through
			// SQLiteInstrumentation.execSQL.
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + TABLE);
			}

			StringBuilder createTable = new StringBuilder();
			createTable.append("CREATE TABLE ").append(TABLE).append("(")
					.append("_id").
					append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
					.append("_user_name").append(" TEXT, ")
					.append("_content").append(" TEXT, ")
					.append("_last_modification").append(" INTEGER);");
			String sql = createTable.toString();
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
			// Allows one row per user and content; an exception from createUnique lands in the
			// catch below.
			createUnique(db,TABLE,"_user_name","_content");
		} catch (SQLException e) {
			PALog.e(TAG,"couldn't create table(" +TABLE+") in ims.db database");
		}
	}

	/**
	 * Column names are joined with commas for the index, and the index name is the table name plus
	 * "_" and each column in turn.
	 */
	private void createUnique(SQLiteDatabase sqldb,final String tableName,final String... uniques){
		StringBuilder columns = new StringBuilder();
		int index = 0;
		StringBuilder createUniqueBuilder = new StringBuilder(tableName);
		for(String unique:uniques) {
			if(index != 0)
				columns.append(",");
			columns.append(unique);
			index ++;
			createUniqueBuilder.append("_").append(unique);
		}
		String uniqueString = createUniqueBuilder.toString();
		// For search_historys with _user_name and _content this gives index
		// search_historys__user_name__content on ( _user_name,_content). Without IF NOT EXISTS, an
		// existing index makes this throw to the caller.
		String sql = "CREATE UNIQUE INDEX " + uniqueString+ " ON "+ tableName +"( "+columns.toString()+");";
		if (!(sqldb instanceof SQLiteDatabase)) {
			sqldb.execSQL(sql);
		} else {
			SQLiteInstrumentation.execSQL(sqldb,sql);
		}
	}

	/**
	 * Adding a column that already exists makes ALTER TABLE fail; the catch below logs it and the
	 * migration goes on.
	 */
	private void addColumn(SQLiteDatabase db,final String tableName,final String columnName, String columnType){
		try {
			String sql = "ALTER TABLE "+ tableName +" ADD COLUMN "+ columnName +" "+columnType;
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		}catch (Exception e){
			// Only the table and column are logged, at debug level, not the exception.
			PALog.d(TAG,"Table:"+ tableName +", columnName: "+ columnName);
		}
	}

	/**
	 * Has no _iconUrl, _action, _member_version or _logical_status columns; upgradeTable2To3 adds
	 * them.
	 */
	private void createImGroupMemberTable(SQLiteDatabase db){
		final String TABLE = "imcloud_group_members";
		try {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + TABLE);
			}
			String sql = "CREATE TABLE "+ TABLE +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"_account_id"+ " INTEGER, "
					+"_dept_id"+ " TEXT, "
					+"_dept_name"+ " TEXT, "
					+"_dept_name_short"+ " TEXT, "
					+"_group_chat_id"+ " TEXT, "
					+"_jid"+ " TEXT, "
					+"_set_id"+ " TEXT, "
					+"_setid_descr"+ " TEXT, "
					+"_um_id"+ " TEXT, "
					+"_status"+ " TEXT, "
					+"_UM_NAME"+ " TEXT );";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
			// A member is unique per account, group chat and jid.
			createUnique(db,TABLE, "_account_id",
										"_group_chat_id",
										"_jid");
		} catch (SQLException e) {
			PALog.e(TAG,"couldn't create table in ims.db database");
		}
	}

	/**
	 * Unlike the other builders this does not drop the table first, so if imcloud_groups already
	 * exists the CREATE fails, the index is skipped and only a log line is left.
	 */
	private void createImGroupTable(SQLiteDatabase db){
		final String TABLE = "imcloud_groups";
		try {
			db.execSQL("CREATE TABLE "+ TABLE +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"_account_id"+ " INTEGER, "
					+"_group_chat_id"+ " TEXT, "
					+"_group_chat_name"+ " TEXT, "
					+"_group_icon"+ " TEXT, "
					+"_group_n_disturb"+ " TEXT, "
					+"_group_pwd"+ " TEXT, "
					+"_group_tips"+ " TEXT, "
					+"_organize_id"+ " TEXT, "
					+"_owner_id"+ " TEXT, "
					+"_owner_name"+ " TEXT, "
					+"_status"+ " TEXT, "
					+"_is_limit_time"+ " TEXT, "
					+"_save_to_addr"+ " TEXT, "
					+"_is_name_update"+ " TEXT, "
					+"_action"+ " TEXT, "
					+"_member_version"+ " INTEGER, "
					+"_group_Version"+ " INTEGER, "
					+"_logical_status"+ " TEXT, "
					+"_is_head_update"+ " INTEGER, "
					+"_square_avatar_url"+ " TEXT );");
			// A group row is unique per account and group chat.
			createUnique(db,TABLE, "_account_id", "_group_chat_id");
		} catch (SQLException e) {
			PALog.e(TAG,"couldn't create table(" +TABLE+") in ims.db database");
		}
	}

	/**
	 * Catches any Exception, not just SQLException, and logs only its message.
	 */
	private void createImMessageStickTable(SQLiteDatabase db) {
		final String tablename = "message_stick";
		try {

			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + tablename);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + tablename);
			}
			String sql = "CREATE TABLE "+ tablename +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT, "
					+"_account_id" + " INTEGER,"
					+"_user_name" + " TEXT,"
				    +"_istop" + " INTEGER,"
					+"_lasttoppedtime" + " TEXT);";

			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		}  catch (Exception e) {
			PALog.e(TAG, e.getMessage());
		}
	}

	/**
	 * Runs at step 1, before search history and component tables.
	 */
	private void createImcloudTables(SQLiteDatabase db){
		createImGroupMemberTable(db);
		createImMessageStickTable(db);
	}

	/**
	 * Same drop-then-create pattern as createComponentTable, but with a column set for the
	 * temporary component list and no unique index.
	 */
	private void createComponetTmpTable(SQLiteDatabase db){
		final String tablename = "componenttmp";

		try {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + tablename);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + tablename);
			}
			String sql = "CREATE TABLE "+ tablename +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"sub_unit"+" TEXT,"
					+ "sub_unitvesion"+" TEXT,"
					+ "subunit_name"+" TEXT,"
					+ "jar_size"+" TEXT,"
					+ "subUnit_Desc"+" TEXT,"
					+ "unit_Url"+" TEXT,"
					+ "unit_PageIobsKey"+" TEXT,"
					+ "unit_PageUri"+" TEXT,"
					+ "pkg_Uri"+" TEXT,"
					+ "update_Content"+" TEXT,"
					+ "subUnit_Status"+" TEXT,"
					+ "subTotal_Version"+" TEXT,"
					+ "subUpdate_ing"+" INTEGER"
					+ ");";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		} catch (SQLException e) {
			PALog.e(TAG,"couldn't create table(" +tablename+") in ims.db database");
		}
	}

	private void createComponentTable(SQLiteDatabase db){
		final String tablename = "component";

		try {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + tablename);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + tablename);
			}
			// A failure here is caught with nothing logged, so a missing component table leaves no
			// trace in the logs.
			String sql = "CREATE TABLE "+ tablename +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"sub_unit"+" TEXT,"
					+ "sub_unitname"+" TEXT,"
					+ "sub_unitvesion"+" TEXT,"
					+ "jariobs_key"+" TEXT,"
					+ "jar_version"+" TEXT,"
					+ "iconiobs_key"+" TEXT,"
					+ "unitpageiconiobs_key"+" TEXT,"
					+ "unit_url"+" TEXT,"
					+ "background_imageresid"+" TEXT,"
					+ "icon_dirpath"+" TEXT,"
					+ "unit_dirpath"+" TEXT,"
					+ "unit_type"+" INTEGER,"
					+ "unit_hashupdate"+" INTEGER"
					+ ");";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		} catch (SQLException e) {
		}
	}

	private void createTodoListTable(SQLiteDatabase db){
		final String tablename = "todo_list";

		try {
			// Logged at error level on every run, even when the table is created without error.
			PALog.e(TAG,"createTodoListTable(" +tablename+") in ims.db database");
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL("DROP TABLE IF EXISTS " + tablename);
			} else {
				SQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS " + tablename);
			}
			String sql = "CREATE TABLE "+ tablename +"("
					+"_id"+" INTEGER PRIMARY KEY AUTOINCREMENT,"
					+"category"+" TEXT,"
					+ "todolist_id"+" TEXT,"
					+ "content"+" TEXT,"
					+ "status"+" TEXT,"
					+ "remind_time"+" TEXT,"
					+ "finished_time"+" TEXT,"
					+ "attachment_type"+" TEXT,"
					+ "create_time"+" TEXT"
					+ ");";
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				SQLiteInstrumentation.execSQL(db,sql);
			}
		} catch (SQLException e) {
			PALog.e(TAG,"couldn't create table(" +tablename+") in ims.db database");
		}
	}

}
