/*
 * Opens an alert with the hit count and latest draw for one number or one pair, chosen from the
 * view id of the tapped statistics row. It lists every matching draw only for the full draw set.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;

public class DetailsDialog {
    public static void show(Activity activity, GameData gameData, UpgradeManager.DrawSet drawSet, int viewId, StatsTable table,
                            StatsState state, Object unused) {
        boolean pair = viewId >= ExtendedStats.PAIR_ID;
        // Pair ids are PAIR_ID plus first*100+second, so 10712 gives first 7 and second 12. A
        // single number uses the same value for both.
        int first = pair ? (viewId - ExtendedStats.PAIR_ID) / 100 : viewId;
        int second = pair ? viewId % 100 : viewId;
        int hits = pair ? 0 : table.hits[first], last = pair ? 0 : table.lastDrawId[first];
        StringBuilder held = new StringBuilder();
        for (DrawHistory.Draw d : state.history.draws) {
            if (d.holds(first, !pair) && d.holds(second, !pair)) {
                // History runs newest first, so for a pair the first match sets last while hits
                // counts every match, and pairs ignore the extra number. A single number takes
                // both values from the table and counts the extra number.
                if (pair && hits++ == 0) last = d.id;
                held.append('\n').append(d.id).append("  ").append(DateFormatter.formatDate(d.date));
            }
        }
        new AlertDialog.Builder(activity).setTitle(pair ? first + "-" + second : "" + first)
                .setMessage(activity.getString(R.string.details, hits, last)
                        + (drawSet == UpgradeManager.DrawSet.FULL ? held : "\n" + activity.getString(R.string.upgradeToSeeDraws)))
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
