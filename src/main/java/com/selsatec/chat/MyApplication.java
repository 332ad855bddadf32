package com.selsatec.chat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import session.ChatSession;

/**
 * 应用对象：持有唯一的会话对象（ChatSession），并记住当前在前台的Activity（供DialogUtils弹框用）。
 */
public class MyApplication extends Application {
    private static MyApplication instance = null;

    // The session and its providers exist from the start, even before anyone signs in.
    private final ChatSession clientManager = new ChatSession();

    // The resumed activity, or null when none is in the foreground.
    private Activity foregroundActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ForegroundTracker());
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public ChatSession getClientManager() {
        return clientManager;
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    /**
     * Only resume and pause matter: they mark which activity is in the foreground.
     */
    private class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            foregroundActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
