/*
 * Holds typed references to the views of the coupon item layout, so callers read fields instead of
 * repeating ID lookups. Either inflate overload builds the layout and hands its root to bind,
 * which resolves each child by ID in a fixed order and fails on the first absent one. When all are
 * found, the private constructor stores them in final fields.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;

public final class RenewCouponBinding implements ViewBinding {
  /**
   * bind casts the supplied view to FrameLayout, so a layout whose root is another class fails
   * with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvCouponExpire;

  @NonNull
  public final TextView tvCouponMinimum;

  @NonNull
  public final TextView tvCouponName;

  @NonNull
  public final TextView tvCouponValue;

  /**
   * Typed as plain View, so any view class at this ID is accepted, unlike the TextView fields
   * above.
   */
  @NonNull
  public final View vCouponMask;

  @NonNull
  public final View viewIconCoin;

  private RenewCouponBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCouponExpire,
      @NonNull TextView tvCouponMinimum, @NonNull TextView tvCouponName,
      @NonNull TextView tvCouponValue, @NonNull View vCouponMask, @NonNull View viewIconCoin) {
    this.rootView = rootView;
    this.tvCouponExpire = tvCouponExpire;
    this.tvCouponMinimum = tvCouponMinimum;
    this.tvCouponName = tvCouponName;
    this.tvCouponValue = tvCouponValue;
    this.vCouponMask = vCouponMask;
    this.viewIconCoin = viewIconCoin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives the root no layout params from a container and attaches it
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated root; with true, LayoutInflater returns
    // the parent instead. The parent then only supplies layout params, and addView below needs it
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_renew_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewCouponBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.tv_coupon_expire;
      // findChildViewById searches the children of rootView, so a root that is not a ViewGroup
      // makes this first lookup return null and the error names tv_coupon_expire. The assigned
      // type picks the cast, so a non-TextView at this ID throws ClassCastException here.
      TextView tvCouponExpire = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponExpire == null) {
        break missingId;
      }

      id = R.id.tv_coupon_minimum;
      TextView tvCouponMinimum = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponMinimum == null) {
        break missingId;
      }

      id = R.id.tv_coupon_name;
      TextView tvCouponName = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponName == null) {
        break missingId;
      }

      id = R.id.tv_coupon_value;
      TextView tvCouponValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponValue == null) {
        break missingId;
      }

      id = R.id.v_coupon_mask;
      View vCouponMask = ViewBindings.findChildViewById(rootView, id);
      if (vCouponMask == null) {
        break missingId;
      }

      id = R.id.view_icon_coin;
      View viewIconCoin = ViewBindings.findChildViewById(rootView, id);
      if (viewIconCoin == null) {
        break missingId;
      }

      return new RenewCouponBinding((FrameLayout) rootView, tvCouponExpire, tvCouponMinimum,
          tvCouponName, tvCouponValue, vCouponMask, viewIconCoin);
    }
    // id still holds the ID of the lookup that failed; for example, if the first three views exist
    // and tv_coupon_value does not, the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
