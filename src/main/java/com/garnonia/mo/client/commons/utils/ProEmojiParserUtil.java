package com.garnonia.mo.client.commons.utils;

import android.content.Context;

import com.pingan.paimkit.plugins.emoji.EmojiParser;

/**
 * Finds emoji in typed text; the check is the IM kit's EmojiParser.
 */
public class ProEmojiParserUtil {

    public static boolean isEmojiFace(Context context, String text) {
        return EmojiParser.isEmojiFace(context, text);
    }
}
