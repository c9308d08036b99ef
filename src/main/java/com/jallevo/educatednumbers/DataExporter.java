/*
 * Writes query results as CSV files in the app's files directory. Statistics export reruns the
 * last select ExtendedStats displayed, and draw export dumps the whole draws table in drawID
 * order. Both hand a cursor to write, which owns and closes it, prints a header row and one quoted
 * line per row, then shows a toast with the path or reports the failure.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringJoiner;

public class DataExporter {
    public static void exportStatistics(Activity activity, ExtendedStats stats, View rootView) {
        // Relies on a statistics load having already set shownQuery.
        write(activity, "statistics.csv", stats.getReadableDatabase().rawQuery(stats.shownQuery, null));
    }

    public static void exportDraws(Activity activity, GameData gameData, String databaseName) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, gameData, databaseName);
        write(activity, "draws.csv", db.rawQuery("select * from draws order by drawID", null));
        db.close();
    }

    private static void write(Activity activity, String fileName, Cursor cursor) {
        File file = new File(activity.getFilesDir(), fileName);
        try (Cursor rows = cursor; PrintWriter out = new PrintWriter(file)) {
            out.println(TextUtils.join(",", cursor.getColumnNames()));
            while (cursor.moveToNext()) {
                // Every value is quoted and separated by ",", so a row holding 7 and 12 prints as
                // "7","12", while the header line stays unquoted.
                StringJoiner line = new StringJoiner("\",\"", "\"", "\"");
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    line.add(cursor.getString(i));
                }
                out.println(line);
            }
            Toast.makeText(activity, activity.getString(R.string.exported, file.getPath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            AppUtils.reportError(800, e, file.getPath());
        }
    }
}
