package io.dcloud.feature.sdk;

/**
 * Stand-in for the uni-app engine: its settings, which this stand-in keeps but does not use.
 */
public class DCSDKInitConfig {
    final boolean capsule;
    final boolean uniMPFromRecents;
    final boolean enableBackground;

    DCSDKInitConfig(Builder builder) {
        this.capsule = builder.capsule;
        this.uniMPFromRecents = builder.uniMPFromRecents;
        this.enableBackground = builder.enableBackground;
    }

    public static class Builder {
        private boolean capsule = true;
        private boolean uniMPFromRecents = true;
        private boolean enableBackground = true;

        public Builder setCapsule(boolean capsule) {
            this.capsule = capsule;
            return this;
        }

        public Builder setUniMPFromRecents(boolean uniMPFromRecents) {
            this.uniMPFromRecents = uniMPFromRecents;
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            this.enableBackground = enableBackground;
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig(this);
        }
    }
}
