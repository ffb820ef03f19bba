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

import app.db.DbManager;

/** MyApplication, started from the manifest, makes the database, the default scenes and rules. */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    @Test
    public void startUpMakesDatabaseAndDefaults() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MyApplication.instance);
        assertEquals(4, app.sceneList.size());
        assertEquals(3, DbManager.queryShortcuts("default").size());
        assertNotNull(app.handler);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("devInfo.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ruleData FROM t_rule WHERE name = ?", new String[]{"default"})) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(0).contains("ruleNode"));
        }
    }
}
