/*
 * Confirmation dialog for the business card edit prompt: it reuses the encrypt-message layout with
 * its text swapped for the edit prompt, and labels the right and left buttons OK and no-alert in
 * one color.
 */
package com.garnonia.mo.client.commons.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.RoundBaseDialog;

public class CardShareDialog extends RoundBaseDialog{
    /**
     * Field initializers run after super(context) returns, so getContext() already works here and
     * the view exists before the constructor body looks up its text.
     */
    private  View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_message_encrypt_dialog,
            null);

    public CardShareDialog(Context context) {
        super(context);
        TextView showText = (TextView)contentView.findViewById(R.id.chat_item_encrypt_text);
        showText.setText(context.getResources().getString(R.string.setting_business_edit_popup_content));
        setRighText(context.getResources().getString(R.string.setting_business_edit_popup_ok), R.color.color_0076FF);
        setLeftText(context.getResources().getString(R.string.setting_business_edit_popup_no_alert),R.color.color_0076FF);
    }

    @Override
    public View getContentView() {
        return contentView;
    }
}
