package com.volcengine.androidcloud.common.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 自适应抖动
 */
public final class JitterBuffer {

    public final Builder mBuilder;

    private JitterBuffer(Builder builder) {
        // The builder is shared, not copied, so later Builder calls change this object's getters.
        mBuilder = builder;
    }

    /**
     * {@link JitterBuffer.Builder#delayModeSwitchingPolicy(String)}
     */
    @NonNull
    public String getDelayModeSwitchingPolicy() {
        return mBuilder.delayModeSwitchingPolicy;
    }

    /**
     * {@link JitterBuffer.Builder#maxDelay(int)}
     */
    public int getTargetDelayMsMax() {
        return mBuilder.targetDelayMsMax;
    }

    /**
     * {@link JitterBuffer.Builder#minDelay(int)}
     */
    public int getTargetDelayMsMin() {
        return mBuilder.targetDelayMsMin;
    }

    /**
     * @return {@link JitterBuffer.FlexibleFrameOutput}
     */
    @Nullable
    public FlexibleFrameOutput getFlexibleFrameOutput() {
        return mBuilder.flexibleFrameOutput;
    }

    public int getResetJitterBuffer() {
        return mBuilder.resetJitterBuffer;
    }

    public static final class Builder {
        private String delayModeSwitchingPolicy;
        /**
         * Both delays stay 0 unless set, and nothing checks that min does not exceed max.
         */
        private int targetDelayMsMax;
        private int targetDelayMsMin;
        private FlexibleFrameOutput flexibleFrameOutput;
        private int resetJitterBuffer = 0;

        public Builder delayModeSwitchingPolicy(String policy) {
            delayModeSwitchingPolicy = policy;
            return this;
        }

        public Builder maxDelay(int delayMs) {
            targetDelayMsMax = delayMs;
            return this;
        }

        public Builder minDelay(int delayMs) {
            targetDelayMsMin = delayMs;
            return this;
        }

        public Builder flexibleFrameOutput(float decRatioMin, float accRatioMax) {
            // The constructor takes accRatioMax first, the reverse of this method's parameters, so
            // the arguments are swapped here to land in the matching fields.
            flexibleFrameOutput = new FlexibleFrameOutput(accRatioMax, decRatioMin);
            return this;
        }

        public Builder resetJitterBuffer(boolean withReset) {
            // Stored as an int flag: 1 with reset, 0 without, and 0 if never called.
            resetJitterBuffer = withReset ? 1 : 0;
            return this;
        }

        public JitterBuffer build() {
            if (delayModeSwitchingPolicy == null) {
                // Falls back to "fast" when no policy was set or null was passed. This keeps the
                // @NonNull getter from returning null.
                delayModeSwitchingPolicy = "fast";
            }
            return new JitterBuffer(this);
        }
    }

    public static final class FlexibleFrameOutput {
        public final float frameOutAccRatioMax;

        public final float frameOutDecRatioMin;

        public FlexibleFrameOutput(float accRatioMax, float decRatioMin) {
            frameOutAccRatioMax = accRatioMax;
            frameOutDecRatioMin = decRatioMin;
        }
    }
}
