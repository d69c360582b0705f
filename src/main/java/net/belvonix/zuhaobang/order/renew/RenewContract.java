/*
 * Operations a renewal screen offers to its logic. They cover reading the order ID, the saved
 * renew ID and the countdown seconds, and storing a renew ID with its deadline. They also cover
 * moving between the home, package and FAQ views, closing or cancelling, and showing toasts,
 * confirm dialogs and coupon or gold pickers. Pickers take an untyped item list, an anchor view
 * and Kotlin function types, so Kotlin lambdas can be passed directly.
 */
package net.belvonix.zuhaobang.order.renew;

import android.view.View;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface RenewContract {
    /**
     * 获取当前续租的订单号
     */
    Long getOrderId();

    /**
     * 关闭续租页面
     */
    void closeRenew();

    /**
     * 取消续租
     */
    void dismissRenew();

    /**
     * 显示确认弹窗
     */
    void showConfirmDialog(String title, String message, Function0<Unit> onConfirm);

    /**
     * 更新本地续租操作的ID以及期限
     */
    void saveRenewState(Long renewId, long deadline);

    /**
     * 获取本地续租时记录的ID
     */
    Long getRenewId();

    /**
     * 回到续租首页
     */
    void backToHome();

    /**
     * 优惠券选择弹窗
     */
    void showCouponPicker(List<?> items, View anchorView, Function1<Object, Unit> onSelect, Function0<Unit> onClear);
    /**
     * 金币选择弹窗
     */
    void showGoldPicker(List<?> items, View anchorView, Function1<Object, Unit> onSelect, Function0<Unit> onClear);
    /**
     * 显示提示
     */
    void showToast(String message);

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
