// Stand-in for the mabeijianxi small-video-record library's compression result
// (mabeijianxi.camera.model.OnlyCompressOverBean).
package mabeijianxi.camera.model;

public class OnlyCompressOverBean {
    private final boolean succeed;
    private final String videoPath;

    public OnlyCompressOverBean(boolean succeed, String videoPath) {
        this.succeed = succeed;
        this.videoPath = videoPath;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
