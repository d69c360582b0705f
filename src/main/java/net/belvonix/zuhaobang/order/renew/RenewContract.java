package net.belvonix.zuhaobang.order.renew;

import android.view.View;

import java.util.List;

import callback.ClickCallback;
import callback.SelectCallback;

public interface RenewContract {
    /**
     * 获取当前订单的续租截止时间
     */
    Long getRenewDeadline();

    /**
     * 判断当前是否可以继续续租
     */
    void refreshRenew();

    /**
     * 取消续租
     */
    void dismissRenew();

    /**
     * 发起租用请求
     */
    void requestRenew(String orderId, String uid, ClickCallback clickCallback);

    /**
     * 更新本地续租操作的ID以及期限
     */
    void saveRenewState(Long renewId, long deadline);

    /**
     * 获取本地续租时记录的ID
     */
    Long getRenewId();

    /**
     * 隐藏加载Loading
     */
    void hideLoading();

    /**
     * 续租界面
     */
    void showRenewList(List<String> dataList, View view, SelectCallback selectCallback, ClickCallback confirmCallback);
    /**
     * 续租提示界面
     */
    void showRenewHint(List<String> dataList, View view, SelectCallback selectCallback, ClickCallback confirmCallback);
    /**
     * 设置续租编号
     */
    void setRenewNo(String rentNo);

    /**
     * 取消倒计时
     */
    void cancelCountdown();

    /**
     * 获取倒计时秒数
     */
    long getCountdown();
}
