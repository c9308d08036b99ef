/*
 * Holds the row background colors per prize tier, and reads the statsEnabled preference, which
 * counts as on when never set.
 */
package com.jallevo.educatednumbers;

import android.content.Context;

public class DisplaySettings {
    public final int[] prizeColors;

    public DisplaySettings(int[] prizeColors) {
        this.prizeColors = prizeColors;
    }

    public static boolean isStatsEnabled(Context context) {
        return AppUtils.getPreferences(context).getBoolean("statsEnabled", true);
    }
}
