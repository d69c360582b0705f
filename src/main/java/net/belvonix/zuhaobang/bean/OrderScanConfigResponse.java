/*
 * Wraps one OrderScanConfigDto in the code, message and success envelope.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class OrderScanConfigResponse {

    public Integer code;
    public String message;
    public Boolean success;
    public OrderScanConfigDto data;
}
