package deviceid

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Reads the device identifiers that the system hands out directly. An empty string means the
 * value can't be read here (no permission, no SIM, or no vendor service), and callers fall back.
 */
object DeviceIdReader {

    @JvmStatic
    @SuppressLint("MissingPermission", "HardwareIds")
    fun readImei(context: Context): String {
        return try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            tm?.imei ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The OAID of the vendor's identifier service, published by some systems as a secure setting.
     */
    @JvmStatic
    fun readOaid(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, "oaid") ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
