/*
 * Colours the first case-insensitive occurrence of a keyword in a text with a ForegroundColorSpan,
 * either a fixed colour or one the caller gives. The keyword is matched as literal characters, not
 * as a regex. Each overload compiles the pattern, finds one match, and passes it to a
 * createFindText helper that builds or reuses the builder and sets the span.
 */
package com.garnonia.lib.androidtools.tool.imagefecher;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance keeps its last builder. While the text stays the same, later calls add spans to it;
 * a call with different text starts a new builder.
 */
public class SpannableStringUtil {
    private Pattern pattern;
    private Matcher matcher = null;
    private SpannableStringBuilder spannableBuilder = null;

    public SpannableStringBuilder getSpannableString(String matchRegex, String text){
        // LITERAL makes characters such as "." or "*" match only themselves. CASE_INSENSITIVE
        // makes "ab" find "Ab".
        pattern = Pattern.compile(matchRegex,Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
        if (!TextUtils.isEmpty(text)){
            matcher = pattern.matcher(text);
            // find() runs once, so only the first match gets coloured. For keyword "ab" in
            // "xAbyab", only the range 1 to 3 ("Ab") is coloured. If the text is empty or has no
            // match, the builder from the last call is returned unchanged, which may be null.
            if(matcher.find()) {
                // TextUtils.equals compares the characters, so the old builder is kept only when
                // it holds exactly this text.
                if (!TextUtils.equals(spannableBuilder, text)) spannableBuilder = null;
                spannableBuilder = createFindText(matcher,spannableBuilder,text);
            }
        }
        return spannableBuilder;
    }

    private static SpannableStringBuilder createFindText(Matcher matcherVal, SpannableStringBuilder spannableBuilder, String gTitle) {
        if (spannableBuilder == null){
            spannableBuilder = new SpannableStringBuilder(gTitle);
        }
        // With EXCLUSIVE_INCLUSIVE, characters inserted later at the span's end also take the
        // colour, but characters inserted at its start do not.
        spannableBuilder.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#2d81ff")),  //设置要显示的颜色
                matcherVal.start(), matcherVal.end(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }

    public SpannableStringBuilder getSpannableString(String matchRegex, String text,int matcherColor){
        pattern = Pattern.compile(matchRegex,Pattern.CASE_INSENSITIVE|Pattern.LITERAL);
        if (!TextUtils.isEmpty(text)){
            matcher = pattern.matcher(text);
            if(matcher.find()) {
                if (!TextUtils.equals(spannableBuilder, text)) spannableBuilder = null;
                spannableBuilder = createFindText(matcher,spannableBuilder,text,matcherColor);
            }
        }
        return spannableBuilder;
    }

    private static SpannableStringBuilder createFindText(Matcher matcherVal, SpannableStringBuilder spannableBuilder, String gTitle,int color) {
        if (spannableBuilder == null){
            spannableBuilder = new SpannableStringBuilder(gTitle);
        }
        // color is a packed ARGB int, passed straight to the span.
        spannableBuilder.setSpan(new ForegroundColorSpan(color),  //设置要显示的颜色
                matcherVal.start(), matcherVal.end(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableBuilder;
    }
}
