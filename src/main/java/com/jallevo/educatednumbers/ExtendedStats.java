/*
 * Counts hits and the last draw id either for single numbers, kept in allocations, or for number
 * pairs, kept in combinations, in a database this helper owns. The first LoadTask reads every
 * draw, fills the chosen table and stores its select in shownQuery. Later loads, started by
 * handleClick when a header is tapped, only rerun the select with a new order. Results become
 * clickable lines whose ids let DetailsDialog recover the number or pair, using listeners that
 * setClickListeners and setLongClickListeners store on rootView beforehand.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExtendedStats extends SQLiteOpenHelper {
    /** A pair's item is first * 100 + second; its row's view id adds PAIR_ID. */
    static final int PAIR_ID = 10000;
    private static final String[] COLUMNS = {"item", "hits", "lastAppearDrawID"};
    private static final int[] HEADERS = {R.id.statsHeaderItem, R.id.statsHeaderHits, R.id.statsHeaderLast};
    /**
     * Null until the first load. Afterwards it holds the last select shown, which marks the table
     * as built and is reused by the statistics export.
     */
    String shownQuery;

    public ExtendedStats(Context context) {
        // A null name keeps the database in memory, so each helper starts with empty tables
        // created by onCreate.
        super(context, null, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table allocations (item integer primary key, hits integer, lastAppearDrawID integer)");
        db.execSQL("create table combinations (item integer primary key, hits integer, lastAppearDrawID integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class Query {
        public Activity activity;
        public GameData gameData;
        public String databaseName;
        public View rootView;
        /**
         * allocationsEnabled picks the table and the row format, and combinationsEnabled gates
         * whether pairs are collected.
         */
        public boolean allocationsEnabled, allocationsDescending, combinationsEnabled, combinationsDescending;
        /**
         * An order is an SQL clause such as "order by hits", appended to the select as it is.
         */
        public String allocationsOrder, combinationsOrder;
    }

    public static class ListState {
    }

    /** The constructor's query gives the screen and data; the executed one gives the table and its order. */
    public static class LoadTask extends AsyncTask<Query, Void, List<int[]>> {
        private final ExtendedStats helper;
        private final Query query;

        public LoadTask(ExtendedStats helper, Query query, ListState state, Object unused) {
            this.helper = helper;
            this.query = query;
        }

        @Override
        protected List<int[]> doInBackground(Query... params) {
            Query q = params[0];
            String table = q.allocationsEnabled ? "allocations" : "combinations";
            SQLiteDatabase db = helper.getWritableDatabase();
            // The first load builds the table; a sort only queries it again.
            if (helper.shownQuery == null) {
                SQLiteDatabase draws = AppUtils.openDatabase(query.activity, query.gameData, query.databaseName);
                List<DrawHistory.Draw> history = new DrawHistory(draws, "draws").draws;
                draws.close();
                // Clearing first keeps rebuilt counts from adding to old ones.
                db.delete(table, null, null);
                for (DrawHistory.Draw d : history) {
                    List<Integer> items = new ArrayList<>();
                    // A draw gives its extra number and main numbers as single items, and every
                    // ascending pair a<b as a*100+b, so 3,12,40 gives the pairs 312, 340 and 1240.
                    if (q.allocationsEnabled) items.add(d.extraNumber);
                    for (int a : d.numbers) {
                        if (q.allocationsEnabled) items.add(a);
                        for (int b : d.numbers) {
                            if (a < b && q.combinationsEnabled) items.add(a * 100 + b);
                        }
                    }
                    for (int item : items) {
                        // Insert-or-ignore keeps the first draw id seen. Because history runs
                        // newest first, that id is the latest draw holding the item, while the
                        // update counts every draw.
                        db.execSQL("insert or ignore into " + table + " values (?, 0, ?)", new Object[]{item, d.id});
                        db.execSQL("update " + table + " set hits = hits + 1 where item = ?", new Object[]{item});
                    }
                }
            }
            // The select is rebuilt on each load from the executed query's order, and descending
            // only appends desc.
            helper.shownQuery = "select * from " + table + " " + (q.allocationsEnabled ? q.allocationsOrder : q.combinationsOrder)
                    + ((q.allocationsEnabled ? q.allocationsDescending : q.combinationsDescending) ? " desc" : "");
            List<int[]> rows = new ArrayList<>();
            Cursor c = db.rawQuery(helper.shownQuery, null);
            while (c.moveToNext()) {
                rows.add(new int[]{c.getInt(0), c.getInt(1), c.getInt(2)});
            }
            c.close();
            return rows;
        }

        @Override
        protected void onPostExecute(List<int[]> rows) {
            LinearLayout list = query.rootView.findViewById(R.id.statsRows);
            list.removeAllViews();
            for (int[] row : rows) {
                LinearLayout line = new LinearLayout(query.activity);
                // Pair items are split back, so 312 shows as 3-12.
                String item = query.allocationsEnabled ? "" + row[0] : row[0] / 100 + "-" + row[0] % 100;
                for (String cell : new String[]{item, "" + row[1], "" + row[2]}) {
                    TextView text = new TextView(query.activity);
                    text.setText(cell);
                    line.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                // Number rows use the item as their id and pair rows use PAIR_ID plus the item,
                // which DetailsDialog decodes.
                line.setId(query.allocationsEnabled ? row[0] : PAIR_ID + row[0]);
                // The listeners are read from rootView tags, so rows built before the tags are set
                // get none.
                line.setOnClickListener((View.OnClickListener) query.rootView.getTag(R.id.clickListener));
                line.setOnLongClickListener((View.OnLongClickListener) query.rootView.getTag(R.id.longClickListener));
                list.addView(line);
            }
        }
    }

    /**
     * Returns null for an id that is not a header. Otherwise it starts a reload and returns the
     * new query, which the caller keeps for the next tap.
     */
    public static Query handleClick(int viewId, Query query, ExtendedStats helper, ListState state) {
        for (int i = 0; i < HEADERS.length; i++) {
            if (HEADERS[i] != viewId) continue;
            Query sorted = new Query();
            sorted.allocationsEnabled = query.allocationsEnabled;
            sorted.combinationsEnabled = query.combinationsEnabled;
            sorted.allocationsOrder = sorted.combinationsOrder = "order by " + COLUMNS[i];
            // Tapping the same header again flips the direction and a new header starts ascending,
            // so tapping hits twice gives order by hits desc.
            sorted.allocationsDescending = sorted.allocationsOrder.equals(query.allocationsOrder) && !query.allocationsDescending;
            sorted.combinationsDescending = sorted.combinationsOrder.equals(query.combinationsOrder) && !query.combinationsDescending;
            // The old query goes to the constructor for its activity, database and views, because
            // sorted carries only the table choice and order.
            new LoadTask(helper, query, state, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sorted);
            return sorted;
        }
        return null;
    }

    public static void setAllocationLabels(View rootView, String[] labels, int visibilityWithoutLabels) {
        // Labels are matched to HEADERS by position, so the array needs at least three entries in
        // item, hits, last order.
        for (int i = 0; i < HEADERS.length; i++) {
            ((TextView) rootView.findViewById(HEADERS[i])).setText(labels[i]);
        }
    }

    public static void setClickListeners(View rootView, View.OnClickListener listener) {
        for (int header : HEADERS) {
            rootView.findViewById(header).setOnClickListener(listener);
        }
        // The same listener is kept as a tag so rows that LoadTask creates later can reuse it.
        rootView.setTag(R.id.clickListener, listener);
    }

    public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
        rootView.setTag(R.id.longClickListener, listener);
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stats, menu);
    }
}
