/*
 * Lists the upgrade products from the user's current level on, asks the billing manager to buy the
 * tapped one, and reports the new level to the listener, or shows a not-purchased message if the
 * purchase is refused.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import billing.BillingManager;

public class UpgradeManager {
    public enum DrawSet { LIMITED, FULL }

    public interface PurchaseListener {
        void onPurchased(int upgradeLevel);
    }

    public static void showUpgradeDialog(Activity activity, BillingManager billing, PurchaseListener listener,
                                         String[] products, List<String> ownedProducts, int userLevel, View rootView) {
        int first = userLevel - 1;
        // userLevel must be at least 1. At products.length + 1 the list is empty, and any higher
        // value makes copyOfRange throw.
        String[] offered = Arrays.copyOfRange(products, first, products.length);
        new AlertDialog.Builder(activity).setItems(offered, (dialog, which) -> {
            if (billing.purchase(offered[which])) {
                // Example: userLevel 2 gives first 1, so tapping item 0 buys products[1] and
                // reports level 3.
                listener.onPurchased(first + which + 2);
            } else {
                MessageDialog.show(activity, activity.getString(R.string.notPurchased));
            }
        }).show();
    }
}
