/*
 * Dialog that lists running apps matching the P2P configuration and lets the user open each one's
 * system settings page. Each time the dialog starts, a LoadP2PTask scans on the thread pool,
 * hiding the list and showing a progress bar until the result arrives. An empty result dismisses
 * the dialog; otherwise the adapter's data is replaced. Stopping the dialog cancels the task, and
 * refreshData only starts a scan while none is flagged as running.
 */
package com.free.base.p2p;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.blankj.utilcode.utils.AppUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.free.base.R;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class P2PUninstallDialog extends CommonBaseSafeDialog implements View.OnClickListener {

    /**
     * Pre- and post-execute hooks run on the main thread and touch the dialog's views; only
     * loadApps runs in the background.
     */
    private class LoadP2PTask extends AsyncTask<Void, Void, List<AppUtils.AppInfo>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so refreshData will not launch a second scan
            // meanwhile.
            isRefreshing = true;
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<AppUtils.AppInfo> doInBackground(Void... params) {
            return loadApps(params);
        }

        protected List<AppUtils.AppInfo> loadApps(Void... params) {
            return P2PManager.getP2PApps();
        }

        @Override
        protected void onPostExecute(List<AppUtils.AppInfo> result) {
            onLoadResult(result);
        }

        /**
         * Called from onPostExecute on the main thread. A null or empty result closes the dialog,
         * so a scan that finds nothing never shows an empty list.
         */
        protected void onLoadResult(List<AppUtils.AppInfo> result) {
            super.onPostExecute(result);
            isRefreshing = false;
            if (result == null || result.isEmpty()) {
                P2PUninstallDialog.this.dismiss();
            } else {
                progressBar.setVisibility(View.GONE);
                Logger.i("list size = " + result.size());
                recyclerView.setVisibility(View.VISIBLE);
                p2PAppAdapter.replaceData(result);
            }
        }
    }

    /**
     * Starts empty and is handed to the adapter in onCreate; later scan results replace the
     * adapter's data.
     */
    List<AppUtils.AppInfo> appInfoList = new ArrayList<>();
    private P2PAppAdapter p2PAppAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LoadP2PTask loadP2PTask;
    private boolean isRefreshing;

    /**
     * Views are looked up here, before onCreate runs on the first show, so onCreate can rely on
     * recyclerView being set.
     */
    public P2PUninstallDialog(Activity mContext) {
        super(mContext, R.style.dialog_untran);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.p2p_alert_dialog_layout);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.action_btn).setOnClickListener(this);
    }

    public static P2PUninstallDialog show(Activity mContext) {
        P2PUninstallDialog dialog = new P2PUninstallDialog(mContext);
        dialog.show();
        return dialog;
    }

    /**
     * A new task is made on each call because an AsyncTask runs only once. The thread pool lets it
     * run alongside other AsyncTasks instead of queuing on the serial executor.
     */
    private void startLoadP2PTask() {
        loadP2PTask = new LoadP2PTask();
        loadP2PTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        p2PAppAdapter = new P2PAppAdapter(appInfoList);
        recyclerView.setAdapter(p2PAppAdapter);
        p2PAppAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppUtils.AppInfo appInfo = p2PAppAdapter.getItem(position);
                if (appInfo != null) {
                    // Opens the system app details screen for the tapped package.
                    AppUtils.getAppDetailsSettings(getContext(), appInfo.getPackageName());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i("onStart");
        // Runs on every start, so reopening the dialog rescans.
        startLoadP2PTask();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("onStop");
        if (loadP2PTask != null) {
            if (!loadP2PTask.isCancelled()) {
                // cancel(true) also interrupts the background thread, and onPostExecute is then
                // not called.
                loadP2PTask.cancel(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_btn) {
            dismiss();
        }
    }

    /**
     * 重新扫描运行中的P2P应用
     */
    public void refreshData() {
        // Ignored while a scan is flagged as in progress.
        if (!isRefreshing) {
            startLoadP2PTask();
        }
    }
}
