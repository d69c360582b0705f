/*
 * Holds one order's full details as public fields filled from JSON. Money amounts use Number, so
 * whole and decimal values both bind. Fields typed Object accept any JSON shape, which leaves
 * readers to check their runtime type before use.
 */
package net.belvonix.zuhaobang.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 订单信息的数据结构体
 */
@Keep
public class OrderInfoDto {

    public String accountArea;
    public Long accountId;
    public String accountTitle;
    public Integer addSeconds;
    public Long afterSaleId;
    public Integer afterSaleStatus;
    public Integer applyStatus;
    public Integer areaType;
    // 取消惩罚支付
    public Object cancelPunishPay;

    public Integer cloudGame;
    //优惠券抵扣
    public Number couponReduce;
    //优惠券退款
    public Number couponRefund;
    public Object coupons;
    public Object dayPlayTime;

    public Object dialogList;

    public Object discount;
    //结束时间
    public Long endTime;
    public Long freeCouponEndTime;
    public Long freeCouponId;
    public Object gameCredit;
    //游戏图标
    public String gameIcon;
    //游戏ID
    public Long gameId;
    //游戏名称
    public String gameName;
    //元宝
    public Number goldReduce;

    public Object healthFlag;
    public Object helpApplyStatus;
    //小时长
    public Integer hours;

    /**
     * Number has no fixed subtype. Check for null first, then read the value with intValue() or
     * doubleValue() as needed.
     */
    public Number needPay;

    public Long orderId;
    public String orderNo;

    public Number orderPrice;
    //订单类型
    public Integer orderType;
    //支付订单信息列表
    public List<OrderPayInfoDto> payInfo;

    public String promotion;

    /**
     * The element type is Object, so each entry is kept in whatever form the JSON mapper produces.
     */
    public List<Object> punishPayOrder;
    //支付金额
    public Number realPrice;

    public Number refundPrice;
    //租号角色名称
    public String roleName;
    public Integer server;
    // 服务器时间
    public Long serverDate;

    public Long settleTime;
    public Integer settleType;
    //开始时间
    public Long startTime;
    //订单状态
    public Integer status;

    public Number totalNeedPay;

    public Number totalPay;

    public Integer type;

    public Number unitPrice;

    public Long unusualEndSubmitDate;
}
