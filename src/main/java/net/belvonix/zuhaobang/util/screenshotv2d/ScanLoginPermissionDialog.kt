/*
 * Shows a bottom popup that lists the permissions scan login needs (only the overlay permission is
 * defined), lets the user tap an ungranted row to open its permission page, and gates the start
 * button until all are granted. onCreate binds the views and builds the list.
 * refreshPermissionList rebuilds the rows each time a permission request returns, dims or restores
 * the start button, and fires onPermissionsGranted once per showing, guarded by the granted flag
 * that I() resets. Closing while permissions are missing asks for confirmation first, and listener
 * callbacks run in the callback passed to dismissWith.
 */
package net.belvonix.zuhaobang.util.screenshotv2d

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.core.BottomPopupView
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.hmy.PopDialog
import net.belvonix.zuhaobang.hmy.ToastUtils2
import app.permission.SimplePermissionCallback
import app.popup.PopupDefaults

class ScanLoginPermissionDialog(context: Context) : BottomPopupView(context) {

    private var listener: LoginPermissionListener? = null
    private var permissionList: LinearLayout? = null
    private var startButton: TextView? = null
    private var closeButton: ImageView? = null
    /**
     * Holds the switch icons of ungranted rows only and is rebuilt on every refresh, so the shake
     * reaches just the missing permissions.
     */
    private val switchViews = mutableListOf<ImageView>()
    /**
     * Guards notifyGrantedOnce; because I() resets it, a dialog that is shown again can notify
     * again.
     */
    private var granted = false

    /**
     * Every method has an empty default, so an implementer overrides only what it needs.
     */
    interface LoginPermissionListener {
        fun onPermissionsGranted(view: ScanLoginPermissionDialog) {}
        fun onStartGame(view: ScanLoginPermissionDialog) {}
        fun onDismiss(view: ScanLoginPermissionDialog) {}
    }

    /**
     * A snapshot taken when getPermissionStates ran; it never changes after that.
     */
    data class PermissionState(
        private val type: PermissionType,
        private val granted: Boolean,
    ) {
        fun isGranted(): Boolean = granted

        fun getTitle(): String = type.title

        fun getDescription(): String = type.description

        fun getIconRes(): Int = type.iconRes

        fun getType(): PermissionType = type
    }

    /**
     * A new entry must also be added to getAllTypes, which lists the types by hand.
     */
    enum class PermissionType(
        @param:DrawableRes val iconRes: Int,
        val title: String,
        val description: String,
        val xxPermission: String,
    ) {
        OVERLAY(
            R.drawable.ic_permission_list_floatwindow,
            "悬浮窗权限",
            "游戏内提供辅助上号按钮悬浮窗",
            "android.permission.SYSTEM_ALERT_WINDOW"
        ),
    }

    companion object {

        fun getAllTypes(): List<PermissionType> {
            return listOf(PermissionType.OVERLAY)
        }

        /**
         * Asks XXPermissions again on every call, so hasAllPermissions is never cached. Example:
         * overlay not granted gives one state with granted false, getUngrantedStates has size 1,
         * and hasAllPermissions is false.
         */
        fun getPermissionStates(context: Context): List<PermissionState> {
            return getAllTypes().map { type ->
                PermissionState(
                    type = type,
                    granted = XXPermissions.isGranted(context, type.xxPermission)
                )
            }
        }

        fun getUngrantedStates(context: Context): List<PermissionState> {
            return getPermissionStates(context).filter { !it.isGranted() }
        }

        fun hasAllPermissions(context: Context): Boolean {
            return getUngrantedStates(context).isEmpty()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_scan_login_permission
    }

    fun setListener(listener: LoginPermissionListener?): ScanLoginPermissionDialog {
        this.listener = listener
        return this
    }

    override fun onCreate() {
        super.onCreate()
        permissionList = findViewById(R.id.permissionList)
        startButton = findViewById(R.id.startGameBtn)
        closeButton = findViewById(R.id.closeBtn)
        closeButton?.setOnClickListener { showExitConfirm() }
        startButton?.setOnClickListener { onStartGameClicked() }
        // If everything is already granted, this first build fires onPermissionsGranted right
        // away.
        refreshPermissionList()
    }

    override fun I(): ScanLoginPermissionDialog {
        granted = false
        // Defaults are applied only while popupInfo is null, and always before super.I().
        if (popupInfo == null) {
            PopupDefaults.PopupBuilder(context).hasShadowBg(false).autoOpenSoftInput(false)
                .isDestroyOnDismiss(false).isRequestFocus(false).applyTo(this)
        }
        super.I()
        return this
    }

    private fun showExitConfirm() {
        // With everything granted, the close button dismisses without asking and reports
        // onDismiss.
        if (hasAllPermissions(context)) {
            dismissWith { closeAfterPermission() }
            return
        }
        // The first Runnable does nothing and leaves the dialog open; the second dismisses it and
        // then reports onDismiss.
        PopDialog(
            context, "温馨提示",
            "权限尚未开启完毕，关闭后无法正常上号，是否确认关闭？",
            "继续开启", "确认关闭",
            0, 0, "", "",
            Runnable { },
            Runnable { dismissWith { closeAfterExitConfirm() } }
        ).show()
    }

    private fun closeAfterPermission() {
        listener?.onDismiss(this)
    }

    private fun closeAfterExitConfirm() {
        listener?.onDismiss(this)
    }

    private fun onStartGameClicked() {
        // While anything is missing, the switches shake instead of the game starting.
        if (!hasAllPermissions(context)) {
            shakePermissionSwitches()
            return
        }
        // Makes sure onPermissionsGranted has fired before onStartGame, in case no refresh fired
        // it.
        notifyGrantedOnce()
        dismissWith { listener?.onStartGame(this) }
    }

    // 全部权限开启后只通知一次
    private fun notifyGrantedOnce() {
        if (granted) return
        // Rechecks the live status instead of trusting the caller.
        if (!hasAllPermissions(context)) return
        granted = true
        listener?.onPermissionsGranted(this)
    }

    private fun refreshPermissionList() {
        // Returns early if onCreate has not bound the container yet.
        val container = permissionList ?: return
        // Views and switchViews are cleared together so the list never points at detached rows.
        container.removeAllViews()
        switchViews.clear()
        val states = getPermissionStates(context)
        val inflater = LayoutInflater.from(context)
        for (state in states) {
            container.addView(createPermissionItem(inflater, container, state))
        }
        // Using the same states list keeps the button alpha and the notification in line with the
        // rows just drawn.
        val allGranted = states.all { it.isGranted() }
        updateStartButtonAlpha(allGranted)
        if (allGranted) notifyGrantedOnce()
    }

    private fun createPermissionItem(
        inflater: LayoutInflater,
        parent: LinearLayout,
        state: PermissionState,
    ): View {
        val item = inflater.inflate(R.layout.item_scan_login_permission, parent, false)
        val icon = item.findViewById<ImageView>(R.id.permissionIcon)
        val title = item.findViewById<TextView>(R.id.permissionTitle)
        val description = item.findViewById<TextView>(R.id.permissionDesc)
        val switchView = item.findViewById<ImageView>(R.id.permissionSwitch)

        icon.setImageResource(state.getIconRes())
        title.text = state.getTitle()
        description.text = state.getDescription()

        if (state.isGranted()) {
            switchView.setImageResource(R.drawable.ic_switch_open)
            item.isClickable = false
            item.setOnClickListener(null)
        } else {
            switchView.setImageResource(R.drawable.ic_switch_close)
            switchViews += switchView
            item.isClickable = true
            // Each row captures its own type, so a tap requests that row's permission.
            item.setOnClickListener { requestPermission(state.getType()) }
        }
        return item
    }

    private fun updateStartButtonAlpha(allGranted: Boolean) {
        // Only the alpha changes; the button stays clickable, and onStartGameClicked enforces the
        // gate.
        startButton?.alpha = if (allGranted) 1f else 0.45f
    }

    private fun shakePermissionSwitches() {
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake_horizontal)
        for (switchView in switchViews) {
            if (switchView.visibility == View.VISIBLE) {
                switchView.clearAnimation()
                switchView.startAnimation(shake)
            }
        }
    }

    private fun requestPermission(type: PermissionType) {
        // Prefers the activity found by unwrapping context, then ActivityUtils.getTopActivity(). If both are null, the
        // user is told to enable the permission in settings.
        val activity = findActivity(context) ?: ActivityUtils.getTopActivity()
        if (activity == null) {
            ToastUtils2.showToast("请手动前往设置开启${type.title}")
            return
        }
        try {
            // Both outcomes rebuild the list, because the status is read again rather than taken
            // from the callback.
            XXPermissions.startPermissionActivity(activity, type.xxPermission, object : SimplePermissionCallback {
                override fun onGranted() {
                    refreshPermissionList()
                }

                override fun onDenied() {
                    refreshPermissionList()
                }
            })
        } catch (e: Exception) {
            // A failure to launch falls back to the same manual-settings toast.
            e.printStackTrace()
            ToastUtils2.showToast("请手动前往设置开启${type.title}")
        }
    }

    /**
     * Follows the baseContext chain through ContextWrappers until it finds an Activity; a
     * non-wrapper context that is not an Activity gives null.
     */
    private fun findActivity(context: Context): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) {
                return current
            }
            current = current.baseContext
        }
        return current as? Activity
    }
}
