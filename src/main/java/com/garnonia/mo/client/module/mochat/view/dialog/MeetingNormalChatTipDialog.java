/*
 * Single-button round dialog showing the meeting message encryption layout, with a confirm label
 * on its only button.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garnonia.mo.client.R;

public class MeetingNormalChatTipDialog extends RoundBaseDialog {

    /**
     * The layout is inflated at field initialisation, after the base constructor has set the
     * context.
     */
    private View contentView = LayoutInflater.from(getContext()).inflate(R.layout.meeting_message_encrypt_dialog, null);

    public MeetingNormalChatTipDialog(Context context) {
        super(context);
        setSingleStyle(); //不显示cancel
        setRighText(context.getResources().getString(R.string.sure), R.color.color_0076FF);

    }

    @Override
    public View getContentView() {
        return contentView;
    }

}
