/*
 * Holds the server reply that supplies upload parameters before an image is sent, using private
 * fields with getters and setters. The nested ImagePreUploadDataBean carries the target host and
 * dir along with appId, policyBase64, random and signature, and a caller reads these through
 * getData(). getData() returns null if the reply carried no data.
 */
package net.belvonix.zuhaobang.bean;

/**
 * 图片上传方式前期，向服务端请求上传信息响应的数据结构体。
 */
public class ImagePreUploadBean {

    private Integer code;
    private ImagePreUploadDataBean data;
    private String message;
    private String route;
    private Boolean success;

    public Integer getCode() {
        return code;
    }

    public ImagePreUploadDataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRoute() {
        return route;
    }

    /**
     * Returns the raw Boolean, which can be null. Use isSucceed() for a null-safe test.
     */
    public Boolean getSuccess() {
        return success;
    }

    /**
     * Treats a missing success value as failure. The null check comes first, so the unboxing on
     * the right never meets null: null gives false, false gives false, and only true gives true.
     */
    public boolean isSucceed() {
        return this.success != null && this.success;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(ImagePreUploadDataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Each field is only stored and returned. Nothing here decodes policyBase64 or checks the
     * signature.
     */
    public static class ImagePreUploadDataBean {

        private String appId;
        private String dir;
        private String host;
        private String policyBase64;
        private String random;
        private String signature;

        public String getAppId() {
            return appId;
        }

        public String getDir() {
            return dir;
        }

        public String getHost() {
            return host;
        }

        public String getPolicyBase64() {
            return policyBase64;
        }

        public String getRandom() {
            return random;
        }

        public String getSignature() {
            return signature;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setPolicyBase64(String policyBase64) {
            this.policyBase64 = policyBase64;
        }

        public void setRandom(String random) {
            this.random = random;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
