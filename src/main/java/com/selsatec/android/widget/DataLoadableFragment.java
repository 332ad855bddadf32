package com.selsatec.android.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通过 ViewModel 加载数据的 Fragment 的基类。
 * <p>
 * onCreateView runs initViewModels(), then rootView = onCreateContentView(...) (by default the
 * layout getLayoutResId() inflated), then initListeners(). The content is shown under a loading
 * indicator until hideLoading() is called.
 */
public abstract class DataLoadableFragment extends Fragment {

    /** 内容视图（onCreateContentView 的结果） */
    protected View rootView;

    private ProgressBar loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // Made first, so hideLoading() works even if called from the hooks below.
        loadingView = new ProgressBar(inflater.getContext());

        initViewModels();
        rootView = onCreateContentView(inflater, container);
        initListeners();

        // The frame takes the place the content was inflated for (its layout params in the
        // container); the content fills the frame.
        if (rootView.getLayoutParams() != null) {
            frame.setLayoutParams(rootView.getLayoutParams());
        }
        frame.addView(rootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /**
     * 创建 ViewModel，在内容视图创建之前调用。
     */
    public void initViewModels() {
    }

    /**
     * 创建内容视图：默认把 getLayoutResId() 布局 inflate 出来（不附加到 container），并赋给 rootView。
     */
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        // Assigned here too, so a subclass can use rootView right after calling super.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    protected abstract int getLayoutResId();

    /**
     * 设置事件监听器，在内容视图创建之后调用。
     */
    protected void initListeners() {
    }

    /**
     * 收起加载进度条。
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 只重新绑定当前屏幕上可见的行，不替换列表数据。
     */
    protected void refreshVisibleItems(LinearLayoutManager layoutManager, RecyclerView.Adapter adapter) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        if (first != RecyclerView.NO_POSITION) {
            adapter.notifyItemRangeChanged(first, last - first + 1);
        }
    }
}
