// Stand-in for the IOBS object-storage SDK's transfer record store (com.pingan.iobs.http.FileRecorder):
// the folder where transfers in progress keep their partial files.
package com.pingan.iobs.http;

import java.io.File;

public class FileRecorder {
    final File directory;

    public FileRecorder(String directory) {
        this.directory = new File(directory);
    }
}
