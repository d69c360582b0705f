/*
 * Wraps a prebuilt Intent for the Activity Result API: the String input is ignored, and the result
 * is the returned Intent, or a new empty one, carrying a "resultCode" extra.
 */
package net.belvonix.zuhaobang.order

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class IntentResultContract(private val intent: Intent) : ActivityResultContract<String, Intent?>() {

    override fun createIntent(context: Context, input: String): Intent {
        return this.intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        val resultIntent = intent ?: Intent();
        resultIntent.putExtra("resultCode", resultCode)
        return resultIntent
    }
}
