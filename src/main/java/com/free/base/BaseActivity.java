/*
 * Base for activities that pass their layout through the constructor. onCreate registers the
 * activity in the application's activity list, sets that layout and then calls the subclass's
 * initViews; onDestroy removes it from the list again. Pause and resume are reported to
 * MobclickAgent, and the class owns at most one loading dialog, which is closed whenever the
 * activity stops.
 */
package com.free.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.blankj.utilcode.utils.ToastUtils;
import com.free.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {
    private BaseApplication app;
    private LoadingDialog progressDialog;
    /**
     * Set by the subclass constructor and applied in onCreate before initViews, so initViews can
     * find its views.
     */
    private int layoutResId;

    public BaseActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected void dismissProgressDialog() {
        // The field is cleared only when a showing dialog is dismissed; a dialog that was created
        // but is not showing stays referenced.
        if (isProgressDialogShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected abstract void initViews();

    protected boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (BaseApplication) getApplication();
        // The list may be null, in which case tracking is skipped both here and in onDestroy.
        if (app.activityList != null) {
            app.activityList.add(this);
        }
        setContentView(layoutResId);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app.activityList != null) {
            app.activityList.remove(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog on stop keeps it from outliving the visible activity.
        dismissProgressDialog();
    }

    protected void showError(int error) {
        ToastUtils.showShortToast(error);
    }

    protected void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }

    protected void showProgressDialog(int msg) {
        showProgressDialog(getString(msg));
    }

    protected void showProgressDialog(String msg) {
        // A dialog already up is closed first, since only the newest one can be dismissed.
        dismissProgressDialog();
        progressDialog = new LoadingDialog(this, R.style.DarkDialog);
        progressDialog.setMessage(msg);
        // The loader cannot be cancelled by the user, so code must call dismissProgressDialog or
        // let onStop close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
