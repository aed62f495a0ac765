package com.garnonia.mo.client.commons.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Finds emoji in typed text.
 */
public class ProEmojiParserUtil {

    /**
     * True when the text holds an emoji: a character outside the Basic Multilingual Plane
     * (U+1F300 and up), or one of the BMP symbol blocks U+2600-U+27BF, or a variation selector
     * U+FE0F.
     */
    public static boolean isEmojiFace(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
