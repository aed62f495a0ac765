/*
 * Tokenises a string for pinyin-based sorting and matching in one left-to-right pass. The pass
 * buffers ASCII letters and digits and flushes them as a single token at any space, at any other
 * character, or at the end of input. Other characters are looked up through pinyin4j with the
 * upper-case, toneless format set in the constructor. getPinYin concatenates the resulting
 * targets. One shared instance holds that format.
 */
package com.garnonia.lib.androidtools.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits a name into tokens: each Chinese character becomes a PINYIN token whose target is its
 * upper-case pinyin without tone (the first reading of a polyphone), a run of Latin letters and
 * digits becomes one LATIN token, any other character an UNKNOWN token.
 */
public class HanziToPinyin {

    private static final HanziToPinyin sInstance = new HanziToPinyin();

    /**
     * Configured once in the constructor and reused for every lookup; ü comes out as v.
     */
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public static class Token {
        /**
         * UNKNOWN tokens keep the character itself as their target, so joining targets drops no
         * input character except spaces.
         */
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token() {
        }

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    protected HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A space only ends the current Latin run and produces no token: "Li Lei" gives LATIN
            // "Li" and LATIN "Lei", with their case kept.
            if (c == ' ') {
                addLatin(tokens, latin);
                continue;
            }
            // Only ASCII letters and digits are buffered. Full-width or accented letters go to the
            // pinyin lookup below and usually become UNKNOWN.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            // The run is flushed before the character so that token order follows the input: "ab张"
            // gives LATIN "ab" and then PINYIN "ZHANG".
            addLatin(tokens, latin);
            String pinyin = toPinyin(c);
            if (pinyin != null) {
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        // Flushes a run that reaches the end of the input.
        addLatin(tokens, latin);
        return tokens;
    }

    private void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            String text = latin.toString();
            tokens.add(new Token(Token.LATIN, text, text));
            // Empties the reused buffer for the next run.
            latin.setLength(0);
        }
    }

    private String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            // A character without a Chinese reading yields null, which get turns into an UNKNOWN
            // token.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** The targets of all tokens joined: "张三abc" gives "ZHANGSANabc". */
    public static String getPinYin(String input) {
        StringBuilder sb = new StringBuilder();
        for (Token token : getInstance().get(input)) {
            sb.append(token.target);
        }
        return sb.toString();
    }
}
