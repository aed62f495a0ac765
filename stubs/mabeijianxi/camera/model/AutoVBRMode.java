// Stand-in for the mabeijianxi small-video-record library's constant-quality bitrate mode
// (mabeijianxi.camera.model.AutoVBRMode).
package mabeijianxi.camera.model;

public class AutoVBRMode extends BaseMediaBitrateConfig {
    public AutoVBRMode(int crfSize) {
        this.crfSize = crfSize;
    }
}
