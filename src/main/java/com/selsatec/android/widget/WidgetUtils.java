package com.selsatec.android.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 界面相关的小工具方法。
 */
public class WidgetUtils {

    /** 提示类型：成功、警告、普通 */
    public enum ToastType {
        OK, WARN, NONE
    }

    /**
     * 显示一个短时 Toast。The type only says what kind of message it is; all show as a plain Toast.
     */
    public static void showToast(Context context, String text, ToastType type) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置 View 的外边距（单位：像素），仅当其 LayoutParams 支持外边距时生效。
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置 View 的高度（单位：像素）。
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * dp 转 px（四舍五入）。
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
