/*
 * Looks up text by id in the asset pupwindow_config.xml, where each pup element carries the id as
 * its first attribute and the text as its body. getPupWindow checks a static synchronized cache
 * first; on a miss it parses the file for that single id and caches the result. parseAllId fills
 * the cache with every entry in one pass. Null results are never cached, so an id missing from the
 * file re-parses the asset on every call.
 */
package com.garnonia.mo.client.module.main.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.log.PALog;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析pupwindow_config.xml,提供id到文本的映射
 */
public class XmlParser {

    private static final String TAG = "Im";
    /**
     * Shared by all callers and guarded by its own monitor in getPupWindow and put2cache.
     */
    private static final ArrayMap<String, String> cacheMaps = new ArrayMap<>();
    private static final String PUPCONFIG_FILE_NAME = "pupwindow_config.xml";

    /**
     * Only the cache read is locked; parsing runs outside the lock, so two threads missing the
     * same key may both parse, and both put the same value.
     */
    public static String getPupWindow(Context context, String key) {
        String backStr;
        synchronized(cacheMaps) {
            backStr = cacheMaps.get(key);

            if(backStr != null) {
                return backStr;
            }
        }

        backStr = parseId2String(context, key);
        put2cache(key, backStr);
        return backStr;
    }

    /**
     * 解析单个控件
     */
    private static String parseId2String(Context context, String key) {
        InputStream inputStream = null;
        String backStr = null;
        try {
            inputStream = context.getResources().getAssets().open(PUPCONFIG_FILE_NAME);
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if ("pup".equals(tag)) {
                            // The id is the first attribute whatever its name; ids match
                            // case-insensitively and the first matching pup wins.
                            String id = parser.getAttributeValue(0);
                            if (id.equalsIgnoreCase(key)) {
                                // nextText returns the element's text content and leaves the
                                // parser on its end tag.
                                backStr = parser.nextText();
                                break;
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed XML, leaves the result null, so
            // the caller caches nothing.
            PALog.w(TAG, "");
        } finally {
            // Runs on success and failure alike, so the asset stream is closed on every path.
            close(inputStream);
        }
        return backStr;
    }

    /**
     * 解析全部Id
     * 
     * @param context
     */
    public static void parseAllId(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(PUPCONFIG_FILE_NAME);
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if ("pup".equals(tag)) {
                            // Cache keys keep the case written in the file, while getPupWindow
                            // looks up the exact key, so a lookup differing only in case misses
                            // the cache and falls back to parseId2String.
                            String id = parser.getAttributeValue(0);
                            String name = parser.nextText();
                            // With duplicate ids, later entries overwrite earlier ones here,
                            // whereas parseId2String returns the first match.
                            put2cache(id,name);
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            PALog.w(TAG, "");
        } finally {
            close(inputStream);
        }
    }

    private static void put2cache(String id,String name) {
        synchronized(cacheMaps) {
            // A null name is skipped so that misses stay uncached.
            if(name != null) {
                cacheMaps.put(id,name);
            }
        }
    }

    /**
     * Close failures are printed and swallowed so they never replace the parse result.
     */
    private static void close(InputStream inputStream){
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
