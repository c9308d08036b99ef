/*
 * Loads every row of a draw table, newest first, into Draw objects, parsing the comma-separated
 * numbers column into ints. The statistics code walks this list.
 */
package com.jallevo.educatednumbers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

public class DrawHistory {
    public final List<Draw> draws = new ArrayList<>();

    public static class Draw {
        public int id, extraNumber;
        public String date;
        public int[] numbers;

        public boolean holds(int number, boolean countExtra) {
            // With countExtra false only the main numbers count, so a draw 3,12,40 with extra 12
            // holds 12 either way, but a lone extra 12 would not.
            return IntStream.of(numbers).anyMatch(n -> n == number) || countExtra && extraNumber == number;
        }
    }

    public DrawHistory(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select drawID, drawDate, numbers, extraNumber from " + table + " order by drawID desc", null);
        while (c.moveToNext()) {
            Draw d = new Draw();
            d.id = c.getInt(0);
            d.date = c.getString(1);
            d.numbers = parseNumbers(c.getString(2));
            d.extraNumber = c.getInt(3);
            draws.add(d);
        }
        c.close();
    }

    public static int[] parseNumbers(String numbers) {
        // Spaces around commas are dropped, so " 3, 12 ,40" gives [3, 12, 40]. An empty or
        // non-numeric part throws NumberFormatException, which the add dialog treats as invalid
        // input.
        return Arrays.stream(numbers.trim().split("\\s*,\\s*")).mapToInt(Integer::parseInt).toArray();
    }
}
