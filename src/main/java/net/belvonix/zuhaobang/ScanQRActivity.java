package net.belvonix.zuhaobang;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.luck.picture.lib.entity.LocalMedia;

import app.api.JsBridge;

import java.util.List;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;

public class ScanQRActivity extends AppCompatActivity implements QRCodeView.Delegate, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    QRCodeView qrCodeView;
    private void openGalleryPicker() {
        PictureSelector.create(ScanQRActivity.this)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideImageLoader.getInstance())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(false)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)

                .openClickSound(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    // 处理选择照片的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> selectedList = PictureSelector.obtainMultipleResult(data);
                    LocalMedia media = selectedList.get(0);
                    String filePath = media.getPath();

                    if(Build.BRAND.equalsIgnoreCase("Huawei")||filePath.startsWith("content://")){
                        filePath = getFilePathFromUri(ScanQRActivity.this, Uri.parse(filePath));
                    }
                    if(filePath==null){
                        JsBridge.getInstance().toast("二维码扫描失败");
                        return;
                    }
                    String result = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(filePath);
                    if(result==null){
                        JsBridge.getInstance().toast("未发现二维码");
                        return;
                    }
                    onScanQRCodeSuccess(result);
                }
                break;
        }
    }

    public static String getFilePathFromUri(Activity activity, Uri uri){
        String path = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = activity.getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        }
        catch (Throwable e){
            throw e;
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return path;
    }

    private void setupQRCodeView(QRCodeView qrCodeView) {
        qrCodeView.setDelegate(this);
        qrCodeView.startCamera();
        qrCodeView.showScanRect();
        qrCodeView.startSpot();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        if(result != null){
            StringBuffer stringBuffer = new StringBuffer();

            for(int i=0;i<result.length();i++){

                stringBuffer.append("\\u"+String.format("%04x",(int)result.charAt(i)));

            }
            JsBridge.getInstance().runJs("zeroSDK._scanCallback('"+stringBuffer.toString()+"')");
            finish();
        }

    }

    @pub.devrel.easypermissions.AfterPermissionGranted(1)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, perms)){
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和闪光灯的权限", 1 , perms);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        JsBridge.getInstance().toast("未成功打开相机");
        ScanQRActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCodeQRCodePermissions();
        setContentView(R.layout.scanqr_layout);
        qrCodeView = findViewById(R.id.zxingview);

        getWindow().setStatusBarColor(Color.parseColor("#8B3A3A"));
        final TextView switchLightView = findViewById(R.id.qr_switchlight);
        switchLightView.setClickable(true);
        switchLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if("开灯".equals(switchLightView.getText())){
                    switchLightView.setText("关灯");
                    qrCodeView.openFlashlight();
                }else{
                    switchLightView.setText("开灯");
                    qrCodeView.closeFlashlight();
                }
            }
        });

        TextView closeScan = findViewById(R.id.qr_exit);
        closeScan.setClickable(true);

        closeScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView openGallery = findViewById(R.id.qr_from_gallery);
        openGallery.setClickable(true);

        openGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryPicker();
            }
        });

        setupQRCodeView(qrCodeView);
    }

    @Override
    protected void onDestroy() {
        qrCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        qrCodeView.startCamera();
        qrCodeView.startSpot();
    }

    @Override
    protected void onStop() {
        qrCodeView.stopCamera();
        super.onStop();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List perms) {

    }
    @Override
    public void onPermissionsDenied(int requestCode, List perms) {
        finish();
    }
}
