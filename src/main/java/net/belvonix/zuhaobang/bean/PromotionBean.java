/*
 * Holds a single hour value as a string, not a number.
 */
package net.belvonix.zuhaobang.bean;

/**
 * 描述    优惠举声描述
 */

public class PromotionBean {
    public  String hour ;

}
