/*
 * Picks the draw set from the saved upgrade level and saves a draw entered by hand. The draw's
 * numbers become a JSON draw that DrawChecker writes, and the user's own numbers, when given, go
 * to the user table under the same draw ID.
 */
package com.jallevo.newyorklotto;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.GameData;
import com.jallevo.educatednumbers.UpgradeManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DrawRepository {
    private final Activity activity;
    private final String databaseName;
    private final GameData gameData;

    DrawRepository(Activity activity, String databaseName, GameData gameData, String[] availableProducts, List<String> ownedProducts, View rootView) {
        this.activity = activity;
        this.databaseName = databaseName;
        this.gameData = gameData;
    }

    UpgradeManager.DrawSet loadDrawSet() {
        // Level 1 is assumed when none was saved. The purchase listener in MainActivityFragment
        // writes this key, and any level of 2 or more gives the full set.
        return AppUtils.getPreferences(activity).getInt("savedUserLevel", 1) >= 2 ? UpgradeManager.DrawSet.FULL : UpgradeManager.DrawSet.LIMITED;
    }

    void saveDraw(Map<Integer, String> numbers, String drawDate, String drawID, String userNumbers, String action, boolean wasDoingInternetSync) {
        Map<String, Object> draw = new HashMap<>();
        draw.put("drawID", drawID);
        draw.put("drawDate", drawDate);
        // The TreeMap orders entries by integer key, so {2: "7", 1: "3"} is joined as "3,7"
        // whatever order the input map has.
        draw.put("numbers", TextUtils.join(",", new TreeMap<>(numbers).values()));
        SQLiteDatabase db = AppUtils.openDatabase(activity, gameData, databaseName);
        // drawID goes in as a string, and optInt in insertDraw turns it into a number. No
        // extraNumber is put, so the draw is stored with 0.
        new DrawChecker(db).insertDraw(new JSONObject(draw));
        // Blank or whitespace-only user numbers add no user row; userNumbers must not be null.
        if (!userNumbers.trim().isEmpty()) {
            db.execSQL("insert or replace into " + MainActivityFragment.getUserTableName() + " values (?, ?)", new Object[]{drawID, userNumbers.trim()});
        }
        db.close();
    }
}
