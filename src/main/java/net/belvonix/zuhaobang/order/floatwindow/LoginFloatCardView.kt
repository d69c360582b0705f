/*
 * Renders a floating card that shows the progress and outcome of a login flow, swapping the
 * tutorial tab, rocket icon or progress ring, title image, background and one of two content
 * panels for each State. Callers push states through setState, which hands them to applyStateUi on
 * the main thread; that method first clears animation and glow state, then records the new state
 * and configures every child view for it. Result states schedule a delayed return to DEFAULT.
 * Several states ask the float window, which is looked up by name in FloatWindowManager, to
 * relayout and resize to the card's measured content. Listener setters, screenshot setters and the
 * refund amount feed data into the panels, and dispatchDraw can paint a gradient glow behind the
 * children.
 */
package net.belvonix.zuhaobang.order.floatwindow

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import kotlin.math.max

import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.bean.LoginSuccessSnapshotImgResultBean
import net.belvonix.zuhaobang.util.MainScopeUtil

import floatwindow.FloatWindowManager

import util.MathUtils

/**
 * 登录悬浮窗卡片视图
 *
 * 根据登录流程状态切换卡片的图标、标题、背景、进度与内容布局。
 */
class LoginFloatCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {}

    /**
     * 登录流程状态
     */
    enum class State {
        /** 默认状态 */
        DEFAULT,
        /** 环境检测中 */
        ENVIRONMENT_DETECTION,
        /** 二维码识别中 */
        QRCODE_IDENTIFYING,
        /** 登录中 */
        LOGGING_IN,
        /** 登录成功 */
        LOGIN_SUCCESS,
        /** 登录失败 */
        LOGIN_FAIL,
        /** 环境检测失败 */
        ENVIRONMENT_ERROR,
        /** 登录异常 */
        LOGIN_EXCEPTION,
        /** 提交售后中 */
        SUBMIT_AFTER_SALE,
        /** 异常诊断处理中 */
        EXCEPTION_DIAGNOSING,
        /** 账号正常 */
        ACCOUNT_NORMAL,
        /** 账号正常且无售后机会（售后按钮置灰） */
        ACCOUNT_NORMAL_NO_AFTER_SALE,
        /** 账号异常 */
        ACCOUNT_EXCEPTION
    }

    // ==================== View引用 ====================

    private val rocketIcon: ImageView
    /**
     * Visible and spinning only in the in-progress states; every other branch hides it and stops
     * the spin, and getProgress reads its value back.
     */
    private val progressRing: LoginProgressRingView
    private val titleImage: ImageView
    private val tutorialTab: ImageView
    private val closeButton: ImageView
    /**
     * Its background drawable distinguishes normal, error and success states, it takes the card
     * click listener, and drawGlow places the glow around its bounds.
     */
    private val cardBody: View
    private val loginExceptionLayout: View
    /**
     * Shared by LOGIN_EXCEPTION and ACCOUNT_EXCEPTION, since both show loginExceptionLayout, so
     * text written for one state is still there in the other.
     */
    private val loginExceptionContent: TextView
    private val cancelAfterSaleButton: View
    private val confirmAfterSaleButton: View
    private val accountNormalLayout: View
    private val accountNormalContent: TextView
    private val screenshotImage: ImageView
    /**
     * Enabled or greyed out by updateAfterSaleButton, depending on which account-normal state is
     * applied.
     */
    private val afterSaleButton: TextView
    private val rediagnoseButton: View
    private val refundTipText: TextView
    /** 预估退款金额（元） */
    private var estimatedRefundYuan: String? = null

    /** 动画控制器 */
    private var animator: ValueAnimator? = null

    /** 待执行的任务 */
    private var pendingRunnable: Runnable? = null

    /** 当前状态 */
    private var state = State.DEFAULT

    /** 当前订单号 */
    private var orderId = ""

    /** 是否为QQ登录（true=QQ，false=微信） */
    private var loginTypeQq = true

    // ==================== 公共方法 ====================

    /**
     * 设置监听器：关闭按钮
     */
    fun setOnCloseClickListener(listener: View.OnClickListener) {
        // Each of these setters replaces the single click listener on its view, so a second call
        // drops the first.
        closeButton.setOnClickListener(listener)
    }

    /**
     * 设置监听器：卡片点击
     */
    fun setOnCardClickListener(listener: View.OnClickListener) {
        cardBody.setOnClickListener(listener)
    }

    /**
     * 设置监听器：教程按钮
     */
    fun setOnTutorialClickListener(listener: View.OnClickListener) {
        tutorialTab.setOnClickListener(listener)
    }

    /**
     * 设置监听器：重新诊断按钮（账号正常时）
     */
    fun setOnRediagnoseClickListener(listener: View.OnClickListener) {
        rediagnoseButton.setOnClickListener(listener)
    }

    /**
     * 设置监听器：登录异常布局中的取消按钮
     */
    fun setOnCancelAfterSaleClickListener(listener: View.OnClickListener) {
        cancelAfterSaleButton.setOnClickListener(listener)
    }

    /**
     * 设置监听器：申请售后按钮
     *
     * @param listener 点击监听器
     */
    fun setOnAfterSaleClickListener(listener: View.OnClickListener) {
        // 登录异常与账号正常两处的申请售后按钮绑定同一个 listener
        confirmAfterSaleButton.setOnClickListener(listener)
        // setOnClickListener also marks the view clickable, but in the no-after-sale state the
        // isEnabled false set by updateAfterSaleButton still stops clicks.
        afterSaleButton.setOnClickListener(listener)
    }

    /**
     * 设置账号正常界面的截图
     */
    fun setAccountNormalScreenshot(bitmap: Bitmap?) {
        // A null bitmap clears the image instead of leaving the previous screenshot in place.
        if (bitmap != null) {
            screenshotImage.setImageBitmap(bitmap)
        } else {
            screenshotImage.setImageDrawable(null)
        }
    }

    /**
     * 设置登录成功弹窗截图URL（用于网络图片加载）
     */
    fun setAccountNormalScreenshotUrl(imageUrl: String?) {
        // Null, empty or whitespace-only URLs clear the image; otherwise Glide loads the URL
        // asynchronously into the same ImageView that setAccountNormalScreenshot writes.
        if (!imageUrl.isNullOrBlank()) {
            Glide.with(this)
                .load(imageUrl)
                .into(screenshotImage)
        } else {
            screenshotImage.setImageDrawable(null)
        }
    }

    /**
     * 设置预估退款金额（元），用于「账号正常」文案。
     * 若当前处于账号正常状态，会刷新文案。
     */
    fun setEstimatedRefundYuan(yuan: String?) {
        estimatedRefundYuan = yuan
        // Only ACCOUNT_NORMAL shows the amount. The no-after-sale tip is a fixed message, so in
        // other states the value is just stored until the next ACCOUNT_NORMAL apply.
        if (state == State.ACCOUNT_NORMAL) {
            updateRefundTip(noAfterSaleStyle = false)
        }
    }

    /**
     * 设置登录类型（QQ或微信）
     *
     * @param isQq true=QQ登录，false=微信登录
     */
    fun setLoginType(isQq: Boolean) {
        // The flag is stored in every state, so a later DEFAULT or progress state picks it up when
        // its branch calls setLoginType(loginTypeQq).
        loginTypeQq = isQq

        // 异常诊断、账号正常等状态下不改教程按钮图（保持原图）
        if (state != State.EXCEPTION_DIAGNOSING
            && state != State.ACCOUNT_NORMAL
            && state != State.ACCOUNT_NORMAL_NO_AFTER_SALE
            && state != State.ACCOUNT_EXCEPTION
            && state != State.LOGIN_EXCEPTION
            && state != State.SUBMIT_AFTER_SALE) {
            if (isQq) {
                tutorialTab.setImageResource(R.drawable.text_float_login_trapezoid_qq)
            } else {
                tutorialTab.setImageResource(R.drawable.text_float_login_trapezoid_wx)
            }
        }
    }

    /**
     * 设置当前状态
     */
    fun setState(newState: State) {
        // Compares against the state last applied by applyStateUi, not one still queued in
        // postStateUpdate; asking for the applied state again does nothing, not even a text
        // refresh.
        if (state == newState) return
        postStateUpdate(newState)
    }

    /**
     * 获取当前状态（用于外部调用）
     */
    fun getState(): State {
        // Returns the applied state, the same value that resetToDefault and setLoginType check.
        return state
    }

    /**
     * 设置登录异常订单信息
     *
     * @param orderId 订单号
     * @param exceptionData 异常订单数据
     */
    fun setOrderExceptionContent(orderId: String, exceptionData: LoginSuccessSnapshotImgResultBean.DataBean) {
        // orderId is only stored here. Because LOGIN_EXCEPTION writes its default text only when
        // the view is empty, content set here before entering that state is kept.
        this.orderId = orderId
        // 解析HTML内容并去除前后空白
        val spanned = Html.fromHtml(exceptionData.content, Html.FROM_HTML_MODE_LEGACY)
        // Legacy HTML parsing appends newlines after block elements such as paragraphs; trim drops
        // those and surrounding spaces while keeping the spans.
        loginExceptionContent.text = spanned.trim()
    }

    /**
     * 获取当前进度
     */
    fun getProgress(): Int = progressRing.progress

    /**
     * 设置进度（带动画）- 别名
     */
    fun setProgress(percent: Int) {
        // Always animates; call setProgressAnimated with false to jump straight to a value.
        setProgressAnimated(percent, true)
    }

    /**
     * 设置进度（可选动画）
     */
    fun setProgressAnimated(percent: Int, animated: Boolean = true) {
        progressRing.setProgress(percent, animated)
    }

    // ==================== 状态更新 ====================

    /**
     * 更新状态UI
     */
    private fun postStateUpdate(newState: State) {
        // Every state change goes through here, and the state field is only assigned inside
        // applyStateUi within this main-thread block.
        MainScopeUtil.runOnMain { applyStateUi(newState) }
    }

    /**
     * 实际应用状态UI更新
     */
    private fun applyStateUi(newState: State) {
        // Removes the pending runnable, the running animator and the glow before the new state is
        // drawn, so effects of the old state do not carry into the new one.
        resetAnimation()
        // Assigned before the when block because setLoginType, called from several branches, reads
        // state to decide whether it may touch the tutorial tab.
        state = newState

        // 根据状态控制内容布局的可见性
        val isExceptionState = newState == State.LOGIN_EXCEPTION || newState == State.ACCOUNT_EXCEPTION
        // The two exception states share one content panel and the two account-normal states share
        // the other; all remaining states hide both, leaving only the header.
        val isAccountNormalState = newState == State.ACCOUNT_NORMAL || newState == State.ACCOUNT_NORMAL_NO_AFTER_SALE
        loginExceptionLayout.visibility = if (isExceptionState) VISIBLE else GONE
        accountNormalLayout.visibility = if (isAccountNormalState) VISIBLE else GONE
        
        // 卡片主体始终可见
        cardBody.visibility = VISIBLE

        // Each branch sets the tab image, rocket and ring visibility, title, background, progress,
        // close button and width, so the result does not depend on the state left behind.
        when (newState) {
            State.DEFAULT -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_login_rocket)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_click_me_login)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                // Resets to 0 without animation so the ring starts from empty the next time it is
                // shown.
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE
                // Zero lets the card shrink back after applyDefaultWidth widened it for an
                // exception or account state.
                minimumWidth = 0
                // DEFAULT, unlike the progress states that follow, also asks the float window to
                // resize to the new card size.
                postRelayout()
            }

            State.ENVIRONMENT_DETECTION -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_environment_detection)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                // Progress steps go 20, 50, 80 and 100 across detection, QR identifying, logging
                // in and success, each set with animation.
                setProgressAnimated(20, true)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.QRCODE_IDENTIFYING -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_qrcode_identifying)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                setProgressAnimated(50, true)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.LOGGING_IN -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_logging_in)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                setProgressAnimated(80, true)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.LOGIN_SUCCESS -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_login_success)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                // Success keeps the ring visible and spinning at 100 until the delayed reset
                // returns the card to DEFAULT.
                setProgressAnimated(100, true)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.LOGIN_FAIL -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_login_fail)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_login_fail)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_error_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.ENVIRONMENT_ERROR -> {
                setLoginType(loginTypeQq)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_environment_error)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_environment_error)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_error_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
            }

            State.LOGIN_EXCEPTION -> {
                // Sets the tab directly; setLoginType skips this state, so calling it here would
                // leave the tab unchanged.
                tutorialTab.setImageResource(R.drawable.text_float_login_exception)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_login_exception)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_text_float_login_exception)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_error_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE
                // 内容为空时设置默认提示文字并高亮关键词
                if (loginExceptionContent.text.isEmpty()) {
                    // ACCOUNT_EXCEPTION always writes this same text and setOrderExceptionContent
                    // may have filled the view earlier, so the default appears only when nothing
                    // has been written yet.
                    highlightExceptionText()
                }
                // Widens the card through minimumWidth, then postRelayout resizes the float window
                // to the new measured size.
                applyDefaultWidth()
                postRelayout()
            }

            State.SUBMIT_AFTER_SALE -> {
                // 提交售后阶段：切换图标为text_float_submit_after_sale，进度设置为85%
                tutorialTab.setImageResource(R.drawable.text_float_submit_after_sale)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_text_float_submit_salt)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_error_card)
                setProgressAnimated(85, true)
                closeButton.visibility = GONE  // 提交售后中不显示关闭按钮
                // 通知父级重新布局（标题栏宽度可能变化）
                postRelayout()
                // 清除固定宽度，让布局根据内容自适应
                minimumWidth = 0
                // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT. This update runs at
                // once, while the relayout posted above runs later and replaces it with the
                // explicitly measured size.
                FloatWindowManager.update(
                    "FloatWindowOperatePanelV2",
                    width = -2,
                    height = -2
                )
            }

            State.EXCEPTION_DIAGNOSING -> {
                // 异常诊断处理中：切换图标为text_float_exception_diagnosing
                tutorialTab.setImageResource(R.drawable.text_float_exception_diagnosing)
                rocketIcon.visibility = GONE
                progressRing.visibility = VISIBLE
                progressRing.startSpin()
                titleImage.setImageResource(R.drawable.ic_float_login_exception_diagnosing)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_card)
                // Restarts from the same 20 percent that environment detection uses.
                setProgressAnimated(20, true)
                closeButton.visibility = VISIBLE
                minimumWidth = 0
                postRelayout()
            }

            State.ACCOUNT_NORMAL -> {
                // 账号正常：切换图标为text_float_account_normal
                tutorialTab.setImageResource(R.drawable.text_float_account_normal)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_account_normal)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_text_float_account_normal)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_success_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE

                // 更新账号正常的UI内容
                updateAccountNormalContent(noAfterSale = false)
                // Passes false, so the tip shows the amount from estimatedRefundYuan;
                // setEstimatedRefundYuan refreshes it while this state is applied.
                updateRefundTip(noAfterSaleStyle = false)
                updateAfterSaleButton(disabled = false)
                applyDefaultWidth()
                postRelayout()
            }

            State.ACCOUNT_NORMAL_NO_AFTER_SALE -> {
                // 账号正常，无售后机会（售后按钮置灰）
                tutorialTab.setImageResource(R.drawable.text_float_account_normal_no_after_sale)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_account_normal)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_text_float_account_normal)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_success_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE

                // 设置无售后机会的内容样式
                updateAccountNormalContent(noAfterSale = true)

                // Switches the tip to the fixed message and ignores estimatedRefundYuan.
                updateRefundTip(noAfterSaleStyle = true)
                updateAfterSaleButton(disabled = true)
                applyDefaultWidth()
                postRelayout()
            }

            State.ACCOUNT_EXCEPTION -> {
                // 账号异常：切换图标为text_float_account_exception
                tutorialTab.setImageResource(R.drawable.text_float_account_exception)
                rocketIcon.visibility = VISIBLE
                rocketIcon.setImageResource(R.drawable.ic_float_img_account_exception)
                progressRing.visibility = GONE
                progressRing.stopSpin()
                titleImage.setImageResource(R.drawable.ic_text_float_account_exception)
                cardBody.setBackgroundResource(R.drawable.bg_login_float_error_card)
                setProgressAnimated(0, false)
                closeButton.visibility = VISIBLE

                // 设置提示文字的关键词颜色（复用 loginExceptionContent）
                highlightExceptionText()
                // The highlight call above runs unconditionally, unlike LOGIN_EXCEPTION, so HTML
                // content from setOrderExceptionContent is replaced in this state.
                applyDefaultWidth()
                postRelayout()
            }
        }

        // 登录结果状态，3秒后自动重置为默认状态
        val isLoginResultState = newState == State.LOGIN_SUCCESS
                || newState == State.LOGIN_FAIL
                || newState == State.ENVIRONMENT_ERROR

        // Example: LOGIN_FAIL applied at 0 ms posts a reset for 3000 ms. If LOGIN_SUCCESS is
        // applied at 1000 ms, the first task is removed and a new one fires at 4000 ms, resetting
        // only if LOGIN_SUCCESS is still shown.
        if (isLoginResultState) {
            try {
                // Each result state gets its own task; a reset still pending for an earlier one is
                // dropped.
                autoHideTask?.let { removeCallbacks(it) }
                // Captures newState so that resetToDefault can compare it with the state applied
                // when the task fires.
                autoHideTask = Runnable { resetToDefault(newState) }
                // resetAnimation removes only pendingRunnable, not this task. After a later state
                // change within the 3000 ms it does nothing when it fires.
                postDelayed(autoHideTask, 3000) // 3秒后
            } catch (e: Exception) {
                // If posting fails, the stack trace is printed and no reset is scheduled, so the
                // card stays in the result state until another setState.
                e.printStackTrace()
            }
        }
    }

    /**
     * 自动重置为默认状态
     *
     * @param expectedState 创建重置任务时的状态，非默认状态时才重置
     */
    private fun resetToDefault(expectedState: State) {
        // Only while the card still shows the state the task was posted for.
        if (expectedState != State.DEFAULT && state == expectedState) {
            // Goes through setState, so the DEFAULT UI is applied on the main thread like any
            // other state change.
            setState(State.DEFAULT)
        }
    }

    /**
     * 设置默认宽度（用于异常与账号正常等状态）
     */
    private fun applyDefaultWidth() {
        // Each dimension is rounded to whole pixels separately and then summed; for example, 1014
        // px and 60 px give a 1074 px minimum, which the card's measurement then respects.
        minimumWidth = resources.getDimensionPixelSize(R.dimen.dp_338) + resources.getDimensionPixelSize(R.dimen.dp_20)
    }

    /**
     * 高亮显示异常提示文字的关键文字（橙色显示）
     */
    private fun highlightExceptionText() {
        val text = "检测到「游戏账号异常」，是否申请售后? 申请将立即结束订单，10分钟内全额退款，超时按时长结算。点“申请售后”将自动截图提交。"
        val spannable = SpannableString(text)

        // 找到「游戏账号异常」字符串（包括前后括号）的位置
        val highlightText = "「游戏账号异常」"
        // The span runs from startIndex to startIndex plus the phrase length, end exclusive;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        val startIndex = text.indexOf(highlightText)
        
        if (startIndex >= 0) {
            val endIndex = startIndex + highlightText.length
            val highlightColor = Color.parseColor("#FF4603")
            spannable.setSpan(
                ForegroundColorSpan(highlightColor),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        
        loginExceptionContent.text = spannable
    }

    /**
     * 更新申请售后按钮的状态
     *
     * @param disabled true=置灰按钮，false=正常可点击按钮
     */
    private fun updateAfterSaleButton(disabled: Boolean) {
        // Both branches set isEnabled and isClickable together, so the grey style and the
        // non-clickable state always change at the same time.
        if (disabled) {
            afterSaleButton.setBackgroundResource(R.drawable.bg_account_normal_after_sale_disabled)
            afterSaleButton.setTextColor(Color.parseColor("#CCCCCC"))
            afterSaleButton.isEnabled = false
            afterSaleButton.isClickable = false
        } else {
            // 恢复为可点击样式
            afterSaleButton.setBackgroundResource(R.drawable.bg_app_theme_60dp)
            afterSaleButton.setTextColor(
                androidx.core.content.ContextCompat.getColor(context, R.color.privacyHighTextColor)
            )
            afterSaleButton.isEnabled = true
            afterSaleButton.isClickable = true
        }
    }

    /**
     * 更新账号正常界面的内容文本
     *
     * @param noAfterSale true=无售后机会样式，false=有售后机会样式
     */
    private fun updateAccountNormalContent(noAfterSale: Boolean) {
        // Only the no-after-sale text drops the after-sale clause. Both texts contain the
        // highlighted phrase once, so the index check below always passes here.
        val text = if (noAfterSale) {
            "未检测到异常，可打开异常页面重新诊断"
        } else {
            "未检测到异常，可打开异常页面重新诊断，或申请售后。"
        }

        val spannable = SpannableString(text)

        // 为"重新诊断"四个字设置橙色
        val highlightText = "重新诊断"
        val index = text.indexOf(highlightText)
        if (index >= 0) {
            val highlightColor = Color.parseColor("#FF4603")
            spannable.setSpan(
                ForegroundColorSpan(highlightColor),
                index,
                index + highlightText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        accountNormalContent.text = spannable
    }

    /**
     * 更新底部退款提示文案与颜色。
     *
     * @param noAfterSaleStyle 为 true 时使用橙色无售后提示；否则使用「申请售后将立即结单…」
     */
    private fun updateRefundTip(noAfterSaleStyle: Boolean) {
        // Returns early so the fixed message is shown in its own colour without the amount.
        if (noAfterSaleStyle) {
            refundTipText.setTextColor(Color.parseColor("#FF4603"))
            refundTipText.text = "您订单体验时长已超过本单的80%，无法办理无理由退款。"
            return
        }
        refundTipText.setTextColor(
            androidx.core.content.ContextCompat.getColor(context, R.color.privacyHighTextColor)
        )
        // Null, empty or blank amounts show a dash; for example, an amount of 12.5 makes the text
        // end with 预估退款12.5元）.
        val amountPart = estimatedRefundYuan?.takeIf { it.isNotBlank() } ?: "—"
        refundTipText.text =
            "申请售后将立即结单，按「不想玩」退款（预估退款${amountPart}元）"
    }

    // ==================== 绘制 ====================

    /** 光晕画笔 */
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** 光晕绘制区域 */
    private val glowRect = RectF()

    /** 是否显示光晕 */
    private var glowVisible = false

    /** 光晕透明度 */
    private var glowAlpha = 0f

    /** 光晕缩放比例 */
    private var glowScale = 1f

    /**
     * Base soft widths and corner radius; dispatchDraw multiplies the two radii by glowScale
     * before passing them to drawGlow.
     */
    private val glowRadiusSmall = resources.getDimension(R.dimen.dp_4)
    private val glowRadiusLarge = resources.getDimension(R.dimen.dp_12)
    private val cornerRadiusBase = resources.getDimension(R.dimen.dp_36)

    /**
     * 绘制卡片周围的光晕
     */
    private fun drawGlow(canvas: Canvas, xSoft: Float, ySoft: Float) {
        // Skips drawing until cardBody has been laid out with a non-zero size.
        if (cardBody.width <= 0 || cardBody.height <= 0) return

        glowRect.set(
            cardBody.left - xSoft,
            cardBody.top - ySoft,
            cardBody.right + ySoft,
            cardBody.bottom + ySoft
        )
        // Example: glowAlpha 0.5 gives 127, and the solid colour stops then use alpha 111 (127
        // times 0.88, truncated); values of 1 or more clamp to 255.
        val alpha = MathUtils.clamp((255 * glowAlpha).toInt(), 0, 255)
        val spread = max(xSoft, ySoft)
        // With glowScale 1, spread is the larger of the two scaled radii, and the corners grow by
        // 38 percent of it beyond cornerRadiusBase.
        val cornerRadius = cornerRadiusBase + spread * 0.38f

        val solid = Color.argb((alpha * 0.88f).toInt(), 255, 0, 0)
        // Vertical red gradient: transparent at the top edge, solid from 14 to 86 percent of the
        // height, then transparent again at the bottom.
        glowPaint.shader = LinearGradient(
            0f,
            glowRect.top,
            0f,
            glowRect.bottom,
            intArrayOf(
                Color.argb(0, 255, 0, 0),
                solid,
                solid,
                Color.argb(0, 255, 0, 0)
            ),
            floatArrayOf(0f, 0.14f, 0.86f, 1f),
            Shader.TileMode.CLAMP
        )
        canvas.drawRoundRect(glowRect, cornerRadius, cornerRadius, glowPaint)
        // Clearing the shader keeps the reused paint from holding this gradient between frames.
        glowPaint.shader = null
    }

    // ==================== 辅助方法 ====================

    /**
     * 延迟重新布局 - 用于通知父视图内容已改变
     */
    fun postRelayout() {
        // Posted so the relayout runs after the current state changes have reached the child
        // views.
        post { relayoutParents() }
    }

    /**
     * 立即重新布局父视图
     */
    private fun relayoutParents() {
        // 逐级向上请求布局
        var parent: ViewParent? = this
        // Walks up from this view and stops at the first parent that is not a View, such as the
        // window root.
        while (parent is View) {
            parent.requestLayout()
            parent = parent.parent
        }

        // 通知悬浮窗系统重新布局
        val windowView = FloatWindowManager.getView(
            "FloatWindowOperatePanelV2"
        )
        // Also asks the float window view registered under that name to lay out; if none is
        // registered, this step is skipped.
        windowView?.requestLayout()

        // 使用 post 确保在 layout 之后重新测量悬浮窗
        post { remeasurePanel() }
    }

    /**
     * 重新测量并更新悬浮窗大小
     */
    private fun remeasurePanel() {
        val panelView = FloatWindowManager.getView(
            "FloatWindowOperatePanelV2"
        ) ?: return

        // 以不限定尺寸的方式进行测量
        panelView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // UNSPECIFIED specs let the panel report its content size without being limited by the
        // current window size, and these measured values become the new window width and height.
        val newWidth: Int = panelView.measuredWidth
        val newHeight: Int = panelView.measuredHeight

        // 更新悬浮窗大小
        FloatWindowManager.update(
            "FloatWindowOperatePanelV2",
            width = newWidth,
            height = newHeight
        )

        FloatWindowManager.refresh(
            "FloatWindowOperatePanelV2"
        )
    }

    /**
     * 重置光晕状态
     */
    private fun resetGlow() {
        glowVisible = false
        glowAlpha = 0f
        glowScale = 1f
        // invalidate triggers a redraw in which dispatchDraw takes the no-glow path.
        invalidate()
    }

    /**
     * 重置动画状态
     */
    private fun resetAnimation() {
        pendingRunnable?.let { removeCallbacks(it) }
        pendingRunnable = null
        // Listeners are removed before cancel, so cancel and end callbacks of the old animator
        // cannot run against the reset state.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        resetGlow()
    }

    // ==================== 生命周期 ====================

    /**
     * 分发绘制 - 处理光晕效果
     */
    override fun dispatchDraw(canvas: Canvas) {
        // With the glow hidden or fully transparent, the children draw normally without any extra
        // work.
        if (!glowVisible || glowAlpha <= 0f) {
            super.dispatchDraw(canvas)
            return
        }

        val scaledSmall = glowRadiusSmall * glowScale
        val scaledLarge = glowRadiusLarge * glowScale

        // Clip bounds are cleared around the glow draw and restored afterwards. The glow is drawn
        // before super.dispatchDraw, so the children paint on top of it.
        val previousClip = clipBounds
        setClipBounds(null)
        drawGlow(canvas, scaledSmall, scaledLarge)
        setClipBounds(previousClip)
        super.dispatchDraw(canvas)
    }

    /**
     * 从窗口分离时清理
     */
    override fun onDetachedFromWindow() {
        // Stops queued work, the animator, the glow and the ring spin when the card leaves the
        // window.
        resetAnimation()
        progressRing.stopSpin()
        super.onDetachedFromWindow()
    }

    // ==================== 内部类 ====================

    /**
     * 圆角裁剪提供者
     */
    private class CornerOutlineProvider(
        private val radius: Float
    ) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Uses the view's current size, so the outline has to be invalidated whenever the
            // screenshot view is resized.
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }

    private fun onSnapshotLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Makes the outline provider run again with the new bounds, so the rounded clip matches
        // the image size.
        view.invalidateOutline()
    }

    // ==================== 初始化 ====================

    init {
        // 加载布局
        View.inflate(context, R.layout.view_login_float_card, this)

        // 绑定View
        rocketIcon = findViewById(R.id.loginFloatRocketIcon)
        progressRing = findViewById(R.id.loginFloatProgressRing)
        titleImage = findViewById(R.id.loginFloatTitle)
        tutorialTab = findViewById(R.id.loginFloatTutorialTab)
        closeButton = findViewById(R.id.loginFloatClose)
        cardBody = findViewById(R.id.loginFloatCardBody)
        loginExceptionLayout = findViewById(R.id.cl_login_exception)
        loginExceptionContent = findViewById(R.id.tv_login_exception_content)
        cancelAfterSaleButton = findViewById(R.id.tv_login_exception_cancel)
        confirmAfterSaleButton = findViewById(R.id.tv_login_exception_confirm)
        accountNormalLayout = findViewById(R.id.cl_account_normal)
        accountNormalContent = findViewById(R.id.tv_account_normal_content)
        screenshotImage = findViewById(R.id.iv_account_normal_screenshot)
        afterSaleButton = findViewById(R.id.tv_account_normal_after_sale)
        rediagnoseButton = findViewById(R.id.tv_account_normal_rediagnose)
        refundTipText = findViewById(R.id.tv_account_normal_refund_tip)

        // 为截图ImageView设置圆角裁剪
        val screenshotRadius = resources.getDimension(R.dimen.dp_12)
        screenshotImage.outlineProvider = CornerOutlineProvider(screenshotRadius)
        screenshotImage.clipToOutline = true
        screenshotImage.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onSnapshotLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }

        // 禁用剪裁以显示光晕
        clipChildren = false
        clipToPadding = false

        // 应用属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginFloatCardView)
        // Attribute value 1 starts the card in LOGGING_IN; any other value, including the default
        // 0, keeps the DEFAULT from the state field.
        val initialState = typedArray.getInt(R.styleable.LoginFloatCardView_loginFloatState, 0)
        titleImage.setImageResource(R.drawable.ic_float_login_click_me_login)
        typedArray.recycle()
        // Uses postStateUpdate rather than setState because setState would return early for
        // DEFAULT, which equals the field's initial value, and the DEFAULT layout still has to be
        // applied once.
        postStateUpdate(if (initialState == 1) State.LOGGING_IN else state)
    }

    // ==================== 自动隐藏任务 ====================

    /** 自动隐藏任务（3秒后重置） */
    private var autoHideTask: Runnable? = null
}

/** 状态的属性写法：读取已应用的状态，赋值走 [LoginFloatCardView.setState]。 */
var LoginFloatCardView.state: LoginFloatCardView.State
    get() = getState()
    set(value) = setState(value)
