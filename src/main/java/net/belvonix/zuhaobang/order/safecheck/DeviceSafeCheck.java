/*
 * Starts the SecurityDevice fingerprint SDK and, once it reports success, uploads the resulting
 * device token through CloudApi. initDevice stores the app ID, key and user ID on the shared
 * instance and asks for READ_PHONE_STATE if it is not yet granted. It then initialises the SDK
 * with this object as listener, whether or not the permission is granted. The SDK calls back
 * onInitFinish, which starts a background thread for uploadDeviceToken. That step reads the userId
 * and appKey fields, so initDevice must have stored them first.
 */
package net.belvonix.zuhaobang.order.safecheck;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.permissions.XXPermissions;

import app.api.CloudApi;
import app.permission.PermissionCallback;

import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecurityToken;

// 设备指纹初始化
public class DeviceSafeCheck implements SecurityInitListener {
    /**
     * Single shared instance that also acts as the SDK's init listener, so its fields must be set
     * before the callback arrives.
     */
    static public DeviceSafeCheck instance = new DeviceSafeCheck();

    String appId,appKey,userId;
    public void initDevice(final String appId, final String appKey,final String userId, final Map options) {
        // An empty ID or the literal text "null" skips initialisation entirely and leaves any
        // earlier field values unchanged.
        if (StringUtils.isEmpty(appId) || "null".equals(appId)) {
            return;
        }
        this.appId=appId;
        this.appKey=appKey;
        this.userId=userId;
        // 请求获取权限
        Activity activity = ActivityUtils.getTopActivity();
        String[] permission = {Manifest.permission.READ_PHONE_STATE};
        if (!XXPermissions.isGranted(activity, permission)) {
            XXPermissions.with(activity)
                    .permission(permission)
                    .request(new PermissionCallback() {
                        @Override
                        public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                            // A denial still initialises the SDK, only without the phone-state
                            // permission.
                            SecurityDevice.getInstance().initWithOptions(activity, appId, options, DeviceSafeCheck.this);
                        }

                        @Override
                        public void onGranted(@NonNull List<String> permissions, boolean all) {
                            SecurityDevice.getInstance().initWithOptions(activity, appId, options, DeviceSafeCheck.this);
                        }
                    });
        } else {
            SecurityDevice.getInstance().initWithOptions(activity, appId, options, DeviceSafeCheck.this);
        }
    }

    // 设备指纹 初始化结束回调
    @Override
    public void onInitFinish(int code) {
        new StringBuilder().append("onInitFinish code: ").append(code);
        if (code == 10000) {

            // The upload runs on a new thread rather than on the thread that delivers the SDK
            // callback.
            new Thread(() -> {
                uploadDeviceToken();
            }).start();
        }
    }
    private void uploadDeviceToken() {
        SecurityToken deviceToken =  SecurityDevice.getInstance().getDeviceToken();
        if (deviceToken != null) {
            // Only the same code checked in onInitFinish leads to an upload; a null token or any
            // other code uploads nothing.
            if (10000 == deviceToken.code) {
                new StringBuilder().append("token: ").append(deviceToken.token);
                CloudApi.getInstance().uploadDeviceToken(userId,appKey,deviceToken.token);

            } else {
                new StringBuilder().append("getDevicetoken error, code: ")
                    .append(deviceToken.code);
            }
        }
    }
}
