/*
 * Shows the data information screen (screen 9), with buttons for backup, restore, internet update,
 * deleting the user archive and re-inserting draw data. onCreateView makes this fragment the
 * listener for all five buttons and prepares the update button. It then creates the BackupManager
 * used by backup and the internet update, and fills in the info text. onClick dispatches by view
 * id. Restore and archive deletion go through static BackupManager methods that receive the
 * database name and the draw and user table names from MainActivityFragment.
 */
package com.jallevo.newyorklotto;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.NetworkChecker;

public class DataInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreateView before the view is returned, so it exists by the time any button click
     * arrives.
     */
    BackupManager dataManager;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).selectScreen(9, true);
        rootView = inflater.inflate(R.layout.data_info_main, container, false);
        StatsScreenHelper.setupScreen(MainActivityFragment.gameData, MainActivityFragment.screenBuilder, rootView, 9);

        Button btnBackup = rootView.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);
        Button btnRestore = rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);
        Button btnInternetUpdate = rootView.findViewById(R.id.doInternetUpdate);
        btnInternetUpdate.setOnClickListener(this);
        Button btnDeleteArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteArchive.setOnClickListener(this);
        Button btnReInsert = rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsert.setOnClickListener(this);

        BackupManager.setupUpdateButton(getActivity(), btnInternetUpdate, rootView);
        // The manager captures the StatsScreenHelper.isEnabled value current at creation time.
        dataManager = new BackupManager(
                    getActivity(),
                    "jallevo.newyorklotto.db", MainActivityFragment.gameData, rootView, StatsScreenHelper.isEnabled
            );
        dataManager.updateButtons(btnBackup, btnRestore, btnDeleteArchive);
        BackupManager.showDataInfo(getActivity(), rootView, "https://draws.example", MainActivityFragment.getAppVersionName());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        MainActivityFragment.logScreenView(getActivity(), getResources().getString(R.string.screenDataInfo));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBackup) {
            // Backup, like the internet update, gets the same three buttons that updateButtons
            // received, looked up again by id from rootView.
            dataManager.backup(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
        } else if (id == R.id.btnRestore) {
            BackupManager.restore(getActivity(), MainActivityFragment.gameData, "jallevo.newyorklotto.db", rootView, StatsScreenHelper.isEnabled, MainActivityFragment.getDrawTableName(), MainActivityFragment.getUserTableName());
        } else if (id == R.id.btnDeleteUserArchive) {
            BackupManager.deleteUserArchive(getActivity(), MainActivityFragment.gameData, "jallevo.newyorklotto.db", rootView, StatsScreenHelper.isEnabled, MainActivityFragment.getDrawTableName(), MainActivityFragment.getUserTableName());
        } else if (id == R.id.doInternetUpdate) {
            // The update starts only with a network connection, and the early return then skips
            // the toast. Without a connection, the toast shows the no-internet title and message
            // on two lines.
            if (new NetworkChecker(getActivity()).isConnected()) {
                ((MainActivityFragment) getActivity()).startInternetUpdate(getActivity(), dataManager, rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
                return;
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle) + "\n" + getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
        } else if (id == R.id.btnReInsertDrawData) {
            ((MainActivityFragment) getActivity()).reInsertDrawData(null, null, null, null);
        }

    }
}
