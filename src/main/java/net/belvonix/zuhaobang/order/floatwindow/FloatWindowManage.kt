/*
 * Manages the app's overlay windows through EasyFloat, where each window is looked up, shown,
 * hidden or dismissed by a string tag. The windows are two operate-panel variants, a login
 * tutorial, a login-face window and a loading window. Most show methods first clear competing
 * windows, then either restore an existing hidden window or build and attach a new view.
 * currentTag records the last full-screen window attached, and the cached orientation lets
 * onScreenDirectionChanged act only when the orientation really changes. Most public methods catch
 * and print exceptions, so a failed show leaves the screen unchanged rather than crashing.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.logWithTag
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.order.OrderManager
import net.belvonix.zuhaobang.order.renew.RenewActivity
import net.belvonix.zuhaobang.order.service.window.FloatWindowLoading
import net.belvonix.zuhaobang.order.service.window.FloatWindowLoginFace
import net.belvonix.zuhaobang.order.service.window.FloatWindowLoginTeach
import net.belvonix.zuhaobang.order.service.window.FloatWindowOperatePanel
import net.belvonix.zuhaobang.util.EmulatorDetector
import net.belvonix.zuhaobang.util.ToastUtils2
import app.overlay.DisplayInsets
import recorder.EventRecorder

/**
 * 悬浮窗统一管理入口
 *
 * 负责所有悬浮窗的显示/隐藏/横竖屏适配。
 */
class FloatWindowManage {

    /**
     * Null until the first onScreenDirectionChanged call, so that first call never equals the
     * current value and always applies either the portrait or the landscape branch.
     */
    private var isLandscape: Boolean? = null
    var context: Context? = null
    /**
     * Starts as an empty string, not null. attachWindow sets it. hideLoading clears it only when
     * the loading window owns it, and removeLoginWindows clears it whenever it is non-null and not
     * the loading tag.
     */
    private var currentTag: String? = ""
    private var spareTag: String = ""

    /**
     * Loops over this list never reach the V2 panel tag; dismissStaleOperatePanels removes that
     * one separately.
     */
    private val allWindowTags = arrayListOf(
        "FloatWindowOperatePanel",
        "FloatWindowLoginTeach",
        "FloatWindowLoginFace",
        "FloatWindowLoading"
    )

    /** 登录相关窗口标签 */
    private val loginTags: List<String> = listOf(
        "FloatWindowLoginTeach", "FloatWindowLoginFace"
    )

    // ==================== 基础操作 ====================

    fun isWindowVisible(tag: String): Boolean = EasyFloat.isShow(tag)
    /**
     * Unlike isWindowVisible, this is also true for a hidden window, so callers use it to decide
     * between restoring an existing view and building a new one.
     */
    fun hasWindow(tag: String): Boolean = EasyFloat.getFloatView(tag) != null
    fun hideWindow(tag: String) {
        if (isWindowVisible(tag)) EasyFloat.hide(tag)
    }
    /**
     * The operate panel is kept, so a login or loading window can replace another without taking
     * the panel away.
     */
    fun dismissOtherWindows() {
        allWindowTags.forEach { tag ->
            if (tag != "FloatWindowOperatePanel") EasyFloat.dismiss(tag)
        }
    }
    fun dismissLoginTeach() {
        if (hasWindow("FloatWindowLoginTeach")) {
            EasyFloat.dismiss("FloatWindowLoginTeach", true)
        }
    }

    /**
     * currentTag is reset only if loading was the last attached window, so a newer window's tag is
     * not lost.
     */
    fun hideLoading() {
        if (!hasWindow("FloatWindowLoading")) return

        EasyFloat.dismiss("FloatWindowLoading", true)
        if (currentTag == "FloatWindowLoading") currentTag = null
    }

    // ==================== 横竖屏适配 ====================

    fun isLandscape(): Boolean = DisplayInsets.isLandscape(MainApplication.appContext)

    /**
     * Example: after a landscape-to-portrait change, the login windows are hidden but kept, and
     * loading is dismissed; turning back to landscape restores the hidden login windows, while
     * loading stays gone.
     */
    fun onScreenDirectionChanged() {
        val isLandscape = isLandscape()
        if (this.isLandscape == isLandscape) return
        this.isLandscape = isLandscape
        logWithTag("updateScreenDirection landscape=$isLandscape")

        if (!isLandscape) {
            removeLoginWindows()
            hideLoading()
        } else {
            restoreLoginWindows()
            if (hasWindow("FloatWindowOperatePanel")) {
                // Removes the activity filters on the classic panel, such as those added in
                // showLoginTeachV2.
                EasyFloat.clearFilters("FloatWindowOperatePanel")
            }
            if (hasWindow("FloatWindowOperatePanelV2")) {
                // The safe cast yields null if the tag holds some other view, and then the refresh
                // is skipped.
                val view = EasyFloat.getFloatView("FloatWindowOperatePanelV2") as? FloatWindowOperatePanelV2
                view?.refreshAdsorption()
            }
        }
    }

    /**
     * Hides rather than dismisses, so restoreLoginWindows can bring the same views back without
     * rebuilding them.
     */
    private fun removeLoginWindows() {
        loginTags.forEach { tag ->
            if (hasWindow(tag)) EasyFloat.hide(tag)
        }
        if (currentTag != null && currentTag != "FloatWindowLoading") {
            currentTag = null
        }
    }

    private fun restoreLoginWindows() {
        loginTags.forEach { tag ->
            if (hasWindow(tag)) restoreWindow(tag)
        }
    }

    /**
     * Runs updateFloat before show so the window is refreshed before it is made visible again.
     */
    private fun restoreWindow(tag: String) {
        EasyFloat.updateFloat(tag)
        EasyFloat.show(tag)
    }

    /**
     * Builds a full-screen, non-draggable, unanimated window that shows at all times. currentTag
     * is set before show() runs.
     */
    private fun attachWindow(context: Context, tag: String, view: View) {
        val appContext = context.applicationContext
        currentTag = tag
        EasyFloat.with(appContext)
            .apply {
                setMatchParent(true, true)
                setLayout(view)
                setAnimator(null)
                setDragEnable(false)
                setShowPattern(ShowPattern.ALL_TIME)
                setTag(tag)
            }
            .show()
    }

    // ==================== 登录教程窗口 ====================

    fun showLoginTeach(context: Context, silence: Boolean) {
        // The tutorial only appears in landscape; silence suppresses the retry toast. A visible
        // window is left alone, and a hidden one is restored rather than rebuilt.
        try {
            if (!isLandscape()) {
                if (!silence) ToastUtils.showLong("请在游戏界面重试")
                return
            }
            if (isWindowVisible("FloatWindowLoginTeach")) return
            if (hasWindow("FloatWindowLoginTeach")) {
                restoreWindow("FloatWindowLoginTeach")
                return
            }
            dismissOtherWindows()
            logWithTag("是否显示上号教程-->${isLandscape()}")
            attachWindow(context, "FloatWindowLoginTeach", FloatWindowLoginTeach(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any existing floating tutorial is removed first. In a container it falls back to the
     * floating window. Otherwise both panels are filtered from LoginTeachActivity, and the watcher
     * callback switches back to the floating tutorial; any exception here does the same.
     */
    fun showLoginTeachV2(context: Context, silence: Boolean) {
        try {
            dismissLoginTeach()

            if (EmulatorDetector.isInContainer()) {
                logWithTag("纯血鸿蒙：上号教程走悬浮窗")
                showLoginTeach(context, silence)
                return
            }

            logWithTag("显示上号教程 Activity")
            EasyFloat.filterActivities("FloatWindowOperatePanelV2", LoginTeachActivity::class.java)
            EasyFloat.filterActivities("FloatWindowOperatePanel", LoginTeachActivity::class.java)

            LoginTeachBlockWatcher.startWatch(context.applicationContext) {
                dismissLoginTeach()
                showLoginTeach(context, silence)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dismissLoginTeach()
            showLoginTeach(context, silence)
        }
    }

    /**
     * Only the classic panel tag is dismissed; the V2 panel is untouched.
     */
    fun dismissOperatePanel() {
        try {
            EasyFloat.dismiss("FloatWindowOperatePanel")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== 操作面板 ====================

    fun showOrRestoreOperatePanel(context: Context) {
        // A hidden panel is only shown again, keeping its view; if that throws, a fresh panel is
        // built instead.
        try {
            if (hasWindow("FloatWindowOperatePanel")) {
                EasyFloat.show("FloatWindowOperatePanel")
            } else {
                showOperatePanel(context)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showOperatePanel(context)
        }
    }

    /**
     * Returns early only when the panel is visible; a hidden one is dismissed by
     * dismissStaleOperatePanels and rebuilt. Buttons are shown after the window is attached, and
     * success or failure is recorded as an event.
     */
    fun showOperatePanel(context: Context) {
        try {
            if (isWindowVisible("FloatWindowOperatePanel")) return
            dismissOtherWindows()
            dismissStaleOperatePanels()

            val ctx = context.applicationContext
            val floatWindowOperatePanel = FloatWindowOperatePanel(ctx)
            this.context = ctx
            showWindow(ctx, "FloatWindowOperatePanel", floatWindowOperatePanel, 10, 24, SidePattern.RESULT_HORIZONTAL)
            floatWindowOperatePanel.showButtons()
            EventRecorder.getInstance().record("8、悬浮窗启动成功")
        } catch (e: Exception) {
            EventRecorder.getInstance().record("8、悬浮窗启动失败${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Same flow as showOperatePanel, but the order data is set on the view before it is attached,
     * and the default side pattern is used.
     */
    fun showOperatePanelV2(context: Context, orderScanConfigResponse: OrderScanConfigResponse) {
        try {
            if (isWindowVisible("FloatWindowOperatePanelV2")) return
            dismissOtherWindows()
            dismissStaleOperatePanels()

            val ctx = context.applicationContext
            val floatWindowOperatePanel = FloatWindowOperatePanelV2(ctx)
            floatWindowOperatePanel.setOrderData(orderScanConfigResponse)
            this.context = ctx
            showWindow(ctx, "FloatWindowOperatePanelV2", floatWindowOperatePanel, 10, 24)
            EventRecorder.getInstance().record("8、悬浮窗启动成功")
        } catch (e: Exception) {
            EventRecorder.getInstance().record("8、悬浮窗启动失败${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Clears both panel variants so that at most one operate panel exists after either show
     * method.
     */
    private fun dismissStaleOperatePanels() {
        if (hasWindow("FloatWindowOperatePanel")) {
            logWithTag("dismiss stale OperatePanel")
            EasyFloat.dismiss("FloatWindowOperatePanel")
        }
        if (hasWindow("FloatWindowOperatePanelV2")) {
            logWithTag("dismiss stale OperatePanel")
            EasyFloat.dismiss("FloatWindowOperatePanelV2")
        }
    }

    // ==================== 加载中窗口 ====================

    fun showLoading(context: Context, text: String?) {
        // The operate panel and loading are skipped here, so only the login windows are dismissed.
        try {
            val applicationContext = context.applicationContext

            allWindowTags.forEach { tag ->
                if (tag != "FloatWindowOperatePanel" && tag != "FloatWindowLoading") {
                    if (hasWindow(tag)) EasyFloat.dismiss(tag, true)
                }
            }

            // Reuses an existing loading window: its text is updated, it is shown again and it
            // becomes currentTag, with no new view built.
            if (hasWindow("FloatWindowLoading")) {
                val view = EasyFloat.getFloatView("FloatWindowLoading") as? FloatWindowLoading
                view?.setLoadingText(text)
                restoreWindow("FloatWindowLoading")
                currentTag = "FloatWindowLoading"
                return
            }

            if (isWindowVisible("FloatWindowLoading")) return

            // The view is built and attached on the main thread, at once when called there, so a
            // hideLoading or a second showLoading right after finds the window.
            OrderManager.scope.launch(Dispatchers.Main.immediate) {
                val floatWindowLoading = FloatWindowLoading(applicationContext, text)
                attachWindow(applicationContext, "FloatWindowLoading", floatWindowLoading)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ==================== 通用显示窗口 ====================

    /**
     * 显示浮动窗口
     *
     * @param context     上下文
     * @param key         窗口唯一标识
     * @param view        窗口内容视图
     * @param offsetX     X 偏移
     * @param offsetY     Y 偏移
     * @param sidePattern 吸附模式
     */
    private fun showWindow(
        context: Context,
        key: String,
        view: View,
        offsetX: Int = 0,
        offsetY: Int = 0,
        sidePattern: SidePattern = SidePattern.DEFAULT
    ) {
        // Unlike attachWindow, this window is draggable, placed at the given offset and snaps per
        // sidePattern. Its filter keeps it off LoginTeachActivity and RenewActivity.
        EasyFloat.with(context)
            .apply {
                setLayout(view)
                setShowPattern(ShowPattern.ALL_TIME)
                setSidePattern(sidePattern)
                setDragEnable(true)
                setTag(key)
                hasEditText(false)
                setLocation(offsetX, offsetY)
                setFilter(LoginTeachActivity::class.java, RenewActivity::class.java)
                registerCallback {
                    createResult { isCreated, msg, _ -> "showWindow: $isCreated $msg" }
                    show { }
                    dismiss { }
                }
            }
            .show()
    }

    // ==================== 窗口操作 ====================

    fun showLoginFace(context: Context, silence: Boolean) {
        // The visible and restore checks come before the orientation check, so a hidden face
        // window is restored even in portrait. In portrait with no existing window, the other
        // windows are still dismissed, and only a toast, unless silenced, follows.
        try {
            if (isWindowVisible("FloatWindowLoginFace")) return
            if (hasWindow("FloatWindowLoginFace")) {
                restoreWindow("FloatWindowLoginFace")
                return
            }
            dismissOtherWindows()

            if (isLandscape()) {
                attachWindow(context, "FloatWindowLoginFace", FloatWindowLoginFace(context))
            } else if (!silence) {
                ToastUtils.showLong("请在游戏界面重试")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开截图失败提示框
     */
    fun showScreenshotFailure() {
        // In landscape a dialog with the full hint is shown; in portrait only a shorter toast is
        // shown.
        try {
            // If the application context is null, the context from
            // com.blankj.utilcode.util.ActivityUtils.getTopActivity() is used instead.
            val context = MainApplication.getInstance().applicationContext ?: com.blankj.utilcode.util.ActivityUtils.getTopActivity()
            if (DisplayInsets.isLandscape(MainApplication.appContext)) {
                FloatPopDialog(context, "截图失败", "未检测到二维码，请按照左侧「上号教程」教程截图。（如手机已开启防电诈模式，请先在手机设置内关闭此功能）")
                    .show()
            } else {
                ToastUtils2.showToast("未检测到二维码，请按照左侧「上号教程」教程截图")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
