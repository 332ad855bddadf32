package com.selsatec.android.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.chat.R;

/**
 * 页面标题栏：绑定 layout/title_bar.xml 中的返回按钮、标题和右侧按钮。
 * <p>
 * The bar is the view the activity finds at its titleBarResId (an include of title_bar.xml). The
 * back button finishes that activity; the right button stays gone until a screen shows it.
 */
public class TitleBar {

    private final Button backButton;
    private final TextView titleView;
    private final Button rightButton;

    public TitleBar(final Activity activity, View barView) {
        backButton = (Button) barView.findViewById(R.id.title_bar_back);
        titleView = (TextView) barView.findViewById(R.id.title_bar_title);
        rightButton = (Button) barView.findViewById(R.id.title_bar_right);

        backButton.setOnClickListener(v -> activity.finish());
    }

    public void setLeftBackButtonVisible(boolean visible) {
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 标题栏右侧的通用按钮，默认不可见（GONE），由页面自行设置文字、样式和可见性。
     */
    public Button getRightGeneralButton() {
        return rightButton;
    }
}
