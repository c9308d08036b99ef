/*
 * Shows a page of draws in a ListView. Each row joins a draw with any user numbers for it and is
 * colored by the prize tier those numbers reach. setup must install the adapter first. LoadTask
 * then queries off the main thread, and on the main thread it hands the rows to the listener and
 * replaces the adapter contents. The add dialog checks input with GameRules before asking the
 * listener to save and reload, and the search dialog starts a LoadTask filtered to draws holding
 * one number.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawList {
    public static class Row {
        /**
         * prizeTier stays -1 when there are no user numbers, statistics are off or no tier is
         * reached, and the adapter then leaves the row uncolored.
         */
        public int drawID, prizeTier = -1;
        public String text;

        @Override
        public String toString() {
            return text;
        }
    }

    public static class State extends ArrayList<Row> {
    }

    private static ArrayAdapter<Row> adapter(View rootView) {
        return (ArrayAdapter<Row>) ((ListView) rootView.findViewById(R.id.drawsList)).getAdapter();
    }

    public static void setup(Activity activity, GameData gameData, View rootView, UpgradeManager.PurchaseListener purchaseListener,
                             DisplaySettings displaySettings, boolean statsEnabled) {
        ((ListView) rootView.findViewById(R.id.drawsList)).setAdapter(new ArrayAdapter<Row>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The background is set on every bind because recycled views would otherwise keep
                // the previous row's color.
                View view = super.getView(position, convertView, parent);
                // Tiers beyond the color array reuse its last color, so with three colors tier 5
                // is drawn in colors[2].
                int tier = getItem(position).prizeTier, last = displaySettings.prizeColors.length - 1;
                view.setBackgroundColor(tier < 0 ? Color.TRANSPARENT : displaySettings.prizeColors[Math.min(tier, last)]);
                return view;
            }
        });
    }

    /**
     * The params are the page as {offset, limit}, plus an optional one-element array holding the
     * number to search for.
     */
    public static class LoadTask extends AsyncTask<int[], Void, State> {
        private final Activity activity;
        private final GameData gameData;
        private final String databaseName, drawTable, userTable;
        private final View rootView;
        private final DrawListListener listener;
        private final boolean statsEnabled;

        public LoadTask(Activity activity, GameData gameData, String databaseName, String serverUrl, View rootView, DrawListListener listener,
                        String drawTable, String userTable, boolean onlineUpdateEnabled, String[] availableProducts,
                        List<String> ownedProducts, UpgradeManager.PurchaseListener purchaseListener, boolean statsEnabled, boolean isEnabled) {
            this.activity = activity;
            this.gameData = gameData;
            this.databaseName = databaseName;
            this.rootView = rootView;
            this.listener = listener;
            this.drawTable = drawTable;
            this.userTable = userTable;
            this.statsEnabled = statsEnabled;
        }

        @Override
        protected State doInBackground(int[]... params) {
            // Wrapping the stored list in commas makes LIKE match whole numbers: a search for 4
            // builds %,4,%, which matches ",4,12," but not ",14,". With no search, % keeps every
            // row.
            String held = params[1] == null ? "%" : "%," + params[1][0] + ",%";
            SQLiteDatabase db = AppUtils.openDatabase(activity, gameData, databaseName);
            // The left join keeps draws that have no user numbers and leaves u.numbers null for
            // them, which skips the prize check below.
            Cursor c = db.rawQuery("select d.drawID, d.drawDate, d.numbers, d.extraNumber, u.numbers from " + drawTable + " d left join " + userTable
                    + " u on d.drawID = u.drawID where ',' || d.numbers || ',' like ? order by d.drawID desc limit ? offset ?",
                    new String[]{held, String.valueOf(params[0][1]), String.valueOf(params[0][0])});
            State state = new State();
            while (c.moveToNext()) {
                Row row = new Row();
                row.drawID = c.getInt(0);
                row.text = row.drawID + "  " + DateFormatter.formatDate(c.getString(1)) + "\n" + c.getString(2) + " + " + c.getInt(3);
                if (statsEnabled && c.getString(4) != null) {
                    row.text += "\n" + activity.getString(R.string.userDrawExists) + " " + c.getString(4);
                    // The tier compares the user's numbers with this draw's main numbers and extra
                    // number against the configured prize tiers.
                    row.prizeTier = new GameRules(gameData).prizeTier(DrawHistory.parseNumbers(c.getString(2)), c.getInt(3),
                            DrawHistory.parseNumbers(c.getString(4)));
                }
                state.add(row);
            }
            c.close();
            db.close();
            return state;
        }

        @Override
        protected void onPostExecute(State state) {
            // This runs on the main thread, so the adapter may be changed here, and the listener
            // receives the same rows that fill it.
            listener.setState(state);
            adapter(rootView).clear();
            adapter(rootView).addAll(state);
        }
    }

    public static int getLatestDraw(View rootView) {
        // Rows are in descending drawID order, so the first is the newest one loaded. 0 means
        // nothing is loaded, including a search with no matches.
        return adapter(rootView).isEmpty() ? 0 : adapter(rootView).getItem(0).drawID;
    }

    public static void createOptionsMenu(Activity activity, Menu menu, GameData gameData, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    public static void showAddDrawDialog(Activity activity, GameData gameData, String databaseName, String drawTable, String userTable,
                                         String drawDate, String userNumbers, View rootView, DrawListListener listener, boolean statsEnabled) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // Fields follow the hint order: 0 is the draw id, 1 the date, 2 the drawn numbers and 3
        // the optional user numbers. At least four hints are needed.
        String[] hints = activity.getResources().getStringArray(R.array.addDrawHints);
        EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            form.addView(fields[i]);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.addNewDraw).setView(form)
                .setPositiveButton(android.R.string.ok, null).show();
        // The listener is replaced after show, so a failed check can return without the dialog
        // closing, and only a valid entry reaches dismiss.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            GameRules rules = new GameRules(gameData);
            Map<Integer, String> numbers = new HashMap<>();
            String id = fields[0].getText().toString().trim(), user = fields[3].getText().toString().trim();
            try {
                Integer.parseInt(id);
                int[] drawn = DrawHistory.parseNumbers(fields[2].getText().toString());
                // Every failure goes to the same catch: unparseable text, a wrong count,
                // out-of-range numbers or repeated numbers. The user numbers are checked only when
                // entered.
                if (!rules.isValidDraw(drawn) || !user.isEmpty() && !rules.isValidDraw(DrawHistory.parseNumbers(user))) {
                    throw new NumberFormatException();
                }
                for (int i = 0; i < drawn.length; i++) {
                    // Keys are positions from 0, so 3,12,40 becomes {0:"3", 1:"12", 2:"40"}.
                    numbers.put(i, String.valueOf(drawn[i]));
                }
            } catch (NumberFormatException e) {
                // Every error is shown on the drawn-numbers field, together with the configured
                // number range.
                fields[2].setError(activity.getString(R.string.invalidDraw, rules.config.minNumber, rules.config.maxNumber));
                return;
            }
            // Saving is requested before the reload, and the dialog closes only after both calls
            // return.
            listener.saveDraw(numbers, fields[1].getText().toString().trim(), id, user, "add", false);
            listener.loadDraws();
            dialog.dismiss();
        });
    }

    public static void showSearchDialog(Activity activity, GameData gameData, String databaseName,
                                        View rootView, DrawListListener listener) {
        EditText number = new EditText(activity);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(activity).setTitle(R.string.search).setView(number).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String entry = number.getText().toString();
            // A search always loads the first page of pageSize rows from draws and userDraws. An
            // empty entry removes the filter, while digits too large for an int make parseInt
            // throw.
            new LoadTask(activity, gameData, databaseName, null, rootView, listener, "draws", "userDraws", false, null,
                    null, null, DisplaySettings.isStatsEnabled(activity), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new int[]{0, gameData.config.pageSize}, entry.isEmpty() ? null : new int[]{Integer.parseInt(entry)});
        }).show();
    }
}
