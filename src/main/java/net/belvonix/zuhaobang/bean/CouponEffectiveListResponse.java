/*
 * Maps a JSON response whose data is a list of coupons. Each DataBean holds a validity window,
 * discount terms and owner ids, and every key is pinned with @JSONField.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class CouponEffectiveListResponse {

    @JSONField(name = "code")
    public Integer code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "success")
    public Boolean success;
    @JSONField(name = "data")
    public List<DataBean> data;

    @Keep
    public static class DataBean {

        @JSONField(name = "title")
        public String title;
        @JSONField(name = "name")
        public String name;
        /**
         * effectiveBegin and effectiveEnd are Long, unlike the Integer money fields, so values
         * beyond the int range still bind.
         */
        @JSONField(name = "effectiveBegin")
        public Long effectiveBegin;
        @JSONField(name = "effectiveEnd")
        public Long effectiveEnd;
        @JSONField(name = "discountMoneyMax")
        public Integer discountMoneyMax;
        @JSONField(name = "status")
        public Integer status;
        @JSONField(name = "remark")
        public String remark;
        /**
         * discount is the only fractional field, held as a Double. The money, minimum and
         * discountMoneyMax amounts are Integer.
         */
        @JSONField(name = "discount")
        public Double discount;
        @JSONField(name = "type")
        public Integer type;
        @JSONField(name = "couponId")
        public Integer couponId;
        @JSONField(name = "playerId")
        public Integer playerId;
        @JSONField(name = "accountId")
        public Integer accountId;
        @JSONField(name = "money")
        public Integer money;
        @JSONField(name = "minimum")
        public Integer minimum;
        @JSONField(name = "multiple")
        public Integer multiple;
    }
}
