// Stand-in for the IOBS object-storage SDK's transfer settings (com.pingan.iobs.http.Configuration):
// server zone, http or https, and record folder.
package com.pingan.iobs.http;

public class Configuration {
    final Zone zone;
    final boolean useHttps;
    final FileRecorder recorder;

    private Configuration(Builder builder) {
        this.zone = builder.zone;
        this.useHttps = builder.useHttps;
        this.recorder = builder.recorder;
    }

    public static class Builder {
        private Zone zone = Zone.b;
        private boolean useHttps;
        private FileRecorder recorder;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Builder recorder(FileRecorder recorder) {
            this.recorder = recorder;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
