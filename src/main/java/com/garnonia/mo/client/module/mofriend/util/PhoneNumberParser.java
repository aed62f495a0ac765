/*
 * Splits free-text phone fields into PhoneNumber entries. Each entry holds the original fragment
 * as name and, as value, only the digits, '-' and '+' from that fragment. Cell numbers are split
 * on slashes and on spaces not followed by a digit. Landline and IP numbers are split only on
 * slashes, and landlines also rewrite "+860" to "+86". Secondary lines first look for two
 * bracketed labels. Fragments that reduce to nothing are dropped, and null or empty input gives an
 * empty list.
 */
package com.garnonia.mo.client.module.mofriend.util;

import android.text.TextUtils;

import com.garnonia.mo.client.module.mofriend.bean.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberParser {

    /**
     * 解析 二线电话
     * @param secPhone
     * @return ArrayList
     */
    public static List<PhoneNumber> parserSecphone(String secPhone) {
        ArrayList<PhoneNumber> phoneNumbers =  new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(secPhone)) {
            // Matches "(label)value(label)value" with ASCII or full-width brackets. For example,
            // "(A)123(B)456" gives the groups A, 123, B and 456.
            Pattern p = Pattern.compile("[\\(（](.+?)[\\)）](.+)[\\(（](.+?)[\\)）](.+)");
            Matcher m = p.matcher(secPhone);
            boolean isSecPhone = m.matches();
            // groupCount comes from the pattern and is always 4, so the branch really depends on
            // whether the whole string matched.
            int groupCount = m.groupCount();
            if (isSecPhone && groupCount == 4) {
                // Runs for i = 1 and i = 3, taking the label from group i and its numbers from
                // group i+1.
                for (int i = 1; i <= 4; i += 2) {
                    String name = m.group(i);
                    String value = m.group(i + 1);
                    parserSecphoneInner(value, name, phoneNumbers);
                }
            } else {
                // Input without the two-label form is parsed as a whole with no label.
                parserSecphoneInner(secPhone, null, phoneNumbers);
            }
        }
        return phoneNumbers;
    }

    private static void parserSecphoneInner(String val, String name, List<PhoneNumber> phoneNumbers) {
        // Splits on '/' or '\' or on a space not followed by a digit. For example, "010-1234
        // 5678/139" splits into "010-1234 5678" and "139", because the inner space precedes a
        // digit.
        String[] valStrings = val.split("[\\\\/]|[ ](?!\\d)");
        for (String s : valStrings) {
            // Keeps only digits, '-' and '+'; "010-1234 5678" becomes "010-12345678".
            String noFormat = s.replaceAll("[^" + "0-9" + "\\-+]", "");
            if (!TextUtils.isEmpty(noFormat)) {
                PhoneNumber phoneNumber = new PhoneNumber();
                // Labelled fragments get names such as "(A)123"; unlabelled ones keep the raw
                // fragment.
                phoneNumber.name = name == null ? s : "(" + name + ")" + s;
                phoneNumber.value = noFormat;
                phoneNumbers.add(phoneNumber);
            }
        }
    }

    /**
     * 解析 手机号码
     * @param cellPhone
     * @return ArrayList<PhoneNumber>
     */
    public static List<PhoneNumber> parserCellphone(String cellPhone) {
        List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(cellPhone)) {
            String[] valStrings = cellPhone.split("[\\\\/]|[ ](?!\\d)");
            for (String s : valStrings) {
                if (!TextUtils.isEmpty(s)) {
                    String noFormat = s.replaceAll("[^" + "0-9" + "\\-+]", "");
                    if (!TextUtils.isEmpty(noFormat)) {
                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.name = s;
                        phoneNumber.value = noFormat;
                        phoneNumbers.add(phoneNumber);
                    }
                }
            }
        }
        return phoneNumbers;
    }

    /**
     * 解析电话
     * @param telPhone
     * @return
     */
    public static List<PhoneNumber> parserTelphone(String telPhone){
        List<PhoneNumber> phoneNumbers =  new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(telPhone)) {
            // Splits only on slashes, so fragments separated by spaces stay together.
            String[] valStrings = telPhone.split("[\\\\/]");
            for (String s :
                    valStrings) {
                // After stripping, "+860" is rewritten to "+86" wherever it occurs. For example,
                // "+860755-123" becomes "+86755-123".
                String s2 = s.replaceAll("[^" + "0-9" + "\\-+]", "").replaceAll("\\+860", "\\+86");
                if (!TextUtils.isEmpty(s2)) {
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.name = s;
                    phoneNumber.value = s2;
                    phoneNumbers.add(phoneNumber);
                }
            }

        }
        return phoneNumbers;
    }

    /**
     * 解析IP电话
     * */
    public static List<PhoneNumber> parserIpTelphone(String sipPhone) {
        List<PhoneNumber> phoneNumbers =  new ArrayList<PhoneNumber>();
        if (!TextUtils.isEmpty(sipPhone)) {
            // Same as parserTelphone, but without the "+860" rewrite.
            String[] valStrings = sipPhone.split("[\\\\/]");
            for (String s : valStrings) {
                String s2 = s.replaceAll("[^" + "0-9" + "\\-+]", "");
                if (!TextUtils.isEmpty(s2)) {
                    PhoneNumber phoneNumber = new PhoneNumber();
                    phoneNumber.name = s;
                    phoneNumber.value = s2;
                    phoneNumbers.add(phoneNumber);
                }
            }
        }
        return phoneNumbers;
    }

}
