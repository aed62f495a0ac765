/*
 * Shows a forwarded plain-text message from a merged chat record. It runs the content through
 * TextParserUtils' emoji parser and sets the result on a LinkifyTextView sized by TextSizeUtil.
 */
package com.garnonia.mo.client.module.mochat.view.chatmerageitem;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochat.view.linkify.LinkifyTextView;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

/**
 * 选中的转发的普通文本消息 view
 */

public class MergeItemTextView extends MergeItemView {
    private LinkifyTextView mTVMsgContent;
    protected int expressionSize;
    private TextParserUtils mTextParser;
    private Context context;

    public MergeItemTextView(Context context, String chatType) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.gaizao_chat_message_item_textview, this);
        mTVMsgContent = (LinkifyTextView) findViewById(R.id.tv_msg_content);
        mTextParser = new TextParserUtils(context);
        // The emoji size is read once at inflation and reused for every refresh.
        expressionSize = mTextParser.getExpressionSize();
        // TextSizeUtil's value is applied in raw pixels, not sp.
        mTVMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtil.getTextSize(context));
    }

    @Override
    public void refreshMessageView(MergeMessageUnit mergeMessageUnit) {
        // A null unit or null content leaves the previous text unchanged instead of clearing it.
        if (mergeMessageUnit != null && mergeMessageUnit.getmContent() != null) {
            String msg = mergeMessageUnit.getmContent();
            mTVMsgContent.setText(mTextParser.emojiParser(msg, expressionSize));
        }
    }
}
