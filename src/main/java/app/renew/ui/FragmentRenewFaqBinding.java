/*
 * Turns the renew FAQ layout into typed view fields. Both inflate overloads inflate
 * fragment_renew_faq and pass the root to bind, which looks up the three child views by id. If all
 * three are found, bind builds the holder; otherwise it throws.
 */
package app.renew.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;

/**
 * Holds the views of fragment_renew_faq: the back and close buttons and the FAQ list.
 */
public final class FragmentRenewFaqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnHide;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final RecyclerView rvFaq;

  /**
   * Private, so instances come only from bind, which passes views it has already found to be
   * non-null.
   */
  private FragmentRenewFaqBinding(@NonNull LinearLayout rootView, @NonNull TextView btnHide,
      @NonNull TextView btnRefresh, @NonNull RecyclerView rvFaq) {
    this.rootView = rootView;
    this.btnHide = btnHide;
    this.btnRefresh = btnRefresh;
    this.rvFaq = rvFaq;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRenewFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRenewFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, then added by hand, so the view is never added twice;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_renew_faq, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRenewFaqBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each break leaves this labelled block for the throw below, with id still holding the missing
    // view's id; the return inside is the only normal way out.
    missingId: {
      id = R.id.btn_hide;
      TextView btnHide = ViewBindings.findChildViewById(rootView, id);
      if (btnHide == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.rv_faq;
      RecyclerView rvFaq = ViewBindings.findChildViewById(rootView, id);
      if (rvFaq == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentRenewFaqBinding((LinearLayout) rootView, btnHide, btnRefresh, rvFaq);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
