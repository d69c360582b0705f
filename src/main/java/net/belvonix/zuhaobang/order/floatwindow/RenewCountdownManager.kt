/*
 * Counts down one order's remaining time against a server-corrected clock, using a main-thread
 * ticker that reposts itself every 1000 ms. start records the order and end time and seeds the
 * previous-remaining baseline, and tick compares each new remaining value with that baseline to
 * show a tip once per order when 20 or 5 minutes are crossed. At zero the order ends through a
 * renew host if one is found: it shows a toast and closes the host 2000 ms later. Otherwise the
 * floating windows are dismissed at once. Both ending paths share the isEnding and endedOrderId
 * guards.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.ActivityUtils
import com.lzf.easyfloat.EasyFloat
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.order.renew.FloatRenewPanel
import net.belvonix.zuhaobang.order.renew.RenewActivity
import net.belvonix.zuhaobang.order.renew.RenewContract
import net.belvonix.zuhaobang.util.screenshotv2d.ScreenshotV2d

object RenewCountdownManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var orderId: Long? = null
    private var endTimeMillis: Long? = null
    /**
     * Added to the local clock; with local 1,000,000 and offset 5,000 the server time used is
     * 1,005,000.
     */
    private var serverOffset: Long = 0L
    /**
     * Previous tick's remaining time; the threshold checks only fire when it was above a threshold
     * and the new value is at or below it.
     */
    private var lastRemainingMillis: Long? = null
    /**
     * Ids of the orders already given each tip, so a tip appears at most once per order.
     */
    private var notified20MinOrderId: Long? = null
    private var notified5MinOrderId: Long? = null
    /**
     * Order that has already run its end sequence; it is kept after closing so the same order
     * never ends twice.
     */
    private var endedOrderId: Long? = null
    private var isEnding: Boolean = false

    private val ticker = object : Runnable {
        override fun run() {
            tick()
            // tick() stops the ticker once the order has ended; it is not posted again then.
            if (endTimeMillis != null && (lastRemainingMillis ?: 0L) > 0L) {
                mainHandler.postDelayed(this, 1000)
            }
        }
    }

    fun start(orderId: Long?, endTimeMillis: Long?, serverOffset: Long) {
        if (orderId != null && orderId > 0 && endTimeMillis != null) {
            if (RenewCountdownManager.orderId != orderId) {
                lastRemainingMillis = null
            }
            RenewCountdownManager.orderId = orderId
            RenewCountdownManager.endTimeMillis = endTimeMillis
            RenewCountdownManager.serverOffset = serverOffset
            // Removing first keeps repeated start calls from running two tickers at once.
            mainHandler.removeCallbacks(ticker)
            // Seeds the baseline from now, so starting with 19 minutes left never shows the
            // 20-minute tip, because the next tick's previous value is not above 1,200,000.
            lastRemainingMillis = remainingMillis()
            // An order that has already ended gets no ticker here; ending it is left to
            // checkAndEnd.
            if ((lastRemainingMillis ?: 0L) > 0L) {
                mainHandler.postDelayed(ticker, 1000)
            }
        }
    }

    fun dismissAll() {
        FloatOrderRemainTip.dismiss()
        // One try covers all three calls, so if an earlier one throws, the later ones are skipped.
        try {
            FloatRenewPanel.dismissSharedPanel()
            EasyFloat.dismiss("FloatWindowOperatePanelV2")
            ScreenshotV2d.stopHoldService(MainApplication.appContext)
        } catch (_: Exception) {
        }
    }

    /**
     * Returns false while no end time is known, since remainingMillis is then null.
     */
    fun checkAndEnd(host: RenewContract): Boolean {
        val remaining = remainingMillis()
        if (remaining != null && remaining <= 0) {
            handleOrderEnd(host)
            return true
        }
        return false
    }

    private fun tick() {
        // Does nothing until start has set both the order id and the end time.
        val id = orderId ?: return
        val remaining = remainingMillis() ?: return
        val previous = lastRemainingMillis
        // Worked crossing: previous 1,200,400 and remaining 1,199,400 passes the first check and
        // shows MIN_20.
        lastRemainingMillis = remaining

        // 剩余时间刚跨过 20 分钟
        if (remaining > 0L &&
            previous != null &&
            previous > 1_200_000L &&
            remaining <= 1_200_000L
        ) {
            if (notified20MinOrderId != id) {
                notified20MinOrderId = id
                FloatOrderRemainTip.show(FloatOrderRemainTip.Kind.MIN_20)
            }
        }

        // 剩余时间刚跨过 5 分钟
        if (remaining > 0L &&
            previous != null &&
            previous > 300_000L &&
            remaining <= 300_000L
        ) {
            if (notified5MinOrderId != id) {
                notified5MinOrderId = id
                FloatOrderRemainTip.show(FloatOrderRemainTip.Kind.MIN_5)
            }
        }

        // Includes exactly zero, matching checkAndEnd.
        if (remaining <= 0) {
            mainHandler.removeCallbacks(ticker)
            // With no renew panel open, the order's windows close at once.
            findRenewPanel()?.let { handleOrderEnd(it) } ?: dismissAll()
        }
    }

    private fun remainingMillis(): Long? {
        val end = endTimeMillis ?: return null
        val currentServerTime = System.currentTimeMillis() + serverOffset
        return end - currentServerTime
    }

    private fun handleOrderEnd(host: RenewContract) {
        val id = orderId
        // isEnding blocks re-entry during the 2000 ms wait; endedOrderId blocks a later end for
        // the same order.
        if (isEnding) return
        if (id != null && endedOrderId == id) return
        isEnding = true
        if (id != null) {
            endedOrderId = id
        }

        mainHandler.removeCallbacks(ticker)
        host.showToast("订单已结束")

        // The host is closed 2000 ms after the toast, followed by dismissAll.
        mainHandler.postDelayed({ closeHost(host) }, 2000)
    }

    private fun closeHost(host: RenewContract) {
        try {
            host.closeRenew()
        } catch (_: Exception) {
        }
        dismissAll()
        // Only isEnding is reset; endedOrderId stays set.
        isEnding = false
    }

    private fun findRenewPanel(): RenewContract? {
        // 优先使用悬浮续费面板，否则查找仍存活的 RenewActivity
        FloatRenewPanel.getPanel()?.let { return it }
        for (activity in ActivityUtils.getActivityList()) {
            if (activity is RenewActivity && !activity.isFinishing && !activity.isDestroyed) {
                return activity
            }
        }
        return null
    }
}
