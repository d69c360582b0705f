/*
 * Maps a player's VIP status response in three nested levels. DataBean holds the current status
 * and a list of VipListBean plans, and each plan holds a list of CouponsBean. Every field pins its
 * JSON key with fastjson @JSONField.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PlayerVipInfoResponse {

    @JSONField(name = "code")
    public Integer code;
    @JSONField(name = "message")
    public Object message;
    @JSONField(name = "success")
    public Boolean success;
    @JSONField(name = "data")
    public DataBean data;
    @JSONField(name = "route")
    public Object route;

    /**
     * Most status fields are Object, so dates and amounts arrive in whatever form the parser
     * gives. Only type and vipList are typed.
     */
    public static class DataBean {

        @JSONField(name = "savedMoney")
        public Object savedMoney;
        @JSONField(name = "vipEnd")
        public Object vipEnd;
        @JSONField(name = "type")
        public Integer type;
        @JSONField(name = "currentCoupon")
        public Object currentCoupon;
        @JSONField(name = "couponSendTime")
        public Object couponSendTime;
        @JSONField(name = "vipStart")
        public Object vipStart;
        /**
         * Bound to its own key, separate from vipEnd, so the two fields are filled independently
         * of each other.
         */
        @JSONField(name = "vipeEnd")
        public Object vipeEnd;
        @JSONField(name = "vipList")
        public List<VipListBean> vipList;

        /**
         * lastPrice is a separate Integer beside price. Nothing here computes one from the other.
         */
        public static class VipListBean {

            @JSONField(name = "vipDays")
            public Integer vipDays;
            @JSONField(name = "price")
            public Integer price;
            @JSONField(name = "lastPrice")
            public Integer lastPrice;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "remark")
            public String remark;
            @JSONField(name = "type")
            public Integer type;
            @JSONField(name = "activityType")
            public Object activityType;
            @JSONField(name = "activityEndTime")
            public Object activityEndTime;
            @JSONField(name = "coupons")
            public List<CouponsBean> coupons;

            /**
             * money and minimum are String here, while CouponEffectiveListResponse holds them as
             * Integer. Parse them before doing any arithmetic.
             */
            public static class CouponsBean {

                @JSONField(name = "status")
                public Integer status;
                @JSONField(name = "id")
                public Integer id;
                @JSONField(name = "money")
                public String money;
                @JSONField(name = "name")
                public String name;
                @JSONField(name = "remark")
                public String remark;
                @JSONField(name = "minimum")
                public String minimum;
            }
        }
    }
}
