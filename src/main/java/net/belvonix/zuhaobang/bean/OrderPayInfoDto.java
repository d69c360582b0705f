/*
 * Holds one payment entry of an order. Every amount is a Number, so whole and decimal values both
 * bind.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

@Keep
public class OrderPayInfoDto {

    public Integer type;
    public Integer hours;
    public Number coupon;
    public Number goldReduce;
    public Number price;
    public Number uprice;
    public Number sellerOriginalGet;
}
