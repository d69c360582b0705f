package app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.api.AppConfig;
import app.api.CloudApi;

import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.util.MainScopeUtil;

/**
 * Umeng push: the pre-init that is allowed before privacy consent, and the full init after it.
 * The app key and the message secret are the manifest's meta-data UMENG_APPKEY and
 * UMENG_MESSAGE_SECRET. The device token that registration gives is kept (the device
 * registration sends it) and uploaded under the app key.
 */
public final class PushHelper {

    private PushHelper() {
    }

    public static void preInitPush(Context context) {
        UMConfigure.preInit(context, metaData(context, "UMENG_APPKEY"), DeviceUtil.getChannel());
    }

    public static void initPush(Context context) {
        String appKey = metaData(context, "UMENG_APPKEY");
        UMConfigure.init(context, appKey, DeviceUtil.getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, metaData(context, "UMENG_MESSAGE_SECRET"));
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                DeviceUtil.setDeviceToken(deviceToken);
                Long playerId = AppConfig.sysConfig == null ? null : AppConfig.sysConfig.playerId;
                MainScopeUtil.INSTANCE.runOnIo(() -> CloudApi.getInstance().uploadDeviceToken(
                        playerId == null ? null : String.valueOf(playerId), appKey, deviceToken));
            }

            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

    static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null ? null : data.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
