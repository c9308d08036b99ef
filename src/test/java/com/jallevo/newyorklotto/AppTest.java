/*
 * Robolectric tests that drive the app through its menus, dialogs and views and then check the
 * same database and preferences the app uses. Each test starts with draws 1 and 2 stored, and
 * update tests start a local draw server and point the serverUrl preference at it. Click helpers
 * idle the main looper so that fragment transactions and posted work finish before the assertions.
 * Notification tests hand messages straight to the FCM service.
 */
package com.jallevo.newyorklotto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DrawHistory;
import com.jallevo.educatednumbers.DrawList;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import billing.BillingManager;
import server.DrawServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    MainActivityFragment activity;
    HttpServer server;

    /** Draws 1 and 2 (extra number 9); the user played draw 2. AsyncTasks run at once. */
    @Before
    public void storeTwoDraws() {
        // AsyncTask work runs on the calling thread, so a download started by a click finishes
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        insertDraw(1, "1,2,3,4,5,17", null);
        insertDraw(2, "1,2,7,8,10,11", "1,2,7,8,10,11");
    }

    @After
    public void stopServer() {
        // Only startServer sets server, so tests without a server skip this.
        if (server != null) server.stop(0);
    }

    static MainActivityFragment start() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // onCreate's draws list is in place.
        return Robolectric.buildActivity(MainActivityFragment.class).setup().get();
    }

    static void clickMenu(MainActivityFragment activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        // Idling the main looper commits the screen's fragment transaction before the caller looks
        // at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(int menuItemId) {
        activity = start();
        clickMenu(activity, menuItemId);
    }

    void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int viewId) {
        return ((TextView) view(viewId)).getText().toString();
    }

    static SharedPreferences prefs() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    static SQLiteDatabase database() {
        // Opening with null GameData and building a DrawChecker lets setup insert rows before the
        // app has ever started.
        SQLiteDatabase db = AppUtils.openDatabase(RuntimeEnvironment.getApplication(), null, MainActivityFragment.DATABASE_NAME);
        new DrawChecker(db);
        return db;
    }

    static void insertDraw(int drawID, String numbers, String userNumbers) {
        // A plain insert with a fixed date and extra number 9. A second row with the same draw ID
        // fails on the primary key rather than replacing the first.
        database().execSQL("insert into draws values (?, '2026-12-01', ?, 9)", new Object[]{drawID, numbers});
        if (userNumbers != null) database().execSQL("insert into userDraws values (?, ?)", new Object[]{drawID, userNumbers});
    }

    static List<Integer> storedDrawIds() {
        // IDs come out in DrawHistory's order, which is newest first in these tests.
        return new DrawHistory(database(), "draws").draws.stream().map(d -> d.id).collect(Collectors.toList());
    }

    ListView drawsList() {
        return (ListView) view(R.id.drawsList);
    }

    List<Integer> shownDrawIds() {
        return IntStream.range(0, drawsList().getCount()).map(i -> ((DrawList.Row) drawsList().getItemAtPosition(i)).drawID).boxed().collect(Collectors.toList());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    void ok() {
        click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    List<String> exported(String fileName) throws Exception {
        File file = new File(activity.getFilesDir(), fileName);
        // The export must announce its file in a toast. Only the header and the first data row are
        // compared, so the file needs at least two lines.
        assertEquals("Saved to " + file, ShadowToast.getTextOfLatestToast());
        return Files.readAllLines(file.toPath()).subList(0, 2);
    }

    String cells(int rowId) {
        // Rows are found by view id, and the first three text columns are joined with spaces. The
        // allocation tests read these as number, hits and last draw.
        ViewGroup row = view(R.id.statsRows).findViewById(rowId);
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText();
    }

    String firstRow() {
        return cells(((ViewGroup) view(R.id.statsRows)).getChildAt(0).getId());
    }

    static String draw(int drawID, String numbers) {
        // Uses the same date and extra number 9 as insertDraw, so downloaded and inserted draws
        // show alike.
        return "{\"drawID\":" + drawID + ",\"drawDate\":\"2026-12-01\",\"numbers\":\"" + numbers + "\",\"extraNumber\":9}";
    }

    void startServer() throws Exception {
        File draws = File.createTempFile("draws", ".json");
        // All three draws are above the stored IDs 1 and 2, so an update after draw 2 receives all
        // of them.
        Files.write(draws.toPath(), ("[" + draw(1854, "1,2,3,4,5,6") + "," + draw(1855, "2,3,4,5,6,7") + "," + draw(1856, "3,4,5,6,7,8") + "]").getBytes());
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        server = DrawServer.start(0, draws.getPath());
        // commit() writes the URL at once, before the app reads it.
        prefs().edit().putString("serverUrl", "http://localhost:" + server.getAddress().getPort()).commit();
    }

    @Test
    public void startsOnTheDrawsListAndOpensEachScreen() {
        activity = start();
        assertEquals("New York Lotto", activity.getTitle());
        // The subtitle counts the two setup draws and names the newest, draw 2.
        assertEquals("2 draws, newest 2 of Dec 1, 2026", activity.getActionBar().getSubtitle());
        int[] items = {R.id.menuAllocations, R.id.menuCombinations, R.id.menuDataInfo, R.id.menuDrawsList};
        Class<?>[] screens = {AllocationsFragment.class, CombinationsFragment.class, DataInfoFragment.class, DrawsListFragment.class};
        for (int i = 0; i < items.length; i++) {
            clickMenu(activity, items[i]);
            assertEquals(screens[i], activity.getFragmentManager().findFragmentById(android.R.id.content).getClass());
        }
    }

    @Test
    public void listsTheNewestThirtyDrawsInTheirPrizeColour() {
        // Adds draws 3 to 32, giving 32 in all, of which the list shows 30. Only draw 32, the
        // first row, has user numbers, and they match all six drawn numbers.
        for (int id = 3; id <= 32; id++) insertDraw(id, "1,2,3,4,5,6", id == 32 ? "1,2,3,4,5,6" : null);
        activity = start();
        assertEquals(30, drawsList().getCount());
        assertEquals("32  Dec 1, 2026\n1,2,3,4,5,6 + 9\nYour numbers: 1,2,3,4,5,6", drawsList().getItemAtPosition(0).toString());
        assertEquals(StatsScreenHelper.getPrizeColors(activity)[3], ((ColorDrawable) drawsList().getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void withoutChosenStatsTheListIsNotLoaded() {
        // With usrChooseStats false the list stays empty and a message explains why.
        prefs().edit().putBoolean("usrChooseStats", false).commit();
        activity = start();
        assertTrue(shownDrawIds().isEmpty());
        assertEquals("No draw data chosen.", message());
    }

    @Test
    public void addsAValidDrawAndRefusesAnInvalidOne() {
        open(R.id.actionBar_addNewDraw);
        ViewGroup form = (ViewGroup) shadowOf(dialog()).getView();
        // Draw ID, date, drawn numbers and user numbers. The drawn numbers hold 60, which lies
        // outside 0 to 59, so the first OK must leave the error on that field.
        String[] entries = {"1870", "2026-12-08", "3,7,12,25,40,60", "3,7,12,25,40,59"};
        for (int i = 0; i < entries.length; i++) ((EditText) form.getChildAt(i)).setText(entries[i]);
        ok();
        assertEquals("Enter a draw ID and six different numbers from 0 to 59.", ((EditText) form.getChildAt(2)).getError());
        ((EditText) form.getChildAt(2)).setText("3,7,12,25,40,59");
        ok();
        // 1870 is newest, so it comes before the setup draws.
        assertEquals(Arrays.asList(1870, 2, 1), storedDrawIds());
        // The shown bonus is 0 because a hand-entered draw is saved without an extra number.
        assertEquals("1870  Dec 8, 2026\n3,7,12,25,40,59 + 0\nYour numbers: 3,7,12,25,40,59", drawsList().getItemAtPosition(0).toString());
    }

    @Test
    public void searchShowsOnlyTheDrawsHoldingTheNumber() {
        activity = start();
        // Only draw 2 holds 7, and an empty search brings both draws back.
        for (String number : new String[]{"7", ""}) {
            clickMenu(activity, R.id.actionBar_search);
            ((EditText) shadowOf(dialog()).getView()).setText(number);
            ok();
            assertEquals(number.isEmpty() ? Arrays.asList(2, 1) : Arrays.asList(2), shownDrawIds());
        }
    }

    @Test
    public void exportsTheDraws() throws Exception {
        open(R.id.actionBar_exportData);
        assertEquals(Arrays.asList("drawID,drawDate,numbers,extraNumber", "\"1\",\"2026-12-01\",\"1,2,3,4,5,17\",\"9\""), exported("draws.csv"));
    }

    @Test
    public void allocationsListEachNumberSortedByAHeaderClick() {
        open(R.id.menuAllocations);
        // At the default level 1 the prompt asks for level 2, but the rows are still listed.
        assertEquals("This screen needs upgrade level 2.", text(R.id.popupWindowTvUpgrade));
        assertEquals("Number", text(R.id.statsHeaderItem));
        // The 11 rows match the ten different numbers of draws 1 and 2 plus the extra number 9,
        // which both draws hold, hence 9 with 2 hits and last draw 2.
        assertEquals(11, ((ViewGroup) view(R.id.statsRows)).getChildCount());
        assertEquals("9 2 2", cells(9));
        assertEquals("3 1 1", firstRow());
        click(view(R.id.statsHeaderLast));
        assertEquals("1 2 2", firstRow());
    }


    @Test
    public void detailsListTheDrawsOnlyAfterAPaidUpgrade() {
        open(R.id.menuAllocations);
        View row = view(R.id.statsRows).findViewById(1);
        assertTrue(row.performLongClick());
        assertEquals("Hits: 2\nLast draw: 2\nUpgrade to see the draws that hold it.", message());
        for (boolean paid : new boolean[]{false, true}) {
            BillingManager.setPaidForTest(paid);
            click(view(R.id.popupWindowBtnUpgrade));
            // At level 1 all three products are offered. Item 0 maps to level 0 + 0 + 2 = 2, which
            // a paid purchase stores, while an unpaid one keeps level 1 and shows the message.
            assertEquals(3, dialog().getListView().getCount());
            shadowOf(dialog()).clickOnItem(0);
            assertEquals(paid ? 2 : 1, prefs().getInt("savedUserLevel", 1));
            if (!paid) assertEquals("Not paid: your level stays.", message());
        }
        // The paid flag is static, so it is reset before the later steps run.
        BillingManager.setPaidForTest(false);
        click(row);
        // After the upgrade, the same row also lists the draws that hold number 1, newest first.
        assertEquals("Hits: 2\nLast draw: 2\n2  Dec 1, 2026\n1  Dec 1, 2026", message());
    }

    @Test
    public void combinationsListEachPairAndExportAsCsv() throws Exception {
        open(R.id.menuCombinations);
        // Each six-number draw gives 15 pairs, and pair 1-2 is in both draws, so 15 + 15 - 1 = 29
        // rows.
        assertEquals(29, ((ViewGroup) view(R.id.statsRows)).getChildCount());
        assertEquals("1-2 2 2", cells(10102));
        assertTrue(view(R.id.statsRows).findViewById(10102).performLongClick());
        clickMenu(activity, R.id.actionBar_exportData);
        assertEquals(Arrays.asList("item,hits,lastAppearDrawID", "\"103\",\"1\",\"1\""), exported("statistics.csv"));
    }

    @Test
    public void internetUpdateStoresNewerDrawsAndDataScreenShowsIt() throws Exception {
        startServer();
        open(R.id.menuDataInfo);
        click(view(R.id.doInternetUpdate));
        // The update asks for draws after 2, so all three server draws arrive.
        assertEquals("3 draws downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1856, 1855, 1854, 2, 1), storedDrawIds());
        clickMenu(activity, R.id.menuDataInfo);
        String lastUpdate = prefs().getString("lastUpdate", null);
        assertEquals("Version 1.0\nServer http://localhost:" + server.getAddress().getPort() + "\nLast update " + lastUpdate, text(R.id.dataInfoText));
        assertEquals("Update (last: " + lastUpdate + ")", text(R.id.doInternetUpdate));
    }

    @Test
    public void updateWithoutServerOrInternetEndsInAMessage() throws Exception {
        startServer();
        // With the server stopped the connection fails, download returns -1 and the server-error
        // toast appears.
        server.stop(0);
        open(R.id.menuDataInfo);
        click(view(R.id.doInternetUpdate));
        assertEquals("The draws server can't be reached.", ShadowToast.getTextOfLatestToast());
        // With no active network the app must report that there is no internet instead of reaching
        // for the server.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(view(R.id.doInternetUpdate));
        assertEquals("No internet\nConnect to the internet and try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForNewDrawsShowsThemInTheList() throws Exception {
        startServer();
        // 1855 becomes the newest stored draw, so only 1856 is fetched and 1854 never appears.
        insertDraw(1855, "3,7,12,25,40,59", null);
        open(R.id.actionBar_checkRemoteForNewDraw);
        assertEquals(Arrays.asList(1856, 1855, 2, 1), shownDrawIds());
    }

    @Test
    public void reInsertReplacesAllDrawsFromTheFirstDrawOn() throws Exception {
        startServer();
        open(R.id.menuDataInfo);
        click(view(R.id.btnReInsertDrawData));
        // Draws 1 and 2 are gone because the table is cleared before the download.
        assertEquals(Arrays.asList(1856, 1855, 1854), storedDrawIds());
    }

    @Test
    public void backupDeleteAndRestoreTheUsersNumbers() {
        open(R.id.menuDataInfo);
        click(view(R.id.btnBackup));
        assertTrue(view(R.id.btnRestore).isEnabled());
        click(view(R.id.btnDeleteUserArchive));
        assertFalse(view(R.id.btnBackup).isEnabled());
        // Deleting empties the user table, and the restore must bring draw 2's row back.
        assertEquals(0, database().rawQuery("select * from userDraws", null).getCount());
        click(view(R.id.btnRestore));
        assertTrue(view(R.id.btnBackup).isEnabled());
        assertEquals(1, database().rawQuery("select * from userDraws", null).getCount());
    }

    static List<Notification> receive(String json) {
        Bundle data = new Bundle();
        data.putString("jsonMessage", json);
        // Messages go straight to onMessageReceived; the notifications the app has posted are then
        // returned.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void newTokenIsRegisteredWithTheServer() throws Exception {
        startServer();
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-1");
        // The token is polled for up to 100 × 50 ms rather than asserted at once.
        for (int i = 0; i < 100 && DrawServer.tokens.isEmpty(); i++) Thread.sleep(50);
        assertEquals(Arrays.asList("token-1"), DrawServer.tokens);
    }

    @Test
    public void drawMessageStoresTheDrawAndNotifiesWhenAsked() {
        // substring(1) drops draw()'s opening brace so the flags join the same JSON object.
        // Without generateNotification the draw is stored but nothing is shown.
        assertTrue(receive("{\"isDraw\":true," + draw(3, "1,2,3,4,5,6").substring(1)).isEmpty());
        Notification shown = receive("{\"isDraw\":true,\"generateNotification\":true," + draw(4, "3,7,12,25,40,59").substring(1)).get(0);
        assertEquals(Arrays.asList(4, 3, 2, 1), storedDrawIds());
        assertEquals("New draw Dec 1, 2026", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New draw Dec 1, 2026\nNumbers: 3,7,12,25,40,59\nBonus number: 9", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivityFragment.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void generalMessageIsShownOnlyWithATitle() {
        receive("{\"isMessage\":true,\"messageBody\":\"no title\"}");
        // Truncated JSON must neither crash the service nor post anything.
        receive("{\"isMessage\":");
        List<Notification> shown = receive("{\"isMessage\":true,\"messageTitle\":\"Hi\",\"messageBody\":\"Body\",\"messageURL\":\"https://example.org\"}");
        // Only the message with a title is shown, and its URL becomes the notification's intent
        // data.
        assertEquals(1, shown.size());
        assertEquals("Body", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://example.org", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
    }
}
