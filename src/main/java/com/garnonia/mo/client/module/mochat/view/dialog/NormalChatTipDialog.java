/*
 * Shows a rounded dialog whose body is an inflated layout holding a chat notice, with text fetched
 * from ChatUtil for a fixed string resource. The constructor looks up the text view, sets the
 * button labels according to singleStyle, and then fills the text. getContentView returns the same
 * view inflated in the constructor.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.pingan.paimkit.module.chat.ChatUtil;

public class NormalChatTipDialog extends RoundBaseDialog {

	private View contentView;
	private TextView tipContent;

	public NormalChatTipDialog(Context context, boolean singleStyle) {
		super(context);
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_message_encrypt_dialog, null);
		tipContent = (TextView) contentView.findViewById(R.id.chat_item_encrypt_text);
		// Both branches set the same right "sure" button, and only the two-button style adds a
		// left label.
		if (singleStyle) {
			setSingleStyle();
			setRighText(context.getResources().getString(R.string.sure), R.color.color_0076FF);
		} else {
			setRighText(context.getResources().getString(R.string.sure), R.color.color_0076FF);
			setLeftText(context.getResources().getString(R.string.chat_secret_title), R.color.color_0076FF);
		}
		// This runs last because it needs tipContent, which was looked up above.
		setTipContent();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void setTipContent() {
		tipContent.setText(ChatUtil.getChatLimitNotify(R.string.chat_security_xml_msg));
	}
}
