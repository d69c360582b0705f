/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): what VePhoneEngine.start plays, made
 * with its Builder. The stand-in's cloud core reads the fields; the config is its own cloud
 * config.
 */
package com.volcengine.phone;

import android.view.ViewGroup;

import com.volcengine.cloudphone.apiservice.outinterface.IStreamListener;

public class PhonePlayConfig {
    public final String userId;
    public final String ak;
    public final String sk;
    public final String token;
    public final ViewGroup container;
    public final int videoStreamProfileId;
    public final String podId;
    public final String productId;
    /** Seconds until the pod is taken back; 0 for never. */
    public final int autoRecycleTime;
    public final boolean gravitySensor;
    public final boolean gyroscopeSensor;
    public final boolean magneticSensor;
    public final boolean orientationSensor;
    public final boolean vibrator;
    public final boolean locationService;
    public final boolean localKeyboard;
    public final IStreamListener streamListener;

    private PhonePlayConfig(Builder b) {
        userId = b.userId;
        ak = b.ak;
        sk = b.sk;
        token = b.token;
        container = b.container;
        videoStreamProfileId = b.videoStreamProfileId;
        podId = b.podId;
        productId = b.productId;
        autoRecycleTime = b.autoRecycleTime;
        gravitySensor = b.gravitySensor;
        gyroscopeSensor = b.gyroscopeSensor;
        magneticSensor = b.magneticSensor;
        orientationSensor = b.orientationSensor;
        vibrator = b.vibrator;
        locationService = b.locationService;
        localKeyboard = b.localKeyboard;
        streamListener = b.streamListener;
    }

    public PhonePlayConfig getCloudConfig() {
        return this;
    }

    /** A cloud phone plays a whole pod, not one app: there is no app id. */
    public String getAppId() {
        return null;
    }

    public static class Builder {
        private String userId;
        private String ak;
        private String sk;
        private String token;
        private ViewGroup container;
        private int videoStreamProfileId;
        private String podId;
        private String productId;
        private int autoRecycleTime;
        private boolean gravitySensor;
        private boolean gyroscopeSensor;
        private boolean magneticSensor;
        private boolean orientationSensor;
        private boolean vibrator;
        private boolean locationService;
        private boolean localKeyboard;
        private IStreamListener streamListener;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder ak(String ak) {
            this.ak = ak;
            return this;
        }

        public Builder sk(String sk) {
            this.sk = sk;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder container(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder videoStreamProfileId(int profileId) {
            this.videoStreamProfileId = profileId;
            return this;
        }

        public Builder podId(String podId) {
            this.podId = podId;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder autoRecycleTime(int seconds) {
            this.autoRecycleTime = seconds;
            return this;
        }

        public Builder enableGravitySensor(boolean enable) {
            this.gravitySensor = enable;
            return this;
        }

        public Builder enableGyroscopeSensor(boolean enable) {
            this.gyroscopeSensor = enable;
            return this;
        }

        public Builder enableMagneticSensor(boolean enable) {
            this.magneticSensor = enable;
            return this;
        }

        public Builder enableOrientationSensor(boolean enable) {
            this.orientationSensor = enable;
            return this;
        }

        public Builder enableVibrator(boolean enable) {
            this.vibrator = enable;
            return this;
        }

        public Builder enableLocationService(boolean enable) {
            this.locationService = enable;
            return this;
        }

        public Builder enableLocalKeyboard(boolean enable) {
            this.localKeyboard = enable;
            return this;
        }

        public Builder streamListener(IStreamListener listener) {
            this.streamListener = listener;
            return this;
        }

        public PhonePlayConfig build() {
            return new PhonePlayConfig(this);
        }
    }
}
