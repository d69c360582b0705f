/*
 * Gives typed access to the title and subtitle text views of the gold item layout. The inflate
 * overloads build the layout and pass its root to bind. bind looks up both children by ID and
 * throws if either is absent, so a returned binding has both fields set.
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

public final class RenewGoldBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout only after both lookups succeed, so a missing child is
   * reported before a wrong root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvGoldSubtitle;

  @NonNull
  public final TextView tvGoldTitle;

  private RenewGoldBinding(@NonNull LinearLayout rootView, @NonNull TextView tvGoldSubtitle,
      @NonNull TextView tvGoldTitle) {
    this.rootView = rootView;
    this.tvGoldSubtitle = tvGoldSubtitle;
    this.tvGoldTitle = tvGoldTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RenewGoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RenewGoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the return value the item view; attachToParent true with a null parent fails at
    // addView with a NullPointerException.
    View root = inflater.inflate(R.layout.item_renew_gold, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RenewGoldBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Subtitle is checked before title, so if both are absent the error names tv_gold_subtitle.
      id = R.id.tv_gold_subtitle;
      TextView tvGoldSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGoldSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_gold_title;
      TextView tvGoldTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGoldTitle == null) {
        break missingId;
      }

      return new RenewGoldBinding((LinearLayout) rootView, tvGoldSubtitle, tvGoldTitle);
    }
    // id holds the ID of the lookup that broke out, and its resource name makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
