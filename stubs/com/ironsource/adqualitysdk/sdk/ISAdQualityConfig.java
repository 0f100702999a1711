// Stand-in for the ironSource AdQuality SDK's config (not reachable here): carries the init listener.
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    private final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(ISAdQualityInitListener initListener) {
        this.initListener = initListener;
    }

    public ISAdQualityInitListener getAdQualityInitListener() {
        return initListener;
    }

    /**
     * Only the init listener can be set here, while the SDK's builder also takes a user id and
     * test mode.
     */
    public static class Builder {
        private ISAdQualityInitListener initListener;

        public Builder() {}

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            this.initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(initListener);
        }
    }
}
