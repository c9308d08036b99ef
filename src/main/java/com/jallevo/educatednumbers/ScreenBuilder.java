/*
 * Greys out and disables a view, and summarizes a draw history as its count plus the newest draw's
 * id and date.
 */
package com.jallevo.educatednumbers;

import android.view.View;

public class ScreenBuilder {
    public static void applyLayout(boolean enabled, ScreenBuilder builder, View view) {
        view.setAlpha(enabled ? 1 : 0.4f);
        view.setEnabled(enabled);
    }

    public static String buildScreenItems(DrawHistory history) {
        if (history.draws.isEmpty()) return "No draws";
        // History runs newest first, so index 0 is the latest draw.
        DrawHistory.Draw newest = history.draws.get(0);
        return history.draws.size() + " draws, newest " + newest.id + " of " + DateFormatter.formatDate(newest.date);
    }
}
