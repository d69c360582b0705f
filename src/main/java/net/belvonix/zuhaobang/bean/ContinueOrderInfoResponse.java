/*
 * Maps a JSON response for continuing an order. fastjson @JSONField fixes each JSON key, so
 * renaming a Java field does not change the key it binds to.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ContinueOrderInfoResponse {

    @JSONField(name = "code")
    public Integer code;
    /**
     * Typed as Object, so a string, a number or null can bind here without a type error.
     */
    @JSONField(name = "message")
    public Object message;
    @JSONField(name = "success")
    public Boolean success;
    @JSONField(name = "data")
    public DataBean data;
    @JSONField(name = "route")
    public Object route;

    /**
     * Holds the price and balance figures. All numbers are Integer, so a missing key leaves null
     * instead of zero, and hoursBtn is a list of strings.
     */
    public static class DataBean {

        @JSONField(name = "perHourPrice")
        public Integer perHourPrice;
        @JSONField(name = "minHourPeriod")
        public Integer minHourPeriod;
        @JSONField(name = "perDayPrice")
        public Integer perDayPrice;
        @JSONField(name = "promotion")
        public String promotion;
        @JSONField(name = "goldBalance")
        public Integer goldBalance;
        @JSONField(name = "vipDiscount")
        public Integer vipDiscount;
        @JSONField(name = "consumeBalance")
        public Integer consumeBalance;
        @JSONField(name = "hoursBtn")
        public List<String> hoursBtn;
        @JSONField(name = "accountId")
        public Integer accountId;
    }
}
