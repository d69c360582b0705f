/*
 * Holds the identifiers returned after registration; @Keep protects them during code shrinking.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class RegisterResponseDto {

    public String deviceId;
    public String yimei;

    public String umengPassKey;

}
