/*
 * Collects every non-overlapping match of a regular expression in a text, compiling the pattern
 * anew on each call.
 */
package com.garnonia.lib.androidtools.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular-expression helpers.
 */
public class RegExpTool {

    public static final RegExpTool instance = new RegExpTool();

    private RegExpTool() {
    }

    /** Every part of the text that matches the expression, in order. */
    public List<String> match(String text, String regExp) {
        List<String> result = new ArrayList<String>();
        // A null text or expression gives an empty list. An invalid expression throws
        // PatternSyntaxException from compile.
        if (text == null || regExp == null) {
            return result;
        }
        Matcher matcher = Pattern.compile(regExp).matcher(text);
        // Example: text "a1b22" with "\\d+" gives ["1", "22"].
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }
}
