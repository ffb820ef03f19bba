/*
 * Reads and writes device records, shortcut schedules, rule data and usage logs through static
 * methods that use one SQLiteDatabase held in a static field, which must be opened and assigned
 * before any method runs. Query methods build a projection with _id first and hand the cursor to a
 * converter that copies each row into a model object and then closes the cursor. Writes map model
 * fields to columns through ContentValues, storing most booleans as 1 or 0 and device item lists
 * as one string joined by AppUtils.joinHashSeparated, which cursorToDevNodes splits again on "##".
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.data.AppUtils;
import app.model.Notice;
import app.model.ShortcutItem;
import app.model.ShortcutRecord;
import app.model.UsageLog;
import app.model.UsageRecord;

import java.util.ArrayList;

public class DbManager {

	public DbHelper helper;
	public Context context;
	/**
	 * Shared by every static method and never assigned in this class; calls made before it is set
	 * fail on the null reference, and all callers work on the same connection and transaction
	 * state.
	 */
	public static SQLiteDatabase db;

	public DbManager(Context context) {
		this.context = context;
	}

	/** 插入一条装备 */
	public static long insertDevNode(ShortcutItem node) {
		Log.i("acmeco_db", "insertDevNode");
		Log.i("acmeco_db", "insertDevNode,name:" + node.name);
		Log.i("acmeco_db", "insertDevNode,getIdmi:" + node.hwCode);
		Log.i("acmeco_db", "insertDevNode,type:" + node.bindType);
		ContentValues values = new ContentValues();
		values.put("name", node.name);
		values.put("number", node.number);
		values.put("mode", node.mode);
		values.put("bind_type", node.bindType);
		values.put("head_portrait", node.avatar);
		values.put("idmi", node.hwCode);
		values.put("lock_state", node.locked ? 1 : 0);
		values.put("modify", node.modify ? 1 : 0);
		// cursorToDevNodes reads this column back by splitting on "##" and dropping empty pieces,
		// so the join must use that separator.
		values.put("scenes", AppUtils.joinHashSeparated(node.items));
		values.put("modify_time", node.modifyTime);
		values.put("send_rule", node.sendRule ? 1 : 0);
		return db.insert("t_dev", null, values);
	}

	/** 删除所有装备 */
	public static long deleteAllDevData() {
		Log.d("acmeco_db", "deleteAllDevData");
		return db.delete("t_dev", null, null);
	}

	/** 删除指定ID装备 */
	public static long deleteDevNode(int id) {
		Log.d("acmeco_db", "deleteOneDevData,id:" + id);
		// Returns the count of deleted rows, so 0 means no device had this id.
		return db.delete("t_dev", "_id=?", new String[] { Integer.toString(id) });
	}

	/** 查询所有装备 */
	public static ArrayList<ShortcutItem> queryAllDevNodes() {
		// _id must stay first in the projection because cursorToDevNodes reads the id from column
		// 0; that method also closes the cursor.
		Cursor cursor = db.query(
				"t_dev",
				new String[] { "_id", "name", "number", "bind_type", "head_portrait", "idmi", "mode", "lock_state", "scenes", "modify","modify_time","send_rule" }, null, null,
				null, null, "_id ASC");
		return cursorToDevNodes(cursor);
	}
	
	/**更新规则数据*/
	public static long updateRuleData(String name,String ruleData) {
		Log.i("acmeco_db", "updateOneRuleData,name:" + name);
		Log.i("acmeco_db", "updateOneRuleData,data:" + ruleData);
		ContentValues values = new ContentValues();
		// Only the ruleData of rows already carrying this name changes; with no such row nothing
		// is written and 0 is returned, as no method here inserts into t_rule.
		values.put("ruleData", ruleData);
		/* where条件 */
		String[] strArr = {name};
		return db.update("t_rule", values, "name=?", strArr);
	}

	/** 查询规则数据 */
	public static ArrayList<Notice> queryRules(String numner) {
		// A null name falls back to the "default" rule set, the same fallback queryShortcuts uses
		// for a null number.
		if (numner == null) {
			numner = "default";
		}
		Cursor cursor = db.query("t_rule", new String[] { "_id", "name", "ruleData" }, "name=?", new String[] { numner }, null,
				null, "_id ASC");
		ArrayList<Notice> array = new ArrayList<Notice>();
		while (cursor.moveToNext()) {
			Notice node = new Notice();
			cursor.getInt(0);
			node.title = cursor.getString(cursor.getColumnIndex("name"));
			node.body = cursor.getString(cursor.getColumnIndex("ruleData"));
			array.add(node);
		}
		cursor.close();
		return array;
	}
	
	/** 根据装备号码查询所有装备 */
	public static ArrayList<ShortcutItem> queryDevNodesByNumber(String number) {
		// In SQLite == is the same equality test as =, so this matches rows whose number equals
		// the argument exactly.
		Cursor cursor = db.query(
				"t_dev",
				new String[] { "_id", "name", "number", "bind_type", "head_portrait", "idmi", "mode", "lock_state", "scenes", "modify","modify_time","send_rule"}, "number ==?", new String[]{number},
				null, null, "_id ASC");
		return cursorToDevNodes(cursor);
	}

	/** 根据装备类型查询装备 */
	public static ArrayList<ShortcutItem> queryDevNodesByBindType(int bindType) {
		// The type is bound as text, but SQLite applies the integer affinity of bind_type before
		// comparing, so "2" matches a stored 2.
		Cursor cursor = db.query("t_dev", new String[] { "_id", "name", "number", "bind_type", "head_portrait", "idmi", "mode",
				"lock_state", "scenes", "modify","modify_time","send_rule"}, "bind_type=? ", new String[] { Integer.toString(bindType) }, null, null, "_id ASC");
		return cursorToDevNodes(cursor);
	}

	/** 根据装备类型查询装备,除去当前选中装备 */
	public static ArrayList<ShortcutItem> queryDevNodesByBindTypeExcluding(int bindType, String curDevNumber) {
		// A row whose number is NULL is also left out, since NULL != ? is never true in SQL.
		Cursor cursor = db
				.query("t_dev", new String[] { "_id", "name", "number", "bind_type", "head_portrait", "idmi", "mode", "lock_state",
						"scenes","modify","modify_time","send_rule" }, "bind_type=? AND number !=?", new String[] { Integer.toString(bindType), curDevNumber }, null,
						null, "_id ASC");
		return cursorToDevNodes(cursor);
	}

	/** 更新指定号码的装备 */
	public static long updateDevNode(ShortcutItem node) {
		// Matches by number rather than _id, so every row sharing that number is overwritten with
		// the same values; number and mode are not rewritten. Returns the count of updated rows.
		ContentValues values = new ContentValues();
		values.put("scenes", AppUtils.joinHashSeparated(node.items));
		values.put("name", node.name);
		values.put("idmi", node.hwCode);
		values.put("head_portrait", node.avatar);
		values.put("bind_type", node.bindType);
		values.put("lock_state", node.locked ? 1 : 0);
		values.put("modify", node.modify ? 1 : 0);
		values.put("modify_time", node.modifyTime);
		values.put("send_rule", node.sendRule ? 1 : 0);

		/* where条件 */
		String[] strArr = { node.number };
		return db.update("t_dev", values, "number= ?", strArr);
	}


	/**修改指定数据修改时间*/
	public static long updateDevModifyTime(int id, String time) {
		Log.d("acmeco_db", "updateDevModifyTime:" + time);
		ContentValues values = new ContentValues();
		values.put("modify_time", time);

		/* where条件 */
		String[] strArr = { Integer.toString(id) };
		return db.update("t_dev", values, "_id= ?", strArr);
	}
	
	/**修改指定装备号码*/
	public static long updateDevNumber(String oldNumber,String newNumber) {
		Log.i("acmeco_db", "updateDevNumberNode,oldNumber:" + oldNumber);
		ContentValues values = new ContentValues();
		
		// Rewrites each matching row by its _id, one update per row from this query; the return is
		// always 0 whatever was updated, and t_shortcut rows keyed by oldNumber are moved
		// separately by resetAllShortcutNumbers.
		ArrayList<ShortcutItem> nodes = queryDevNodesByNumber(oldNumber);
		int i=0;
		while(nodes.size()>0 && i<nodes.size()){
			ShortcutItem tempNode = nodes.get(i);
			values.put("number", newNumber);
			/* where条件 */
			String[] strArr = { Integer.toString(tempNode.id) ,};
			db.update("t_dev", values, "_id= ?", strArr);
			Log.i("acmeco_db", "updateDevNumberNode,ret:" + 0);
			i++;
		}
		
		return 0;
	}

	/** 将cursor中的结果处理成装备集合返回 */
	public static ArrayList<ShortcutItem> cursorToDevNodes(Cursor c) {
		// Relies on _id being column 0 and closes the cursor, so callers must not use it
		// afterwards.
		ArrayList<ShortcutItem> array = new ArrayList<ShortcutItem>();
		while (c.moveToNext()) {
			ShortcutItem node = new ShortcutItem();
			node.id = c.getInt(0);
			node.name = c.getString(c.getColumnIndex("name"));
			node.number = c.getString(c.getColumnIndex("number"));
			node.bindType = c.getInt(c.getColumnIndex("bind_type"));
			node.avatar = c.getInt(c.getColumnIndex("head_portrait"));
			node.hwCode = c.getString(c.getColumnIndex("idmi"));
			node.mode = c.getString(c.getColumnIndex("mode"));
			// Only a stored 1 counts as true; 0, 2 or any other value gives false.
			node.locked = 1 == c.getInt(c.getColumnIndex("lock_state"));
			node.modify = 1 == c.getInt(c.getColumnIndex("modify"));
			node.sendRule = 1 == c.getInt(c.getColumnIndex("send_rule"));
			String scenes = c.getString(c.getColumnIndex("scenes"));
			node.modifyTime = c.getString(c.getColumnIndex("modify_time"));
			String[] spList = new String[0];
			// A null scenes gives an empty list. For "a##b##", split drops the trailing empty
			// piece and yields a and b; for "##a" the leading empty piece is removed by the length
			// check below, leaving only a.
			if (scenes != null) {
				spList = scenes.split("##");
			}
			ArrayList<String> tempList = new ArrayList<String>();

			for (int i = 0; i < spList.length; i++) {
				if (spList[i].length() > 0) {
					tempList.add(spList[i]);
				}
			}
			node.items = tempList;
			array.add(node);
		}
		c.close();
		return array;
	}
	
	/**插入快捷按钮数据*/
	public static long insertShortcutNode(String number,ShortcutRecord node) {
		Log.i("acmeco_db", "insertShortcutNode");
		if(number==null){
			number="acmeco_host";	//主机
		}
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", node.name);
		values.put("week", node.week);
		values.put("startHour", node.startHour);
		values.put("endHour", node.endHour);
		values.put("startMinute", node.startMinute);
		values.put("endMinute", node.endMinute);
		values.put("duration", node.duration);
		values.put("pressCount", node.pressCount);
		values.put("totalCount", node.totalCount);
		values.put("intervalTime", node.intervalTime);
		values.put("switch", node.switchOn);
		// Returns the new row id, which updateShortcutNode and deleteShortcutNode later take as
		// _id.
		return db.insert("t_shortcut", null, values);
	}
	
	/**更新快捷按钮数据*/
	public static long updateShortcutNode(ShortcutRecord node) {
		// Keyed by _id, so the number column keeps its value; updateShortcutNumber changes that
		// field alone.
		Log.i("acmeco_db", "updateShortcutNode,getId:"+node.id);
		Log.i("acmeco_db", "updateShortcutNode,getStartHour:"+node.startHour);
		Log.i("acmeco_db", "updateShortcutNode,getId:"+node.id);
		ContentValues values = new ContentValues(); 
		values.put("name", node.name);
		values.put("week", node.week);
		values.put("startHour", node.startHour);
		values.put("endHour", node.endHour);
		values.put("startMinute", node.startMinute);
		values.put("endMinute", node.endMinute);
		values.put("duration", node.duration);
		values.put("pressCount", node.pressCount);
		values.put("totalCount", node.totalCount);
		values.put("intervalTime", node.intervalTime);
		values.put("switch", node.switchOn?1:0);
		/* where条件 */
		String[] strArr = { Long.toString(node.id) };
		return db.update("t_shortcut", values, "_id= ?", strArr);
	}
	
	/**更新快捷按钮的装备号码*/
	public static long updateShortcutNumber(ShortcutRecord node) {
		Log.i("acmeco_db", "updateShortcutNumber,getId:"+node.id);
		ContentValues values = new ContentValues(); 
		values.put("number", node.number);
		/* where条件 */
		String[] strArr = { Long.toString(node.id) };
		return db.update("t_shortcut", values, "_id= ?", strArr);
	}
	
	/**快捷按钮更新装备号码*/
	public static void resetAllShortcutNumbers(String number,String newNumber){
		// The list is read with the old number before the transaction starts; a null number reads
		// the "default" rows.
		ArrayList<ShortcutRecord> shortcuts = queryShortcuts(number);
		// Running every update in one transaction makes the change all or nothing: if any update
		// throws, setTransactionSuccessful is skipped and endTransaction rolls back the earlier
		// ones, while the caller still sees a normal return.
		db.beginTransaction(); // 开始事务
		try {
			int i=0;
			while(i<shortcuts.size())
			{
				ShortcutRecord shortcut = shortcuts.get(i);
				shortcut.number = newNumber;
				updateShortcutNumber(shortcut);
				i++;
			}
			db.setTransactionSuccessful();// 设置事务是成功的，不然数据回滚
			Log.i("acmeco_db", "resetAllShortcutPressCount ok");
		} catch (Exception e) {
		}
		finally {
			db.endTransaction();// 完成事务
		}
	}
	
	/** 删除所有快捷按钮-依赖装备号码*/
	public static long deleteAllShortcutsByNumber(String number) {
		Log.i("acmeco_db", "deleteAllShortcutData,"+number);
		// The count from delete is discarded, so the method returns 0 even when rows were removed.
		db.delete("t_shortcut", "number=?", new String[] {number});
		return 0;
	}
	
	/** 删除指定名称的规则 */
	public static long deleteAllRules(String number) {
		Log.i("acmeco_db", "deleteAllShortcutData");
		// Removes every t_rule row whose name equals the argument; like the neighbouring delete
		// helpers it returns 0 regardless of the count.
		db.delete("t_rule", "name=?", new String[] { number });
		return 0;
	}

	/** 删除所有今天快捷按钮 */
	public static long deleteAllTodayShortcuts() {
		Log.i("acmeco_db", "deleteAllShortcutTodayData");
		db.delete("t_today_shortcut", null, null);
		return 0;
	}

	/** 删除指定ID快捷按钮 */
	public static long deleteShortcutNode(long id) {
		Log.i("acmeco_db", "deleteOneShortcutData,id:" + id);
		return db.delete("t_shortcut", "_id=?", new String[] { Long.toString(id) });
	}

	/**查询已打开的快捷数据*/
	public static ArrayList<ShortcutRecord> queryEnabledShortcuts(String number) {
		if(number==null){
			number="default";
		}
		// The "1" argument is text, but SQLite's integer affinity on switch makes it match a
		// stored 1, so only switched-on shortcuts of this number are returned.
		Cursor cursor = db.query("t_shortcut", new String[] { "_id","number", "name", "week", "startHour", "endHour", "startMinute",
				"endMinute", "duration","pressCount","pressCount","totalCount","intervalTime","switch" }, "number=? AND switch =?", new String[] {number,Integer.toString(1) }, null, null,
				"_id ASC");
		return cursorToShortcuts(cursor);
	}
	
	
	/**查询快捷数据*/
	public static ArrayList<ShortcutRecord> queryShortcuts(String number) {
		if(number==null){
			number="default";
		}
		Cursor cursor = db.query("t_shortcut", new String[] { "_id","number", "name", "week", "startHour", "endHour", "startMinute",
				"endMinute", "duration","pressCount","pressCount","totalCount","intervalTime","switch" }, "number=?", new String[] {number }, null, null,
				"_id ASC");
		return cursorToShortcuts(cursor);
	}

	/** 将cursor中的结果处理成快捷按钮集合返回 */
	public static ArrayList<ShortcutRecord> cursorToShortcuts(Cursor c) {
		// Takes the id from column 0 and does not copy the number column, so number is not filled
		// from the row; resetAllShortcutNumbers sets it before each update.
		ArrayList<ShortcutRecord> array = new ArrayList<ShortcutRecord>();
		while (c.moveToNext()) {
			ShortcutRecord node = new ShortcutRecord();
			node.id = c.getInt(0);
			node.name = c.getString(c.getColumnIndex("name"));

			node.week = c.getInt(c.getColumnIndex("week"));
			node.startHour = c.getInt(c.getColumnIndex("startHour"));
			node.endHour = c.getInt(c.getColumnIndex("endHour"));
			node.startMinute = c.getInt(c.getColumnIndex("startMinute"));
			node.endMinute= c.getInt(c.getColumnIndex("endMinute"));
			node.duration= c.getInt(c.getColumnIndex("duration"));
			node.pressCount= c.getInt(c.getColumnIndex("pressCount"));
			node.totalCount= c.getInt(c.getColumnIndex("totalCount"));
			node.intervalTime= c.getInt(c.getColumnIndex("intervalTime"));
			node.switchOn = 1 == c.getInt(c.getColumnIndex("switch"));
			array.add(node);
		}
		c.close();
		return array;
	}
	
	
	/** 查询所有今日快捷 */
	public static ArrayList<UsageLog> queryTodayShortcuts() {
		// Each row's date text becomes name and its time integer becomes count.
		Cursor cursor = db.query("t_today_shortcut", new String[] { "_id","date", "time"}, null, null, null, null,"_id ASC");
		ArrayList<UsageLog> array = new ArrayList<UsageLog>();
		while (cursor.moveToNext()) {
			UsageLog node = new UsageLog();
			cursor.getInt(0);
			node.name = cursor.getString(cursor.getColumnIndex("date"));
			node.count = cursor.getInt(cursor.getColumnIndex("time"));
			
			array.add(node);
		}
		cursor.close();
		return array;
	}
	
	/** 查询所有日期快捷 */
	public static ArrayList<UsageRecord> queryDateShortcuts() {
		Cursor cursor = db.query("t_date_shortcut",new String[] { "_id","date", "time","pressCount"}, null, null,
				null, null, "_id ASC");
		return cursorToDateShortcuts(cursor);
	}

	/** 将cursor中的结果处理成日期快捷集合返回 */
	public static ArrayList<UsageRecord> cursorToDateShortcuts(Cursor c) {
		// Columns map across names: time fills count and pressCount fills seconds, with the id
		// from column 0.
		ArrayList<UsageRecord> array = new ArrayList<UsageRecord>();
		while (c.moveToNext()) {
			UsageRecord node = new UsageRecord();
			node.recordId = c.getInt(0);
			node.date = c.getString(c.getColumnIndex("date"));
			node.count = c.getInt(c.getColumnIndex("time"));
			node.seconds = c.getInt(c.getColumnIndex("pressCount"));
			array.add(node);
		}
		c.close();
		return array;
	}
}
