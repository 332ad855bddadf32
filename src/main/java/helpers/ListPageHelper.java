/*
 * Setup helper for list pages that keeps the activity and fragment for subclasses; init() only
 * calls the onInitDone() hook, which does nothing here.
 */
package helpers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 列表页的初始化辅助类。列表数据由页面的 fragment 自己加载；
 * init() 完成后回调 onInitDone()，子类可覆盖它做初始化后的处理。
 */
public class ListPageHelper {

    protected final FragmentActivity activity;
    protected final Fragment fragment;

    public ListPageHelper(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void init() {
        onInitDone();
    }

    protected void onInitDone() {
    }
}
