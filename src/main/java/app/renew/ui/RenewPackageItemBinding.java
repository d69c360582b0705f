/*
 * Gives typed access to the views of one package item: three LinearLayout containers, a custom
 * promo triangle view and four text views. inflate builds the item layout detached, or attaches it
 * on request, then passes the root to bind. bind resolves each child by ID and throws on the first
 * absent one, so a returned binding has every field set. The binding neither reads nor writes the
 * views; it only holds them for the caller.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;
import net.belvonix.zuhaobang.order.renew.RenewPromoTriangleView;

public final class RenewPackageItemBinding implements ViewBinding {
  /**
   * A different view from cardContainer: lookups search only the root's children, so
   * card_container can never resolve to the root itself.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final LinearLayout priceArea;

  @NonNull
  public final LinearLayout promoContainer;

  /**
   * Custom view type; the lookup's cast needs this class or a subclass at promo_triangle, and a
   * plain View there throws ClassCastException.
   */
  @NonNull
  public final RenewPromoTriangleView promoTriangle;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPromo;

  @NonNull
  public final TextView tvUnitPrice;

  /**
   * Private so the only route to an instance is bind, after every lookup has returned a non-null
   * view.
   */
  private RenewPackageItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout cardContainer, @NonNull LinearLayout priceArea,
      @NonNull LinearLayout promoContainer, @NonNull RenewPromoTriangleView promoTriangle,
      @NonNull TextView tvDuration, @NonNull TextView tvPrice, @NonNull TextView tvPromo,
      @NonNull TextView tvUnitPrice) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.priceArea = priceArea;
    this.promoContainer = promoContainer;
    this.promoTriangle = promoTriangle;
    this.tvDuration = tvDuration;
    this.tvPrice = tvPrice;
    this.tvPromo = tvPromo;
    this.tvUnitPrice = tvUnitPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewPackageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewPackageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the item itself; with true, LayoutInflater would return the
    // parent and bind would look in the wrong tree.
    View root = inflater.inflate(R.layout.item_renew_package, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewPackageItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // First lookup, so a root that is not a ViewGroup, which has no children to search, is
      // reported as a missing card_container.
      id = R.id.card_container;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.price_area;
      LinearLayout priceArea = ViewBindings.findChildViewById(rootView, id);
      if (priceArea == null) {
        break missingId;
      }

      id = R.id.promo_container;
      LinearLayout promoContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoContainer == null) {
        break missingId;
      }

      id = R.id.promo_triangle;
      // The assigned type fixes the cast, so a view of another class at promo_triangle fails here
      // rather than at later use.
      RenewPromoTriangleView promoTriangle = ViewBindings.findChildViewById(rootView, id);
      if (promoTriangle == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_promo;
      TextView tvPromo = ViewBindings.findChildViewById(rootView, id);
      if (tvPromo == null) {
        break missingId;
      }

      // Last lookup; once it passes, the block falls through to the return.
      id = R.id.tv_unit_price;
      TextView tvUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitPrice == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a missing child is reported before a
      // wrong root class.
      return new RenewPackageItemBinding((LinearLayout) rootView, cardContainer, priceArea,
          promoContainer, promoTriangle, tvDuration, tvPrice, tvPromo, tvUnitPrice);
    }
    // id holds the ID of the lookup that broke out; for example, if only tv_promo is absent, the
    // message names that ID's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
