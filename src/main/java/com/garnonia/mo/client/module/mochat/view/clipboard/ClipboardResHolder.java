/*
 * Holds the custom chat clipboard as one static string, empty at start and shared by every
 * ClipboardEditText. Each write also calls cleanData on the ClipBoardObserver for the application
 * context.
 */
package com.garnonia.mo.client.module.mochat.view.clipboard;

import com.garnonia.mo.client.commons.utils.ClipBoardObserver;
import com.pingan.core.im.AppGlobal;

public class ClipboardResHolder {

    private static String res = "";

    public static String getRes() {
        return res;
    }

    public static void setRes(String string) {
        res = string;
        ClipBoardObserver.getInstance(AppGlobal.getInstance().getApplicationContext()).cleanData();
    }
    
    public static void setText(String text) {
        setRes(text); //写入自定义的剪切板里面..
    }

}
