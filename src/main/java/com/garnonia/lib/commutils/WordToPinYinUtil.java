package com.garnonia.lib.commutils;

import com.garnonia.lib.androidtools.util.HanziToPinyin;

/**
 * The pinyin tokenizer under the name the commutils callers use; see {@link HanziToPinyin}.
 */
public class WordToPinYinUtil extends HanziToPinyin {
}
