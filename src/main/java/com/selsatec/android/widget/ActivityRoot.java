package com.selsatec.android.widget;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * 所有页面的基类。
 * <p>
 * onCreate runs initDataFromIntent() and then initViews(Bundle), and stops as soon as a hook has
 * called finish(). A screen sets titleBarResId before setContentView; setContentView then binds
 * the {@link TitleBar} found at that id, and setTitle writes into it.
 */
public abstract class ActivityRoot extends FragmentActivity {

    /** 标题栏（include 了 title_bar.xml 的那个 View）的 id，必须在 setContentView 之前设置；0 表示没有标题栏 */
    protected int titleBarResId = 0;

    /**
     * Kept for the screens that set it. The bar is bound whenever titleBarResId != 0, whatever
     * this flag says (a screen may set it only after setContentView).
     */
    protected boolean useCustomTitleBar = false;

    /** 为 true 时（首页 Tab），按返回键只把任务退到后台，而不关闭本页面 */
    protected boolean goHomeOnBackPressed = false;

    private TitleBar customTitleBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataFromIntent();
        if (isFinishing()) {
            return;
        }
        initViews(savedInstanceState);
    }

    /**
     * 读取 Intent 传入的参数。可以在此调用 finish()，之后的钩子就不会再被调用。
     */
    protected void initDataFromIntent() {
    }

    /**
     * 初始化界面（设置 titleBarResId、setContentView 等）。
     */
    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        if (titleBarResId != 0) {
            View barView = findViewById(titleBarResId);
            customTitleBar = barView == null ? null : new TitleBar(this, barView);
        }
    }

    /**
     * Activity.setTitle(int) delegates to this method, so both forms reach the bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (customTitleBar != null) {
            customTitleBar.setTitle(title);
        }
    }

    /**
     * 返回 setContentView 时绑定的标题栏；没有标题栏时为 null。
     */
    public TitleBar getCustomTitleBar() {
        return customTitleBar;
    }

    @Override
    public void onBackPressed() {
        if (goHomeOnBackPressed) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
