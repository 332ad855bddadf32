package app.intents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 应用内广播“某群的禁言名单已变化”的注册/注销。
 * The sender broadcasts an Intent with ACTION, this app's package set, and the group's id as the
 * String extra "gid".
 */
public abstract class ReceiverHelper {
    /** 群禁言名单变化的广播action（仅本应用内） */
    public static final String ACTION = "com.selsatec.chat.action.GROUP_MUTE_LIST_CHANGED";

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION);
        // Android 13+ requires saying whether other apps may send to it: they may not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
