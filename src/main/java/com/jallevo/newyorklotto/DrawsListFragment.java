/*
 * Shows the list of past draws (screen 3) and serves as the DrawListListener that DrawList calls
 * back into. onCreateView reads the stats display setting and sets up the layout. When the
 * usrChooseStats preference is on, it enables the options menu and starts the draw load; otherwise
 * it only shows a message. The load task, the add-draw dialog and the search dialog all receive
 * this fragment. It holds the DrawList.State exchanged through getState and setState, and saves
 * new draws through DrawRepository.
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

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DisplaySettings;
import com.jallevo.educatednumbers.DrawList;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.MessageDialog;

import java.util.Map;

public class DrawsListFragment extends Fragment implements DrawListListener {

    private View statsView;

    /**
     * Starts true but is overwritten from DisplaySettings in onCreateView before setup and the
     * first load read it.
     */
    boolean statsEnabled = true;
    /**
     * Null until setState is called; getState simply returns whatever was last stored.
     */
    private DrawList.State drawsData;

    @Override
    public DrawList.State getState() {
        return drawsData;
    }

    @Override
    public void setState(DrawList.State data) {
        drawsData = data;
    }

    @Override
    public void loadDraws() {
        // Runs on the thread pool executor, so it does not queue behind other AsyncTasks. The
        // online-update flag and StatsScreenHelper.isEnabled are read at the moment of the call.
        // Only the first array element is non-null, holding the values 0 and 30.
        new DrawList.LoadTask(
                getActivity(), MainActivityFragment.gameData, "jallevo.newyorklotto.db", "https://draws.example",
                statsView, this,
                MainActivityFragment.getDrawTableName(), MainActivityFragment.getUserTableName(),
                MainActivityFragment.isOnlineUpdateEnabled(), MainActivityFragment.availableProducts,
                MainActivityFragment.ownedProducts, MainActivityFragment.purchaseListener,
                statsEnabled, StatsScreenHelper.isEnabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new int[][]{new int[]{0, 30}, null, null});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionBar_addNewDraw:
                // Opens the add dialog with empty strings for the two text arguments and this
                // fragment as the listener that receives the saved draw.
                DrawList.showAddDrawDialog(
                    getActivity(),
                    MainActivityFragment.gameData, "jallevo.newyorklotto.db",
                    MainActivityFragment.getDrawTableName(), MainActivityFragment.getUserTableName(),
                    "", "", statsView, this,  statsEnabled
                );
                return true;
            case R.id.actionBar_checkRemoteForNewDraw:
                // When online update is disabled, nothing happens, but the item is still reported
                // as handled.
                if (MainActivityFragment.isOnlineUpdateEnabled()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(), DrawList.getLatestDraw(statsView), statsView, statsEnabled);
                }
                return true;
            case R.id.actionBar_exportData:
                DataExporter.exportDraws(getActivity(), MainActivityFragment.gameData, "jallevo.newyorklotto.db");
                return true;
            case R.id.actionBar_search:
                DrawList.showSearchDialog(
                    getActivity(),
                    MainActivityFragment.gameData, "jallevo.newyorklotto.db",
                    statsView, this
                );
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void saveDraw(Map<Integer, String> numbers, String drawDate, String drawID, String userNumbers, String action, boolean wasDoingInternetSync) {
        // Builds a new repository for each save, bound to statsView.
        DrawRepository drawRepo = new DrawRepository(getActivity(), "jallevo.newyorklotto.db", MainActivityFragment.gameData, MainActivityFragment.availableProducts, null, statsView);
        drawRepo.saveDraw(
                numbers,
                drawDate,
                drawID,
                userNumbers.replace(getActivity().getResources().getString(R.string.userDrawExists),
                        ""),
                action,
                wasDoingInternetSync
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DrawList.createOptionsMenu(getActivity(), menu, MainActivityFragment.gameData, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).selectScreen(3, false);
        statsView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        // This has to run before setup and loadDraws, because both pass statsEnabled on.
        this.statsEnabled = DisplaySettings.isStatsEnabled(getActivity());

        StatsScreenHelper.setupScreen(MainActivityFragment.gameData, MainActivityFragment.screenBuilder, statsView, 3);
        DrawList.setup(getActivity(), MainActivityFragment.gameData, statsView, MainActivityFragment.purchaseListener, MainActivityFragment.displaySettings, statsEnabled);

        // The preference defaults to true, so draws load unless it was turned off. When it is
        // false, the options menu is never enabled and no load starts.
        if (AppUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true)) {
            setHasOptionsMenu(true);
            loadDraws();
        }
        else {
            MessageDialog.show(getActivity(), getString(R.string.noDataChosenMsg));
        }

        return statsView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.logScreenView(getActivity(), getResources().getString(R.string.screenDrawslist));
    }
}
