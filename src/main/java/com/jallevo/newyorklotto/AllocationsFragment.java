/*
 * Shows the allocations statistics screen (screen 5) and handles taps on its views. onCreateView
 * builds the view, then sets up or hides the upgrade panel. It creates the ExtendedStats helper,
 * list state and query, starts an async load, and only then registers this fragment as click and
 * long-click listener. A click goes to ExtendedStats.handleClick: a non-null result replaces the
 * stored query, and null opens the details dialog, which is also what every long click does. The
 * export menu item passes the same ExtendedStats helper to DataExporter.
 */
package com.jallevo.newyorklotto;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DetailsDialog;
import com.jallevo.educatednumbers.ExtendedStats;
import com.jallevo.educatednumbers.GameRules;
import com.jallevo.educatednumbers.StatsState;
import com.jallevo.educatednumbers.StatsTable;
import com.jallevo.educatednumbers.UpgradeManager;

import java.text.MessageFormat;

public class AllocationsFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {
    private View rootView;
    /**
     * Holds the current query, which is replaced whenever handleClick returns a non-null one, so
     * each click builds on the result of the one before.
     */
    private ExtendedStats.Query queryParams;
    private ExtendedStats dbHelper;
    private ExtendedStats.ListState listState;

    /**
     * Builds a new DrawRepository on every call and loads its draw set. It then opens the dialog
     * for the tapped view's id, with a stats table made from the activity's current StatsState.
     * The host activity must be a MainActivityFragment, or the cast fails.
     */
    private void showDetails(View view) {
        UpgradeManager.DrawSet drawSet =
                new DrawRepository(getActivity(), "jallevo.newyorklotto.db",
                        MainActivityFragment.gameData, MainActivityFragment.availableProducts,
                        null, rootView).loadDrawSet();
        StatsState statsState = ((MainActivityFragment)getActivity()).getStatsState();
        DetailsDialog.show(getActivity(),
                MainActivityFragment.gameData, drawSet,
                view.getId(), StatsTable.create(statsState, new GameRules(MainActivityFragment.gameData), true),
                statsState, null);
    }

    @Override
    public boolean onLongClick(View view) {
        showDetails(view);
        // Consumed, so no click follows when the touch ends.
        return true;
    }

    @Override
    public void onClick(View view) {
        // Rewrites the context fields on the stored query before each click, so handleClick always
        // sees the current activity, game data, database name and root view.
        queryParams.activity = getActivity();
        queryParams.gameData = MainActivityFragment.gameData;
        queryParams.databaseName = "jallevo.newyorklotto.db";
        queryParams.rootView = rootView;
        ExtendedStats.Query newQueryParams = ExtendedStats.handleClick(view.getId(), queryParams, dbHelper, listState);
        // A null result from handleClick falls back to the details dialog, the same as a long
        // click.
        if (newQueryParams == null)
            showDetails(view);
        else
            queryParams = newQueryParams;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ExtendedStats.createOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((MainActivityFragment) getActivity()).selectScreen(5, true);
        rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false);
        StatsScreenHelper.setupScreen(MainActivityFragment.gameData, MainActivityFragment.screenBuilder, rootView, 5);

        // A required level above zero shows the upgrade message, with that level put into the
        // string's {0} placeholder, and wires the upgrade button. Zero or less hides the separator
        // and the message container instead.
        if (MainActivityFragment.gameData.screenInfo.requiredUpgradeLevel > 0) {
            ((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(
                    MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.gameData.screenInfo.requiredUpgradeLevel));

            Button buyProductBtn = rootView.findViewById(R.id.popupWindowBtnUpgrade);
            buyProductBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The saved user level defaults to 1 when the preference has never been
                    // written.
                    UpgradeManager.showUpgradeDialog(getActivity(), ((MainActivityFragment)getActivity()).getBillingManager(), MainActivityFragment.purchaseListener, MainActivityFragment.availableProducts, null, AppUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
                }
            });
        }
        else {
            ImageView seperatorImage = rootView.findViewById(R.id.upgradeButtonSeperator);
            LinearLayout upgradeVersionTvContainer = rootView.findViewById(R.id.upgradeMsgContainer);

            seperatorImage.setVisibility(View.GONE);
            upgradeVersionTvContainer.setVisibility(View.GONE);
        }

        ExtendedStats.setAllocationLabels(rootView, MainActivityFragment.gameData.screenInfo.allocationLabels, View.GONE);

        dbHelper = new ExtendedStats(getActivity());
        listState = new ExtendedStats.ListState();
        queryParams = new ExtendedStats.Query();
        queryParams.allocationsEnabled = true;
        // The first load sorts allocations by lastAppearDrawID in ascending order, because the
        // descending flag is false.
        queryParams.allocationsOrder = "order by lastAppearDrawID";
        queryParams.allocationsDescending = false;
        queryParams.activity = getActivity();
        queryParams.gameData = MainActivityFragment.gameData;
        queryParams.databaseName = "jallevo.newyorklotto.db";
        queryParams.rootView = rootView;

        ExtendedStats.LoadTask task = new ExtendedStats.LoadTask(dbHelper, queryParams, listState, null);
        // THREAD_POOL_EXECUTOR lets this load run beside other AsyncTasks rather than wait on the
        // default serial executor. Only the first array slot carries the query.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new ExtendedStats.Query[]{queryParams, null,null});

        // Listeners are attached only after queryParams, dbHelper and listState exist, because
        // onClick dereferences all three.
        ExtendedStats.setClickListeners(rootView, this);
        ExtendedStats.setLongClickListeners(rootView, this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.logScreenView(getActivity(), getResources().getString(R.string.screenAllocations));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the export item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.actionBar_exportData) {
            DataExporter.exportStatistics(getActivity(), dbHelper, rootView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
