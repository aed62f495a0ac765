/*
 * Gates a work item click behind a validation step. validate stores the callback and runs it at
 * once when ValidateListUtil says the url needs no check. Otherwise the callback waits until
 * notifyValidateSuccess runs it on the main thread, or notifyValidateError or
 * releaseValidateListener clear it. Only one callback is pending at a time.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mologin.util.ValidateListUtil;

/**
 * 拦截器类，对主框架传过来的收到的需要进行拦截器处理的点击事件进行处理
 * <p>
 */
public class ValidateIntercepter {

    private ValidateIntercepter() {
    }

    public static ValidateIntercepter getInstance() {
        return ValidateHolder.instance;
    }

    public interface ValidateCallback {
        void onValidateSuccess();
    }

    /**
     * Single slot: each validate call replaces whatever callback was still waiting.
     */
    private ValidateCallback mValidateCallback;

    public void validate(Activity activity, String url, ValidateCallback callback) {
        // Stored before the check, so an earlier pending callback is dropped even when this one
        // runs immediately.
        mValidateCallback = callback;
        //是否需要拦截处理,开始进行处理，没有的话则认为已经校验通过
        if (!ValidateListUtil.isNeedValidate(activity, url)) {
            if (mValidateCallback != null) {
                //直接进行调用
                mValidateCallback.onValidateSuccess();
                // Cleared after the call, so the same callback cannot fire a second time.
                mValidateCallback = null;
            }
        } else {
            // On this path the callback stays pending; without a network it only shows a toast,
            // and a null activity skips even that.
            if (activity != null && !CommNetworkUtil.isNetworkAvailable(activity)) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 校验通过的话则会给出通知，对通知进行处理
     */
    public void notifyValidateSuccess() {
        //在主线程进行回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The field is read when the Runnable runs, not when posted, so a callback cleared
                // in between never fires.
                if (mValidateCallback != null) {
                    mValidateCallback.onValidateSuccess();
                    mValidateCallback = null;
                }
            }
        });
    }

    /**
     * 校验失败，清除回调
     */
    public void notifyValidateError() {
        if (mValidateCallback != null) {
            mValidateCallback = null;
        }
    }

    public void releaseValidateListener() {
        mValidateCallback = null;
    }

    /**
     * Holder class: the instance is made on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final class ValidateHolder {
        public static final ValidateIntercepter instance = new ValidateIntercepter();
    }
}
