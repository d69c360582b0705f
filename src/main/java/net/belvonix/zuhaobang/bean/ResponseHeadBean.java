/*
 * The same envelope as ResponseBean plus a map of response headers, with data typed by T.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class ResponseHeadBean<T> {
    public Integer code;
    public Map<String, String> responseHeaders;
    public Boolean success;
    public String message;
    public String route;
    public T data;

    // 是否成功
    public boolean isSucceed() {
        // A null success yields false, so unboxing never meets null.
        return success != null && success;
    }
}
