package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selsatec.chat.MyApplication;

/**
 * 对话框工具。
 */
public abstract class DialogUtils {

    /**
     * Shows a simple alert over the activity in the foreground. Safe to call from any thread and
     * with the Application context: the dialog is built on the main thread, on the given context
     * if it is an activity, else on MyApplication's foreground activity. With no activity in the
     * foreground nothing is shown.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = context instanceof Activity ? (Activity) context
                    : (MyApplication.getInstance() != null ? MyApplication.getInstance().getForegroundActivity() : null);
            if (activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }
}
