/*
 * Turns bracketed tokens in chat text into inline drawable spans, and checks whether a text
 * contains any known token. The constructor reads the default drawable bounds from resources and
 * compiles the token pattern once. emojiParser and isEmoji then reuse both, and a resource id of
 * -1 from Expression.getEmojiResId is treated as an unknown name.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.Expression;
import com.garnonia.mo.client.module.mochat.view.VerticalImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析文本中的表情
 */
public class TextParserUtils {

    protected Pattern expressionPattern;
    protected Resources resources;

    protected int expressionWidth;
    protected int expressionHeight;
    protected int expressionSize;
    
    public TextParserUtils(Context context) {
    	
        resources = context.getResources();
        expressionWidth = resources.getDimensionPixelSize(R.dimen.chat_expression_width);
        expressionHeight = resources.getDimensionPixelSize(R.dimen.chat_expression_height);
        
        // Text size plus 4dp in pixels, truncated to int. It is only exposed through
        // getExpressionSize and is not applied by emojiParser.
        expressionSize = (int)getTextSize(context) + DensityUtil.dip2px(context, 4f);
        
        // The lazy .*? stops at the first closing bracket, so "[a][b]" yields two matches, not one
        // that spans both.
        expressionPattern = Pattern.compile("\\[(.*?)\\]",Pattern.CASE_INSENSITIVE);
        
    }

	/**
	 * 获取聊天文本字号
	 *
	 * @param context
	 * @return 字号
	 */
	public static float getTextSize(Context context){
        return context.getResources().getDimension(R.dimen.new_textsize_mid);
    }
    
    public int getExpressionSize(){
    	return expressionSize;
    }

    public SpannableStringBuilder emojiParser(String emojiStr, int size) {
        SpannableStringBuilder sStringBuilder = new SpannableStringBuilder(emojiStr);
        Matcher matcher = expressionPattern.matcher(emojiStr);
        while (matcher.find()) {
            String emojiName = matcher.group();
            int resId = Expression.getEmojiResId(emojiName);
            if (resId != -1) {
                Drawable drawable = resources.getDrawable(resId);
                // A positive size gives square bounds of that size; zero or a negative size falls
                // back to the width and height from resources.
                if (size > 0) {
                    drawable.setBounds(0, 0, size, size);
                } else {
                    drawable.setBounds(0, 0, expressionWidth, expressionHeight);
                }
                // The span covers exactly the matched token, brackets included. Tokens with
                // unknown names stay as plain text.
                sStringBuilder.setSpan(CommonUtils.isHeightVersion() ? new VerticalImageSpan(drawable,0) : new VerticalImageSpan(drawable,1), matcher.start(), matcher.end(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sStringBuilder;
    }

    public boolean isEmoji(String emojiStr) {
        boolean isEmoji=false;
        Matcher matcher = expressionPattern.matcher(emojiStr);
        while (matcher.find()) {
            String emojiName = matcher.group();
            int resId = Expression.getEmojiResId(emojiName);
            // Stops at the first token that maps to a drawable. Text with no brackets, or with
            // only unknown tokens, gives false.
            if (resId != -1) {
                isEmoji=true;
                break;
            }
        }
        return isEmoji;
    }
}
