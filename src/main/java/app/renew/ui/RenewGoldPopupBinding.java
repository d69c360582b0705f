/*
 * Inflates the gold popup overlay layout and keeps typed references to its FrameLayout root and
 * five child views found by ID. Both inflate overloads end in bind, which looks up every required
 * view before it calls the private constructor, so an instance never holds a null view. Callers
 * read the children through the public final fields and the container through getRoot.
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

public final class RenewGoldPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnGoldNone;

  @NonNull
  public final RenewLeftTriangleView goldPopupTriangle;

  @NonNull
  public final FrameLayout renewGoldPopupAnchor;

  @NonNull
  public final LinearLayout renewGoldPopupCard;

  @NonNull
  public final RecyclerView rvGoldOptions;

  private RenewGoldPopupBinding(@NonNull FrameLayout rootView, @NonNull TextView btnGoldNone,
      @NonNull RenewLeftTriangleView goldPopupTriangle,
      @NonNull FrameLayout renewGoldPopupAnchor, @NonNull LinearLayout renewGoldPopupCard,
      @NonNull RecyclerView rvGoldOptions) {
    this.rootView = rootView;
    this.btnGoldNone = btnGoldNone;
    this.goldPopupTriangle = goldPopupTriangle;
    this.renewGoldPopupAnchor = renewGoldPopupAnchor;
    this.renewGoldPopupCard = renewGoldPopupCard;
    this.rvGoldOptions = rvGoldOptions;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewGoldPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewGoldPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only shapes layout parameters, and attaching is
    // done by hand next, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renew_overlay_gold_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewGoldPopupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any null lookup breaks to the error path with id still set to the failed ID; for example, if
    // gold_popup_triangle is absent, id is R.id.gold_popup_triangle and the anchor, card and list
    // are never searched.
    missingId: {
      id = R.id.btn_gold_none;
      TextView btnGoldNone = ViewBindings.findChildViewById(rootView, id);
      if (btnGoldNone == null) {
        break missingId;
      }

      id = R.id.gold_popup_triangle;
      RenewLeftTriangleView goldPopupTriangle = ViewBindings.findChildViewById(rootView, id);
      if (goldPopupTriangle == null) {
        break missingId;
      }

      id = R.id.renew_gold_popup_anchor;
      FrameLayout renewGoldPopupAnchor = ViewBindings.findChildViewById(rootView, id);
      if (renewGoldPopupAnchor == null) {
        break missingId;
      }

      id = R.id.renew_gold_popup_card;
      LinearLayout renewGoldPopupCard = ViewBindings.findChildViewById(rootView, id);
      if (renewGoldPopupCard == null) {
        break missingId;
      }

      id = R.id.rv_gold_options;
      RecyclerView rvGoldOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvGoldOptions == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout, or this cast throws ClassCastException.
      return new RenewGoldPopupBinding((FrameLayout) rootView, btnGoldNone, goldPopupTriangle,
          renewGoldPopupAnchor, renewGoldPopupCard, rvGoldOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absent view by its full resource name from getResourceName, in
    // package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
