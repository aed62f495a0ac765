/*
 * Holds app-wide shared objects in one singleton created when the class loads: the Context and
 * Handler set by init, the current Activity, a scheduled executor, an EntitiesPopulator and a
 * String-keyed map. Until init runs, getContext and getHandler return null.
 */
package com.garnonia.lib.androidtools.tool.context;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.garnonia.lib.androidtools.view.listview.MyAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ToolContext {
    private static ToolContext instance = new ToolContext();
    private Context context;
    private Activity activity;
    private Handler handler;
    /**
     * There is one worker thread, so tasks scheduled here run one at a time and never overlap.
     */
    private ScheduledExecutorService threadPool = Executors.newSingleThreadScheduledExecutor();
    private MyAdapter.EntitiesPopulator entitiesPopulator;
    /**
     * The live map is returned, so every caller reads and changes the same entries.
     */
    private Map<String,Object> resources = new HashMap<String,Object>();

    private ToolContext() {
    }

    public static ToolContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one, such as the main thread.
        handler = new Handler();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public ScheduledExecutorService getThreadPool() {
        return threadPool;
    }

    public void setEntitiesPopulator(MyAdapter.EntitiesPopulator entitiesPopulator) {
        this.entitiesPopulator = entitiesPopulator;
    }

    public MyAdapter.EntitiesPopulator getEntitiesPopulator() {
        return entitiesPopulator;
    }
    public Map<String,Object> getResources() {
        return resources;
    }

}
