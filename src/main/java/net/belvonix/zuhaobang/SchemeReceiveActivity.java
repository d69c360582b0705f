package net.belvonix.zuhaobang;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SPStaticUtils;

import app.api.CloudApi;

import app.push.message.UrlRouter;

import net.belvonix.zuhaobang.bean.OrderScanConfigDto;
import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.util.MainScopeUtil;

public class SchemeReceiveActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(this.getIntent());
    }

    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        try {
            if (intent != null && intent.getData() != null) {
                Uri data = intent.getData();
                String url = data.toString();
                this.showProgress("处理中，请稍候");
                com.blankj.utilcode.util.ClipboardUtils.copyText(url);
                this.handleSchemeUrl(url);
            } else {
                this.hideProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("验证失败，请重新分享重试");
        } finally {
            finish();
        }
    }

    private void handleSchemeUrl(String url) {
        String token = SPStaticUtils.getString("auth", "");
        //检查是否登录
        if(StringUtils.isEmpty(token)) {
            ToastUtils.showShort("请先登录");
            this.hideProgress();
            return;
        }
        MainScopeUtil.INSTANCE.runOnIo(()-> uploadScheme(url));
    }

    public void showProgress(String hint) {
    }

    public void hideProgress() {
    }

    private void uploadScheme(String url) {
        Long orderId = null;
        OrderScanConfigDto scanConfig = OrderManager.INSTANCE.getScanConfig();
        if (scanConfig != null) {
            orderId  = scanConfig.orderId;
        }
        ResponseBean<String> bean = CloudApi.getInstance().uploadFaceScheme(url, orderId);
        if (bean == null) {
            ToastUtils.showShort("网络异常，请稍后重试");
            this.hideProgress();
            return;
        }

        if (bean.code == 10001 && bean.data != null) {
            this.hideProgress();
            String content = bean.data;
            UrlRouter.openRoute(content);
        } else {
            this.hideProgress();
            if (!StringUtils.isEmpty(bean.message))
                ToastUtils.showShort(bean.message);
        }
    }
}
