/*
 * Defines the SQLite schema for device records, messages, blacklist entries, shortcut schedules,
 * shortcut usage logs and named rule data, and migrates older databases toward it.
 * SQLiteOpenHelper calls onCreate when the database file is new and onUpgrade when the stored
 * version is lower than the one passed to the constructor; DbManager runs its queries against
 * these tables.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context) {
		// The 5 here is the version SQLiteOpenHelper compares with the stored one, so it is the
		// newVersion that onUpgrade receives; raising it is what triggers a migration.
		super(context, "devInfo.db", null, 5);
	}

	/** 创建数据表 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		/* 创建装备信息 */
		String sqlDev = "create table t_dev(_id integer primary key autoincrement, name varchar,number varchar,bind_type integer,"
				+ "head_portrait integer,mode varchar,idmi varchar,lock_state integer,modify integer,modify_time varchar," + "send_rule integer,scenes varchar)";
		// Fresh databases get modify, modify_time and send_rule in t_dev at once, the same columns
		// that the upgrade branches add to older databases.
		db.execSQL(sqlDev);
		/*创建消息列表*/
		String sqlMsg="create table t_msg(_id integer primary key autoincrement, date varchar,text varchar)";
		db.execSQL(sqlMsg);
		/*创建黑名单信息*/
		String sqlRule="create table t_blacklist(_id integer primary key autoincrement, d_name varchar,name varchar,p_name varchar,type integer,state integer)";
		db.execSQL(sqlRule);
		/*捷径数据信息*/
		String sqlShortcut = "create table t_shortcut(_id integer primary key autoincrement, number varchar,name varchar,week integer,startHour integer," 
		        + "endHour integer,startMinute integer,endMinute integer,duration integer,pressCount integer,totalCount integer,intervalTime integer,switch integer)";
		db.execSQL(sqlShortcut);
		
		/*今日捷径数据*/
		String sqlTodaySc = "create table t_today_shortcut(_id integer primary key autoincrement, date varchar,time integer)";
		db.execSQL(sqlTodaySc);
		
		/*日期捷径数据*/
		String sqlDateSc = "create table t_date_shortcut(_id integer primary key autoincrement, date varchar,time integer,pressCount integer)";
		db.execSQL(sqlDateSc);
		
		/*规则数据信息*/
		String sqlRuleM = "create table t_rule(_id integer primary key autoincrement, name varchar,ruleData varchar)";
		db.execSQL(sqlRuleM);
	}

	/** 版本更新,表结构变化 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("acmeco_db", "onUpgrade,oldVersion：" + oldVersion + ",newVersion:" + newVersion);
		// Every branch whose version lies after oldVersion, up to newVersion, runs in order, so
		// an older database gets the changes of the versions in between as well.
		if (newVersion > oldVersion) {
			// For example, a database stored at version 3 and opened with version 5 runs only the
			// branches for versions 4 and 5, adding modify_time and send_rule to t_dev.
			if (oldVersion < 2 && newVersion >= 2) {
				String alertName = "ALTER TABLE t_dev ADD  modify integer";
				db.execSQL(alertName);
			}
			if(oldVersion<3 && newVersion>=3){
				String alertName = "ALTER TABLE t_shortcut ADD  switch integer";
				db.execSQL(alertName);
			}
			if(oldVersion<4 && newVersion>=4){
				String alertName = "ALTER TABLE t_dev ADD  modify_time varchar";
				db.execSQL(alertName);
			}
			if(oldVersion<5 && newVersion>=5){
				// The default fills send_rule with 1 on existing rows, which cursorToDevNodes
				// reads as sendRule true. Rows created by onCreate get no default.
				String alertName = "ALTER TABLE t_dev ADD  send_rule integer  DEFAULT  1";
				db.execSQL(alertName);
			}
			if(oldVersion<6 && newVersion>=6){
				String sqlRule="CREATE TABLE t_blacklist(_id integer primary key autoincrement, name varchar, p_name varchar ,type integer, state integer)";
				db.execSQL(sqlRule);
			}
			if(oldVersion<7 && newVersion>=7){
				String alertName = "ALTER TABLE t_blacklist ADD  d_name varchar";
				db.execSQL(alertName);
			}
		}
	}
}
