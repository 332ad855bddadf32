package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import session.ChatSession;

/**
 * 需要从服务端加载数据的页面的基类。
 * <p>
 * onCreate: initDataFromIntent → initViews → initListeners, each only while the activity is not
 * finishing; then, if loadDataOnCreate is still true (initViews may switch it off),
 * loadData(true).
 */
public abstract class DataLoadableActivity extends ActivityRoot {

    /** 是否在 onCreate 结束时自动加载数据，默认 true */
    private boolean loadDataOnCreate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityRoot runs initDataFromIntent and initViews, stopping once finish() was called.
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        initListeners();
        if (loadDataOnCreate && !isFinishing()) {
            loadData(true);
        }
    }

    /**
     * 设置界面控件的事件监听器。
     */
    protected void initListeners() {
    }

    /**
     * 在后台线程中执行的数据查询，可以返回 null（视为失败）。
     */
    protected abstract DataFromServer queryData(String... params);

    /**
     * 在 UI 线程中显示查询结果：成功时为 DataFromServer 的 returnValue，失败（或 queryData 返回
     * null）时为 null。
     */
    protected abstract void refreshToView(Object serverData);

    /**
     * Hook for showing cached data. The base keeps no cache, so loadData does not call it.
     */
    protected void refreshFromCache(Object cacheData) {
    }

    /**
     * 加载数据：在后台线程执行 queryData()，完成后在 UI 线程调用 refreshToView()。可重复调用。
     *
     * @param showProgress 加载期间是否显示进度框
     */
    protected void loadData(boolean showProgress) {
        final ProgressDialog progress = showProgress
                ? ProgressDialog.show(this, null, getString(R.string.general_loading), true, false)
                : null;
        new Thread(() -> {
            final DataFromServer dfs = queryData();
            runOnUiThread(() -> {
                // The page was closed while loading: nothing left to show.
                if (isDestroyed()) {
                    return;
                }
                if (progress != null) {
                    progress.dismiss();
                }
                refreshToView(dfs != null && dfs.isSuccess() ? dfs.getReturnValue() : null);
            });
        }).start();
    }

    /**
     * 在 initViews 中调用可关闭（或打开）onCreate 结束时的自动加载。
     */
    protected void setLoadDataOnCreate(boolean loadDataOnCreate) {
        this.loadDataOnCreate = loadDataOnCreate;
    }

    protected Activity self() {
        return this;
    }

    protected ChatSession getChatApp() {
        return MyApplication.getInstance().getClientManager();
    }

    /**
     * 当前登录用户，未登录时为 null。
     */
    protected UserEntity getLocalUser() {
        return getChatApp().getLocalUserInfo();
    }

    protected String getResString(int resId) {
        return getString(resId);
    }
}
