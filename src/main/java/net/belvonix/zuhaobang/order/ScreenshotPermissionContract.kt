/*
 * Launches ScreenshotRequestPermissionActivity for a result, ignoring the String input, and always
 * returns a non-null Intent with a "resultCode" extra and, on failure, an "errorDesc".
 */
package net.belvonix.zuhaobang.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ScreenshotPermissionContract : ActivityResultContract<String, Intent?>() {

    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, ScreenshotRequestPermissionActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        var resultIntent = intent
        if (null == resultIntent) {
            resultIntent = Intent()
            resultIntent.putExtra("errorDesc", "申请截图权限失败")
        }
        resultIntent.putExtra("resultCode", resultCode)
        // A cancel overwrites any earlier "errorDesc", including the one set above when no result
        // Intent came back.
        if(resultCode == Activity.RESULT_CANCELED) {
            resultIntent.putExtra("errorDesc", "取消截图")
        }
        return resultIntent
    }
}
