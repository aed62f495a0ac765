package com.garnonia.mo.client.commons.utils;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.pingan.core.im.log.PALog;

import java.util.List;

/**
 * Keeps copied text inside the app. Text that reaches the system clipboard while the app is in
 * the foreground is moved into the app's own clipboard (ClipboardResHolder, pasted by
 * ClipboardEditText) and the system clipboard is emptied, so other apps cannot paste it.
 */
public class ClipBoardObserver {

    private static final String TAG = "ClipBoardObserver";

    private static ClipBoardObserver instance;

    private final Context mContext;

    private final ClipboardManager mClipboard;

    private Toast mTip;

    private final ClipboardManager.OnPrimaryClipChangedListener mListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (!isForeground(mContext)) {
                return;
            }
            CharSequence text = getClipText();
            // cleanData empties the clip, which comes back here as an empty text and is skipped.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // setRes calls cleanData, which empties the system clipboard.
            ClipboardResHolder.setRes(text.toString());
            showTip();
        }
    };

    /**
     * The first context's application context is kept for the life of the process.
     */
    public static synchronized ClipBoardObserver getInstance(Context context) {
        if (instance == null) {
            instance = new ClipBoardObserver(context.getApplicationContext());
        }
        return instance;
    }

    private ClipBoardObserver(Context context) {
        mContext = context;
        mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboard != null) {
            mClipboard.addPrimaryClipChangedListener(mListener);
        }
    }

    private CharSequence getClipText() {
        try {
            ClipData clip = mClipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                return clip.getItemAt(0).coerceToText(mContext);
            }
        } catch (Exception e) {
            PALog.w(TAG, "getClipText:" + e);
        }
        return null;
    }

    /**
     * Empties the system clipboard.
     */
    public void cleanData() {
        if (mClipboard == null) {
            return;
        }
        if (!TextUtils.isEmpty(getClipText())) {
            mClipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Tells the user that the copied text can be pasted only inside the app.
     */
    public void showTip() {
        remove();
        mTip = Toast.makeText(mContext, R.string.clipboard_copy_tip, Toast.LENGTH_SHORT);
        mTip.show();
    }

    /**
     * Takes the tip off the screen, when the app goes to the background.
     */
    public void remove() {
        if (mTip != null) {
            mTip.cancel();
            mTip = null;
        }
    }

    private static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
