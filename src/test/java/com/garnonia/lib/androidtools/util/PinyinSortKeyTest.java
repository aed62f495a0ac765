/*
 * Checks the pinyin keys that name lists sort and group by. PinyinUtil.change2Pinyin turns a name
 * into lowercase pinyin with its spaces dropped, and gives an empty string for null. HanziToPinyin
 * and WordToPinYinUtil split text into typed tokens whose uppercase targets serve as index keys.
 */
package com.garnonia.lib.androidtools.util;

import static org.junit.Assert.assertEquals;

import com.garnonia.lib.commutils.WordToPinYinUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pinyin keys that contact and member lists sort and group names by. */
public class PinyinSortKeyTest {

    @Test
    public void namesSortByTheirPinyin() {
        assertEquals("zhangsan", PinyinUtil.change2Pinyin("张三"));
        assertEquals("lilei", PinyinUtil.change2Pinyin(" 李Lei "));
        assertEquals("", PinyinUtil.change2Pinyin(null));

        List<String> keys = new ArrayList<String>();
        // Sorting the keys rather than the names puts "bob" between "anming" and "chenchen".
        // Sorted as raw strings, "Bob" would come first, because Latin letters precede Chinese
        // characters in UTF-16.
        for (String name : Arrays.asList("张三", "Bob", "安明", "陈晨")) {
            keys.add(PinyinUtil.change2Pinyin(name));
        }
        java.util.Collections.sort(keys);
        assertEquals(Arrays.asList("anming", "bob", "chenchen", "zhangsan"), keys);
    }

    @Test
    public void tokensSplitChineseAndLatin() {
        // Five tokens result: one PINYIN token for each of the three hanzi (positions 0 to 2), the
        // run "abc1" as one LATIN token, and "-" as UNKNOWN. The space yields no token.
        List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("王小明 abc1-");
        assertEquals(5, tokens.size());
        assertEquals(HanziToPinyin.Token.PINYIN, tokens.get(0).type);
        assertEquals("WANG", tokens.get(0).target);
        assertEquals("MING", tokens.get(2).target);
        assertEquals(HanziToPinyin.Token.LATIN, tokens.get(3).type);
        assertEquals("abc1", tokens.get(3).source);
        assertEquals(HanziToPinyin.Token.UNKNOWN, tokens.get(4).type);

        // the country list indexes by the first token's target
        assertEquals("ZHONG", WordToPinYinUtil.getInstance().get("中国").get(0).target);
        // getPinYin joins the tokens' uppercase targets, so the two characters give ZHONG followed
        // by GUO.
        assertEquals("ZHONGGUO", WordToPinYinUtil.getPinYin("中国"));
    }
}
