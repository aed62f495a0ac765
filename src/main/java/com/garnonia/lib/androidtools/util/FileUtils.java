/*
 * True only for a non-null path naming an existing regular file, not a directory.
 */
package com.garnonia.lib.androidtools.util;

import java.io.File;

/**
 * File checks.
 */
public class FileUtils {

    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }
}
