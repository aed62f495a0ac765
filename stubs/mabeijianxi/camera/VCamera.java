// Stand-in for the mabeijianxi small-video-record library's global settings
// (mabeijianxi.camera.VCamera): keeps the video cache folder and creates it.
package mabeijianxi.camera;

import android.content.Context;

import java.io.File;

public class VCamera {
    private static String videoCachePath;
    static boolean debug;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void initialize(Context context) {
        if (videoCachePath == null) {
            videoCachePath = new File(context.getCacheDir(), "video").getAbsolutePath() + File.separator;
        }
        new File(videoCachePath).mkdirs();
    }

    public static String getVideoCachePath() {
        return videoCachePath;
    }
}
