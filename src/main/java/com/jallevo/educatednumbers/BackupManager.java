/*
 * Copies the user's userDraws table to and from a separate backup.db file in the app's files
 * directory, deletes the user's rows, and keeps the backup, restore and delete buttons enabled to
 * match what exists. Every change goes through run. It opens the main database, optionally
 * attaches the backup file under the schema name backup, executes the statements in order and
 * closes, then refreshes the three buttons found in rootView. The static helpers fill the update
 * button and data-info text from the lastUpdate preference, shown as "-" when it was never set.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class BackupManager {
    private final Activity activity;
    private final GameData gameData;
    private final String databaseName;
    private final View rootView;

    public BackupManager(Activity activity, String databaseName, GameData gameData, View rootView, boolean isEnabled) {
        this.activity = activity;
        this.databaseName = databaseName;
        this.gameData = gameData;
        this.rootView = rootView;
    }

    /**
     * The path is fixed, so backup, restore and the restore button's check always refer to the
     * same file.
     */
    private static File backupFile(Context context) {
        return new File(context.getFilesDir(), "backup.db");
    }

    private static String lastUpdate(Context context) {
        return AppUtils.getPreferences(context).getString("lastUpdate", "-");
    }

    private void run(boolean attachBackup, String... statements) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, gameData, databaseName);
        // The attach has to come before the statements because they address the copy as
        // backup.userDraws, and the path is bound as a parameter.
        if (attachBackup) db.execSQL("attach database ? as backup", new Object[]{backupFile(activity).getPath()});
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.close();
        // The buttons are refreshed after close, so, for example, restore becomes enabled once the
        // first backup has created the file.
        updateButtons(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    public void updateButtons(Button backup, Button restore, Button delete) {
        SQLiteDatabase db = AppUtils.openDatabase(activity, gameData, databaseName);
        // Backup and delete need at least one user row, while restore needs only the backup file
        // to exist.
        boolean hasRows = DatabaseUtils.queryNumEntries(db, "userDraws") > 0;
        db.close();
        backup.setEnabled(hasRows);
        delete.setEnabled(hasRows);
        restore.setEnabled(backupFile(activity).exists());
    }

    public void backup(Button backup, Button restore, Button delete) {
        // Dropping first lets a repeat backup replace the old copy instead of failing on an
        // existing table.
        run(true, "drop table if exists backup.userDraws",
                "create table backup.userDraws as select * from userDraws");
    }

    public static void restore(Activity activity, GameData gameData, String databaseName, View rootView, boolean isEnabled,
                               String drawTable, String userTable) {
        // Deleting before inserting makes restore replace the user table rather than merge into
        // it, and the source is always backup.userDraws whatever userTable names.
        new BackupManager(activity, databaseName, gameData, rootView, isEnabled).run(true, "delete from main." + userTable,
                "insert into main." + userTable + " select * from backup.userDraws");
    }

    public static void deleteUserArchive(Activity activity, GameData gameData, String databaseName, View rootView, boolean isEnabled,
                                         String drawTable, String userTable) {
        new BackupManager(activity, databaseName, gameData, rootView, isEnabled).run(false, "delete from " + userTable);
    }

    public static void setupUpdateButton(Activity activity, Button button, View rootView) {
        button.setText(activity.getString(R.string.updateButton, lastUpdate(activity)));
    }

    public static void showDataInfo(Activity activity, View rootView, String serverUrl, String versionName) {
        ((TextView) rootView.findViewById(R.id.dataInfoText)).setText(
                activity.getString(R.string.dataInfo, versionName, AppUtils.getServerUrl(activity, serverUrl), lastUpdate(activity)));
    }
}
