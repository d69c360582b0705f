package net.belvonix.zuhaobang.order.renew;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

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
    void requestRenew(String orderId, String uid, Function0<Unit> clickCallback);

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
    void showRenewList(List<?> dataList, View view, Function1<Object, Unit> selectCallback, Function0<Unit> confirmCallback);
    /**
     * 续租提示界面
     */
    void showRenewHint(List<?> dataList, View view, Function1<Object, Unit> selectCallback, Function0<Unit> confirmCallback);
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

    /** 续租套餐界面 */
    void showPackage();

    /** 常见问题界面 */
    void showFaq();
}
