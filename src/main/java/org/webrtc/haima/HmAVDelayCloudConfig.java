/*
 * Reads per-stage delay tuning values from a cloud config string and applies them to measured
 * values. parseAVDelayCloudConfig loads the string, copies each stage field, and, while the module
 * is enabled, parses each "maxThreshold-saltValue" pair into the matching AVDelayTuneValue of the
 * caller's AVDelayParameters. calculateParameters then leaves values up to the threshold unchanged
 * and scales the excess by the salt as a percentage. A malformed pair or a parse exception
 * disables the whole config, and the problem is reported through CountlyUtil.
 */
package org.webrtc.haima;

import android.text.TextUtils;

import com.haima.hmcp.countly.CountlyUtil;

import org.hmwebrtc.utils.FiledStringParser;

public class HmAVDelayCloudConfig extends HMRTConfig {
    private static final String DEFAULT_CFG = "enable:0";
    private static final Boolean DEFAULT_ENABLE = false;
    private static final String HMRTC_KEY = "hm_rtc_av_delay_sdk";
    private static final String AUDIO_CAPTURE = "a_cap";
    private static final String AUDIO_ENCODE = "a_enc";
    private static final String AUDIO_DECODE = "a_dec";
    private static final String AUDIO_PLAY = "a_play";
    private static final String VIDEO_CAPTURE = "v_cap";
    private static final String VIDEO_ENCODE = "v_enc";
    private static final String VIDEO_DECODE = "v_dec";
    private static final String VIDEO_PLAY = "v_play";
    private static final String NET_LOSS = "n_loss";
    private static final String NET_JITTER = "n_jitter";
    private static final String DEBUG_LOG = "debug_log";
    private static final String TAG = "HmAVDelayCloudConfig";
    /**
     * Set to true by the first validation failure in GetParameters and never cleared, so this
     * instance reports only one format error however many stages are bad.
     */
    private boolean hasCountLyRecorded = false;

    private String mAudioCapture;
    private String mAudioEncode;
    private String mAudioDecode;
    private String mAudioPlay;
    private String mVideoCapture;
    private String mVideoEncode;
    private String mVideoDecode;
    private String mVideoPlay;
    private String mNetLoss;
    private String mNetJitter;
    private String mDebugLog;

    /**
     * Stage fields default to an empty string, which makes GetParameters return early and leaves
     * that stage at -1. debug_log defaults to "0", so it is off unless set.
     */
    private void extractValue(FiledStringParser parser) {
        mAudioCapture = parser.getStringValue(AUDIO_CAPTURE, "");
        mAudioEncode = parser.getStringValue(AUDIO_ENCODE, "");
        mAudioDecode = parser.getStringValue(AUDIO_DECODE, "");
        mAudioPlay = parser.getStringValue(AUDIO_PLAY, "");

        mVideoCapture = parser.getStringValue(VIDEO_CAPTURE, "");
        mVideoEncode = parser.getStringValue(VIDEO_ENCODE, "");
        mVideoDecode = parser.getStringValue(VIDEO_DECODE, "");
        mVideoPlay = parser.getStringValue(VIDEO_PLAY, "");

        mNetLoss = parser.getStringValue(NET_LOSS, "");
        mNetJitter = parser.getStringValue(NET_JITTER, "");
        mDebugLog = parser.getStringValue(DEBUG_LOG, "0");
    }

    // value has the form "maxThreshold-saltValue"
    void GetParameters(String key, String value, AVDelayTuneValue avDelayTuneValue) {


        // Checked on every call, because an earlier stage that fails validation calls
        // setEnable(false), and every later stage in the same parse is then skipped.
        if (this.isEnable()) {
            if (value == null || value.isEmpty() || avDelayTuneValue == null) {
                return;
            }

            int maxThreshold = -1;
            int saltValue = -1;
            // The search starts at index 1, so a leading minus counts as the sign of maxThreshold,
            // not as the separator. For example, "-5-10" splits at index 2 into "-5" and "10", and
            // the negative check below then rejects it.
            int pos = value.indexOf("-", 1);
            if (pos < 0) {
                setEnable(false);
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", HMRTC_KEY + ": can not find Separator between maxThreshold and saltValue" + ":name:" + key + ",value:" + value);
                    hasCountLyRecorded = !hasCountLyRecorded;
                }
                return;
            }

            // For example, "200-50" gives pos 3, "200" and "50".
            String strMaxThreshold = value.substring(0, pos);
            String strSaltValue = value.substring(pos + 1);

            // A non-numeric part such as "abc-10" throws NumberFormatException here. It is not
            // caught in this method and reaches the catch in parseAVDelayCloudConfig, which
            // disables the config and reports it.
            maxThreshold = Integer.parseInt(strMaxThreshold);
            if (maxThreshold < 0) {
                setEnable(false);
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", HMRTC_KEY + ":maxThreshold(" + maxThreshold + ") of " + key + " is not a non-negative integer");
                    hasCountLyRecorded = !hasCountLyRecorded;
                }
                return;
            }
            // maxThreshold is written before the salt is parsed. A negative salt is still stored
            // below, and calculateParameters then sees a value under zero and returns its input
            // unchanged.
            avDelayTuneValue.maxThreshold = maxThreshold;


            saltValue = Integer.parseInt(strSaltValue);
            if (saltValue < 0) {
                setEnable(false);
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", HMRTC_KEY + ":saltValue(" + saltValue + ") of " + key + " is not a non-negative integer");
                    hasCountLyRecorded = !hasCountLyRecorded;
                }
            }
            avDelayTuneValue.saltValue = saltValue;

        }

    }

    /**
     * Starts disabled, with every stage field unset until parseAVDelayCloudConfig runs.
     */
    public HmAVDelayCloudConfig() {
        super(DEFAULT_ENABLE);
    }

    /**
     * Produces the same comma-separated key:value form the parser reads, such as
     * "enable:1,a_cap:200-50", and appends only stages that have a value. debug_log is not written
     * back.
     */
    @Override
    public String ToString() {

        String result = super.ToString();

        if (!TextUtils.isEmpty(mAudioCapture))
            result += ("," + AUDIO_CAPTURE + ":" + mAudioCapture);
        if (!TextUtils.isEmpty(mAudioEncode))
            result += ("," + AUDIO_ENCODE + ":" + mAudioEncode);
        if (!TextUtils.isEmpty(mAudioDecode))
            result += ("," + AUDIO_DECODE + ":" + mAudioDecode);
        if (!TextUtils.isEmpty(mAudioPlay))
            result += ("," + AUDIO_PLAY + ":" + mAudioPlay);
        if (!TextUtils.isEmpty(mVideoCapture))
            result += ("," + VIDEO_CAPTURE + ":" + mVideoCapture);
        if (!TextUtils.isEmpty(mVideoEncode))
            result += ("," + VIDEO_ENCODE + ":" + mVideoEncode);
        if (!TextUtils.isEmpty(mVideoDecode))
            result += ("," + VIDEO_DECODE + ":" + mVideoDecode);
        if (!TextUtils.isEmpty(mVideoPlay))
            result += ("," + VIDEO_PLAY + ":" + mVideoPlay);
        if (!TextUtils.isEmpty(mNetLoss))
            result += ("," + NET_LOSS + ":" + mNetLoss);
        if (!TextUtils.isEmpty(mNetJitter))
            result += ("," + NET_JITTER + ":" + mNetJitter);


        return result;
    }


    public static String getHMRTCName() {
        return HMRTC_KEY;
    }

    /**
     * Passes the value through when either field is negative (unset). Otherwise the part above the
     * threshold is multiplied by saltValue/100 and truncated. For example, value 300 with
     * threshold 200 and salt 50 gives 200 + (int)(100 × 0.5) = 250, and value 150 stays 150. A
     * salt above 100 enlarges the excess rather than shrinking it.
     */
    public static int calculateParameters(int value, AVDelayTuneValue avDelayTuneValue) {
        if (avDelayTuneValue.maxThreshold < 0 || avDelayTuneValue.saltValue < 0) {
            return value;
        }

        if (value <= avDelayTuneValue.maxThreshold) {
            return value;
        } else {
            float saltRate = avDelayTuneValue.saltValue / 100f;
            return avDelayTuneValue.maxThreshold + (int) ((value - avDelayTuneValue.maxThreshold) * saltRate);
        }
    }

    /**
     * Output of parseAVDelayCloudConfig, with one tune value per stage. The parse writes only
     * stages whose field is present and valid, so any other stage keeps the values this object
     * already held. reset sets every stage back to -1 and clears both flags.
     */
    public static class AVDelayParameters {
        public AVDelayTuneValue mAudioCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mAudioPlayParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoCaptureParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoEncodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoDecodeParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mVideoPlayParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetLossParameters = new AVDelayTuneValue();
        public AVDelayTuneValue mNetJitterParameters = new AVDelayTuneValue();
        public boolean enable = false;
        public boolean isDebugLog = false;

        public void reset() {
            mAudioCaptureParameters.reset();
            mAudioEncodeParameters.reset();
            mAudioDecodeParameters.reset();
            mAudioPlayParameters.reset();
            mVideoCaptureParameters.reset();
            mVideoEncodeParameters.reset();
            mVideoDecodeParameters.reset();
            mVideoPlayParameters.reset();
            mNetLossParameters.reset();
            mNetJitterParameters.reset();
            enable = false;
            isDebugLog = false;
        }
    }

    /**
     * -1 in either field marks the stage as unset, and calculateParameters treats that as "do not
     * adjust".
     */
    public static class AVDelayTuneValue {
        public int maxThreshold = -1;
        public int saltValue = -1;

        public void reset() {
            maxThreshold = -1;
            saltValue = -1;
        }
    }

    /**
     * The order matters. loadData creates the parser that extractValue reads, and the stage fields
     * must be filled before GetParameters reads them. enable is copied only after every stage has
     * been processed, so a stage that failed validation turns the output off.
     */
    public void parseAVDelayCloudConfig(String cloudCfg, AVDelayParameters avDelayParameters) {

        // A null target returns before loading, so this config's own state stays as it was.
        if (avDelayParameters == null)
            return;

        try {
            loadData(cloudCfg, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
            extractValue(getFieldParser());

            if (this.isEnable()) {

                GetParameters(AUDIO_CAPTURE, mAudioCapture, avDelayParameters.mAudioCaptureParameters);
                GetParameters(AUDIO_ENCODE, mAudioEncode, avDelayParameters.mAudioEncodeParameters);
                GetParameters(AUDIO_DECODE, mAudioDecode, avDelayParameters.mAudioDecodeParameters);
                GetParameters(AUDIO_PLAY, mAudioPlay, avDelayParameters.mAudioPlayParameters);
                GetParameters(VIDEO_CAPTURE, mVideoCapture, avDelayParameters.mVideoCaptureParameters);
                GetParameters(VIDEO_ENCODE, mVideoEncode, avDelayParameters.mVideoEncodeParameters);
                GetParameters(VIDEO_DECODE, mVideoDecode, avDelayParameters.mVideoDecodeParameters);
                GetParameters(VIDEO_PLAY, mVideoPlay, avDelayParameters.mVideoPlayParameters);
                GetParameters(NET_LOSS, mNetLoss, avDelayParameters.mNetLossParameters);
                GetParameters(NET_JITTER, mNetJitter, avDelayParameters.mNetJitterParameters);
            }

            avDelayParameters.enable = this.isEnable();

            // debug_log is read whether or not the module is enabled. Only the value 1 sets
            // isDebugLog; any other number leaves it as it was, and a non-number throws into the
            // catch below.
            if (mDebugLog != null && !mDebugLog.isEmpty()) {
                int debugLog = Integer.parseInt(mDebugLog);
                if (debugLog == 1) {
                    avDelayParameters.isDebugLog = true;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from Integer.parseInt in GetParameters, disables this
            // config. Values already written into avDelayParameters are not rolled back.
            setEnable(false);
            CountlyUtil.recordEvent("13339", HMRTC_KEY + ": parse Exception:" + e.toString());
        }

    }

}
