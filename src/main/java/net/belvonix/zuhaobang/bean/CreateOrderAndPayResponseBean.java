/*
 * Maps the result of creating and paying for an order. The outer fields bind by their own names,
 * while DataBean pins its keys with @JSONField.
 */
package net.belvonix.zuhaobang.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CreateOrderAndPayResponseBean {

    public Integer code;
    public String message;
    public Boolean success;
    public DataBean data;
    public String route;

    public static class DataBean {

        @JSONField(name = "orderId")
        public Integer orderId;
        @JSONField(name = "orderNo")
        public String orderNo;
        @JSONField(name = "type")
        public Integer type;
        @JSONField(name = "payUrl")
        public String payUrl;
    }
}
