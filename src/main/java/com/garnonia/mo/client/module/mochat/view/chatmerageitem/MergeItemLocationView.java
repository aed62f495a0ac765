/*
 * Shows a merged location message as text only. It reads "locationname" from the unit's JSON
 * content into a single text view, and a null unit clears that text.
 */
package com.garnonia.mo.client.module.mochat.view.chatmerageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeItemLocationView extends MergeItemView {
    private Context context;
    private TextView mTVMsgLocation;
    private String mChatType;
    private LinearLayout rl_location_content;

    public MergeItemLocationView(Context context, String chatType) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.gaizao_chat_message_item_location_for_chatrecordmerge, this);
        mTVMsgLocation = (TextView) findViewById(R.id.tv_msg_location);
        rl_location_content = (LinearLayout) findViewById(R.id.location_content);
    }

    @Override
    public void refreshMessageView(MergeMessageUnit mergeMessageUnit) {
        if (mergeMessageUnit != null) {
            String locationjsonStr = mergeMessageUnit.getmContent();
            // If the JSON is malformed, the exception is only printed and the text view keeps
            // whatever it showed before. A missing key gives optString's empty string.
            try {
                JSONObject jsonObj = new JSONObject(locationjsonStr);
                String locationName = jsonObj.optString("locationname");
                mTVMsgLocation.setText(locationName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mTVMsgLocation.setText("");
        }
    }

}
