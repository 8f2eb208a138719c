package io.dcloud.feature.sdk;

/**
 * Stand-in for the uni-app engine: its settings (capsule button, recents, background), which this
 * stand-in, running no mini program, has no use for.
 */
public class DCSDKInitConfig {

    public static class Builder {

        public Builder setCapsule(boolean capsule) {
            return this;
        }

        public Builder setUniMPFromRecents(boolean uniMPFromRecents) {
            return this;
        }

        public Builder setEnableBackground(boolean enableBackground) {
            return this;
        }

        public DCSDKInitConfig build() {
            return new DCSDKInitConfig();
        }
    }
}
