/*
 * Inflates the renew dialog overlay layout and keeps typed references to its FrameLayout root and
 * seven child views: three buttons, two text views, the card container and a dim view. Both
 * inflate overloads funnel into bind, which resolves all seven IDs in a fixed order before the
 * private constructor runs. A binding therefore exists only when the layout contains every
 * required view, and getRoot hands back the outer FrameLayout for attaching or showing.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;

public final class RenewDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnRenewDialogCancel;

  @NonNull
  public final ImageView btnRenewDialogClose;

  @NonNull
  public final TextView btnRenewDialogConfirm;

  @NonNull
  public final FrameLayout renewDialogCard;

  /**
   * Typed as plain View, so any widget that carries the dim ID passes the lookup. The other fields
   * need their declared widget type, or the assignment in bind fails with a cast error.
   */
  @NonNull
  public final View renewDialogDim;

  @NonNull
  public final TextView tvRenewDialogMessage;

  @NonNull
  public final TextView tvRenewDialogTitle;

  private RenewDialogBinding(@NonNull FrameLayout rootView, @NonNull TextView btnRenewDialogCancel,
      @NonNull ImageView btnRenewDialogClose, @NonNull TextView btnRenewDialogConfirm,
      @NonNull FrameLayout renewDialogCard, @NonNull View renewDialogDim,
      @NonNull TextView tvRenewDialogMessage, @NonNull TextView tvRenewDialogTitle) {
    this.rootView = rootView;
    this.btnRenewDialogCancel = btnRenewDialogCancel;
    this.btnRenewDialogClose = btnRenewDialogClose;
    this.btnRenewDialogConfirm = btnRenewDialogConfirm;
    this.renewDialogCard = renewDialogCard;
    this.renewDialogDim = renewDialogDim;
    this.tvRenewDialogMessage = tvRenewDialogMessage;
    this.tvRenewDialogTitle = tvRenewDialogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root is inflated detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so bind runs on the bare root. Adding it to the parent is a
    // separate step, and that step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.renew_overlay_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run from cancel to title. The first null breaks out with id left at that view's ID;
    // for example, if the message view is missing, id is R.id.tv_renew_dialog_message and the
    // title is never looked up.
    missingId: {
      id = R.id.btn_renew_dialog_cancel;
      TextView btnRenewDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewDialogCancel == null) {
        break missingId;
      }

      id = R.id.btn_renew_dialog_close;
      ImageView btnRenewDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewDialogClose == null) {
        break missingId;
      }

      id = R.id.btn_renew_dialog_confirm;
      TextView btnRenewDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnRenewDialogConfirm == null) {
        break missingId;
      }

      id = R.id.renew_dialog_card;
      FrameLayout renewDialogCard = ViewBindings.findChildViewById(rootView, id);
      if (renewDialogCard == null) {
        break missingId;
      }

      id = R.id.renew_dialog_dim;
      View renewDialogDim = ViewBindings.findChildViewById(rootView, id);
      if (renewDialogDim == null) {
        break missingId;
      }

      id = R.id.tv_renew_dialog_message;
      TextView tvRenewDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewDialogMessage == null) {
        break missingId;
      }

      id = R.id.tv_renew_dialog_title;
      TextView tvRenewDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRenewDialogTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The root must be a FrameLayout, or the cast
      // throws ClassCastException.
      return new RenewDialogBinding((FrameLayout) rootView, btnRenewDialogCancel, btnRenewDialogClose,
          btnRenewDialogConfirm, renewDialogCard, renewDialogDim, tvRenewDialogMessage,
          tvRenewDialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException whose message holds the full resource
    // name of the failed ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
