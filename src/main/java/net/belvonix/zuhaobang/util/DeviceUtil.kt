/*
 * Collects device identifiers and hardware details for the app, caching each value in an in-memory
 * AtomicReference or in SPStaticUtils preferences. Most identifier getters return "" until the
 * user has agreed to the privacy terms, then fill their cache lazily on first non-empty read.
 * initDeviceInfo builds a JSON snapshot on a background thread and publishes it through the
 * deviceInfo reference that getDeviceInfo reads. registerDevice serializes backend registration
 * with a compare-and-set flag and stores the returned deviceId, yimei and pass key. OAID can
 * arrive two ways: a delayed preload callback or a blocking fetch in getOaid, and both write the
 * same cache.
 */
package net.belvonix.zuhaobang.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils

import app.api.AppConfig
import app.api.CloudApi

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ReflectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.umeng.commonsdk.UMConfigure

import deviceid.DeviceIdReader

import rootcheck.RootChecker

import java.util.concurrent.atomic.AtomicReference

import kotlin.concurrent.thread

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

import net.belvonix.zuhaobang.MainActivity
import net.belvonix.zuhaobang.MainApplication
import net.belvonix.zuhaobang.bean.RegisterResponseDto

object DeviceUtil {
    /**
     * Each cache starts as "", and "" means "not fetched yet", so a getter whose source also
     * returns "" will query it again on every call.
     */
    private val macAddress = AtomicReference("")
    private val ssid = AtomicReference("")
    private val androidId = AtomicReference("")
    private val deviceModel = AtomicReference("")
    private val imei = AtomicReference("")
    private val oaid = AtomicReference("")
    private val deviceInfo = AtomicReference("")
    private val bootId = AtomicReference("")
    private val procVersion = AtomicReference("")
    /**
     * Acts as a lock for registerDevice: true while one registration request is in flight.
     */
    private val registerDeviceDoing = AtomicReference(false)

    /**
     * Held in memory only, so the manifest lookup in getChannel runs at most once per process once
     * a value is cached.
     */
    private var channel: String? = null

    @JvmStatic
    fun getYimei(): String {
        return SPStaticUtils.getString("yimei", "")
    }

    @JvmStatic
    fun setYimei(yimei: String?) {
        // When a non-null value differs from the stored one, the stored installApps set is cleared
        // before the new yimei is saved; a null value skips the reset but is still passed to put.
        val storedYimei = SPStaticUtils.getString("yimei", "")
        if (yimei != null && yimei != storedYimei) {
            SPStaticUtils.put("installApps", emptySet<String>())
        }
        SPStaticUtils.put("yimei", yimei)
    }

    @JvmStatic
    fun getDeviceId(): String {
        return SPStaticUtils.getString("deviceId", "")
    }

    @JvmStatic
    fun setDeviceId(deviceId: String?) {
        SPStaticUtils.put("deviceId", deviceId)
    }

    @JvmStatic
    fun getChannel(): String? {
        // A cached non-empty channel short-circuits the package manager lookup.
        if (!TextUtils.isEmpty(channel)) {
            return channel
        }
        try {
            val context = MainApplication.appContext
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // If the application has no meta-data bundle, this dereference throws and the catch
            // below falls through to the default.
            val channel = appInfo.metaData.getString("UMENG_CHANNEL")
            if (!TextUtils.isEmpty(channel)) {
                this.channel = channel
                return channel
            }
        } catch (ignored: Exception) {
        }
        // The default is cached as well, so a missing UMENG_CHANNEL entry is not looked up again.
        channel = "home"
        return "home"
    }

    /**
     * 初始化和获取设备信息
     */
    @JvmStatic
    fun initDeviceInfo() {
        // Runs on a new plain thread and returns at once; deviceInfo stays "" until the thread
        // reaches the final set, so an early getDeviceInfo call yields "".
        thread {
            try {
                // 在该时间点之前，百度、oppo渠道延迟5秒再预取oaid
                val delay = if (System.currentTimeMillis() < 1787155200000) {
                    if ((getChannel() ?: "").contains("baidu")) {
                        5000L
                    } else if ((getChannel() ?: "").contains("oppo")) {
                        5000L
                    } else {
                        0L
                    }
                } else {
                    0L
                }
                // The OAID preload is posted to the main looper and runs independently; the JSON
                // below is built without waiting for it.
                Handler(Looper.getMainLooper()).postDelayed({
                    preloadOaid()
                }, delay)
                val ret = JsonObject()
                // Without consent, fixed placeholder values are sent instead of real identifiers.
                if (isAgreePrivacy()) {
                    ret.addProperty("android_id", DeviceUtils.getAndroidID())
                    ret.addProperty("imei", getImei())
                } else {
                    ret.addProperty("android_id", "000000000000000")
                    ret.addProperty("imei", "")
                }
                try {
                    // Newlines are stripped so the value is a single token; on failure the
                    // reference keeps its previous value, initially "".
                    getBootIdRef().set(FileIOUtils.readFile2String("/proc/sys/kernel/random/boot_id").replace("\n", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    getProcVersionRef().set(FileIOUtils.readFile2String("/proc/version").replace("\n", ""))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ret.addProperty("board", Build.BOARD)
                ret.addProperty("boot_id", getBootIdRef().get())
                ret.addProperty("bootloader", Build.BOOTLOADER)
                ret.addProperty("brand", Build.BRAND)
                ret.addProperty("device", Build.DEVICE)
                ret.addProperty("model", Build.MODEL)
                ret.addProperty("proc_version", getProcVersionRef().get())
                ret.addProperty("product", Build.PRODUCT)
                ret.addProperty("host", Build.HOST)
                // networkType, wifi_ssid and mac_address are written as constants here rather than
                // read from getNetworkType, getSsid or getMacAddress.
                ret.addProperty("networkType", "unknown")
                ret.addProperty("manufact", Build.MANUFACTURER)
                ret.addProperty("kernel", getProcVersionRef().get())
                ret.addProperty("wifi_ssid", "")
                ret.addProperty("mac_address", "02:00:00:00:00:00")
                // The true argument asks NetworkUtils for an IPv4 address.
                ret.addProperty("ip_address", NetworkUtils.getIPAddress(true))
                try {
                    // Reads a hidden system property by reflection; any reflection failure records
                    // "" for the field.
                    ret.addProperty(
                        "firstLevel", ReflectUtils.reflect(
                            "android.os.SystemProperties", Utils.getApp().classLoader
                        ).method(
                            "get", "ro.product.first_api_level"
                        ).get<Any?>() as String?
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ret.addProperty("firstLevel", "")
                }
                try {
                    ret.addProperty(
                        "name", ReflectUtils.reflect(
                            "android.os.SystemProperties", Utils.getApp().classLoader
                        ).method(
                            "get", "ro.product.name"
                        ).get<Any?>() as String?
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ret.addProperty("name", "")
                }
                // Produces text such as "Android 13,level 33" from the release string and SDK
                // integer.
                ret.addProperty("osVersion", "Android ${Build.VERSION.RELEASE},level ${Build.VERSION.SDK_INT}")
                // Publishing the serialized JSON is the last step, so readers see either "" or a
                // complete snapshot.
                getDeviceInfoRef().set(ret.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册设备到后台
     */
    @JvmStatic
    fun registerDevice() {
        // A new MainScope is created on each call, and the work runs on the IO dispatcher so the
        // caller does not block.
        MainScope().launch(Dispatchers.IO) {
            // This polls every 100 ms until the in-progress flag clears and this call claims it.
            while (!getRegisterDeviceDoingRef().compareAndSet(false, true)) {
                Thread.sleep(100)
            }
            // Each caller that wins the flag makes its own request, so overlapping calls register
            // one after another rather than being merged.
            val response: RegisterResponseDto? = CloudApi.getInstance().registerDevice()
            if (response != null) {
                // The stored IDs and pass key change only when the response carries a non-empty
                // deviceId; setYimei may also clear installApps.
                if (!TextUtils.isEmpty(response.deviceId)) {
                    setDeviceId(response.deviceId)
                    setYimei(response.yimei)
                    AppConfig.umengPassKey = response.umengPassKey
                }
            }
            // Clearing the flag lets the next waiting call leave its polling loop.
            getRegisterDeviceDoingRef().set(false)
        }
    }

    /**
     * 是否同意隐私
     *
     * @return true表示同意，false表示不同意
     */
    @JvmStatic
    fun isAgreePrivacy(): Boolean {
        // Defaults to false, so every consent-gated getter returns "" until setAgreePrivacy has
        // been called.
        return SPStaticUtils.getBoolean("agreePrivacy", false)
    }

    /**
     * 设置同意隐私
     */
    @JvmStatic
    fun setAgreePrivacy() {
        SPStaticUtils.put("agreePrivacy", true)
    }

    /**
     * 判断设备是否root
     *
     * @return 0：未root 1：root -1：检测异常
     */
    @JvmStatic
    fun getRootStatus(): Int {
        try {
            // Any exception from the checker maps to -1, which keeps "unknown" separate from "not
            // rooted".
            val isRoot = RootChecker(MainApplication.appContext).isRooted()
            if (isRoot) {
                return 1
            }
            return 0
        } catch (e: Exception) {
        }
        return -1
    }

    /**
     * 获取设备token
     */
    @JvmStatic
    fun getDeviceToken(): String {
        return SPStaticUtils.getString("deviceToken", "")
    }

    /**
     * 设置设备token
     */
    @JvmStatic
    fun setDeviceToken(deviceToken: String?) {
        SPStaticUtils.put("deviceToken", deviceToken)
    }

    /**
     * 获取设备型号
     */
    @JvmStatic
    fun getDeviceModel(): String {
        // The model is cached only after consent; before that, nothing is read or stored.
        if (!isAgreePrivacy()) {
            return ""
        }
        if (TextUtils.isEmpty(deviceModel.get())) {
            deviceModel.set(DeviceUtils.getModel())
        }
        return deviceModel.get()
    }

    /**
     * 获取Android ID
     */
    @JvmStatic
    fun getAndroidId(): String {
        if (!isAgreePrivacy()) {
            return ""
        }
        if (TextUtils.isEmpty(androidId.get())) {
            androidId.set(DeviceUtils.getAndroidID())
        }
        return androidId.get()
    }

    /**
     * 获取设备ssid
     */
    @JvmStatic
    fun getSsid(): String {
        if (!isAgreePrivacy()) {
            return ""
        }
        if (TextUtils.isEmpty(ssid.get())) {
            // If the service or its connection info is null, the cache stays "" and the next call
            // tries again.
            val wifiManager = MainApplication.appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            val wifiInfo = wifiManager?.connectionInfo
            if (wifiInfo != null) {
                ssid.set(wifiInfo.ssid)
            }
        }
        return ssid.get()
    }

    /**
     * 获取imei，未同意隐私时为空
     */
    @JvmStatic
    fun getImei(): String {
        // Any failure in the consent check or the reader yields "".
        try {
            if (!isAgreePrivacy()) {
                return ""
            }
            if (TextUtils.isEmpty(imei.get())) {
                imei.set(DeviceIdReader.readImei(Utils.getApp()))
            }
            return imei.get()
        } catch (ignored: Exception) {
        }
        return ""
    }

    /**
     * 获取oaid 预热oaid 未点击授权不会获取
     * return 为空 表示未获取到
     */
    @JvmStatic
    fun getOaid(): String {
        try {
            if (!isAgreePrivacy()) {
                return ""
            }
            if (TextUtils.isEmpty(oaid.get())) {
                // The synchronous reader is tried first; the UMConfigure callback is a fallback
                // that fills the same cache asynchronously through onOaidReceived.
                oaid.set(DeviceIdReader.readOaid(Utils.getApp()))
                if (TextUtils.isEmpty(oaid.get())) {
                    // MainActivity.instance is passed as the context, so this path depends on that
                    // activity having been set.
                    UMConfigure.getOaid(MainActivity.instance) { oaid ->
                       onOaidReceived(oaid)
                    }
                    // 最多等待约3秒回调
                    var waitedMs = 0
                    // This blocks the calling thread in 10 ms steps until a value arrives or
                    // waitedMs passes 3000 (about 301 sleeps, roughly 3 s). If nothing arrives, it
                    // returns "".
                    while (TextUtils.isEmpty(oaid.get())) {
                        if (waitedMs > 3000) {
                            break
                        }
                        waitedMs += 10
                        Thread.sleep(10)
                    }
                }
            }
            return oaid.get()
        } catch (ignored: Exception) {
        }
        return ""
    }

    /**
     * Both callbacks write the shared cache, so a value delivered by the preload also satisfies a
     * later getOaid without another request.
     */
    private fun onOaidReceived(oaid: String) {
        DeviceUtil.oaid.set(oaid)
    }

    private fun onOaidPreReceived(oaid: String) {
        DeviceUtil.oaid.set(oaid)
    }

    /** 获取mac 地址 */
    @JvmStatic
    fun getMacAddress(): String {
        if (!isAgreePrivacy()) {
            return ""
        }
        if (TextUtils.isEmpty(macAddress.get())) {
            macAddress.set(DeviceUtils.getMacAddress())
        }
        return macAddress.get()
    }

    /**
     * 获取sim卡信息
     */
    @JvmStatic
    fun getSimOperatorName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simOperator = telephonyManager.simOperator
        // Maps the operator code string to a fixed label; any other code, including "", yields
        // "无卡".
        return when (simOperator) {
            "46000", "46002", "46007" -> "中国移动"
            "46001" -> "中国联通"
            "46003" -> "中国电信"
            else -> "无卡"
        }
    }
    /**
     * 刷新oaid
     */
    fun preloadOaid() {
        // Does nothing without consent or once an OAID is already cached; the result arrives later
        // through onOaidPreReceived.
        if (!isAgreePrivacy()) return
        if (TextUtils.isEmpty(oaid.get())) {
            UMConfigure.getOaid(MainActivity.instance) { oaid ->
                onOaidPreReceived(oaid)
            }
        }
    }

    /**
     * 获取当前网络类型
     *
     * @return 2G、3G、4G、WIFI，无网络时为空
     */
    @JvmStatic
    fun getNetworkType(context: Context): String {
        // Without consent this returns a non-empty label, so callers cannot treat "" as meaning
        // "no consent".
        if (!isAgreePrivacy()) {
            return "未同意隐私"
        }
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the result is "".
        val networkInfo = connectivityManager.activeNetworkInfo ?: return ""
        var netType = ""
        // Network types other than WIFI and MOBILE leave netType as "".
        when (networkInfo.type) {
            ConnectivityManager.TYPE_WIFI -> netType = "WIFI"
            ConnectivityManager.TYPE_MOBILE -> {
                val networkType = networkInfo.subtype
                val telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // For example, LTE gives "4G" but "2G" while roaming; any subtype not listed here
                // falls to "2G".
                netType = when (networkType) {
                    TelephonyManager.NETWORK_TYPE_LTE
                    -> if (telephonyManager.isNetworkRoaming) "2G" else "4G"
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_HSDPA
                    -> "3G"
                    TelephonyManager.NETWORK_TYPE_EVDO_0
                    -> if (telephonyManager.isNetworkRoaming) "2G" else "3G"
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_EDGE
                    -> "2G"
                    TelephonyManager.NETWORK_TYPE_CDMA
                    -> if (telephonyManager.isNetworkRoaming) "2G" else "2G"
                    else -> "2G"
                }
            }
        }
        return netType
    }

    /**
     * 设备品牌
     */
    @JvmStatic
    fun getBrand(): String {
        return Build.BRAND
    }

    /**
     * 主板
     */
    @JvmStatic
    fun getBoard(): String {
        return Build.BOARD
    }

    /**
     * 获取boot_id
     */
    @JvmStatic
    fun getBootId(): String {
        // Shares its reference with initDeviceInfo, so a boot_id already read there is returned
        // without touching the file again.
        if (TextUtils.isEmpty(bootId.get())) {
            try {
                bootId.set(FileIOUtils.readFile2String("/proc/sys/kernel/random/boot_id").replace("\n", ""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return bootId.get()
    }

    /**
     * 获取顶部安全区域高度（状态栏高度）
     */
    @JvmStatic
    fun getTopSafeAreaHeight(): Int {
        // Stays 0 when the resource is missing or lookup throws.
        var statusBarHeight = 0
        try {
            val resourceId = MainActivity.instance.resources.getIdentifier(
                "status_bar_height", "dimen", "android"
            )
            if (resourceId > 0) {
                statusBarHeight = MainActivity.instance.resources.getDimensionPixelSize(resourceId)
                // Converts pixels to dp with truncation: 73 px at density 3.0 gives 24.
                statusBarHeight = (statusBarHeight / MainActivity.instance.resources.displayMetrics.density).toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    /**
     * 获取底部导航高度
     */
    @JvmStatic
    fun getNavigationBarHeight(): Int {
        // Returns 0 when the dimen resource is not found; otherwise the pixel size is converted to
        // dp the same way as the status bar height.
        val context = MainActivity.instance ?: return 0
        val resources = context.resources
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            val navigationBarHeightPx = resources.getDimensionPixelSize(resourceId)
            return (navigationBarHeightPx / MainActivity.instance.resources.displayMetrics.density).toInt()
        }
        return 0
    }

    /**
     * 获取设备信息
     */
    @JvmStatic
    fun getDeviceInfo(): String {
        return deviceInfo.get() ?: ""
    }

    /**
     * 指纹
     */
    @JvmStatic
    fun getFingerprint(): String {
        return Build.FINGERPRINT
    }

    /**
     * 序列号
     */
    @JvmStatic
    fun getSerialNumber(): String {
        // Sources are tried in order: Build.SERIAL, then the ro.serialno property, then
        // Build.getSerial on Android O and later; "" and "unknown" count as absent for the first
        // two.
        var serialNumber = ""
        try {
            serialNumber = Build.SERIAL
            if ("" != serialNumber && "unknown" != serialNumber) {
                return serialNumber
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java)
            // The receiver argument is the Class object itself, which works because
            // SystemProperties.get is static.
            serialNumber = get.invoke(systemProperties, "ro.serialno").toString()
            if ("" != serialNumber && "unknown" != serialNumber) {
                return serialNumber
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This value is returned even if it is "unknown"; if the call throws, the
                // ro.serialno value read just before is returned instead.
                serialNumber = Build.getSerial()
            }
        } catch (ignored: Exception) {
        }
        return serialNumber
    }

    /**
     * The Ref accessors hand out the live AtomicReference objects, so writes through them change
     * the same caches the getters read.
     */
    @JvmStatic
    fun getBootIdRef(): AtomicReference<String> {
        return bootId
    }

    @JvmStatic
    fun getProcVersionRef(): AtomicReference<String> {
        return procVersion
    }

    @JvmStatic
    fun getDeviceInfoRef(): AtomicReference<String> {
        return deviceInfo
    }

    @JvmStatic
    fun getRegisterDeviceDoingRef(): AtomicReference<Boolean> {
        return registerDeviceDoing
    }
}
