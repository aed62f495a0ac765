/*
 * Forward-confirmation dialog for a ForwardMessage, shown inside RoundBaseDialog's frame with
 * Cancel on the left and Send on the right. It displays the target's picture, a description, a
 * user name and an editable text field. The view is inflated in the constructor and handed to the
 * base class through getContentView when the dialog is created. Callers fill in the labels through
 * the setters and read the typed text back with geteditText.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.FilterClipboardEditxt;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;
import com.garnonia.view.custom.RoundImageView;

public class WebviewForwardDialog extends RoundBaseDialog
{

	private FilterClipboardEditxt editText;
	private RoundImageView albumView;
	private TextView tvMessage;
	private TextView tvUsername;
	private View contentView;

	public WebviewForwardDialog(Context context, ForwardMessage message)
	{
		super(context);
		contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.common_message_webview_forward, null);
		editText = (FilterClipboardEditxt) contentView
				.findViewById(R.id.forwardslink_edit);
		albumView = (RoundImageView) contentView.findViewById(R.id.forwardslink_album);
		tvMessage = (TextView) contentView.findViewById(R.id.forwardslink_desc);
		tvUsername = (TextView) contentView.findViewById(R.id.forwardslink_username);
		
		String type = message.getChatType();
		int defaultId;
		// Chooses the default picture by chat type: room and secret both use the group image,
		// private and public each have their own, and any other value, null included, falls back
		// to the contact head.
		if ("room".equals(type))
		{
			defaultId = R.drawable.photo_default_group;
		} else if ("secret".equals(type))
		{
			defaultId = R.drawable.photo_default_group;
		} else if ("private".equals(type))
		{
			defaultId = R.drawable.photo_default_private_chat;
		} else if ("public".equals(type))
		{
			defaultId = R.drawable.public_defualt_icon;
		} else
		{
			defaultId = R.drawable.ic_contact_head_default;
		}
		
		// The chosen default goes into resId alongside the message's image URL, which is set as
		// both url and downloadUrl; loadImage receives all three.
		ImageData data = new ImageData();
		data.resId = defaultId;
		data.url = message.getImgUrl();
		data.downloadUrl = message.getImgUrl();
		albumView.loadImage(data);

		// The button colors are color resource ids, which the base class resolves.
		setLeftText(context.getResources().getString(R.string.cancel),
				R.color.dialog_btn_text_color);
		setRighText(context.getResources().getString(R.string.action_send),
		        R.color.color_015FFF);

	}

	@Override
	public View getContentView()
	{
		return contentView;
	}

	public void setMessage(String message)
	{
		tvMessage.setText(message);
	}

	public void setTvUsername(String username)
	{
		tvUsername.setText(username);
	}

	/**
	 * Returns the typed text with leading and trailing whitespace trimmed, so input made only of
	 * spaces gives an empty string.
	 */
	public String geteditText()
	{
		return editText.getText().toString().trim();
	}

	public void setEditText(String text)
	{
		editText.setText(text);
	}
	
	public void setEditTextVisible(boolean visible)
	{
		if (editText != null) 
		{
			// GONE also removes the field's space from the layout, unlike INVISIBLE.
			editText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
