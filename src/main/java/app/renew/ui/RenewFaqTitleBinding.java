/*
 * Wraps the FAQ title item; the layout's root is the title text itself, so bind casts it and
 * stores it both as the root and as titleText.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import net.belvonix.zuhaobang.R;

public final class RenewFaqTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView titleText;

  private RenewFaqTitleBinding(@NonNull TextView rootView, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewFaqTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewFaqTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always false so the call returns the inflated view; with attachToParent true, the addView
    // below attaches it and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_renew_faq_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewFaqTitleBinding bind(@NonNull View rootView) {
    // Rejects a null from callers that ignore the annotation; the message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ID lookup happens, so a root of any other class throws ClassCastException here.
    TextView titleText = (TextView) rootView;
    return new RenewFaqTitleBinding((TextView) rootView, titleText);
  }
}
