package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import net.belvonix.zuhaobang.R;

/**
 * Holds the views of activity_renew: the side panel with its back button and fragment container,
 * and the overlay container for popups.
 */
public final class ActivityRenewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView backButton;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final FrameLayout renewOverlayContainer;

  @NonNull
  public final LinearLayout renewPanel;

  private ActivityRenewBinding(@NonNull FrameLayout rootView, @NonNull TextView backButton,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout renewOverlayContainer,
      @NonNull LinearLayout renewPanel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.fragmentContainer = fragmentContainer;
    this.renewOverlayContainer = renewOverlayContainer;
    this.renewPanel = renewPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRenewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRenewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_renew, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRenewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.back_button;
      TextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.renew_overlay_container;
      FrameLayout renewOverlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (renewOverlayContainer == null) {
        break missingId;
      }

      id = R.id.renew_panel;
      LinearLayout renewPanel = ViewBindings.findChildViewById(rootView, id);
      if (renewPanel == null) {
        break missingId;
      }

      return new ActivityRenewBinding((FrameLayout) rootView, backButton, fragmentContainer,
          renewOverlayContainer, renewPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
