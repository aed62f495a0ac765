// Stand-in for the mabeijianxi small-video-record library's bitrate settings
// (mabeijianxi.camera.model.BaseMediaBitrateConfig): rate mode, quality and encoder speed preset.
package mabeijianxi.camera.model;

public abstract class BaseMediaBitrateConfig {
    protected int crfSize;
    protected String velocity = "ultrafast";

    public BaseMediaBitrateConfig setVelocity(String velocity) {
        this.velocity = velocity;
        return this;
    }
}
