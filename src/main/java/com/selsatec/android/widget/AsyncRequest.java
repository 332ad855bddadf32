package com.selsatec.android.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evaserver.framework.dto.DataFromServer;

/**
 * 带进度框的后台请求。
 * <p>
 * start(params) shows a progress dialog, runs doRequest(params) on a background thread, then on
 * the UI thread calls onResult(returnValue) when the request succeeded, else onFailure. Nothing is
 * called back once the activity has been destroyed.
 */
public abstract class AsyncRequest {

    /** 发起请求的 Activity，也用作进度框和回调所在的 Context */
    protected Activity activityContext;

    private final String progressText;

    public AsyncRequest(Activity activityContext, String progressText) {
        this.activityContext = activityContext;
        this.progressText = progressText;
    }

    /**
     * 开始执行。params 数组原样（同一个数组对象）传给 doRequest。
     */
    public void start(final Object... params) {
        final ProgressDialog progress = ProgressDialog.show(activityContext, null, progressText, true, false);
        new Thread(() -> {
            final DataFromServer dfs = doRequest(params);
            activityContext.runOnUiThread(() -> {
                if (activityContext.isDestroyed()) {
                    return;
                }
                progress.dismiss();
                if (dfs != null && dfs.isSuccess()) {
                    onResult(dfs.getReturnValue());
                } else {
                    onFailure(dfs == null ? null : dfs.getReturnValue());
                }
            });
        }).start();
    }

    /**
     * 在后台线程中执行请求，可以返回 null（视为失败）。
     */
    protected abstract DataFromServer doRequest(Object... params);

    /**
     * 请求成功时在 UI 线程调用，参数为服务端的 returnValue；由 onFailure 默认实现调用时为 null。
     */
    protected void onResult(Object returnValue) {
    }

    /**
     * 请求失败时在 UI 线程调用；默认调用 onResult(null)。
     */
    protected void onFailure(Object returnValue) {
        onResult(null);
    }
}
