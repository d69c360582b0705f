/*
 * Exercises CloudApi's calls against the local backend, which the base class starts and points
 * CloudApi.apiBase at before each test. The helpers sign a phone in through the code flow and
 * store the token under "auth", poll asynchronous effects for about five seconds, and make a tiny
 * bitmap for uploads. Tests move the backend's clock forward to reach rate limits, code expiry and
 * the end of an order. The last test moves apiBase first to a path that answers with non-API
 * content and then to a closed port, to check the failure results.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.api.AppConfig;
import app.api.CloudApi;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPStaticUtils;
import http.HttpRequest;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import net.belvonix.zuhaobang.bean.CreateOrderAndPayResponseBean;
import net.belvonix.zuhaobang.bean.ResponseBean;
import net.belvonix.zuhaobang.bean.ResponseHeadBean;
import net.belvonix.zuhaobang.bean.SysConfResponseDto;
import net.belvonix.zuhaobang.enums.LaunchTypeEnum;
import net.belvonix.zuhaobang.util.AesUtil;
import net.belvonix.zuhaobang.util.DeviceUtil;
import net.belvonix.zuhaobang.ws.SocketManager;
import org.junit.Test;

public class CloudApiTest extends AppTest {
    private static final String PHONE = "13800000001";
    private final CloudApi api = CloudApi.getInstance();

    /**
     * Requests a code, reads it back from the backend, logs in and stores the 32-character token
     * under "auth"; in orderAndScan a call made before this answers 401.
     */
    private String login(String phone) {
        assertTrue(api.requestLoginCode(phone).isSucceed());
        String token = api.loginByCode(phone, backend.lastCode(phone)).data;
        SPStaticUtils.put("auth", token);
        return token;
    }

    /**
     * Polls every 50 ms up to 100 times (about five seconds), then asserts, so a condition that
     * never holds fails instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A small 8x8 ARGB bitmap used as upload content.
     */
    private static Bitmap bitmap() {
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void login() {
        assertEquals("手机号格式不正确", api.requestLoginCode("12345").message);
        assertTrue(api.requestLoginCode(PHONE).isSucceed());
        // A second request right after the first is rate-limited with 429; advancing the backend
        // clock 61 s below lifts the limit.
        assertEquals(Integer.valueOf(429), api.requestLoginCode(PHONE).code);
        assertEquals("验证码错误", api.loginByCode(PHONE, "x").message);
        String code = backend.lastCode(PHONE);
        // A code works once: it yields a 32-character token, and reusing it fails.
        assertEquals(32, api.loginByCode(PHONE, code).data.length());
        assertFalse(api.loginByCode(PHONE, code).isSucceed());
        backend.advance(61_000);
        assertTrue(api.requestLoginCode(PHONE).isSucceed());
        // Five minutes plus 1 ms after the new code was issued, it has expired.
        backend.advance(5 * 60_000 + 1);
        assertEquals("验证码已过期，请重新获取", api.loginByCode(PHONE, backend.lastCode(PHONE)).message);

        backend.addPlayer("13900000002", "secret");
        assertEquals("账号或密码错误", api.loginByPassword("13900000002", "wrong").message);
        assertTrue(api.loginByPassword("13900000002", "secret").isSucceed());
        String oneKey = backend.oneKeyToken(PHONE);
        assertTrue(api.loginByOneKey(oneKey).isSucceed());
        // One-key tokens are single use too.
        assertFalse(api.loginByOneKey(oneKey).isSucceed());
    }

    @Test
    public void deviceAndConfig() throws Exception {
        assertNotNull(api.registerDevice());
        DeviceUtil.setDeviceId(api.registerDevice().deviceId);
        // registerDevice leaves an encrypted token in AppConfig that decrypts, with the first 16
        // characters of the device id as key, to a value with a fixed prefix.
        String key = AesUtil.aesDecrypt("AES", AppConfig.encryptedToken, DeviceUtil.getDeviceId().substring(0, 16));
        assertTrue(key.startsWith("carrier-"));

        assertEquals("2.0.0.7", api.getSysConfig("checkVersion").updateInfo.version);
        // After the backend publishes a newer release, the version check's download URL points at
        // that release's apk.
        backend.release("2.1.0");
        assertTrue(api.getSysConfig("checkVersion").updateInfo.downloadUrl.endsWith("apk/app/2.1.0.apk"));
        assertNull(api.getSysConfig("hmytuoguan").wsAddress);
        assertEquals(2, (int) AppConfig.getData().safeCheckType);
        // checkSysConf is a Kotlin suspend function; runBlocking with a lambda that passes the
        // continuation calls it from Java and waits for it to finish.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> AppConfig.checkSysConf(c));
        assertEquals(1000L, (long) AppConfig.getSysConf().screenshotTime);

        String token = login(PHONE);
        SysConfResponseDto hosting = api.getSysConfig("hsytuoguan");
        // A wrong websocket password makes the connection close, which clears
        // SocketManager.instance; with the right one the player shows as online on the backend
        // until disconnect.
        SocketManager.connect(hosting.wsAddress, hosting.playerId, token, "wrong", true);
        await(() -> SocketManager.instance == null);
        SocketManager.connect(hosting.wsAddress, hosting.playerId, token, hosting.wsPasswd, true);
        await(() -> backend.online(hosting.playerId));
        SocketManager.instance.disconnect();
        await(() -> !backend.online(hosting.playerId));

        assertTrue(api.uploadDeviceToken("u1", "k1", "fp").isSucceed());
        // The backend records each uploaded security token, so the third argument can be read
        // back.
        assertEquals("fp", backend.records("securityToken").get(0).getString("token"));
    }

    @Test
    public void orderAndScan() throws Exception {
        long account = backend.addAccount(1104466820L, "10001", 1, 300);
        long order = backend.createOrder(PHONE, account, 2);
        // The order is set up before login, so this request carries no token and gets 401.
        assertEquals(Integer.valueOf(401), api.getOrderScanConfig(order).code);
        login(PHONE);
        assertEquals(Integer.valueOf(1), api.getOrderScanConfig(order).data.gameType);
        // An order that belongs to a different phone is reported as not found to this player.
        assertEquals("订单不存在", api.getOrderScanConfig(backend.createOrder("13700000000", account, 1)).message);
        assertEquals(backend.order(order).getLong("endTime"), api.getOrderInfo(order).data.endTime);

        String image = api.uploadQrImage(4, bitmap());
        // A null QR text means nothing was decoded from the image, and the upload is rejected.
        assertEquals("未检测到二维码，请重新截图", api.uploadOrderQr(order, null, image).message);
        ResponseHeadBean<Object> login = api.uploadOrderQr(order, "qr-text", image);
        assertTrue(login.isSucceed());
        // A successful QR upload also returns response headers, one of which has the value "1".
        assertTrue(login.responseHeaders.containsValue("1"));

        long wxOrder = backend.createOrder(PHONE, backend.addAccount(1L, "wx", 4, 300), 1);
        // For this account the link request answers code 0 twice and then 1 on the third call; the
        // first order, whose account type differs, is refused.
        assertEquals(Integer.valueOf(0), api.getWxLink(wxOrder, 5L).code);
        assertEquals(Integer.valueOf(0), api.getWxLink(wxOrder, 5L).code);
        assertEquals(Integer.valueOf(1), api.getWxLink(wxOrder, 5L).code);
        assertFalse(api.getWxLink(order, 5L).isSucceed());

        ResponseBean<String> face = api.uploadFaceScheme("https://face.example/verify?x=1", order);
        assertEquals(Integer.valueOf(10001), face.code);
        // A face scheme with an order gives code 10001 and a URL to the backend's h5 face page;
        // without an order the code is 4004.
        assertTrue(face.data.startsWith(backend.base() + "h5/face"));
        assertEquals(Integer.valueOf(4004), api.uploadFaceScheme("https://face.example/v", null).code);

        Long loginId = api.adminStartGame("10001", 1104466820L);
        // adminStartGame returns a login id whose negation is accepted where an order id goes; an
        // unknown account gives null.
        assertTrue(api.getOrderScanConfig(-loginId).success);
        assertNull(api.adminStartGame("nobody", 1104466820L));
        assertEquals("10001", api.getAccountInfo(account).getString("accountNo"));

        // Three hours later the order has ended.
        backend.advance(3 * 3600_000L);
        assertEquals("订单已结束", api.getOrderScanConfig(order).message);
    }

    @Test
    public void renewPricingAndPay() {
        long account = backend.addAccount(1104466820L, "10001", 1, 300);
        long order = backend.createOrder(PHONE, account, 2);
        backend.setBalance(PHONE, 10000, 1000);
        long coupon = backend.addCoupon(PHONE, 0, 300, 0, 1000);
        login(PHONE);
        assertEquals(Integer.valueOf(2), api.getContinueOrderInfo(order).data.minHourPeriod);
        assertEquals(Integer.valueOf(10000), api.getContinueOrderInfo(order).data.consumeBalance);
        assertEquals(1, api.getCouponEffectiveList().data.size());
        assertEquals(2, api.getPlayerVipInfo().data.vipList.size());
        int acc = (int) account;
        // One renewal hour is below the two-hour minimum that the continue info reports, so it is
        // refused.
        assertEquals("续租时长不正确", api.createOrderAndPay(acc, 1, 1, null, null, null, null, 0).message);

        long end = backend.order(order).getLongValue("endTime");
        // 5 h x 300 - coupon 300 - 500 gold (50 fen) = 1150 fen, 2 gift hours
        assertTrue(api.createOrderAndPay(acc, 1, 5, (int) coupon, null, null, null, 500).success);
        // Crystal goes from 10000 to 8850 (minus 1150) and gold from 1000 to 500, matching the
        // price worked out above.
        assertEquals(8850, backend.player(PHONE).crystal);
        assertEquals(500, backend.player(PHONE).gold);
        // Five paid hours plus two gift hours move the end time on by seven hours, and the used
        // coupon drops out of the effective list.
        assertEquals(end + 7 * 3600_000L, backend.order(order).getLongValue("endTime"));
        assertTrue(api.getCouponEffectiveList().data.isEmpty());

        // a day (4800) at 95% plus the month plan (1990)
        assertTrue(api.createOrderAndPay(acc, 2, 1, null, 1, null, null, 0).success);
        // The day at 95% is 4560, and with the 1990 plan the total is 6550, which takes crystal
        // from 8850 to 2300; the player's VIP type becomes 1.
        assertEquals(2300, backend.player(PHONE).crystal);
        assertEquals(Integer.valueOf(1), api.getPlayerVipInfo().data.type);
        CreateOrderAndPayResponseBean shortOf = api.createOrderAndPay(acc, 2, 1, null, null, 95, null, 0);
        // Another day's purchase cannot be covered by the 2300 left, so it fails with 4001 and
        // nothing is deducted.
        assertEquals(Integer.valueOf(4001), shortOf.code);
        assertEquals(2300, backend.player(PHONE).crystal);
    }

    @Test
    public void cloudGameAndPhone() throws Exception {
        login(PHONE);
        // For QQ hosting the licence echoes the password back in its link map, keyed by account.
        assertEquals("pw", api.getLicense(LaunchTypeEnum.QQ托管, 1L, "10001", "pw", null, null).data.links.get("10001"));
        HashMap<String, Object> qr = api.requestQrAuth("10001", "pw");
        // The auth result for the QR sig is the code that uploadQrResult must send: a wrong code
        // is refused and the real one accepted, and only after that does authComplete succeed
        // instead of answering 4012.
        String code = api.requestAuthResult(null, (String) qr.get("qrsig"));
        assertEquals(Integer.valueOf(4012), api.authComplete("10001", null).code);
        JSONObject codes = new JSONObject();
        codes.put("10001", "wrong");
        assertFalse(api.uploadQrResult("10001", codes));
        codes.put("10001", code);
        assertTrue(api.uploadQrResult("10001", codes));
        assertTrue(api.authComplete("10001", null).isSucceed());
        List<Object> list = new ArrayList<>();
        list.add(api.requestQrAuth("10002", null));
        // A list that holds only an unanswered QR request is refused.
        assertFalse(api.uploadQrList("10002", list));

        String ticket = api.getLicense(LaunchTypeEnum.云游戏托管, 1L, "10003", null, null, null).data.token;
        // The cloud phone config gives a beat of 30000; heartbeat and auth both take the licence
        // ticket.
        assertEquals(30000, ((JSONObject) api.fetchCloudPhoneConfig(null).data).getIntValue("beat"));
        assertTrue(api.heartbeatCloudPhone(ticket).isSucceed());
        assertTrue(api.authCloudPhone(ticket).isSucceed());
        api.closeCloudPhoneAsync(ticket);
        // Closing runs in the background, so this polls the backend session until it is no longer
        // open; a later heartbeat reports the phone as closed.
        await(() -> !backend.session(ticket).getBooleanValue("open"));
        assertEquals("云手机已关闭", api.heartbeatCloudPhone(ticket).message);

        long order = backend.createOrder(PHONE, backend.addAccount(2L, "v2", 3, 300), 1);
        assertTrue(api.getLicense(LaunchTypeEnum.云游戏V2租号, null, null, null, order, null).data.cloudUrl.startsWith(backend.base()));
        // The launch event is posted in the background and appears as a backend record.
        api.uploadLaunchEventAsync(9, "cloud-1");
        await(() -> !backend.records("launchEvent").isEmpty());
    }

    @Test
    public void uploadsPagesAndLogs() throws Exception {
        String token = login(PHONE);
        long order = backend.createOrder(PHONE, backend.addAccount(1104466820L, "10001", 1, 300), 2);
        // The presigned upload returns a path that the backend stores; the after-sale id is
        // written onto the order, and a request with a path the backend has no file for returns
        // null.
        String path = api.uploadImageByPreSign(String.valueOf(order), "aftersale", bitmap());
        assertNotNull(backend.file(path));
        Long afterSale = api.createAftersale(String.valueOf(order), "null", path);
        assertEquals(afterSale, backend.order(order).getLong("afterSaleId"));
        assertNull(api.createAftersale(String.valueOf(order), "1", "aftersale/none.jpg"));

        assertEquals(2, api.getHelpContent(1104466820L).data.get(0).children.size());
        backend.addHelp(1104466820L, "q", "a");
        // A newly added help item appears at the first leaf of the help tree.
        assertEquals("a", api.getHelpContent(1104466820L).data.get(0).children.get(0).children.get(0).content);

        // mapUrl moves the app's fixed hosts onto the backend base and keeps the path, so
        // downloads and raw requests reach the local server.
        String teach = CloudApi.mapUrl("https://www.app-host.example/static/teach/a.png");
        assertEquals(backend.base() + "static/teach/a.png", teach);
        File saved = api.downloadImage(teach, new File(System.getProperty("java.io.tmpdir"), "teach.png").getPath());
        // 0x89 is the first byte of the PNG signature, so the download saved an image.
        assertEquals((byte) 0x89, java.nio.file.Files.readAllBytes(saved.toPath())[0]);
        String alipay = HttpRequest.create(CloudApi.mapUrl("https://player.app.example/api/alipay/ex?money=1&accountType=600"))
                .header("token", token).execute().body();
        assertTrue(alipay.contains("alipay.trade.app.pay"));
        String bargain = CloudApi.mapUrl("https://api.pinduoduo.com/api/bargain/cormorant/bargain/bill?group_bargain_id=7");
        // The bargain bill answers 404 until the backend has that bargain id, then 200.
        assertEquals(404, HttpRequest.create(bargain).header("AccessToken", "t").execute().statusCode());
        backend.addBargain("7");
        assertEquals(200, HttpRequest.create(bargain).header("AccessToken", "t").execute().statusCode());

        api.postScreenshotLogAsync("9、点击截图");
        api.postLogOnMain("ScanLogin");
        // Both log posts run in the background; the app log carries the signed-in phone.
        await(() -> !backend.records("log/screenshot").isEmpty() && !backend.records("log/app").isEmpty());
        assertEquals(PHONE, backend.records("log/app").get(0).getString("phone"));
    }

    @Test
    public void failureCodeBrokenReplyAndNoServer() throws Exception {
        login(PHONE);
        assertEquals(Integer.valueOf(404), api.getOrderInfo(42L).code);
        // A business failure keeps the server's code and message.
        assertEquals("订单不存在", api.getOrderInfo(42L).message);

        // The h5 path answers with non-API content: calls returning a bean give null, while
        // getOrderInfo reports code -1.
        CloudApi.apiBase = backend.base() + "h5/";
        assertNull(api.getSysConfig("checkVersion"));
        assertNull(api.loginByCode(PHONE, "1"));
        assertEquals(Integer.valueOf(-1), api.getOrderInfo(1L).code);

        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so every call below meets a refused connection.
        try (ServerSocket free = new ServerSocket(0)) {
            CloudApi.apiBase = "http://127.0.0.1:" + free.getLocalPort() + "/";
        }
        assertNull(api.registerDevice());
        assertFalse(api.getPlayerVipInfo().success);
        assertFalse(api.uploadOrderQr(1L, "q", "p").isSucceed());
        assertFalse(api.uploadQrList("1", new ArrayList<>()));
        // uploadQrImage throws an IOException here instead of returning a failed result.
        try {
            api.uploadQrImage(4, bitmap());
            throw new AssertionError("no server, no path");
        } catch (IOException expected) {
            assertEquals("上传失败", expected.getMessage());
        }
    }
}
