/*
 * An envelope whose data is a plain list of strings, with a code, a success flag and a message.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class OrderSafeResponse {

    public Integer code;
    public Boolean success;
    public String message;
    public List<String> data;
}
