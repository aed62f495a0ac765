/*
 * Builds a rounded dialog for sending a card. init inflates the layout, loads an avatar whose
 * default image depends on the chat mode, and labels the buttons Cancel and Send. Callers then
 * fill in the name and message with the setters and read the typed text through getEditString. The
 * setters use views assigned in init, which the constructor runs, so they can be called right
 * after construction.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.FilterClipboardEditxt;
import com.garnonia.view.custom.RoundImageView;

public class PersonageVcardDialog extends RoundBaseDialog {

    /**
     * These are values for setTvMessage's type argument, and any value other than TYPE_PERSON
     * selects the public message.
     */
    public static final int TYPE_PERSON = 0;
    public static final int TYPE_PUBLIC = 1;
    private View contentView;
    private FilterClipboardEditxt editText;
    private RoundImageView albumView;
    private TextView tvMessage, tvUsername;

    public PersonageVcardDialog(Context context, String chatMode, String avatarUrl) {
        super(context);
        init(chatMode, avatarUrl);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Every view field and button label is set here, so getContentView and the setters depend on
     * this having run.
     */
    private void init(String chatMode, String avatarUrl) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_personage_vrard, null);
        editText = (FilterClipboardEditxt) contentView.findViewById(R.id.forwardslink_edit);
        albumView = (RoundImageView) contentView.findViewById(R.id.forwardslink_album);
        tvMessage = (TextView) contentView.findViewById(R.id.forwardslink_desc);
        tvUsername = (TextView) contentView.findViewById(R.id.forwardslink_username);
        albumView.setType(0);
        int imageResId;
        // "room" and "secret" share the group default image, while "private", any unknown mode and
        // null fall to the contact default; calling equals on the literal keeps a null chatMode
        // from throwing.
        if ("room".equals(chatMode)) {
            imageResId = R.drawable.photo_default_group;
        } else if ("public".equals(chatMode)) {
            imageResId = R.drawable.public_defualt_icon;
        } else if ("secret".equals(chatMode)) {
            imageResId = R.drawable.photo_default_group;
        } else if ("private".equals(chatMode)) {
            imageResId = R.drawable.ic_contact_head_default;
        } else {
            imageResId = R.drawable.ic_contact_head_default;
        }
        // The avatar URL and the mode's default resource travel together in one ImageData passed
        // to loadImage.
        ImageData data = new ImageData();
        data.downloadUrl = avatarUrl;
        data.resId = imageResId;
        albumView.loadImage(data);
        setLeftText(getContext().getResources().getString(R.string.cancel), R.color.dialog_btn_text_color);
        setRighText(getContext().getResources().getString(R.string.action_send), R.color.color_015FFF);
    }

    public void setTvUsername(String group) {
        tvUsername.setText(group);
    }

    public void setTvMessage(String nickname, int type) {
        if (type == TYPE_PERSON) {
            tvMessage.setText(getContext().getResources().getString(R.string.dialog_personage_vrard_message, nickname));
        } else {
            tvMessage.setText(getContext().getResources().getString(R.string.dialog_public_vrard_message, nickname));
        }
    }

    /**
     * Leading and trailing whitespace is trimmed, so input made only of spaces returns an empty
     * string.
     */
    public String getEditString() {
        return editText.getText().toString().trim();
    }
}
