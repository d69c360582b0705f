/*
 * Binds the renew-package screen layout and exposes its child views as public final fields:
 * buttons typed as TextView, ImageView or LinearLayout, a FrameLayout, a RecyclerView and many
 * text views. inflate builds the layout and passes the root to bind. bind resolves each child ID
 * in a fixed order and leaves a labeled block on the first null; otherwise it hands every view to
 * the private constructor. The binding only holds references and sets no text, listeners or
 * adapters, so every behaviour is wired by the code that holds it. Fields never change after
 * construction, so a binding stays tied to the one view tree it was built from.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;

public final class RenewPackageBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, and getRoot returns this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed TextView, so the layout must place a TextView or subclass at btn_back_home, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final TextView btnBackHome;

  /**
   * A separate view from ivBack below, since each is found by its own ID.
   */
  @NonNull
  public final ImageView btnBackIv;

  /**
   * Typed LinearLayout, so callers get only container and View methods on it.
   */
  @NonNull
  public final LinearLayout btnBalancePay;

  /**
   * Both duration controls are typed TextView, like btnBackHome and btnRenewNow.
   */
  @NonNull
  public final TextView btnDurationMinus;

  @NonNull
  public final TextView btnDurationPlus;

  @NonNull
  public final LinearLayout btnPickCoin;

  @NonNull
  public final LinearLayout btnPickCoupon;

  @NonNull
  public final TextView btnRenewNow;

  /**
   * Typed ImageView; the lookup rejects any other view class at btn_switch_vip_packages.
   */
  @NonNull
  public final ImageView btnSwitchVipPackages;

  /**
   * One of four LinearLayout-typed fields named with a btn prefix.
   */
  @NonNull
  public final LinearLayout btnVip;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBalanceCheck;

  @NonNull
  public final ImageView ivVipArrow;

  @NonNull
  public final ImageView ivVipCheck;

  @NonNull
  public final LinearLayout llBottomPayLayout;

  /**
   * The only FrameLayout child in this binding; the lookup needs that class or a subclass at
   * package_card.
   */
  @NonNull
  public final FrameLayout packageCard;

  @NonNull
  public final LinearLayout rowDuration;

  /**
   * Found like any other child; bind sets no adapter or layout manager on it, so it shows nothing
   * until a caller supplies them.
   */
  @NonNull
  public final RecyclerView rvPackages;

  @NonNull
  public final TextView tvBalanceCrystal;

  @NonNull
  public final TextView tvCoinValue;

  /**
   * Same ID name as the value text in the coupon item, but each lookup is confined to its own
   * root, so the two bindings never pick up each other's view.
   */
  @NonNull
  public final TextView tvCouponValue;

  @NonNull
  public final TextView tvDiscountAmount;

  @NonNull
  public final TextView tvGiftTips;

  @NonNull
  public final TextView tvPackageHint;

  @NonNull
  public final TextView tvPackageRaw;

  @NonNull
  public final TextView tvPayAmount;

  @NonNull
  public final TextView tvPayCrystal;

  @NonNull
  public final TextView tvRemainingTime;

  @NonNull
  public final TextView tvRentHours;

  @NonNull
  public final TextView tvRentUnit;

  @NonNull
  public final TextView tvVipDesc;

  @NonNull
  public final TextView tvVipPrice;

  @NonNull
  public final TextView tvVipSavePrice;

  /**
   * Checked last in bind, so it is reported only when every earlier view was found.
   */
  @NonNull
  public final TextView vipName;

  /**
   * Private so instances come only from bind, which passes no null view. Many parameters share a
   * type, so swapping two arguments in bind would still compile but wire fields to the wrong
   * views.
   */
  private RenewPackageBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBackHome,
      @NonNull ImageView btnBackIv, @NonNull LinearLayout btnBalancePay,
      @NonNull TextView btnDurationMinus, @NonNull TextView btnDurationPlus,
      @NonNull LinearLayout btnPickCoin, @NonNull LinearLayout btnPickCoupon,
      @NonNull TextView btnRenewNow, @NonNull ImageView btnSwitchVipPackages,
      @NonNull LinearLayout btnVip, @NonNull ImageView ivBack, @NonNull ImageView ivBalanceCheck,
      @NonNull ImageView ivVipArrow, @NonNull ImageView ivVipCheck,
      @NonNull LinearLayout llBottomPayLayout, @NonNull FrameLayout packageCard,
      @NonNull LinearLayout rowDuration, @NonNull RecyclerView rvPackages,
      @NonNull TextView tvBalanceCrystal, @NonNull TextView tvCoinValue,
      @NonNull TextView tvCouponValue, @NonNull TextView tvDiscountAmount,
      @NonNull TextView tvGiftTips, @NonNull TextView tvPackageHint,
      @NonNull TextView tvPackageRaw, @NonNull TextView tvPayAmount,
      @NonNull TextView tvPayCrystal, @NonNull TextView tvRemainingTime,
      @NonNull TextView tvRentHours, @NonNull TextView tvRentUnit, @NonNull TextView tvVipDesc,
      @NonNull TextView tvVipPrice, @NonNull TextView tvVipSavePrice, @NonNull TextView vipName) {
    this.rootView = rootView;
    this.btnBackHome = btnBackHome;
    this.btnBackIv = btnBackIv;
    this.btnBalancePay = btnBalancePay;
    this.btnDurationMinus = btnDurationMinus;
    this.btnDurationPlus = btnDurationPlus;
    this.btnPickCoin = btnPickCoin;
    this.btnPickCoupon = btnPickCoupon;
    this.btnRenewNow = btnRenewNow;
    this.btnSwitchVipPackages = btnSwitchVipPackages;
    this.btnVip = btnVip;
    this.ivBack = ivBack;
    this.ivBalanceCheck = ivBalanceCheck;
    this.ivVipArrow = ivVipArrow;
    this.ivVipCheck = ivVipCheck;
    this.llBottomPayLayout = llBottomPayLayout;
    this.packageCard = packageCard;
    this.rowDuration = rowDuration;
    this.rvPackages = rvPackages;
    this.tvBalanceCrystal = tvBalanceCrystal;
    this.tvCoinValue = tvCoinValue;
    this.tvCouponValue = tvCouponValue;
    this.tvDiscountAmount = tvDiscountAmount;
    this.tvGiftTips = tvGiftTips;
    this.tvPackageHint = tvPackageHint;
    this.tvPackageRaw = tvPackageRaw;
    this.tvPayAmount = tvPayAmount;
    this.tvPayCrystal = tvPayCrystal;
    this.tvRemainingTime = tvRemainingTime;
    this.tvRentHours = tvRentHours;
    this.tvRentUnit = tvRentUnit;
    this.tvVipDesc = tvVipDesc;
    this.tvVipPrice = tvVipPrice;
    this.tvVipSavePrice = tvVipSavePrice;
    this.vipName = vipName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // For standalone use: with no parent the root receives no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the result the inflated LinearLayout; with true, LayoutInflater would return the
    // parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_renew_package, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the one-argument overload passes false, so it never reaches here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewPackageBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Every break leads past the return at the block's end to the throw below, so the only ways
    // out are a full binding or an exception.
    missingId: {
      id = R.id.btn_back_home;
      // findChildViewById is generic, so the local's type decides the cast, and a view of another
      // class at this ID throws ClassCastException here instead of yielding null. A root that is
      // not a ViewGroup has no children to search, so this first lookup fails and btn_back_home is
      // reported.
      TextView btnBackHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHome == null) {
        break missingId;
      }

      id = R.id.btn_back_iv;
      ImageView btnBackIv = ViewBindings.findChildViewById(rootView, id);
      if (btnBackIv == null) {
        break missingId;
      }

      id = R.id.btn_balance_pay;
      LinearLayout btnBalancePay = ViewBindings.findChildViewById(rootView, id);
      if (btnBalancePay == null) {
        break missingId;
      }

      id = R.id.btn_duration_minus;
      TextView btnDurationMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnDurationMinus == null) {
        break missingId;
      }

      id = R.id.btn_duration_plus;
      TextView btnDurationPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnDurationPlus == null) {
        break missingId;
      }

      id = R.id.btn_pick_coin;
      LinearLayout btnPickCoin = ViewBindings.findChildViewById(rootView, id);
      if (btnPickCoin == null) {
        break missingId;
      }

      id = R.id.btn_pick_coupon;
      LinearLayout btnPickCoupon = ViewBindings.findChildViewById(rootView, id);
      if (btnPickCoupon == null) {
        break missingId;
      }

      id = R.id.btn_renew_now;
      TextView btnRenewNow = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewNow == null) {
        break missingId;
      }

      id = R.id.btn_switch_vip_packages;
      ImageView btnSwitchVipPackages = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchVipPackages == null) {
        break missingId;
      }

      id = R.id.btn_vip;
      LinearLayout btnVip = ViewBindings.findChildViewById(rootView, id);
      if (btnVip == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_balance_check;
      ImageView ivBalanceCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivBalanceCheck == null) {
        break missingId;
      }

      id = R.id.iv_vip_arrow;
      ImageView ivVipArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivVipArrow == null) {
        break missingId;
      }

      id = R.id.iv_vip_check;
      ImageView ivVipCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivVipCheck == null) {
        break missingId;
      }

      id = R.id.ll_bottom_pay_layout;
      LinearLayout llBottomPayLayout = ViewBindings.findChildViewById(rootView, id);
      if (llBottomPayLayout == null) {
        break missingId;
      }

      id = R.id.package_card;
      FrameLayout packageCard = ViewBindings.findChildViewById(rootView, id);
      if (packageCard == null) {
        break missingId;
      }

      id = R.id.row_duration;
      LinearLayout rowDuration = ViewBindings.findChildViewById(rootView, id);
      if (rowDuration == null) {
        break missingId;
      }

      id = R.id.rv_packages;
      // A plain View or other class at rv_packages fails the RecyclerView cast here.
      RecyclerView rvPackages = ViewBindings.findChildViewById(rootView, id);
      if (rvPackages == null) {
        break missingId;
      }

      id = R.id.tv_balance_crystal;
      TextView tvBalanceCrystal = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceCrystal == null) {
        break missingId;
      }

      id = R.id.tv_coin_value;
      TextView tvCoinValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCoinValue == null) {
        break missingId;
      }

      id = R.id.tv_coupon_value;
      // tvCouponValue is the 21st of the screen's 34 lookups, so a failure here means the 20 views
      // before it were all found.
      TextView tvCouponValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponValue == null) {
        break missingId;
      }

      id = R.id.tv_discount_amount;
      TextView tvDiscountAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountAmount == null) {
        break missingId;
      }

      id = R.id.tv_gift_tips;
      // Example: if tv_gift_tips is absent, the 22 lookups before it have succeeded, id now equals
      // that ID, and the break reaches the throw naming it.
      TextView tvGiftTips = ViewBindings.findChildViewById(rootView, id);
      if (tvGiftTips == null) {
        break missingId;
      }

      id = R.id.tv_package_hint;
      TextView tvPackageHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageHint == null) {
        break missingId;
      }

      id = R.id.tv_package_raw;
      TextView tvPackageRaw = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageRaw == null) {
        break missingId;
      }

      id = R.id.tv_pay_amount;
      TextView tvPayAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPayAmount == null) {
        break missingId;
      }

      id = R.id.tv_pay_crystal;
      TextView tvPayCrystal = ViewBindings.findChildViewById(rootView, id);
      if (tvPayCrystal == null) {
        break missingId;
      }

      id = R.id.tv_remaining_time;
      TextView tvRemainingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingTime == null) {
        break missingId;
      }

      id = R.id.tv_rent_hours;
      TextView tvRentHours = ViewBindings.findChildViewById(rootView, id);
      if (tvRentHours == null) {
        break missingId;
      }

      id = R.id.tv_rent_unit;
      TextView tvRentUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvRentUnit == null) {
        break missingId;
      }

      id = R.id.tv_vip_desc;
      TextView tvVipDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvVipDesc == null) {
        break missingId;
      }

      id = R.id.tv_vip_price;
      TextView tvVipPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipPrice == null) {
        break missingId;
      }

      id = R.id.tv_vip_save_price;
      TextView tvVipSavePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvVipSavePrice == null) {
        break missingId;
      }

      id = R.id.vipName;
      TextView vipName = ViewBindings.findChildViewById(rootView, id);
      if (vipName == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast runs last, so a missing child is
      // reported before a wrong root class.
      return new RenewPackageBinding((LinearLayout) rootView, btnBackHome, btnBackIv, btnBalancePay,
          btnDurationMinus, btnDurationPlus, btnPickCoin, btnPickCoupon, btnRenewNow,
          btnSwitchVipPackages, btnVip, ivBack, ivBalanceCheck, ivVipArrow, ivVipCheck,
          llBottomPayLayout, packageCard, rowDuration, rvPackages, tvBalanceCrystal, tvCoinValue,
          tvCouponValue, tvDiscountAmount, tvGiftTips, tvPackageHint, tvPackageRaw, tvPayAmount,
          tvPayCrystal, tvRemainingTime, tvRentHours, tvRentUnit, tvVipDesc, tvVipPrice,
          tvVipSavePrice, vipName);
    }
    // Turns the numeric ID left by the failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it, and a missing view ends the
    // inflate or bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
