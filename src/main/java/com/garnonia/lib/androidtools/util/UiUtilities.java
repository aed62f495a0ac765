/*
 * Null-tolerant wrappers around Android view, keyboard, dialog and bitmap calls, plus relays that
 * report a fragment's install and removal to its hosting activity. The visibility overloads look a
 * view up by id from a parent or activity and pass it to the view form. The keyboard-hiding
 * overloads narrow from activity to view to window token before asking the input method manager.
 * requestFocus combines focus setup with showInputMethod, and the fragment relays act only when
 * the host implements FragmentInstallable.
 */
package com.garnonia.lib.androidtools.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * View helpers that tolerate null views and dialogs.
 */
public class UiUtilities {

    /** An activity that wants to hear when its fragments are installed or removed. */
    public interface FragmentInstallable {
        /**
         * Called by the static relay below with the fragment being installed.
         */
        void onInstallFragment(Fragment fragment);

        void onUninstallFragment(Fragment fragment);
    }

    public static void setVisibilitySafe(View view, int visibility) {
        // A null view, such as an id the overloads below did not find, makes this a no-op.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibilitySafe(View parent, int id, int visibility) {
        if (parent != null) {
            setVisibilitySafe(parent.findViewById(id), visibility);
        }
    }

    public static void setVisibilitySafe(Activity activity, int id, int visibility) {
        if (activity != null) {
            setVisibilitySafe(activity.findViewById(id), visibility);
        }
    }

    public static void setEnabledSafe(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void hideInputMethod(Activity activity) {
        if (activity == null) {
            return;
        }
        // With nothing focused, the decor view still supplies the window token, so the keyboard
        // can be hidden anyway.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideInputMethod(activity, focus);
    }

    public static void hideInputMethod(Context context, View view) {
        if (view != null) {
            // A view not attached to a window has a null token, and the overload below then
            // returns false.
            hideInputMethod(context, view.getWindowToken());
        }
    }

    /** Hides the soft keyboard of the window; true when it was showing. */
    public static boolean hideInputMethod(Context context, IBinder windowToken) {
        if (context == null || windowToken == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Gives the view the focus and opens the soft keyboard on it. */
    public static void requestFocus(View view) {
        if (view == null) {
            return;
        }
        // The view is made focusable in both modes first, since requestFocus does nothing on a
        // view that cannot take focus.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        showInputMethod(view);
    }

    /** Keeps the cursor but stops the soft keyboard from opening on the edit text. */
    public static void disableShowSoftInput(EditText editText) {
        if (editText != null) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already detached
            }
        }
    }

    /** The drawable resource decoded as a bitmap. */
    public static Bitmap getDrawalbe(Context context, int resId) {
        // context must not be null; the result is null when the resource cannot be decoded as a
        // bitmap, for example an XML shape drawable.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static void onInstallFragment(Fragment fragment) {
        // A detached fragment has no activity; instanceof is false for null, so nothing is called
        // then.
        Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).onInstallFragment(fragment);
        }
    }

    public static void onUninstallFragment(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity instanceof FragmentInstallable) {
            ((FragmentInstallable) activity).onUninstallFragment(fragment);
        }
    }
}
