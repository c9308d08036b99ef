/*
 * Creates the draw and user-number tables when they are missing, and writes one draw given as JSON
 * into the draw table, returning its parsed numbers and extra number.
 */
package com.jallevo.newyorklotto;

import android.database.sqlite.SQLiteDatabase;

import com.jallevo.educatednumbers.DrawHistory;

import org.json.JSONObject;

public class DrawChecker {
    private final SQLiteDatabase db;

    public static class Result {
        public int[] numbers;
        public int extraNumber;
    }

    public DrawChecker(SQLiteDatabase db) {
        this.db = db;
        // Because the constructor creates both tables, code that opens the database builds a
        // DrawChecker straight away, even when it inserts nothing.
        db.execSQL("create table if not exists " + MainActivityFragment.getDrawTableName()
                + " (drawID integer primary key, drawDate text, numbers text, extraNumber integer)");
        db.execSQL("create table if not exists " + MainActivityFragment.getUserTableName() + " (drawID integer primary key, numbers text)");
    }

    public Result insertDraw(JSONObject draw) {
        Result result = new Result();
        result.numbers = DrawHistory.parseNumbers(draw.optString("numbers"));
        result.extraNumber = draw.optInt("extraNumber");
        // insert or replace keys on drawID, so a draw received again overwrites its row instead of
        // failing. Absent fields are saved as 0 or an empty string through optInt and optString.
        db.execSQL("insert or replace into " + MainActivityFragment.getDrawTableName() + " values (?, ?, ?, ?)",
                new Object[]{draw.optInt("drawID"), draw.optString("drawDate"), draw.optString("numbers"), result.extraNumber});
        return result;
    }
}
