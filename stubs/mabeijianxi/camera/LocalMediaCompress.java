// Stand-in for the mabeijianxi small-video-record library's compressor
// (mabeijianxi.camera.LocalMediaCompress). Its FFmpeg H.264 engine is not rebuilt: startCompress
// makes no compressed copy and says so in its result, so the caller keeps the original file.
package mabeijianxi.camera;

import android.util.Log;

import mabeijianxi.camera.model.LocalMediaConfig;
import mabeijianxi.camera.model.OnlyCompressOverBean;

public class LocalMediaCompress {
    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public OnlyCompressOverBean startCompress() {
        if (VCamera.debug) {
            Log.d("LocalMediaCompress", "no H.264 encoder: " + config.getVideoPath() + " is not compressed");
        }
        return new OnlyCompressOverBean(false, config.getVideoPath());
    }
}
