package app.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import net.belvonix.zuhaobang.util.DeviceUtil;

/**
 * Umeng push: the pre-init that is allowed before privacy consent, and the full init after it.
 * The app key and the message secret are the manifest's meta-data UMENG_APPKEY and
 * UMENG_MESSAGE_SECRET.
 */
public final class PushHelper {

    private PushHelper() {
    }

    public static void preInitPush(Context context) {
        UMConfigure.preInit(context, metaData(context, "UMENG_APPKEY"), DeviceUtil.getChannel());
    }

    public static void initPush(Context context) {
        UMConfigure.init(context, metaData(context, "UMENG_APPKEY"), DeviceUtil.getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, metaData(context, "UMENG_MESSAGE_SECRET"));
        PushAgent.getInstance(context).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                DeviceUtil.setDeviceToken(deviceToken);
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
