// Stand-in for Bonree APM's activity/fragment trace hooks (com.bonree.agent.android.harvest.ActivityInfo):
// Bonree's build plugin inserts these calls; they trace timings for its collector and return nothing.
package com.bonree.agent.android.harvest;

public class ActivityInfo {
    public static void startTraceActivity(String name) {}

    public static void endTraceActivity(String name) {}

    public static void onStartTrace(String name) {}

    public static void endStartTrace(String name) {}

    public static void resumeActivity(String name, String from) {}

    public static void endResumeTrace(String name) {}

    public static void pauseActivity(String name) {}

    public static void stopActivity() {}

    public static void finishActivity(String name) {}

    public static void startTraceFragment(String name) {}

    public static void endTraceFragment(String name) {}
}
