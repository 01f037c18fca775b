/*
 * SQLite helper for meetinfo.db, a single table keyed by meetnum. Each public method opens the
 * database, does one operation and then closes the helper. where builds the shared filter, adding
 * its placeholder values to args in the same order. searchMeetList returns a map for each row with
 * meetnum and username, ordered by descending rowid.
 */
package com.zennomex.zennomex.common.zegos.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已加入会议的记录。A null meetnum or username in a search or delete matches every row.
 */
public class MeetInfoDao extends SQLiteOpenHelper {

    public MeetInfoDao(Context context) {
        // The application context keeps this helper from holding on to an activity.
        super(context.getApplicationContext(), "meetinfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because meetnum is the primary key, a second row with the same number conflicts.
        db.execSQL("CREATE TABLE meetinfo (meetnum TEXT PRIMARY KEY, username TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Joining a meeting again replaces its row, so each is listed once, newest first. */
    public void addMeetInfo(String meetnum, String username) {
        ContentValues values = new ContentValues();
        values.put("meetnum", meetnum);
        values.put("username", username);
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a new rowid. Example:
        // adding 1001, 1002 and then 1001 again lists 1001 first and 1002 second.
        getWritableDatabase().insertWithOnConflict("meetinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public List<Map> searchMeetList(String meetnum, String username) {
        List<Map> meetList = new ArrayList<>();
        List<String> args = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("meetinfo", new String[]{"meetnum", "username"},
                where(meetnum, username, args), args.toArray(new String[0]), null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                map.put("meetnum", cursor.getString(0));
                map.put("username", cursor.getString(1));
                meetList.add(map);
            }
        }
        close();
        return meetList;
    }

    /** Returns whether any row was deleted. */
    public boolean deleteMeetInfo(String meetnum, String username) {
        List<String> args = new ArrayList<>();
        // As in the search, args is filled by where before it is converted.
        int count = getWritableDatabase().delete("meetinfo", where(meetnum, username, args), args.toArray(new String[0]));
        close();
        return count > 0;
    }

    /** The filter for the non-null values, which are added to args. */
    private static String where(String meetnum, String username, List<String> args) {
        // Starting with "1=1" lets each condition be appended with AND; when both values are null,
        // args stays empty and every row matches.
        String where = "1=1";
        if (meetnum != null) {
            where += " AND meetnum=?";
            args.add(meetnum);
        }
        if (username != null) {
            where += " AND username=?";
            args.add(username);
        }
        return where;
    }
}
