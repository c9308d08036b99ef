/*
 * Prints the title, subtitle and every text of one screen. The screen is chosen by the screen
 * system property, which names a field of R.id and defaults to the draws list.
 */
package com.jallevo.newyorklotto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Example: prints what the screen that -Dscreen names (a menu item's id) shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    @Test
    public void show() throws Exception {
        MainActivityFragment activity = AppTest.start();
        // Reflection turns the property's name into the menu id, and an unknown name throws
        // NoSuchFieldException.
        AppTest.clickMenu(activity, R.id.class.getField(System.getProperty("screen", "menuDrawsList")).getInt(null));
        System.out.println(activity.getTitle() + ": " + activity.getActionBar().getSubtitle());
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * Walks the view tree depth first, so texts print in layout order, and containers themselves
     * print nothing.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
    }
}
