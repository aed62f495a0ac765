package com.garnonia.mo.client.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;

import com.tencent.smtt.sdk.TbsHandlerThread;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application as Robolectric starts it for every test (robolectric.properties): MainApplication,
 * ending each test only once the X5 work its start set going is done. That work runs on X5's handler
 * thread, which saves its download settings inside TbsDownloadConfig's lock; at a test's end Robolectric
 * drops the SharedPreferences writes still queued, and a save dropped so would keep that lock for good,
 * so that a later start (which takes it in QbSdk.initX5Environment) would wait for ever.
 */
public class TestMainApplication extends MainApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        shadowOf(TbsHandlerThread.getInstance().getLooper()).idle();
        QueuedWork.waitToFinish();
    }
}
