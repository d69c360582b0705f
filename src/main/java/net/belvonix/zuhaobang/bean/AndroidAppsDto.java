/*
 * Pairs a list of AndroidApp records with an Integer breakType; both are kept by @Keep.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AndroidAppsDto {

    public Integer breakType;
    public List<AndroidApp> apps;

}
