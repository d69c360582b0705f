/*
 * Inflates the renew toast overlay layout and keeps its FrameLayout root with the single text view
 * found by ID. Both inflate overloads end in bind, which looks up that one view before it builds
 * the binding through the private constructor.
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

public final class RenewToastBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvRenewToast;

  private RenewToastBinding(@NonNull FrameLayout rootView, @NonNull TextView tvRenewToast) {
    this.rootView = rootView;
    this.tvRenewToast = tvRenewToast;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false at inflation; when attachToParent is true the root is added to parent
    // on the next step, so parent must then be non-null.
    View root = inflater.inflate(R.layout.renew_overlay_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewToastBinding bind(@NonNull View rootView) {
    // With only one required view, a plain null check takes the place of the labeled block used by
    // bindings with several views.
    int id = R.id.tv_renew_toast;
    TextView tvRenewToast = ViewBindings.findChildViewById(rootView, id);
    if (tvRenewToast == null) {
      String missingId = rootView.getResources().getResourceName(id);
      // Fails with a NullPointerException whose message names the missing ID as a full resource
      // name.
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a FrameLayout, or ClassCastException is thrown.
    return new RenewToastBinding((FrameLayout) rootView, tvRenewToast);
  }
}
