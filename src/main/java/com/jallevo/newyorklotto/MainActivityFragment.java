/*
 * Hosts the app's screens as fragments in the content area, swaps them from the options menu, and
 * keeps static state that the screens read, such as the current GameData, display settings and the
 * purchase listener. Draws live in a SQLite database; every open passes through DrawChecker so its
 * tables exist, and screens read a DrawHistory snapshot taken from it. Updates run on an AsyncTask
 * that fetches draws newer than a given ID from the server and inserts them. Afterwards it shows a
 * toast, records the update time and runs a callback on the main thread.
 */
package com.jallevo.newyorklotto;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.DisplaySettings;
import com.jallevo.educatednumbers.DrawHistory;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.GameData;
import com.jallevo.educatednumbers.ScreenBuilder;
import com.jallevo.educatednumbers.StatsState;
import com.jallevo.educatednumbers.UpgradeManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import billing.BillingManager;

public class MainActivityFragment extends Activity {
    static final String DATABASE_NAME = "jallevo.newyorklotto.db";
    /**
     * Assigned by selectScreen. reInsertDrawData reads its config, so a screen must have been
     * selected before that runs.
     */
    static GameData gameData;
    static String[] availableProducts = {"level2", "level3", "level4"};
    static List<String> ownedProducts;
    static UpgradeManager.PurchaseListener purchaseListener;
    static DisplaySettings displaySettings;
    static ScreenBuilder screenBuilder = new ScreenBuilder();
    private static String appVersionName;
    private static boolean onlineUpdateEnabled;
    private final BillingManager billingManager = new BillingManager();

    static String getDrawTableName() {
        return "draws";
    }

    static String getUserTableName() {
        return "userDraws";
    }

    static String getAppVersionName() {
        return appVersionName;
    }

    static boolean isOnlineUpdateEnabled() {
        return onlineUpdateEnabled;
    }

    static void logScreenView(Activity activity, String screenName) {
        AppUtils.log("screenView", screenName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the lookup fails, the error is reported and appVersionName keeps its previous
            // value, which is null on a first start.
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.reportError(703, e, getPackageName());
        }
        // Online updates are on unless the preference was saved as false.
        onlineUpdateEnabled = AppUtils.getPreferences(this).getBoolean("onlineUpdate", true);
        displaySettings = new DisplaySettings(StatsScreenHelper.getPrizeColors(this));
        // Stores the bought level under the key that DrawRepository.loadDrawSet reads.
        purchaseListener = level -> AppUtils.getPreferences(this).edit().putInt("savedUserLevel", level).apply();
        // Only a fresh start adds the draws list. After recreation the fragment manager restores
        // the shown screen, and adding here would replace it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new DrawsListFragment()).commit();
        }
    }

    /**
     * Building a DrawChecker creates both tables, so queries work even on a database that has just
     * been created.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = AppUtils.openDatabase(this, gameData, DATABASE_NAME);
        new DrawChecker(db);
        return db;
    }

    /**
     * The database is closed as soon as the history is built, so callers use the returned
     * DrawHistory with no open connection.
     */
    private DrawHistory loadHistory() {
        SQLiteDatabase db = openDatabase();
        DrawHistory history = new DrawHistory(db, getDrawTableName());
        db.close();
        return history;
    }

    /**
     * Rebuilds the shared gameData for the screen index from a fresh history and shows its
     * screenItems as the subtitle. showUp enables the up arrow, which onOptionsItemSelected maps
     * back to the draws list.
     */
    void selectScreen(int index, boolean showUp) {
        gameData = new StatsScreenHelper().createScreenData(index, this, loadHistory());
        getActionBar().setSubtitle(gameData.screenItems);
        getActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    StatsState getStatsState() {
        return new StatsState(loadHistory());
    }

    BillingManager getBillingManager() {
        return billingManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu id creates a new fragment, and the home button also returns to the draws list.
        // Any other id yields null and falls through to the default handling.
        Fragment screen = id == R.id.menuAllocations ? new AllocationsFragment()
                : id == R.id.menuCombinations ? new CombinationsFragment()
                : id == R.id.menuDataInfo ? new DataInfoFragment()
                : id == R.id.menuDrawsList || id == android.R.id.home ? new DrawsListFragment() : null;
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        getFragmentManager().beginTransaction().replace(android.R.id.content, screen).commit();
        return true;
    }

    /**
     * Asks the server for draws after afterDrawId and inserts them. The task's result is the
     * number of draws received, or -1 after any network or JSON error.
     */
    private void download(int afterDrawId, Runnable onDone) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... none) {
                try (InputStream in = new URL(AppUtils.getServerUrl(MainActivityFragment.this, "https://draws.example") + "/draws?after=" + afterDrawId).openStream()) {
                    // Scanner with the \A delimiter returns the whole response body as one string.
                    JSONArray draws = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    SQLiteDatabase db = AppUtils.openDatabase(MainActivityFragment.this, gameData, DATABASE_NAME);
                    DrawChecker checker = new DrawChecker(db);
                    // Each insert replaces a draw with the same ID, so downloading an already
                    // stored draw overwrites it and still counts toward the total.
                    for (int i = 0; i < draws.length(); i++) {
                        checker.insertDraw(draws.getJSONObject(i));
                    }
                    db.close();
                    return draws.length();
                } catch (IOException | JSONException e) {
                    AppUtils.reportError(704, e, "download");
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer count) {
                // A negative count shows the server-error toast and returns before lastUpdate is
                // written or onDone runs, so buttons and lists stay as they were.
                Toast.makeText(MainActivityFragment.this, count < 0 ? getString(R.string.serverError) : getString(R.string.drawsDownloaded, count),
                        Toast.LENGTH_LONG).show();
                if (count < 0) return;
                // Saved as a formatted local date-time string, which the data screen shows.
                AppUtils.getPreferences(MainActivityFragment.this).edit().putString("lastUpdate", DateFormat.getDateTimeInstance().format(new Date())).apply();
                if (onDone != null) onDone.run();
            }
        }.execute();
    }

    void startInternetUpdate(Activity activity, BackupManager dataManager, Button backup, Button restore, Button delete) {
        // The newest draw comes first in the history, so its ID is the lower bound. Example:
        // stored draws 2 and 1 give afterDrawId 2, and with no draws 0 is sent.
        List<DrawHistory.Draw> draws = loadHistory().draws;
        download(draws.isEmpty() ? 0 : draws.get(0).id, () -> dataManager.updateButtons(backup, restore, delete));
    }

    void reInsertDrawData(BackupManager dataManager, Button backup, Button restore, Button delete) {
        SQLiteDatabase db = openDatabase();
        // All stored draws are deleted before the download; the user table is left untouched.
        db.delete(getDrawTableName(), null, null);
        db.close();
        // firstDrawId - 1 is passed so that the first draw itself lies above the bound. A null
        // dataManager means no callback runs.
        download(gameData.config.firstDrawId - 1, dataManager == null ? null : () -> dataManager.updateButtons(backup, restore, delete));
    }

    void checkRemoteForNewDraw(Activity activity, int latestDrawId, View statsView, boolean statsEnabled) {
        // The fragment in the content area must implement DrawListListener when the download
        // finishes, or the cast throws.
        download(latestDrawId, () -> ((DrawListListener) getFragmentManager().findFragmentById(android.R.id.content)).loadDraws());
    }
}
