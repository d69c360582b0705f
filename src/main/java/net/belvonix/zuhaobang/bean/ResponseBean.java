/*
 * A generic reply envelope whose data field holds a payload of type T.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class ResponseBean<T> {
    public Integer code;
    public Boolean success;
    public String message;
    public String route;
    public T data;

    // 是否成功
    public boolean isSucceed() {
        // A null success counts as failure rather than causing an unboxing error.
        return success != null && success;
    }
}
