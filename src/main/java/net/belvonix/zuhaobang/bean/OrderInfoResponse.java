/*
 * Wraps one OrderInfoDto in the usual code, message and success envelope.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class OrderInfoResponse {

    public Integer code;
    public String message;
    public Boolean success;
    public OrderInfoDto data;

}
