package app.api

import android.graphics.Bitmap
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.SPStaticUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.belvonix.zuhaobang.bean.AndroidApp
import net.belvonix.zuhaobang.bean.CloudGameConfigDto
import net.belvonix.zuhaobang.bean.ContinueOrderInfoResponse
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse
import net.belvonix.zuhaobang.bean.CreateOrderAndPayResponseBean
import net.belvonix.zuhaobang.bean.HelpContentResponseBean
import net.belvonix.zuhaobang.bean.ImagePreUploadBean
import net.belvonix.zuhaobang.bean.LoginSuccessSnapshotImgResultBean
import net.belvonix.zuhaobang.bean.OrderInfoResponse
import net.belvonix.zuhaobang.bean.OrderSafeResponse
import net.belvonix.zuhaobang.bean.OrderScanConfigResponse
import net.belvonix.zuhaobang.bean.PlayerVipInfoResponse
import net.belvonix.zuhaobang.bean.RegisterResponseDto
import net.belvonix.zuhaobang.bean.ResponseBean
import net.belvonix.zuhaobang.bean.ResponseHeadBean
import net.belvonix.zuhaobang.bean.SysConfResponseDto
import net.belvonix.zuhaobang.enums.EnumApp
import net.belvonix.zuhaobang.enums.LaunchTypeEnum
import net.belvonix.zuhaobang.util.BitmapRequestBody
import net.belvonix.zuhaobang.util.DeviceUtil
import net.belvonix.zuhaobang.util.MainScopeUtil
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The backend client. Every call is blocking (callers run it on IO) unless its name ends in
 * Async or OnMain: a JSON POST to [apiBase] + its path, with the login token (SP "auth") and the
 * device id as headers, and the reply's envelope `{code, success, message, data}` read into
 * [ResponseBean] or the bean that mirrors it.
 */
class CloudApi private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    private val io = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Posts [body] to [path]. A reply that is not a success comes back with its code and message;
     * no server, an HTTP error or a reply that is not the envelope give null.
     */
    fun <T> post(path: String, body: Map<String, Any?>, type: TypeReference<T>): T? =
        exchange(apiBase + path, JSONObject(body).toJSONString().toRequestBody(JSON_TYPE))?.let { parse(it.first, type) }

    /** The reply's text and headers; null without a server or on an HTTP error. */
    private fun exchange(url: String, body: RequestBody?): Pair<String, Headers>? {
        val builder = Request.Builder().url(url)
            .header("token", SPStaticUtils.getString("auth", ""))
            .header("deviceId", DeviceUtil.getDeviceId())
        val request = if (body == null) builder.build() else builder.post(body).build()
        return try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string()
                if (!response.isSuccessful || text == null) null else text to response.headers
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun <T> parse(text: String, type: TypeReference<T>): T? = try {
        if (JSON.parseObject(text)?.containsKey("code") == true) JSON.parseObject(text, type) else null
    } catch (e: Exception) {
        null
    }

    private inline fun <reified T> call(path: String, vararg body: Pair<String, Any?>): T? =
        post(path, mapOf(*body), object : TypeReference<T>() {})

    /** For callers that take no null: a failed connection reads as a refused reply. */
    private inline fun <reified T> callOrFail(path: String, vararg body: Pair<String, Any?>): T =
        call(path, *body) ?: JSON.parseObject(NO_SERVER, object : TypeReference<T>() {})

    private fun <T> ResponseBean<T>?.ok(): T? = if (this != null && isSucceed) data else null

    private fun async(path: String, vararg body: Pair<String, Any?>) {
        io.launch { call<ResponseBean<Any>>(path, *body) }
    }

    // ---- device and config

    /** Registers this device; null unless the server accepted it. Keeps the one-key login key. */
    fun registerDevice(): RegisterResponseDto? {
        val data = call<ResponseBean<JSONObject>>(
            "api/device/register",
            "deviceInfo" to DeviceUtil.getDeviceInfo(),
            "deviceId" to DeviceUtil.getDeviceId(),
            "yimei" to DeviceUtil.getYimei(),
            "channel" to DeviceUtil.getChannel(),
            "oaid" to DeviceUtil.getOaid(),
            "androidId" to DeviceUtil.getAndroidId(),
            "deviceToken" to DeviceUtil.getDeviceToken()
        ).ok() ?: return null
        AppConfig.encryptedToken = data.getString("encryptedToken")
        return data.toJavaObject(RegisterResponseDto::class.java)
    }

    /** The system config for [scene] ("checkVersion", "hmytuoguan", ...); null on failure. */
    fun getSysConfig(scene: String): SysConfResponseDto? =
        call<ResponseBean<SysConfResponseDto>>("api/sys/config", "scene" to scene).ok()

    /** A device token of [userId] under [appKey]: the device fingerprint's or push's. */
    fun uploadDeviceToken(userId: String?, appKey: String?, token: String?): ResponseBean<Any>? =
        call("api/device/securityToken", "userId" to userId, "appKey" to appKey, "token" to token)

    /** The device-environment check: data lists what the backend objects to. */
    fun checkDeviceSafe(
        orderId: Long?, gameId: Long?, source: String?, rootStatus: Int, virtualEnv: Boolean, apps: List<AndroidApp>
    ): OrderSafeResponse? = call(
        "api/safe/check", "orderId" to orderId, "gameId" to gameId, "source" to source,
        "rootStatus" to rootStatus, "virtualEnv" to virtualEnv, "apps" to apps
    )

    // ---- login: data is the login token

    fun requestLoginCode(phone: String?): ResponseBean<Any>? = call("api/login/sendCode", "phone" to phone)

    fun loginByCode(phone: String?, code: String?): ResponseBean<String>? =
        call("api/login/code", "phone" to phone, "code" to code)

    fun loginByPassword(phone: String?, password: String?): ResponseBean<String>? =
        call("api/login/password", "phone" to phone, "password" to password)

    /** [token] is the carrier's token from one-key login. */
    fun loginByOneKey(token: String?): ResponseBean<String>? = call("api/login/oneKey", "token" to token)

    // ---- logs

    fun postScreenshotLogAsync(message: String?) =
        async("api/log/screenshot", "message" to message, "time" to System.currentTimeMillis())

    /** Sent from the main scope; the caller never waits. */
    fun postLogOnMain(message: String?) {
        MainScopeUtil.getMainScope().launch(Dispatchers.IO) {
            call<ResponseBean<Any>>("api/log/app", "message" to message, "time" to System.currentTimeMillis())
        }
    }

    // ---- orders

    fun getOrderScanConfig(orderId: Long): OrderScanConfigResponse? = call("api/order/scanConfig", "orderId" to orderId)

    fun getOrderInfo(orderId: Long): OrderInfoResponse = callOrFail("api/order/info", "orderId" to orderId)

    fun getContinueOrderInfo(orderId: Long?): ContinueOrderInfoResponse =
        callOrFail("api/order/continueInfo", "orderId" to orderId)

    fun getCouponEffectiveList(): CouponEffectiveListResponse = callOrFail("api/player/coupons")

    fun getPlayerVipInfo(): PlayerVipInfoResponse = callOrFail("api/player/vip")

    /** Renews on [accountId]: mode 1 [num] hours, mode 2 [num] days; paid from the balance. */
    fun createOrderAndPay(
        accountId: Int?, mode: Int, num: Int, couponId: Int?, vipType: Int?, vipDiscount: Int?,
        vipCouponId: Int?, goldNumber: Int
    ): CreateOrderAndPayResponseBean = callOrFail(
        "api/order/createAndPay", "accountId" to accountId, "mode" to mode, "num" to num,
        "couponId" to couponId, "vipType" to vipType, "vipDiscount" to vipDiscount,
        "vipCouponId" to vipCouponId, "goldNumber" to goldNumber
    )

    fun getHelpContent(gameId: Long): HelpContentResponseBean? = call("api/help/content", "gameId" to gameId)

    /** WeChat login state of the order: success with code 1 once the login went through. */
    fun getWxLink(orderId: Long, startTime: Long): ResponseBean<Any>? =
        call("api/order/wxLink", "orderId" to orderId, "startTime" to startTime)

    /** A face-verify link; code 10001 carries the route to open. */
    fun uploadFaceScheme(url: String?, orderId: Long?): ResponseBean<String>? =
        call("api/order/faceScheme", "url" to url, "orderId" to orderId)

    /** Starts [account] of [gameId] as an admin; the login id, or null. */
    fun adminStartGame(account: String?, gameId: Long): Long? =
        call<ResponseBean<Long>>("api/admin/startGame", "account" to account, "gameId" to gameId).ok()

    fun getAccountInfo(accountId: Long): JSONObject? =
        call<ResponseBean<JSONObject>>("api/account/info", "accountId" to accountId).ok()

    // ---- uploads

    /** Uploads a screenshot; its path on the server. Throws when it can't. */
    @Throws(IOException::class)
    fun uploadQrImage(type: Int, bitmap: Bitmap): String {
        val reply = call<ResponseBean<String>>("api/upload/qrImage", "type" to type, "image" to base64(bitmap))
        return reply.ok() ?: throw IOException(reply?.message ?: "上传失败")
    }

    /** Logs the order in with the QR code found in the uploaded image; the reply's headers kept. */
    fun uploadOrderQr(orderId: Long, qrCode: String?, imagePath: String?): ResponseHeadBean<Any> {
        val body = JSONObject(mapOf("orderId" to orderId, "qrCode" to qrCode, "image" to imagePath))
        val reply = exchange(apiBase + "api/order/qrLogin", body.toJSONString().toRequestBody(JSON_TYPE))
        val type = object : TypeReference<ResponseHeadBean<Any>>() {}
        val bean = reply?.let { parse(it.first, type) } ?: return JSON.parseObject(NO_SERVER, type)
        bean.responseHeaders = reply.second.associate { it.first to it.second }
        return bean
    }

    /** Asks for a signed upload, then sends the image there; its path, or null. */
    fun uploadImageByPreSign(orderId: String?, type: String?, bitmap: Bitmap): String? {
        val sign = call<ImagePreUploadBean>("api/upload/preSign", "orderId" to orderId, "type" to type)
            ?.takeIf { it.isSucceed }?.data ?: return null
        val key = sign.dir + sign.random + ".jpg"
        val url = sign.host.toHttpUrl().newBuilder().addQueryParameter("key", key)
            .addQueryParameter("appId", sign.appId).addQueryParameter("policy", sign.policyBase64)
            .addQueryParameter("signature", sign.signature).build()
        return exchange(url.toString(), BitmapRequestBody(bitmap, Bitmap.CompressFormat.JPEG))?.let { key }
    }

    /** Files an after-sale for the order with an uploaded image; its id, or null. */
    fun createAftersale(orderId: String?, afterType: String?, imagePath: String?): Long? =
        call<ResponseBean<Long>>("api/aftersale/create", "orderId" to orderId, "afterType" to afterType, "image" to imagePath).ok()

    /**
     * Has the server read an uploaded screenshot of the order's game (remote OCR): whether the
     * account shows an exception, and what after-sale the order can still have. [loginNo]: the
     * login it follows (from uploadOrderQr's reply), null for a diagnosis the player asked for.
     */
    fun checkLoginSnapshot(orderId: Long, imagePath: String, loginNo: String?): LoginSuccessSnapshotImgResultBean? =
        call("api/order/loginSnapshot", "orderId" to orderId, "image" to imagePath, "loginNo" to loginNo)

    /** Saves the image at [url] as [path]; null when it can't. */
    fun downloadImage(url: String, path: String): File? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val bytes = response.body?.bytes()
            if (!response.isSuccessful || bytes == null) null else File(path).apply { parentFile?.mkdirs(); writeBytes(bytes) }
        }
    } catch (e: Exception) {
        null
    }

    private fun base64(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    // ---- cloud game

    fun getLicense(
        launchType: LaunchTypeEnum, licenseId: Long?, qq: String?, passwd: String?, configId: Long?, orderId: Long?
    ): CloudGameConfigDto? = call(
        "api/cloud/license", "launchType" to launchType.type, "licenseId" to licenseId, "qq" to qq,
        "passwd" to passwd, "configId" to configId, "orderId" to orderId
    )

    fun uploadLaunchEventAsync(launchType: Int?, cloudId: String?) =
        async("api/cloud/launchEvent", "launchType" to launchType, "cloudId" to cloudId)

    /** A QR login for [qq]: qq, qrsig and qrcodeUrl; null on failure. */
    fun requestQrAuth(qq: String?, pwd: String?): HashMap<String, Any?>? =
        call<ResponseBean<HashMap<String, Any?>>>("api/cloud/qrAuth", "qq" to qq, "pwd" to pwd).ok()

    /** The auth code of a scanned QR login; null if there is none. */
    fun requestAuthResult(app: EnumApp?, sig: String?): String? =
        call<ResponseBean<String>>("api/cloud/authResult", "appId" to app?.gameId, "sig" to sig).ok()

    /** Hands in the auth codes (by qq); true when they authorise [qq]. */
    fun uploadQrResult(qq: String?, codes: JSONObject): Boolean =
        call<ResponseBean<Boolean>>("api/cloud/qrResult", "qq" to qq, "codes" to codes).ok() == true

    /** Hands in the QR logins of [requestQrAuth]; true when the server could authorise with them. */
    fun uploadQrList(qq: String?, list: List<*>): Boolean =
        call<ResponseBean<Boolean>>("api/cloud/qrList", "qq" to qq, "list" to list).ok() == true

    fun authComplete(qq: String?, accountId: Long?): ResponseBean<Any>? =
        call("api/cloud/authComplete", "qq" to qq, "accountId" to accountId)

    // ---- cloud phone, by the ticket of its licence

    /** The session's keys; with no ticket, the player's latest session. */
    fun fetchCloudPhoneConfig(ticket: String?): ResponseBean<Any>? = call("api/phone/config", "ticket" to ticket)

    fun heartbeatCloudPhone(ticket: String?): ResponseBean<Any>? = call("api/phone/heartbeat", "ticket" to ticket)

    fun authCloudPhone(ticket: String?): ResponseBean<Any>? = call("api/phone/auth", "ticket" to ticket)

    fun closeCloudPhoneAsync(ticket: String?) = async("api/phone/close", "ticket" to ticket)

    companion object {
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
        private const val NO_SERVER = "{\"code\":-1,\"success\":false,\"message\":\"网络异常，请稍后重试\"}"
        private const val DEFAULT_BASE = "https://player.app.example/"

        /**
         * The backend's base address, ending in "/": the setting "zuhaobang.apiBase" (a system
         * property) or the app's own server. The home page is its root.
         */
        @JvmField
        var apiBase: String = System.getProperty("zuhaobang.apiBase", DEFAULT_BASE)

        @JvmField
        val instance = CloudApi()

        @JvmStatic
        fun getInstance(): CloudApi = instance

        /**
         * Another of the app's server addresses (pages, images, downloads, the recharge order,
         * the bargain check) as [apiBase] serves it: same path and query on apiBase's scheme and
         * host. Unchanged while apiBase is the app's own server.
         */
        @JvmStatic
        fun mapUrl(url: String): String {
            if (apiBase == DEFAULT_BASE || !url.contains("://")) return url
            return apiBase + url.substringAfter("://").substringAfter('/', "")
        }
    }
}
