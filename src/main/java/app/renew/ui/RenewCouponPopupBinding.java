/*
 * Inflates the coupon popup overlay layout and keeps typed references to its FrameLayout root and
 * five child views found by ID. Both inflate overloads end in bind, which looks up every required
 * view before it calls the private constructor, so a built instance never holds a missing view.
 * Callers use the public final fields for the children and getRoot for the container.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.order.renew.RenewLeftTriangleView;

public final class RenewCouponPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnCouponNone;

  @NonNull
  public final RenewLeftTriangleView couponPopupTriangle;

  @NonNull
  public final FrameLayout renewCouponPopupAnchor;

  @NonNull
  public final LinearLayout renewCouponPopupCard;

  @NonNull
  public final RecyclerView rvCoupons;

  private RenewCouponPopupBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCouponNone,
      @NonNull RenewLeftTriangleView couponPopupTriangle,
      @NonNull FrameLayout renewCouponPopupAnchor, @NonNull LinearLayout renewCouponPopupCard,
      @NonNull RecyclerView rvCoupons) {
    this.rootView = rootView;
    this.btnCouponNone = btnCouponNone;
    this.couponPopupTriangle = couponPopupTriangle;
    this.renewCouponPopupAnchor = renewCouponPopupAnchor;
    this.renewCouponPopupCard = renewCouponPopupCard;
    this.rvCoupons = rvCoupons;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewCouponPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewCouponPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters;
    // attaching happens by hand below, and that step needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.renew_overlay_coupon_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewCouponPopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed lookup breaks out past the return, and id still holds the lookup that failed;
    // for example, if rv_coupons is absent, id equals R.id.rv_coupons when control reaches the
    // error path.
    missingId: {
      id = R.id.btn_coupon_none;
      TextView btnCouponNone = ViewBindings.findChildViewById(rootView, id);
      if (btnCouponNone == null) {
        break missingId;
      }

      id = R.id.coupon_popup_triangle;
      RenewLeftTriangleView couponPopupTriangle = ViewBindings.findChildViewById(rootView, id);
      if (couponPopupTriangle == null) {
        break missingId;
      }

      id = R.id.renew_coupon_popup_anchor;
      FrameLayout renewCouponPopupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (renewCouponPopupAnchor == null) {
        break missingId;
      }

      id = R.id.renew_coupon_popup_card;
      LinearLayout renewCouponPopupCard = ViewBindings.findChildViewById(rootView, id);
      if (renewCouponPopupCard == null) {
        break missingId;
      }

      id = R.id.rv_coupons;
      RecyclerView rvCoupons = ViewBindings.findChildViewById(rootView, id);
      if (rvCoupons == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new RenewCouponPopupBinding((FrameLayout) rootView, btnCouponNone, couponPopupTriangle,
          renewCouponPopupAnchor, renewCouponPopupCard, rvCoupons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, in package:type/entry form,
    // so the absent view can be found in the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
