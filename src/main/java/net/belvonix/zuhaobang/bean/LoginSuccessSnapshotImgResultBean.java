/*
 * Holds the server reply for a login-success snapshot image, with the payload in a nested DataBean
 * behind getters and setters. The outer success is a nullable Boolean with no null-safe helper,
 * unlike ImagePreUploadBean, so callers must check it for null before unboxing. getData() returns
 * null when the reply has no data.
 */
package net.belvonix.zuhaobang.bean;

import android.text.TextUtils;

public class LoginSuccessSnapshotImgResultBean {

    private Integer code;
    private DataBean data;
    private String message;
    private Boolean success;

    public Integer getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * afterType, unusualType and unusualStatus are primitives, so a missing key leaves 0 or false.
     * afterSubStatus is a Boolean and can stay null, so check it before unboxing.
     */
    public static class DataBean {

        private int afterType;
        private Boolean afterSubStatus;
        private String content;
        private String unusualName;
        /**
         * Kept as text, so this class never parses refundMoney into a number.
         */
        private String refundMoney;
        private int unusualType;
        private boolean unusualStatus;

        public Boolean getAfterSubStatus() {
            return afterSubStatus;
        }

        public int getAfterType() {
            return afterType;
        }

        /**
         * Never returns null. TextUtils.isEmpty covers both null and "", so either one becomes an
         * empty string, while any other text passes through unchanged.
         */
        public String getContent() {
            return TextUtils.isEmpty(content) ? "" : content;
        }

        public String getRefundMoney() {
            return refundMoney;
        }

        public String getUnusualName() {
            return unusualName;
        }

        public int getUnusualType() {
            return unusualType;
        }

        public boolean isUnusualStatus() {
            return unusualStatus;
        }

        public void setAfterSubStatus(Boolean afterSubStatus) {
            this.afterSubStatus = afterSubStatus;
        }

        public void setAfterType(int afterType) {
            this.afterType = afterType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRefundMoney(String refundMoney) {
            this.refundMoney = refundMoney;
        }

        public void setUnusualName(String unusualName) {
            this.unusualName = unusualName;
        }

        public void setUnusualStatus(boolean unusualStatus) {
            this.unusualStatus = unusualStatus;
        }

        public void setUnusualType(int unusualType) {
            this.unusualType = unusualType;
        }
    }
}
