/*
 * Shows a short Toast on the current top activity; both methods do the same and do nothing when
 * there is no top activity or the message is null.
 */
package net.belvonix.zuhaobang.hmy

import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils

abstract class ToastUtils2 {
    companion object {

        fun showToast(message: String?) {
            val topActivity = ActivityUtils.getTopActivity()

            topActivity?.let {
                message?.let {
                    // 在这里展示 Toast
                    Toast.makeText(topActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        fun showToastMessage(message: String?) {
            // 这里展示 Toast
            val topActivity = ActivityUtils.getTopActivity()

            // 检查topActivity是否不为null
            topActivity?.let {
                message?.let {
                    Toast.makeText(topActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
