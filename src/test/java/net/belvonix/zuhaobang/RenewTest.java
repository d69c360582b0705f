/*
 * Drives the renew flow end to end against the test backend, then checks its pricing helpers on
 * their own. Each flow test first calls rent to sign in, rent a two-hour order and bring up the
 * scan-login panel. It then opens RenewActivity through the panel's after-sale button, the same
 * path a player takes. The helpers tap, click, idle and await move the main looper forward between
 * steps, because replies and fragment changes only land once it runs. The last three tests call
 * the coupon, gold, package and help mappers directly with hand-built beans and need none of that
 * setup.
 */
package net.belvonix.zuhaobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.api.CloudApi;
import com.blankj.utilcode.util.SPStaticUtils;
import com.lzf.easyfloat.EasyFloat;
import floatwindow.FloatWindowManager;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.belvonix.zuhaobang.bean.ContinueOrderInfoResponse;
import net.belvonix.zuhaobang.bean.CouponEffectiveListResponse;
import net.belvonix.zuhaobang.bean.HelpContentResponseBean;
import net.belvonix.zuhaobang.order.OrderManager;
import net.belvonix.zuhaobang.order.floatwindow.FloatWindowOperatePanelV2;
import net.belvonix.zuhaobang.order.floatwindow.LoginFloatCardView;
import net.belvonix.zuhaobang.order.renew.CouponCalculator;
import net.belvonix.zuhaobang.order.renew.FloatRenewPanel;
import net.belvonix.zuhaobang.order.renew.HelpContentMapperKt;
import net.belvonix.zuhaobang.order.renew.HelpItem;
import net.belvonix.zuhaobang.order.renew.RenewActivity;
import net.belvonix.zuhaobang.order.renew.RenewFaqFragment;
import net.belvonix.zuhaobang.order.renew.RenewFlowController;
import net.belvonix.zuhaobang.order.renew.RenewGoldHelper;
import net.belvonix.zuhaobang.order.renew.RenewHomeFragment;
import net.belvonix.zuhaobang.order.renew.RenewPackageFragment;
import net.belvonix.zuhaobang.order.renew.RenewPackageItem;
import net.belvonix.zuhaobang.order.renew.RenewPackageItemBuilder;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Renew: opened from the V2 panel on a made-up order at 3.33 yuan an hour. */
public class RenewTest extends AppTest {
    private static final String PHONE = "13800000010";
    /** How far the 2 h order is played when its panel shows: 55 min left, nothing to refund. */
    private static final long PLAYED = 65 * 60_000L;
    /**
     * The activity is kept in a field so that find, text, click and shown always read the screen
     * built most recently; tests that reopen the screen overwrite it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private long account;
    private long order;
    private RenewActivity activity;

    /**
     * Signs in, rents the account for 2 h (packages 3-1, 5-2, 10-5, a day 53.28) and starts the
     * order: scan login's V2 panel shows once [PLAYED] has gone by.
     */
    private FloatWindowOperatePanelV2 rent(int crystalFen, int gold) throws Exception {
        CloudApi api = CloudApi.getInstance();
        api.requestLoginCode(PHONE);
        // The login reply is stored under "auth" before any other call, so the backend requests
        // that follow are made as this player.
        SPStaticUtils.put("auth", api.loginByCode(PHONE, backend.lastCode(PHONE)).data);
        // The account's price is 333 fen an hour, the 3.33 yuan used in every price traced below.
        account = backend.addAccount(2001L, "10001", 1, 333);
        order = backend.createOrder(PHONE, account, 2);
        backend.setBalance(PHONE, crystalFen, gold);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.game2001";
        shadowOf(app.getPackageManager()).installPackage(game);
        ShadowSettings.setCanDrawOverlays(true);
        // Only after PLAYED has gone by does the panel show, so the order has 55 minutes left when
        // the renew screen opens.
        FloatWindowOperatePanelV2 panel = FloatWindowTest.startScanLogin(backend, order, PLAYED);
        // Clears earlier starts so that the next getNextStartedActivity in renew sees only the
        // renew screen.
        shadowOf(app).clearNextStartedActivities();
        return panel;
    }

    /** The player reports, the account is normal with nothing to refund: the panel's button renews. */
    private Intent renew(FloatWindowOperatePanelV2 panel) throws Exception {
        LoginFloatCardView card = panel.loginCardView();
        tap(panel.findViewById(R.id.float_report_view));
        FloatWindowTest.deliver(FloatWindowTest.screen(null));
        // The report has to reach the ACCOUNT_NORMAL state first; the after-sale button below is
        // only tapped once it has.
        await(() -> card.getState() == LoginFloatCardView.State.ACCOUNT_NORMAL);
        assertTrue(((TextView) card.findViewById(R.id.tv_account_normal_refund_tip)).getText().toString().contains("0.00"));
        tap(card.findViewById(R.id.tv_account_normal_after_sale));
        // The button only starts RenewActivity; the screen is not built here, so callers either
        // build it from this intent or leave it unbuilt on purpose.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RenewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(order, started.getLongExtra(RenewActivity.EXTRA_ORDER_ID, 0));
        return started;
    }

    /** A click a second after the last (the panel's clicks are debounced for a second). */
    private static void tap(View view) {
        // Moving the looper forward a full second first keeps this click from being dropped as a
        // repeat of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private void open(FloatWindowOperatePanelV2 panel) throws Exception {
        // setup takes the activity through its create and resume steps, so the home fragment is
        // attached before the first find.
        activity = Robolectric.buildActivity(RenewActivity.class, renew(panel)).setup().get();
    }

    private void openPackages(int crystalFen, int gold) throws Exception {
        open(rent(crystalFen, gold));
        click(R.id.btn_renew_package);
        // The number of coupons is read from the same API the screen uses, so the wait below holds
        // however many coupons a test has added.
        int coupons = CloudApi.getInstance().getCouponEffectiveList().data.size();
        // the order's time left shows from the start
        await(() -> find(R.id.btn_renew_now).isEnabled() && find(R.id.btn_vip).getVisibility() == View.VISIBLE
                && ((RenewPackageFragment) shown()).getCouponList().size() == coupons
                && text(R.id.tv_remaining_time).startsWith("00:5"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about ten seconds of real time, running the main looper
        // after each sleep so posted replies get handled. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(View view) {
        // Each click runs the looper at once, so fragment transactions and dialogs it starts are
        // in place before the next find.
        view.performClick();
        idle();
    }

    private void click(int id) {
        click(find(id));
    }

    private View item(int listId, int position) {
        RecyclerView list = (RecyclerView) find(listId);
        // The list has no real layout in the test, so it is measured and laid out on a 2000 by
        // 2000 area first; without this findViewHolderForAdapterPosition returns null for rows
        // never bound.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Intent startedMain() {
        Intent main = shadowOf(app).getNextStartedActivity();
        // Fails unless the next started activity is MainActivity, and hands back its intent so
        // callers can check extras or build it.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Confirms in the renew dialog and waits for the reply's toast. */
    private String confirm(String dialog) throws Exception {
        // The dialog text is asserted before confirming, so a wrong crystal amount fails here
        // rather than after the backend has charged it.
        click(R.id.btn_renew_now);
        assertEquals(dialog, text(R.id.tv_renew_dialog_message));
        click(R.id.btn_renew_dialog_confirm);
        // A reply either shows a toast or closes the screen. The method returns null in the second
        // case, which is how confirmRepliesFreeRefusedAndBooked detects the booked-account path.
        await(() -> find(R.id.tv_renew_toast) != null || activity.isFinishing());
        return activity.isFinishing() ? null : text(R.id.tv_renew_toast);
    }

    @Test
    public void panelOpensRenewHomeWithPackagesAndFaq() throws Exception {
        FloatWindowOperatePanelV2 panel = rent(10000, 0);
        // A FloatRenewPanel is put up by hand so that the test can check that opening the renew
        // screen removes it.
        EasyFloat.Companion.with(app).setLayout(new FloatRenewPanel(app)).setTag("FloatRenewPanel").show();
        open(panel);
        assertFalse(FloatWindowManager.INSTANCE.isShowing("FloatRenewPanel"));
        assertTrue(panel.isAdsorbed());
        assertTrue(shown() instanceof RenewHomeFragment);
        // With the screen already open, starting the flow again must not start a second activity.
        RenewFlowController.start(app, order);
        assertNull(shadowOf(app).getNextStartedActivity());
        click(R.id.btn_renew_package);
        assertTrue(shown() instanceof RenewPackageFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown() instanceof RenewHomeFragment);
        click(R.id.btn_renew_faq);
        assertTrue(shown() instanceof RenewFaqFragment);
        click(R.id.back_button);
        assertTrue(activity.isFinishing());

        // again, but the screen does not come up within 900 ms: the panel opens again
        panel.findViewById(R.id.float_adsorption_view).performClick();
        renew(panel);
        assertTrue(panel.isAdsorbed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(panel.isAdsorbed());
    }

    @Test
    public void renewByHoursWithStepperCouponAndGold() throws Exception {
        // One coupon takes 3 yuan off once the price reaches 10 yuan; the other pays 85%.
        backend.addCoupon(PHONE, 0, 300, 0, 1000);
        backend.addCoupon(PHONE, 1, 0, 0.85, 0);
        openPackages(5000, 1000);
        // a day 53.28 - 3 (the smaller deduction) = 50.28 -> 50.2, 1000 gold (1 yuan) -> 49.2
        assertEquals("满10减3", text(R.id.tv_coupon_value));
        assertEquals("¥ 49.2", text(R.id.tv_pay_amount));
        // Row 0 is the 3-1 package: 3 h at 333 fen comes to 999 fen, below the 10 yuan minimum, so
        // only the 85% coupon applies.
        click(item(R.id.rv_packages, 0));
        // 3 h 9.99, only 85% usable (-1.50): 8.49 -> 8.4, gold -1 -> 7.4
        assertEquals("85折券", text(R.id.tv_coupon_value));
        assertEquals("¥ 7.4", text(R.id.tv_pay_amount));
        // Two steps down leave 2 h: 666 × 0.85 = 566.1, paying 566, shown as 5.6, and less 1 yuan
        // for gold gives 4.6.
        click(R.id.btn_duration_minus);
        click(R.id.btn_duration_minus);
        assertEquals("2", text(R.id.tv_rent_hours));
        assertEquals("¥ 4.6", text(R.id.tv_pay_amount));
        // Three steps up reach 5 h, which matches the 5-2 package, hence the tip of 7 hours. Price
        // is 1665; 85% pays 1415 (a 250 deduction), less than the 300 coupon, so 14.1 - 1 = 13.1.
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_duration_plus);
        }
        assertEquals("满足条件，可玩7小时", text(R.id.tv_gift_tips));
        assertEquals("¥ 13.1", text(R.id.tv_pay_amount));

        click(R.id.btn_pick_coupon);
        click(R.id.btn_coupon_none);
        assertEquals("请选择优惠券", text(R.id.tv_coupon_value));
        // With no coupon, 1665 is shown as 16.6, less 1 yuan of gold.
        assertEquals("¥ 15.6", text(R.id.tv_pay_amount));
        click(R.id.btn_pick_coupon);
        click(item(R.id.rv_coupons, 0));
        assertEquals("满10减3", text(R.id.tv_coupon_value));
        // Forcing the 3 yuan coupon: 1665 - 300 = 1365, shown as 13.6, less 1 = 12.6.
        assertEquals("¥ 12.6", text(R.id.tv_pay_amount));
        click(R.id.btn_pick_coin);
        // back closes the popup first
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(find(R.id.rv_gold_options));
        assertTrue(shown() instanceof RenewPackageFragment);
        click(R.id.btn_pick_coin);
        // Option 2 uses 500 gold, worth 0.5 yuan, so the price becomes 13.6 - 0.5 = 13.1, that is
        // 131 crystals.
        click(item(R.id.rv_gold_options, 2));
        assertEquals("使用500金币抵扣0.5", text(R.id.tv_coin_value));

        long end = backend.order(order).getLongValue("endTime");
        assertEquals("续租成功", confirm("确认续租5小时，支付131紫水晶吗？"));
        // Balances are kept in fen, ten per crystal: 5000 - 1310 = 3690, and half of the 1000 gold
        // is spent.
        assertEquals(3690, backend.player(PHONE).crystal);
        assertEquals(500, backend.player(PHONE).gold);
        // The end moves by 7 h, the 5 h paid for plus the 2 h the package gives.
        assertEquals(end + 7 * 3600_000L, backend.order(order).getLongValue("endTime"));
        // reloaded: the coupon is spent, 500 gold left (0.5), the countdown runs, nothing greyed
        await(() -> text(R.id.tv_pay_amount).equals("¥ 13.6") && text(R.id.tv_remaining_time).startsWith("07:5"));
        assertEquals(1f, find(R.id.btn_renew_now).getAlpha(), 0f);
        assertEquals(1, CloudApi.getInstance().getCouponEffectiveList().data.size());
    }

    @Test
    public void renewByDayBuyingVipThenAsMember() throws Exception {
        // With no coupons the default row is the day, and the VIP entry is offered.
        openPackages(20000, 1000);
        assertEquals("1天", text(R.id.tv_rent_hours) + text(R.id.tv_rent_unit));
        assertEquals("周卡", text(R.id.vipName));
        // 2.66 is 5% of the 53.28 day price, the saving the weekly plan would give on this order.
        assertEquals("开通本单立减2.66元", text(R.id.tv_vip_save_price));
        click(R.id.btn_switch_vip_packages);
        assertEquals("月卡", text(R.id.vipName));
        click(R.id.btn_vip);
        // 53.2 x 95% = 50.54, gold -1, plan 59.90: 109.44 -> 109.4
        assertEquals("¥ 109.4", text(R.id.tv_pay_amount));
        assertEquals("续租成功", confirm("确认续租1天，支付1094紫水晶吗？"));
        // 20000 - 10940 = 9060 fen left.
        assertEquals(9060, backend.player(PHONE).crystal);
        assertEquals(2, backend.player(PHONE).vipType);

        await(() -> text(R.id.vipName).equals("VIP会员月卡"));
        assertEquals("95折", text(R.id.tv_vip_price));
        // As a member with no gold left, 53.2 × 95% = 50.54, shown as 50.5.
        assertEquals("¥ 50.5", text(R.id.tv_pay_amount));
        assertEquals("续租成功", confirm("确认续租1天，支付505紫水晶吗？"));
        // 9060 - 5050 = 4010.
        assertEquals(4010, backend.player(PHONE).crystal);
    }

    @Test
    public void shortBalanceLeadsToRecharge() throws Exception {
        // A balance of 1000 fen, 10 yuan, is enough for the 9.9 three-hour row but not for a day.
        openPackages(1000, 0);
        click(item(R.id.rv_packages, 0));
        assertEquals("立即续租", text(R.id.btn_renew_now));
        // Turning balance pay off switches the button to buying crystals even though the balance
        // would cover the price; turning it back on restores it.
        click(R.id.btn_balance_pay);
        assertEquals("购买紫水晶", text(R.id.btn_renew_now));
        click(R.id.btn_balance_pay);
        click(item(R.id.rv_packages, 3));
        assertEquals("¥ 53.2", text(R.id.tv_pay_amount));
        assertEquals("购买紫水晶", text(R.id.btn_renew_now));
        // The buy button leaves the renew screen and opens the crystal recharge page in
        // MainActivity's web view.
        click(R.id.btn_renew_now);
        assertTrue(activity.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, startedMain()).setup().get();
        assertEquals(backend.base() + "h5/cry-recharge", shadowOf(main.webView).getLastLoadedUrl());
    }

    @Test
    public void confirmRepliesFreeRefusedAndBooked() throws Exception {
        // A coupon for 10 yuan with no minimum covers the 999 fen three-hour price entirely.
        backend.addCoupon(PHONE, 0, 1000, 0, 0);
        openPackages(2000, 0);
        click(item(R.id.rv_packages, 0));
        long end = backend.order(order).getLongValue("endTime");
        click(R.id.btn_renew_now);
        // Cancelling must remove the dialog; the confirm that follows reopens it.
        click(R.id.btn_renew_dialog_cancel);
        assertNull(find(R.id.tv_renew_dialog_message));
        // the coupon pays it all: the reply has no data and counts as paid
        assertEquals("续租成功", confirm("确认续租3小时，支付0紫水晶吗？"));
        // Three hours plus the one gift hour of the 3-1 package.
        assertEquals(end + 4 * 3600_000L, backend.order(order).getLongValue("endTime"));
        // Once the coupon is spent, the same row costs 9.9 again.
        await(() -> text(R.id.tv_pay_amount).equals("¥ 9.9"));

        // 500 fen is less than the 990 needed, so the backend refuses and the screen shows the
        // shortage toast.
        backend.setBalance(PHONE, 500, 0);
        assertEquals("紫水晶余额不足，请先购买", confirm("确认续租3小时，支付99紫水晶吗？"));
        backend.setBalance(PHONE, 2000, 0);
        // The account is booked from 5 h past the current end, inside the 4 h the renewal would
        // add. The screen closes and sends the player to MainActivity with open_server set, and
        // the end time stays as it was.
        backend.bookAccount(account, end + 5 * 3600_000L);
        assertNull(confirm("确认续租3小时，支付99紫水晶吗？"));
        assertTrue(startedMain().getBooleanExtra("open_server", false));
        assertEquals(1010, backend.player(PHONE).crystal);
        assertEquals(end + 4 * 3600_000L, backend.order(order).getLongValue("endTime"));
    }

    @Test
    public void faqListsTheHelpThenHidesOrRefreshes() throws Exception {
        FloatWindowOperatePanelV2 panel = rent(0, 0);
        // One help entry with a title and a body is added for the game; the list must reach six
        // rows before any row is read.
        backend.addHelp(2001L, "金币怎么用？", "每100金币抵扣0.1元。");
        open(panel);
        click(R.id.btn_renew_faq);
        RecyclerView list = (RecyclerView) find(R.id.rv_faq);
        await(() -> list.getAdapter().getItemCount() == 6);
        // Titles get a running number and bodies none, so the added entry is row 0 (its title) and
        // row 1 (its text), and the next numbered title, the third, sits at row 4.
        assertEquals("1.金币怎么用？", ((TextView) item(R.id.rv_faq, 0)).getText().toString());
        assertEquals("每100金币抵扣0.1元。", ((TextView) item(R.id.rv_faq, 1)).getText().toString());
        assertEquals("3.如何续租？", ((TextView) item(R.id.rv_faq, 4)).getText().toString());
        click(R.id.btn_hide);
        assertTrue(shown() instanceof RenewHomeFragment);
        click(R.id.btn_renew_faq);
        // Refresh finishes the screen rather than reloading the list.
        click(R.id.btn_refresh);
        assertTrue(activity.isFinishing());

        // no scan config: an app-wide toast, as the screen closes
        RenewFlowController.start(app, order);
        activity = Robolectric.buildActivity(RenewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The scan config is cleared after the screen is built, so it is the FAQ button that finds
        // no config.
        OrderManager.INSTANCE.setScanConfig(null);
        click(R.id.btn_renew_faq);
        // utilcodex's toast, a window of the app's own (not the renew screen's overlay)
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView toast = windows.get(windows.size() - 1).findViewById(android.R.id.message);
        assertEquals("数据异常", toast.getText().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownEndClosesTheRenewScreen() throws Exception {
        FloatWindowOperatePanelV2 panel = rent(0, 0);
        open(panel);
        // the panel, shown again, seeds the countdown of the order with 3 s left
        backend.advance(backend.order(order).getLongValue("endTime") - System.currentTimeMillis() - PLAYED - 3000);
        // Feeding the fresh scan config back to the panel restarts its countdown from that shorter
        // remainder.
        panel.setOrderData(CloudApi.getInstance().getOrderScanConfig(order));
        // Up to 100 rounds of 100 ms, real and looper time together, about 10 s, for the end toast
        // to appear.
        for (int i = 0; i < 100 && find(R.id.tv_renew_toast) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("订单已结束", text(R.id.tv_renew_toast));
        // The screen closes about two seconds after the toast, and the operate panel's window is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertNull(FloatWindowManager.INSTANCE.getView("FloatWindowOperatePanelV2"));
    }

    /**
     * Builds a bare coupon: type 0 takes money off once the price reaches minimum, type 1
     * multiplies by discount; other fields stay at their defaults.
     */
    private static CouponEffectiveListResponse.DataBean coupon(int id, int type, int money, Double discount, int minimum) {
        CouponEffectiveListResponse.DataBean c = new CouponEffectiveListResponse.DataBean();
        c.couponId = id;
        c.type = type;
        c.money = money;
        c.discount = discount;
        c.minimum = minimum;
        return c;
    }

    @Test
    public void couponRules() {
        CouponCalculator calc = CouponCalculator.INSTANCE;
        CouponEffectiveListResponse.DataBean minus5 = coupon(1, 0, 500, null, 1000);
        CouponEffectiveListResponse.DataBean off85 = coupon(2, 1, 0, 0.85, 0);
        // The minimum is inclusive: 1000 fen qualifies, 999 does not.
        assertTrue(calc.isUsable(minus5, 1000, 7));
        assertFalse(calc.isUsable(minus5, 999, 7));
        // The deduction never exceeds the price: 500 off a 400 fen price takes off 400.
        assertEquals(400, calc.calculateDeduction(minus5, 400));
        // 999 x 0.85 = 849.15 -> 849 to pay
        assertEquals(150, calc.calculateDeduction(off85, 999));
        // A coupon with status 1, or one tied to account 8 when the order's account is 7, or type
        // 2, is not usable.
        minus5.status = 1;
        assertFalse(calc.isUsable(minus5, 2000, 7));
        off85.accountId = 8;
        assertFalse(calc.isUsable(off85, 2000, 7));
        assertFalse(calc.isUsable(coupon(3, 2, 100, null, 0), 2000, 7));
        // the smallest deduction, then the smaller id
        CouponEffectiveListResponse.DataBean minus3 = coupon(9, 0, 300, null, 0);
        CouponEffectiveListResponse.DataBean off90 = coupon(4, 1, 0, 0.9, 0);
        // On 3000 fen, minus3 and off90 both take off 300 and the third takes off 800. The tie at
        // 300 goes to id 4 over id 9.
        assertEquals(4, (int) calc.pickBestCoupon(List.of(minus3, off90, coupon(5, 0, 800, null, 0)), 3000, 7).couponId);
        // Null means no coupon qualifies, here because 3000 is below the 5000 minimum.
        assertNull(calc.pickBestCoupon(List.of(coupon(6, 0, 300, null, 5000)), 3000, 7));
        // VIP 95: pays 95% rounded half up, saves the rest
        assertEquals(150, calc.calculateRemaining(2999, 95));
    }

    @Test
    public void goldAndRoundingRules() {
        RenewGoldHelper gold = RenewGoldHelper.INSTANCE;
        // 1239 fen is cut down to 1230, and 1235 rounds half up to 1240.
        assertEquals(1230, gold.floorToYuan(1239));
        assertEquals(1240, gold.roundPayFen(1235));
        assertEquals(620, gold.maxDeductFen(1235));
        assertEquals(50, gold.coinsToFen(599));
        // at most half the price, in steps of 100 gold
        assertEquals(1200, gold.maxGoldUsable(1234, 10000));
        assertEquals(300, gold.maxGoldUsable(5000, 70));
        assertFalse(gold.canUseGold(5000, 11));
        List<RenewGoldHelper.Option> options = gold.buildOptions(5000, 80, RenewGoldHelper.Kind.MAX, 0);
        assertEquals(2, options.size());
        assertEquals(400, options.get(0).getGoldAmount());
        assertEquals(3, gold.buildOptions(5000, 1000, RenewGoldHelper.Kind.TIER_500, 500).size());
    }

    @Test
    public void packageListAndFaqMapping() {
        ContinueOrderInfoResponse.DataBean data = new ContinueOrderInfoResponse.DataBean();
        data.perHourPrice = 500;
        data.perDayPrice = 8000;
        // Of the five strings, blank, "x-1" and "0-3" produce no item; "5" makes a plain row;
        // "10-2" means rent 10, get 2.
        data.hoursBtn = List.of("10-2", " ", "x-1", "0-3", "5");
        List<RenewPackageItem> items = RenewPackageItemBuilder.INSTANCE.buildRenewItems(data, null);
        assertEquals(3, items.size());
        assertEquals("租10送2", items.get(0).getPromoText());
        // 10 h × 500 = 50.0 yuan, spread over 12 h: 5000 / 12 ≈ 416.7 fen, shown as 4.2 per hour.
        assertEquals("50.0元", items.get(0).getPriceText());
        assertEquals("4.2元/时", items.get(0).getUnitPriceText());
        assertNull(items.get(1).getPromoText());
        // With no saved key the day item, added after the hour rows, is selected.
        assertTrue(items.get(2).isDay() && items.get(2).getSelected());
        // A saved key such as "h_5" selects the matching row instead of the day.
        assertTrue(RenewPackageItemBuilder.INSTANCE.buildRenewItems(data, "h_5").get(1).getSelected());
        data.perDayPrice = 0;
        assertTrue(RenewPackageItemBuilder.INSTANCE.buildRenewItems(data, "d_1").get(1).getSelected());

        HelpContentResponseBean.DataBean root = new HelpContentResponseBean.DataBean();
        // The blank child and the second root with no children produce no item. "2.退款" already
        // carries a number and is kept as it is, while "怎么续租？" gets "1.".
        root.children = List.of(node("怎么续租？", node("点续租。"), node(" ")), node("2.退款"));
        List<HelpItem> faq = HelpContentMapperKt.buildItems(List.of(root, new HelpContentResponseBean.DataBean()));
        assertEquals(List.of(new HelpItem.Title("1.怎么续租？"), new HelpItem.Content("点续租。"), new HelpItem.Title("2.退款")), faq);
    }

    private static HelpContentResponseBean.DataBean.ChildrenBean node(String content, HelpContentResponseBean.DataBean.ChildrenBean... children) {
        HelpContentResponseBean.DataBean.ChildrenBean node = new HelpContentResponseBean.DataBean.ChildrenBean();
        node.content = content;
        node.children = List.of(children);
        return node;
    }
}
