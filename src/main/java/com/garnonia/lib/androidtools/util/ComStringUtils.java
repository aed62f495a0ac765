/*
 * Stateless static helpers for strings: URL encoding, null, blank and "null" checks with a default
 * value, length counting that weighs wide characters as two, truncation with an ellipsis,
 * full-width to half-width conversion, character filtering and numeric tests. There are no fields,
 * so no call depends on another having run first. StringReplaceNull builds on StringIsNull,
 * getStringFilterNull builds on StringReplaceNull, and the two-argument splitString delegates to
 * the three-argument one with "..." as suffix.
 */
package com.garnonia.lib.androidtools.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComStringUtils {

    /**
     * UTF-8字符串URL编码
     */
    public static String getUTF8String(String reString){

        // The buffer only copies the input; a null argument becomes the four letters "null", which
        // are then encoded instead of failing.
        StringBuffer sb = new StringBuffer();

        sb.append(reString);

        String reStr = "";

        try {

            // The text goes to UTF-8 bytes and back through the platform default charset before
            // URLEncoder runs, which turns spaces into '+' and other unsafe characters into %XX
            // escapes of their UTF-8 bytes; on UnsupportedEncodingException the empty string is
            // returned.
            reStr = java.net.URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return reStr;

    }

    /**
     * Same URL encoding without the byte round trip, e.g. "a b" gives "a+b"; if the charset is
     * rejected the input comes back unchanged rather than empty.
     */
    public static String encodeUtf8(String content) {
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * 判断字符串是否为null或去除首尾空白后为空
     *
     * @param str
     * @return boolean
     */
    public static boolean StringIsNull(String str) {
        return (str == null) || "".equals(str.trim());
    }

    /**
     * 判断字符串是否为空或为"null"
     *
     * @param str
     * @return boolean
     */
    public static boolean StringReplaceNull(String str) {
        // The "null" match is exact and case-sensitive, so " null " and "NULL" count as non-empty
        // while "   " counts as empty.
        return StringIsNull(str) || "null".equals(str);
    }

    /**
     * 字符串为空或为"null"时返回默认值
     *
     * @param str
     * @param defaultStr
     * @return String
     */
    public static String getStringFilterNull(String str, String defaultStr) {
        String restr = str;
        // Null, blank or the literal "null" fall back to defaultStr, which is returned as given
        // even when it is itself null.
        if (StringReplaceNull(str)) {
            restr = defaultStr;
        }
        return restr;
    }

    /**
     * 将"..."加在字符串后面
     *
     * @param sourceStr
     * @param length
     * @return
     */
    public static String splitIt(String sourceStr, int length) {
        String result = sourceStr;
        // Truncation counts bytes in the platform default charset, not chars, so one multi-byte
        // character uses several units of length.
        byte[] bs = sourceStr.getBytes();
        if (bs.length > length) {
            if (length > 1) {
                // A negative byte at the cut point belongs to a non-ASCII sequence, so the cut
                // moves one byte earlier; any partial sequence still left decodes to U+FFFD, which
                // the step below strips. E.g. "abcdef" with length 3: byte 3 is 'd', so the result
                // is "abc...".
                if (bs[length] < 0) {
                    result = new String(bs, 0, length - 1) + "...";
                } else {
                    result = new String(bs, 0, length) + "...";
                }
            } else if (length == 1) {
                if (bs[length] < 0) {
                    result = new String(bs, 0, length - 1) + "...";
                } else {
                    result = new String(bs, 0, length) + "...";
                }
            }

        } else {
            result = sourceStr;
        }
        // Removes every U+FFFD, including any that were already in the input.
        if (result.contains("\uFFFD")) {
            result = result.replace("\uFFFD", "");
        }
        return result;
    }

    /**
     * 全角转半角
     *
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space U+3000, mapped to an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // U+FF01..U+FF5E are the full-width forms of ASCII '!'..'~' and sit 65248 above them,
            // e.g. full-width 'Ａ' (65313) becomes 'A' (65).
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 结合浮点数一起使用
     *
     * @param str 字符串，是否所有都是数字。
     * @return
     * @see #isNumberDecimal
     */
    public static boolean isNumeric(String str) {
        // The pattern uses '*', so the empty string also counts as numeric, while signs, spaces
        // and decimal points do not.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static String getNormContentString(String content) {
        content = content.trim();
        // Runs after trim, so spaces next to a leading or trailing "&nbsp;" survive until the
        // per-char filter below.
        content = content.replaceAll("&nbsp;", "");
        // Each character is tested alone and dropped when it falls in this class, so only ASCII
        // digits and letters, CJK U+4E00..U+9FA5 and the listed punctuation remain, e.g. "a b!中"
        // becomes "ab中".
        Pattern pattern = Pattern.compile("[^0-9a-zA-Z\u4e00-\u9fa5.，,。？“”]+"); // 标准中文（包括常用标点，及引号）
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = content.length(); i < len; i++) {
            char c = content.charAt(i);
            Matcher matcher = pattern.matcher(String.valueOf(c));
            if (!matcher.find()) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否为合法字符串（长度大小为50，且不能包含标点符号）
     *
     * @param key
     * @return
     */
    public static boolean isLegitimateString(String key) {
        String regEx = "[.,:;'\"。，：“?？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(key);
        // Length counts chars, not bytes or weighted width, so 50 CJK characters still pass.
        if (!m.find() && key.length() <= 50) {
            return true;
        }
        return false;
    }

    public static String bytesToHexString(byte[] src) {
        String stmp;
        StringBuilder sb = new StringBuilder("");
        if (src != null && src.length > 0) {
            for (int n = 0; n < src.length; n++) {
                // Masking with 0xFF maps a negative byte to 0..255; a single hex digit gets a
                // leading '0' (the int 0 appended as text), so {0x0A, (byte) 0xFF} gives "0aff".
                // Null or empty input returns null, not "".
                stmp = Integer.toHexString(src[n] & 0xFF);
                sb.append((stmp.length() == 1) ? 0 : "");
                sb.append(stmp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static boolean isLength(String text, int length) {
        int textLength = 0;
        char[] chars = text.toCharArray();
        for (char c : chars) {
            // "ab中" weighs 4, so isLength("ab中", 4) is true.
            if (c > 0xff) {  //中文两个字符
                textLength += 2;
            } else {
                ++textLength;
            }
        }
        return textLength >= length;
    }

    public static boolean isEmpty(String str) {
         // Unlike StringIsNull this does not trim, so "  " is not empty, while the exact text
         // "null" is.
         if (str == null || str.length() == 0 || "null".equals(str)) {
            return true;
        } else {
            return false;
        }
    }

    public static int getLength(String value) {
        int valueLength = 0;
        // Only chars from U+0391 to U+FFE5 weigh two, so chars from U+0100 to U+0390 such as 'ā'
        // weigh two in isLength but one here.
        String chinese = "[\u0391-\uFFE5]";
        /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */
        for (int i = 0; i < value.length(); i++) {
            /* 获取一个字符 */
            String temp = value.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为2 */
                valueLength += 2;
            } else {
                /* 其他字符长度为1 */
                valueLength += 1;
            }
        }
        return valueLength;
    }

    public static boolean isNumberDecimal(String num) {
        try {
            // Anything Float.parseFloat accepts passes, including surrounding spaces, exponents
            // like "1e3", a trailing 'f' or 'd' and "NaN"; null and other failures are caught and
            // give false.
            Float.parseFloat(num);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isStringZero(String point) {
        boolean isZero = false;
        if (point != null) {
            // Dots are removed before parsing, so "0.00" becomes "000" and counts as zero while
            // "0.5" becomes "05" and does not; text that is not an int, including values outside
            // int range, leaves the result false.
            point = point.replace(".", "");
            try {
                int pointLong = Integer.parseInt(point);
                if (pointLong == 0) {
                    isZero = true;
                }
            } catch (Exception e) {
            }
        }
        return isZero;
    }


    public static String split(String sourceStr, String delimiter) {
        StringBuffer sb = new StringBuffer();
        // The delimiter is a regular expression and every match is dropped, so ("a-b-c", "-")
        // gives "abc"; a metacharacter such as "." matches everything and yields "".
        String[] ss = sourceStr.split(delimiter);

        for (int i = 0; i < ss.length; i++) {

            sb.append(ss[i]);
        }

        return sb.toString();
    }

    public static String splitString(String msg, int maxlen) {
        return splitString(msg, maxlen, "...");
    }

    public static String splitString(String msg, int maxlen, String dot) {
        String result = msg;
        if (result == null) {
            result = "";
        } else if (result.length() - maxlen > 0) {
            result = result.substring(0, maxlen) + dot.trim();
        }
        return result;
    }
}
