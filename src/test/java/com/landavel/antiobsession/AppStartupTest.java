/*
 * Robolectric tests of what application start-up leaves behind: the shared MyApplication instance,
 * its scenes, the default shortcuts and rule, and the database file. The second test replaces that
 * file with an older schema and runs onCreate again to check that the upgrade keeps existing rows.
 */
package com.landavel.antiobsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.db.DbManager;

/** MyApplication, started from the manifest, makes the database, the default scenes and rules. */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    @Test
    public void startUpMakesDatabaseAndDefaults() {
        // Robolectric creates the manifest's application before each test, so start-up has already
        // run here.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.instance);
        assertEquals(4, app.sceneList.size());
        assertEquals(3, DbManager.queryShortcuts("default").size());
        assertNotNull(app.handler);
        // A second, read-only connection to the same file checks what was written, apart from
        // DbManager's own handle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("devInfo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ruleData FROM t_rule WHERE name = ?", new String[]{"default"})) {
            assertTrue(c.moveToFirst());
            // The default rule's stored text must include the key ruleNode.
            assertTrue(c.getString(0).contains("ruleNode"));
        }
    }

    /** Started over the database an install of version 3 left (t_dev without modify_time and send_rule), it upgrades it and loads its device. */
    @Test
    public void startUpUpgradesAnOlderDatabase() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app's open connection is closed first, so deleting and recreating the file does not
        // leave it attached to the removed one.
        DbManager.db.close();
        File file = app.getDatabasePath("devInfo.db");
        // deleteDatabase also removes the journal files, so nothing from the fresh schema
        // survives.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table t_dev(_id integer primary key autoincrement, name varchar,number varchar,bind_type integer,"
                + "head_portrait integer,mode varchar,idmi varchar,lock_state integer,modify integer,scenes varchar)");
        old.execSQL("create table t_msg(_id integer primary key autoincrement, date varchar,text varchar)");
        old.execSQL("create table t_blacklist(_id integer primary key autoincrement, d_name varchar,name varchar,p_name varchar,type integer,state integer)");
        old.execSQL("create table t_shortcut(_id integer primary key autoincrement, number varchar,name varchar,week integer,startHour integer,"
                + "endHour integer,startMinute integer,endMinute integer,duration integer,pressCount integer,totalCount integer,intervalTime integer,switch integer)");
        old.execSQL("create table t_today_shortcut(_id integer primary key autoincrement, date varchar,time integer)");
        old.execSQL("create table t_date_shortcut(_id integer primary key autoincrement, date varchar,time integer,pressCount integer)");
        old.execSQL("create table t_rule(_id integer primary key autoincrement, name varchar,ruleData varchar)");
        old.execSQL("insert into t_dev(name,number,bind_type) values('小明','13800000000',1)");
        // Stores 3 as the file's user_version, the number that version checks read when the
        // database is opened again.
        old.setVersion(3);
        old.close();
        // Runs start-up again over the old file.
        app.onCreate();
        assertEquals(1, app.getDevices().size());
        assertEquals("13800000000", app.getDevices().get(0).number);
    }
}
