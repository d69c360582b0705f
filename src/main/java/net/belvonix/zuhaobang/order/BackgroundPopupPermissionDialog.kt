/*
 * Shows a centered pop-up, built on the float-permission tips layout, that guides the user to the
 * background pop-up permission, with the tips text taken from BackgroundPopupPermission. Both
 * buttons dismiss the dialog and then record through BackgroundPopupPermission that the guide was
 * shown. Only the settings button goes on to try opening the settings screen.
 */
package net.belvonix.zuhaobang.order

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import net.belvonix.zuhaobang.R

/**
 * Dialog guiding the user to the system "background pop-up" permission.
 */
class BackgroundPopupPermissionDialog(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_float_permission_tips
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.permission_title2)?.text = "「后台弹窗」"
        findViewById<TextView>(R.id.tips)?.text = BackgroundPopupPermission.getGuideMessage()

        findViewById<Button>(R.id.cancelBtn)?.let { btn ->
            btn.text = "知道了"
            btn.setOnClickListener {
                // The block is passed to dismissWith, so the guide is marked as shown as part of
                // closing the dialog.
                dismissWith {
                    BackgroundPopupPermission.markGuideShown(btn.context)
                }
            }
        }
        findViewById<Button>(R.id.okBtn)?.let { btn ->
            btn.text = "去设置"
            btn.setOnClickListener {
                dismissWith {
                    BackgroundPopupPermission.markGuideShown(btn.context)
                    BackgroundPopupPermission.tryOpenBackgroundPopupSettings(btn.context)
                }
            }
        }
    }
}
