/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app). The SDK is served, but it can't pay
 * here: it posts the order to Alipay's gateway (or the Alipay app), which can't be had, and its
 * 3-second repeat guard trips on Robolectric's clock. This plain billing service reads the order
 * string and never takes money: payV2 answers resultStatus 4000 for an order it can't read and
 * 6001 (not paid) for one it can, with an empty result, as the SDK's map does.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean readable = false;
        try {
            Uri order = Uri.parse("pay://order?" + orderInfo);
            JSONObject biz = JSON.parseObject(order.getQueryParameter("biz_content"));
            readable = activity != null && order.getQueryParameter("app_id") != null
                    && order.getQueryParameter("sign") != null && biz != null
                    && biz.getString("out_trade_no") != null && biz.getBigDecimal("total_amount").signum() > 0;
        } catch (RuntimeException e) {
            // not an order string
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", readable ? "6001" : "4000");
        result.put("memo", readable ? "支付未完成" : "订单信息错误");
        result.put("result", "");
        return result;
    }
}
