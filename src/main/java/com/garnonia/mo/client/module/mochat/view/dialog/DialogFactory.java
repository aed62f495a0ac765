/*
 * Builds, configures and shows the chat module's dialogs through static calls that return the
 * shown dialog, or null when canShow rejects the context. Message dialogs pass through build,
 * which picks the one- or two-button style and fills texts and listeners, and then through show;
 * the forward and card dialogs are set up directly, with no-op listeners in place of nulls. Two
 * static fields keep shown dialogs across calls: the web page warning is reused while it is still
 * showing, and the permission warning is cleared by its own dismiss listener. Loading dialogs come
 * back unshown and go through showDialog and dismissLoadingDialog.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;

/**
 * 对话框工厂: every call builds, shows and returns its dialog. A context that is a finishing
 * activity gets no dialog (null).
 */
public class DialogFactory {

    /** the last warning shown by a web page, kept so a second one is not stacked on it */
    private static MessageDialog mMessageDialog;
    /** the storage permission warning while it is open */
    private static MessageDialog mPermissionDialog;

    /**
     * True for any non-null context except an activity that is finishing, so a service or
     * application context passes. Every public builder checks this before touching the context,
     * which is why a null context yields null rather than a crash in getString.
     */
    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /**
     * Creates an unshown MessageDialog, which starts in single-button style. With twoButtons it
     * switches to cancel plus OK and wires button 1. A null text leaves that button's current text
     * in place, while listeners are handed on as given, null included. Button 2 is the sure button
     * in both styles.
     */
    private static MessageDialog build(Context context, CharSequence message, CharSequence sureText,
                                       View.OnClickListener sure, CharSequence cancelText,
                                       View.OnClickListener cancel, boolean twoButtons) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage(message);
        if (twoButtons) {
            dialog.setTwoBtnStyle();
            if (cancelText != null) {
                dialog.setBtn1Text(cancelText);
            }
            dialog.setBtn1ClickListener(cancel);
        }
        if (sureText != null) {
            dialog.setBtn2Text(sureText);
        }
        dialog.setBtn2ClickListener(sure);
        return dialog;
    }

    /**
     * Shows the dialog and hands it back, so each builder can end with return show(...).
     */
    private static MessageDialog show(MessageDialog dialog) {
        dialog.show();
        return dialog;
    }

    /**
     * Callers must have passed canShow first, since a null context would throw here.
     */
    private static String text(Context context, int resId) {
        return context.getString(resId);
    }

    // ---- one-button warnings

    public static MessageDialog warningDialog(Context context, String message) {
        if (!canShow(context)) {
            return null;
        }
        // If the kept warning is still on screen, only its text changes and the same instance
        // comes back, so a second warning replaces the first one's text instead of stacking a new
        // dialog. A kept dialog that has been dismissed fails isShowing and is replaced.
        if (mMessageDialog != null && mMessageDialog.isShowing()) {
            mMessageDialog.setMessage(message);
            return mMessageDialog;
        }
        // Only calls that reach this overload, including warningDialog(context, resId), record
        // their dialog here; the other warning overloads build a fresh dialog each time.
        mMessageDialog = show(build(context, message, null, null, null, null, false));
        return mMessageDialog;
    }

    public static MessageDialog warningDialog(Context context, int messageResId) {
        return canShow(context) ? warningDialog(context, text(context, messageResId)) : null;
    }

    public static MessageDialog warningDialog(Context context, String message, String sureText, View.OnClickListener sure) {
        // No reuse: each call shows a new one-button dialog, even while another one is open.
        return canShow(context) ? show(build(context, message, sureText, sure, null, null, false)) : null;
    }

    public static MessageDialog warningDialog(Context context, String message, int sureResId, View.OnClickListener sure) {
        return canShow(context) ? warningDialog(context, message, text(context, sureResId), sure) : null;
    }

    public static MessageDialog warningDialog(Context context, int messageResId, int sureResId, View.OnClickListener sure) {
        return canShow(context) ? warningDialog(context, text(context, messageResId), text(context, sureResId), sure) : null;
    }

    public static MessageDialog warningDialog(Context context, int messageResId, int sureResId, View.OnClickListener sure, int titleResId) {
        if (!canShow(context)) {
            return null;
        }
        // The title is set from its resource and switched on before show, so it is in place when
        // the window first appears.
        MessageDialog dialog = build(context, text(context, messageResId), text(context, sureResId), sure, null, null, false);
        dialog.setTitle(titleResId);
        dialog.setTitleEnable(true);
        return show(dialog);
    }

    /**
     * As warningDialog with a title, but back and outside touches do not close it.
     */
    public static MessageDialog warningNotCancelDialog(Context context, int messageResId, int sureResId, View.OnClickListener sure, int titleResId) {
        if (!canShow(context)) {
            return null;
        }
        MessageDialog dialog = build(context, text(context, messageResId), text(context, sureResId), sure, null, null, false);
        dialog.setTitle(titleResId);
        dialog.setTitleEnable(true);
        // With setCancelable(false), Dialog ignores both the back key and outside touches.
        dialog.setCancelable(false);
        return show(dialog);
    }

    /**
     * Same as the string form of warningDialog, except that the message comes from a resource; the
     * sure text is already a string.
     */
    public static MessageDialog warningDialogs(Context context, int messageResId, String sureText, View.OnClickListener sure) {
        return canShow(context) ? warningDialog(context, text(context, messageResId), sureText, sure) : null;
    }

    // ---- two-button choices (cancel left, sure right)

    public static MessageDialog chooseDialog(Context context, String message, String sureText, View.OnClickListener sure) {
        return canShow(context) ? show(build(context, message, sureText, sure, null, null, true)) : null;
    }

    public static MessageDialog chooseDialog(Context context, String message, int sureResId, View.OnClickListener sure) {
        return canShow(context) ? chooseDialog(context, message, text(context, sureResId), sure) : null;
    }

    public static MessageDialog chooseDialog(Context context, int messageResId, int sureResId, View.OnClickListener sure) {
        return canShow(context) ? chooseDialog(context, text(context, messageResId), text(context, sureResId), sure) : null;
    }

    public static MessageDialog chooseDialog(Context context, String message, String sureText, View.OnClickListener sure, boolean cancelable) {
        // setCancelable is applied to the dialog after it is shown. A null from a rejected context
        // is passed straight back.
        MessageDialog dialog = chooseDialog(context, message, sureText, sure);
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    public static MessageDialog chooseDialog(Context context, String message, String sureText, View.OnClickListener sure,
                                             String cancelText, View.OnClickListener cancel) {
        // The general two-button form that the other chooseDialog variants and the confirm helpers
        // end in. A null cancelText keeps button 1's current text.
        return canShow(context) ? show(build(context, message, sureText, sure, cancelText, cancel, true)) : null;
    }

    /**
     * Mind the order: here cancelText comes before the sure listener, unlike in the six-argument
     * form it forwards to, and no cancel listener is set.
     */
    public static MessageDialog chooseDialog(Context context, String message, String sureText, String cancelText,
                                             View.OnClickListener sure) {
        return chooseDialog(context, message, sureText, sure, cancelText, null);
    }

    public static MessageDialog chooseDialog(Context context, String message, String sureText, String cancelText,
                                             View.OnClickListener sure, View.OnClickListener cancel) {
        return chooseDialog(context, message, sureText, sure, cancelText, cancel);
    }

    public static MessageDialog chooseDialog(Context context, String message, String sureText, String cancelText,
                                             View.OnClickListener sure, View.OnClickListener cancel, boolean cancelable) {
        MessageDialog dialog = chooseDialog(context, message, sureText, sure, cancelText, cancel);
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return dialog;
    }

    /**
     * The forward confirmation: cancel and the given send text.
     */
    public static MessageDialog chooseDialogForward(Context context, String message, String sureText,
                                                    View.OnClickListener sure, View.OnClickListener cancel) {
        // Passes null as the cancel text, so button 1 keeps the dialog's own cancel text.
        return chooseDialog(context, message, sureText, sure, null, cancel);
    }

    public static MessageDialog showConfirmDialog(Context context, View.OnClickListener sure, View.OnClickListener cancel,
                                                  String message, String sureText, String cancelText) {
        // Only reorders the arguments for chooseDialog.
        return chooseDialog(context, message, sureText, sure, cancelText, cancel);
    }

    /**
     * An input dialog: the title, a hint in the input line and one button; the caller reads the
     * text with getEditText().
     */
    public static MessageDialog editDiaglog(Context context, String hint, String sureText, View.OnClickListener sure,
                                            String title, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        // Built in two-button style with no message. The input line is made visible and its hint
        // set before show.
        MessageDialog dialog = build(context, null, sureText, sure, null, null, true);
        dialog.setEditTextVisible(true);
        dialog.getEditText().setHint(hint);
        // A null or empty title leaves the title area switched off.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
            dialog.setTitleEnable(true);
        }
        dialog.setCancelable(cancelable);
        return show(dialog);
    }

    public static MessageDialog showPermissionWarningDialog(Context context, String title, String message, String sureText,
                                                            String cancelText, View.OnClickListener sure,
                                                            View.OnClickListener cancel, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        MessageDialog dialog = build(context, message, sureText, sure, cancelText, cancel, true);
        dialog.setTitle(title);
        dialog.setTitleEnable(true);
        dialog.setCancelable(cancelable);
        // Clears mPermissionDialog however the dialog closes, so getPermissionDialog returns null
        // once it is gone. A Dialog holds a single dismiss listener, so a caller that sets its own
        // on the returned dialog replaces this one and the field then stays set.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                mPermissionDialog = null;
            }
        });
        // Recorded after show. A second call while one is open overwrites the field with the newer
        // dialog.
        mPermissionDialog = show(dialog);
        return mPermissionDialog;
    }

    /**
     * The storage permission warning while it is open, else null.
     */
    public static MessageDialog getPermissionDialog() {
        return mPermissionDialog;
    }

    /**
     * Forgets the kept web page warning (its activity is gone).
     */
    public static void setmMessageDialogNull() {
        mMessageDialog = null;
    }

    // ---- the secret-chat notice

    public static NormalChatTipDialog ShowEncryptMessageDialog(Context context, View.OnClickListener secretChat,
                                                              View.OnClickListener sure, boolean isGroup) {
        if (!canShow(context)) {
            return null;
        }
        NormalChatTipDialog dialog = new NormalChatTipDialog(context, false);
        // The left button takes the secret-chat listener and the right button the sure listener.
        dialog.setLeftListener(secretChat);
        dialog.setRightListener(sure);
        dialog.show();
        return dialog;
    }

    // ---- forwarding and cards

    public static WebviewForwardDialog ShowForwardWebviewMessageDialog(Context activity, ForwardMessage message,
                                                                      String leftText, View.OnClickListener left,
                                                                      String rightText, View.OnClickListener right) {
        return ShowForwardWebviewMessageDialog(activity, message, leftText, null, left, rightText, right);
    }

    /**
     * @param editText text put in the note line, e.g. a red packet password; null leaves it empty
     */
    public static WebviewForwardDialog ShowForwardWebviewMessageDialog(Context activity, ForwardMessage message,
                                                                      String leftText, String editText,
                                                                      View.OnClickListener left, String rightText,
                                                                      View.OnClickListener right) {
        if (!canShow(activity)) {
            return null;
        }
        // message must not be null, because its content and user name are read right away.
        WebviewForwardDialog dialog = new WebviewForwardDialog(activity, message);
        dialog.setMessage(message.getContent());
        dialog.setTvUsername(message.getUserName());
        if (editText != null) {
            dialog.setEditText(editText);
        }
        dialog.setLeftText(leftText, R.color.dialog_btn_text_color);
        dialog.setRighText(rightText, R.color.color_015FFF);
        // Null listeners become NOTHING, so a button tap always has a listener to call.
        dialog.setLeftListener(left != null ? left : NOTHING);
        dialog.setRightListener(right != null ? right : NOTHING);
        dialog.show();
        return dialog;
    }

    /**
     * As ShowForwardWebviewMessageDialog, without the note line.
     */
    public static WebviewForwardDialog ShowForwardMessageDialog(Context activity, ForwardMessage message,
                                                               String leftText, View.OnClickListener left,
                                                               String rightText, View.OnClickListener right) {
        // Builds and shows through the full form, then hides the note line on the already shown
        // dialog. A null from a rejected context is returned as is.
        WebviewForwardDialog dialog = ShowForwardWebviewMessageDialog(activity, message, leftText, left, rightText, right);
        if (dialog != null) {
            dialog.setEditTextVisible(false);
        }
        return dialog;
    }

    public static PersonageVcardDialog showPersonageVcardDiallog(Context activity, int type, String chatType,
                                                                String iconUrl, String title, String name,
                                                                View.OnClickListener cancel, View.OnClickListener send) {
        if (!canShow(activity)) {
            return null;
        }
        PersonageVcardDialog dialog = new PersonageVcardDialog(activity, chatType, iconUrl);
        dialog.setTvUsername(title);
        dialog.setTvMessage(name, type);
        // The button texts are fixed here, cancel on the left and send on the right; callers
        // choose only the listeners.
        dialog.setLeftText(activity.getString(R.string.cancel), R.color.dialog_btn_text_color);
        dialog.setRighText(activity.getString(R.string.action_send), R.color.color_015FFF);
        dialog.setLeftListener(cancel != null ? cancel : NOTHING);
        dialog.setRightListener(send != null ? send : NOTHING);
        dialog.show();
        return dialog;
    }

    /** RoundBaseDialog calls its listeners unchecked */
    private static final View.OnClickListener NOTHING = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    // ---- loading

    public static Dialog getLoadingDialog(Context context, String message) {
        // Unlike the builders above, there is no canShow check and no show: the caller shows it
        // with showDialog. It is not cancelable, so back does not close it and
        // dismissLoadingDialog must.
        CommonProgressDialog dialog = new CommonProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog getLoadingDialog(Context context, int messageResId) {
        // context must not be null here, because getString is called on it directly.
        return getLoadingDialog(context, context.getString(messageResId));
    }

    public static void showDialog(Dialog dialog) {
        // Skips null dialogs, dialogs already on screen, and dialogs whose getContext() is an
        // Activity that is finishing.
        if (dialog != null && !dialog.isShowing()) {
            Context context = dialog.getContext();
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.show();
            }
        }
    }

    public static void dismissLoadingDialog(Dialog dialog) {
        // Null and hidden dialogs are ignored, so calling this twice does no harm.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }
}
