package com.volcengine.androidcloud.common.model;

/**
 * 修改应用状态的请求
 */

public final class AppOpRequest {
    private final Builder mBuilder;

    /**
     * Keeps the builder itself rather than copying its fields, so calling a setter on that Builder
     * after build() also changes this request.
     */
    private AppOpRequest(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public String toString() {
        return "AppOpRequest{" +
                "pkg=" + mBuilder.packageName +
                ",dpi=" + mBuilder.density +
                ",restart=" + mBuilder.forceRestart +
                '}';
    }

    public int getDensity() {
        return mBuilder.density;
    }

    public String getPackageName() {
        return mBuilder.packageName;
    }

    public boolean isForceRestart() {
        return mBuilder.forceRestart;
    }

    public static final class Builder {
        private String packageName;
        private boolean forceRestart;
        /**
         * Unset fields keep Java defaults: a null package name, density 0 and no restart. build()
         * checks none of them.
         */
        private int density;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder forceRestart(boolean forceRestart) {
            this.forceRestart = forceRestart;
            return this;
        }

        public Builder density(int density) {
            this.density = density;
            return this;
        }

        public AppOpRequest build() {
            return new AppOpRequest(this);
        }
    }
}
