/*
 * Checks ScanQRActivity's three ways of reading a QR code for the web page: the camera preview, a
 * picture from the gallery picker, and the picker's image engine. Each test starts MainActivity
 * with privacy agreed. A scan is then asked for through the JS bridge, and the activity is built
 * from the intent MainActivity starts. A successful scan must evaluate ANSWER in the main web view
 * and close the scan screen. Without camera permission, a rationale dialog and a toast are shown
 * and the screen closes.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.JsBridge;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import javax.imageio.ImageIO;
import net.belvonix.zuhaobang.util.DeviceUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The page's QR scan: camera, flashlight and a picture from the gallery. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQRActivityTest extends AppTest {
    /**
     * The script the page must receive after the code made from "qr:7" is read, by camera or from
     * a picture.
     */
    static final String ANSWER = "zeroSDK._scanCallback('\\u0071\\u0072\\u003a\\u0037')";
    MainActivity main;

    @Before
    public void startApp() {
        DeviceUtil.setAgreePrivacy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    ScanQRActivity scan() {
        JsBridge.getInstance()._scanqrcode();
        // The bridge call makes MainActivity start the scan screen; the activity is built from
        // that started intent.
        return Robolectric.buildActivity(ScanQRActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    void allowCamera() {
        // Without a registered back-facing camera, the scan view has no camera to open.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    String js() throws InterruptedException {
        // Waits until some script has been evaluated in the web view, then returns the latest one.
        JsBridgeTest.await(() -> shadowOf(main.webView).getLastEvaluatedJavascript() != null);
        return shadowOf(main.webView).getLastEvaluatedJavascript();
    }

    static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    /**
     * Draws the code at 200×200 on a 240×240 white image with a 20 px white margin; a null text
     * leaves the image blank.
     */
    static File picture(File dir, String text) throws Exception {
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                boolean dark = text != null && x >= 20 && y >= 20 && x < 220 && y < 220 && qr(text).get(x - 20, y - 20);
                image.setRGB(x, y, dark ? 0 : 0xffffff);
            }
        }
        File file = new File(dir, (text == null ? "blank" : "code") + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void cameraScanWithFlashlightAnswersThePage() throws Exception {
        allowCamera();
        JsBridge.getInstance()._scanqrcode();
        ActivityController<ScanQRActivity> controller = Robolectric.buildActivity(ScanQRActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // the user leaves the app and comes back to the scan
        controller.pause().stop().restart().resume();
        ScanQRActivity scan = controller.get();
        Camera camera = ReflectionHelpers.getField(scan.qrCodeView, "camera");
        assertNotNull(camera);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size set here has to match the 320×240 frame built below, or the decoder
        // reads the bytes with the wrong width.
        parameters.setPreviewSize(320, 240);
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);

        TextView light = scan.findViewById(R.id.qr_switchlight);
        light.performClick();
        assertEquals("关灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        light.performClick();
        assertEquals("开灯", light.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        // An NV21 frame: 320×240 luma bytes followed by half as many chroma bytes. All of it
        // starts white.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 0xff);
        BitMatrix code = qr("qr:7");
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The 200×200 code is written into the luma plane only, centred at x 60, y 20
                // inside the 320×240 frame.
                frame[(y + 20) * 320 + x + 60] = code.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(ANSWER, js());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void galleryPictureIsDecodedOrSaysThereIsNoCode() throws Exception {
        allowCamera();
        ScanQRActivity scan = scan();
        scan.findViewById(R.id.qr_from_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(scan).getNextStartedActivityForResult();
        // 188 is the request code the gallery picker is started with; both results below are
        // delivered against it.
        assertEquals(188, picker.requestCode);
        LocalMedia blank = new LocalMedia();
        blank.setPath(picture(scan.getCacheDir(), null).getPath());
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(blank))));
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());

        LocalMedia code = new LocalMedia();
        code.setPath(picture(scan.getCacheDir(), "qr:7").getPath());
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(code))));
        assertEquals(ANSWER, js());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void thePickersImageEngineShowsThePicture() throws Exception {
        ImageView cell = new ImageView(main);
        cell.setLayoutParams(new ViewGroup.LayoutParams(120, 120));
        // Loading a real PNG through the picker's image engine must end with a drawable in the
        // cell; the wait fails otherwise.
        GlideImageLoader.getInstance().loadGridImage(main, picture(main.getCacheDir(), "qr:7").getPath(), cell);
        JsBridgeTest.await(() -> cell.getDrawable() != null);
    }

    @Test
    public void withoutCameraItExplainsThePermissionThenSaysSoAndCloses() {
        // No camera permission is granted here, and the rationale is set to be shown.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ScanQRActivity scan = scan();
        shadowOf(Looper.getMainLooper()).idle();
        TextView rationale = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(rationale);
        assertEquals("扫描二维码需要打开相机和闪光灯的权限", rationale.getText().toString());
        assertEquals("未成功打开相机", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }
}
