/*
 * Wraps one CloudGameConfigBean in a response envelope with a code, a success flag and a message.
 */
package net.belvonix.zuhaobang.bean;

import java.io.Serializable;

public class CloudGameConfigDto implements Serializable{
    public Integer code;
    public Boolean success;
    public String message;
    public CloudGameConfigBean data;
}
