package com.pingan.paimkit.plugins.emoji;

import android.content.Context;
import android.text.TextUtils;

/**
 * Finds emoji in names and texts the server does not accept them in.
 */
public class EmojiParser {

    /**
     * True when the text holds an emoji: a character from U+1F000 to U+1FFFF, one of the symbol blocks
     * U+2600-U+27BF, or the variation selector U+FE0F.
     */
    public static boolean isEmojiFace(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FFFF) || (cp >= 0x2600 && cp <= 0x27BF) || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
