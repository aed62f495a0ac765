// Stand-in for zxy Recovery (com.zxy.recovery.core.Recovery): crash recovery. After a crash it
// restarts the app on the activity stack it had (or on its launch activity), then ends the crashed
// process. It has no recovery screen of its own: every recovery is silent.
package com.zxy.recovery.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Recovery {
    public enum SilentMode {
        RESTART, RECOVER_ACTIVITY_STACK, RECOVER_TOP_ACTIVITY
    }

    private static final String TAG = "Recovery";
    private static final Recovery INSTANCE = new Recovery();

    private final List<Activity> stack = new ArrayList<Activity>();
    private int started;
    private boolean debug;
    private boolean recoverStack = true;
    private boolean recoverInBackground;
    private boolean recoverEnabled = true;
    private SilentMode silentMode = SilentMode.RECOVER_ACTIVITY_STACK;
    private Context appContext;

    public static Recovery getInstance() {
        return INSTANCE;
    }

    public Recovery debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Recovery recoverStack(boolean recoverStack) {
        this.recoverStack = recoverStack;
        return this;
    }

    public Recovery recoverInBackground(boolean recoverInBackground) {
        this.recoverInBackground = recoverInBackground;
        return this;
    }

    public Recovery recoverEnabled(boolean recoverEnabled) {
        this.recoverEnabled = recoverEnabled;
        return this;
    }

    /**
     * The silent flag is ignored here, unlike the library, where passing false brings up its own
     * recovery screen after a crash; this stub only keeps a non-null mode, so every recovery stays
     * silent.
     */
    public Recovery silent(boolean silent, SilentMode mode) {
        if (mode != null) {
            this.silentMode = mode;
        }
        return this;
    }

    public void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                stack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                stack.remove(activity);
            }
        });
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                if (debug) {
                    Log.e(TAG, "crash in " + thread.getName(), error);
                }
                if (!recoverEnabled || (started <= 0 && !recoverInBackground) || !restart()) {
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                    return;
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        });
    }

    /** Starts the activities to show after the restart; false when there is none. */
    private boolean restart() {
        List<Intent> intents = new ArrayList<Intent>();
        if (silentMode != SilentMode.RESTART && !stack.isEmpty()) {
            List<Activity> restored = recoverStack && silentMode == SilentMode.RECOVER_ACTIVITY_STACK
                    ? stack : stack.subList(stack.size() - 1, stack.size());
            for (Activity activity : restored) {
                intents.add(new Intent(activity.getIntent()).setClass(appContext, activity.getClass()));
            }
        } else {
            Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
            if (launch != null) {
                intents.add(launch);
            }
        }
        if (intents.isEmpty()) {
            return false;
        }
        intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivities(intents.toArray(new Intent[intents.size()]));
        return true;
    }
}
