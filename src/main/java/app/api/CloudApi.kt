package app.api

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.blankj.utilcode.util.SPStaticUtils
import net.belvonix.zuhaobang.bean.RegisterResponseDto
import net.belvonix.zuhaobang.bean.ResponseBean
import net.belvonix.zuhaobang.util.DeviceUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * The backend client. Every call is blocking (callers run it on IO): a JSON POST to
 * [apiBase] + its path, with the login token (SP "auth") and the device id as headers, and the
 * reply's envelope `{code, success, message, data}` read into [ResponseBean].
 */
class CloudApi private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Posts [body] to [path]. A reply that is not a success comes back with its code and message;
     * no server, an HTTP error or a reply that is not the envelope give null.
     */
    fun <T> post(path: String, body: Map<String, Any?>, type: TypeReference<ResponseBean<T>>): ResponseBean<T>? {
        val request = Request.Builder()
            .url(apiBase + path)
            .header("token", SPStaticUtils.getString("auth", ""))
            .header("deviceId", DeviceUtil.getDeviceId())
            .post(JSONObject(body).toJSONString().toRequestBody(JSON_TYPE))
            .build()
        return try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string()
                if (!response.isSuccessful || text.isNullOrEmpty()) null else JSON.parseObject(text, type)
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Registers this device; null unless the server accepted it. */
    fun registerDevice(): RegisterResponseDto? {
        val res = post(
            "api/device/register", mapOf(
                "deviceInfo" to DeviceUtil.getDeviceInfo(),
                "deviceId" to DeviceUtil.getDeviceId(),
                "yimei" to DeviceUtil.getYimei(),
                "channel" to DeviceUtil.getChannel(),
                "oaid" to DeviceUtil.getOaid(),
                "androidId" to DeviceUtil.getAndroidId(),
                "deviceToken" to DeviceUtil.getDeviceToken()
            ), object : TypeReference<ResponseBean<RegisterResponseDto>>() {}
        )
        return if (res != null && res.isSucceed) res.data else null
    }

    companion object {
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

        /**
         * The backend's base address, ending in "/": the setting "zuhaobang.apiBase" (a system
         * property) or the app's own server. The home page is its root.
         */
        @JvmField
        var apiBase: String = System.getProperty("zuhaobang.apiBase", "https://player.app.example/")

        @JvmField
        val instance = CloudApi()

        @JvmStatic
        fun getInstance(): CloudApi = instance
    }
}
