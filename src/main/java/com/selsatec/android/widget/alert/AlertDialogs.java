/*
 * Dialog helpers. The nested builder only passes its Context to AlertDialog.Builder and adds no
 * behaviour of its own.
 */
package com.selsatec.android.widget.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 对话框工具。
 */
public class AlertDialogs {

    /**
     * 页面共用的对话框构建器（setTitle / setMessage / setView / setPositiveButton /
     * setNegativeButton 链式调用，最后 show()）。
     */
    public static class AlertDialogBuilder extends AlertDialog.Builder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
