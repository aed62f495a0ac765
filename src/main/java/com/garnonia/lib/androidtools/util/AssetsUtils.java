/*
 * Reads an asset file whole and returns it as a UTF-8 string. An empty or null name, or an
 * IOException, gives null.
 */
package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {
    public static String loadJSONFromAsset(Context context,String fileName) {
        String json = null;
        if(!TextUtils.isEmpty(fileName)){
            try {
                InputStream is = context.getAssets().open(fileName);
                // The buffer is sized from available() and filled by one read call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return json;


    }
}
