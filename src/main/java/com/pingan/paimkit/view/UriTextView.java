/*
 * Renders the given text as HTML and shows each link as a clickable span that reports its URL to a
 * listener instead of using the default link handling. setText parses the input, then hands the
 * result to getTextViewStyle, which copies the text, strips every span and puts one TextClickable
 * at the position of each URLSpan. The listener is read when the spans are built, so it has to be
 * set before setText for those links to report clicks.
 */
package com.pingan.paimkit.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 设置TextView的URL属性，显示成蓝色并且有下划线
 *
 */
public class UriTextView extends TextView {

    private Context mContext;
    private OnURLClickListener mOnURLClickListener;

    public UriTextView(Context context, AttributeSet attrs, int defStyle,
                       Context context1) {
        super(context, attrs, defStyle);

        this.mContext = context1;
    }

    public UriTextView(Context context) {
        super(context);
        this.mContext = context;
    }

    public UriTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A null input is parsed as an empty string, so the HTML parser always gets a non-null
        // string.
        Spanned spanned = Html.fromHtml(text == null ? "" : text.toString());
        if (TextUtils.isEmpty(spanned)) {
            // When parsing yields no text, the original argument, which may be null, is passed
            // through unchanged.
            super.setText(text, type);
        } else {
            SpannableStringBuilder styled = getTextViewStyle(spanned);
            // The text here is non-empty, so a null result means the parsed text was not
            // Spannable.
            if (styled != null) {
                super.setText(styled, type);
            } else {
                super.setText(spanned, type);
            }
        }
    }

    public void setOnURLClickListener(OnURLClickListener listener) {
        this.mOnURLClickListener = listener;
    }

    /**
     * Returns null for empty or non-Spannable input. For example, "<a href='x'>go</a>" parses to
     * "go" with a URLSpan over 0..2, and the result is "go" with a TextClickable for "x" over
     * 0..2.
     */
    public SpannableStringBuilder getTextViewStyle(CharSequence text) {
        SpannableStringBuilder result = null;
        if (!TextUtils.isEmpty(text) && (text instanceof Spannable)) {
            int length = text.length();

            Spannable spannable = (Spannable) text;
            URLSpan[] urlSpans =

                    spannable.getSpans(0, length,

                            URLSpan.class);

            SpannableStringBuilder builder =

                    new SpannableStringBuilder(text);

            // Removing all copied spans also drops formatting such as bold, so only the clickable
            // spans added below remain.
            builder.clearSpans();

            result = builder;

            int count = urlSpans.length;

            // The loop ends once k reaches the number of URL spans; with no links, the plain copy
            // is returned.
            for (int k = 0; ; k++) {

                result = builder;

                if (k >= count) {
                    break;
                }

                URLSpan urlSpan = urlSpans[k];

                TextClickable clickable = new TextClickable(

                        urlSpan.getURL(), this.mOnURLClickListener);

                // Offsets are read from the original spannable because the builder's spans were
                // cleared; both hold the same characters, so the positions match.
                builder.setSpan(clickable, spannable

                        .getSpanStart(urlSpan), spannable

                        .getSpanEnd(urlSpan), 33);
            }
        }
        return result;
    }

    /**
     * Keeps the URL and the listener that was current when the span was created.
     */
    private static class TextClickable extends ClickableSpan {
        private String mUrl;
        private OnURLClickListener mListener;

        TextClickable(String url,
                      OnURLClickListener listener) {
            this.mUrl = url;
            this.mListener = listener;
        }

        @Override
        public void onClick(View view) {
            // A click does nothing when the URL is empty or no listener was set.
            if ((view.getContext() != null)
                    && (!TextUtils.isEmpty(this.mUrl))
                    && (this.mListener != null)) {
                this.mListener.onURLClick(this.mUrl);
            }
        }
    }
}
