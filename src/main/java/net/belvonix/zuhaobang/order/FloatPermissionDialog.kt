/*
 * Centered pop-up that explains how to grant the draw-over-other-apps permission; after the dialog
 * is dismissed, the confirm button opens the permission screen through XXPermissions. The title
 * and two-step tips use the permission name from AppConfig when one is set; otherwise one of two
 * built-in texts is chosen by device brand. showOffset applies the shared popup defaults and lifts
 * the dialog by the navigation bar height.
 */
package net.belvonix.zuhaobang.order

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import app.api.AppConfig
import app.popup.PopupDefaults
import com.blankj.utilcode.util.AppUtils
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.core.CenterPopupView
import net.belvonix.zuhaobang.MainActivity
import net.belvonix.zuhaobang.R
import net.belvonix.zuhaobang.hmy.ToastUtils2
import net.belvonix.zuhaobang.util.DeviceUtil

class FloatPermissionDialog(context: Context) : CenterPopupView(context) {

    private var permissionTitle: TextView? = null
    private var tipsText: TextView? = null
    private var cancelButton: Button? = null
    private var okButton: Button? = null


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_float_permission_tips
    }

    override fun onCreate() {
        super.onCreate()
        permissionTitle = findViewById(R.id.permission_title2)
        tipsText = findViewById(R.id.tips)
        cancelButton = findViewById(R.id.cancelBtn)
        okButton = findViewById(R.id.okBtn)
        try {
            // A configured name takes priority over the brand check. An exception while reading
            // config or device info is printed, and any text not yet set keeps its layout value.
            if (!TextUtils.isEmpty(AppConfig.data.permissionName)) {
                permissionTitle?.text = "「${AppConfig.data.permissionName}」"
                tipsText?.text = "1. 点击开启，在应用列表中找到“${AppUtils.getAppName()}”\n2. 开启「${AppConfig.data.permissionName}」权限"
            } else {
                if ("xiaomi".equals(DeviceUtil.getBrand(), ignoreCase = true)) {
                    permissionTitle?.text = "「显示悬浮窗」"
                    tipsText?.text = "1. 点击开启，找到「其他权限」\n2. 开启「显示悬浮窗」权限"
                } else {
                    permissionTitle?.text = "「显示在其它应用的上层」"
                    tipsText?.text =
                        "1. 点击开启，在应用列表中找到“${AppUtils.getAppName()}”\n2. 开启「允许显示在其它应用的上层」权限"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        okButton?.setOnClickListener { dismissWith { openOverlayPermission() } }
        cancelButton?.setOnClickListener { dismiss() }
    }

    private fun openOverlayPermission() {
        try {
            // If opening the screen throws, a toast asks the user to enable the permission
            // manually instead.
            XXPermissions.startPermissionActivity(context, "android.permission.SYSTEM_ALERT_WINDOW")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils2.showToast("请手动前往设置开启悬浮窗权限")
        }
    }

    fun showOffset() {
        PopupDefaults.PopupBuilder(context)
            .applyTo(this)
            .I()
        // 横向不偏移，纵向上移导航栏高度
        popupInfo.offsetX = 0
        // The navigation bar height is multiplied by density, so it is treated as dp. For example,
        // 48 at density 2.75 gives offsetY -132, moving the dialog up.
        popupInfo.offsetY = -(DeviceUtil.getNavigationBarHeight() * MainActivity.instance.resources.displayMetrics.density).toInt()
    }
}
