/*
 * Binds the R.layout.second_activity_upgrade layout, a LinearLayout root containing one
 * FragmentContainerView with the id upgradeFragment. inflate creates the view detached and passes
 * it to bind, which throws NullPointerException naming upgradeFragment if it is absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class SecondActivityUpgradeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Only the container view is bound; this class holds no reference to any fragment placed in it.
   */
  @NonNull
  public final FragmentContainerView upgradeFragment;

  public SecondActivityUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView upgradeFragment) {
    this.rootView = rootView;
    this.upgradeFragment = upgradeFragment;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SecondActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SecondActivityUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent; addView
    // below attaches it only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.second_activity_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SecondActivityUpgradeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    missingId: {
      id = R.id.upgradeFragment;
      FragmentContainerView upgradeFragment = ViewBindings.findChildViewById(rootView, id);
      if (upgradeFragment == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after the container has been found.
      return new SecondActivityUpgradeBinding((LinearLayout) rootView, upgradeFragment);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
