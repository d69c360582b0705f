package app.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.belvonix.zuhaobang.bean.SysConfResponseDto

/** What the app holds of the backend's answers for the whole run. */
object AppConfig {
    /** The push pass key that the device registration hands out. */
    @JvmField
    var umengPassKey: String? = null

    /** One-key login's carrier key, AES-encrypted with the device id; from the device registration. */
    @JvmField
    var encryptedToken: String? = null

    /** The system config last loaded (CloudApi.getSysConfig); null until then. */
    @JvmField
    var sysConfig: SysConfResponseDto? = null

    /** [sysConfig], under the name some callers use. */
    @JvmStatic
    val sysConf: SysConfResponseDto?
        get() = sysConfig

    /** [sysConfig], or the config's defaults while none could be loaded. */
    @JvmStatic
    val sysConfResponseDto: SysConfResponseDto
        get() = sysConfig ?: SysConfResponseDto()

    /** [sysConfResponseDto], under the name some callers use. */
    @JvmStatic
    val data: SysConfResponseDto
        get() = sysConfResponseDto

    /** Loads the system config of the order flow when none is held yet. */
    @JvmStatic
    suspend fun checkSysConf() {
        if (sysConfig == null) {
            val config = withContext(Dispatchers.IO) { CloudApi.instance.getSysConfig("order") }
            if (sysConfig == null) sysConfig = config
        }
    }
}
