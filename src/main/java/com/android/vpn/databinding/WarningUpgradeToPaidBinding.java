/*
 * Holds the warning_upgrade_to_paid layout's LinearLayout root, an AppButton and an AppTextView.
 * bind resolves left_button and then paidLocations. It returns the holder only when both exist,
 * and otherwise throws a NullPointerException with the resource name of the first one missing.
 * Both inflate overloads end in bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class WarningUpgradeToPaidBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton leftButton;

  @NonNull
  public final AppTextView paidLocations;

  public WarningUpgradeToPaidBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton leftButton, @NonNull AppTextView paidLocations) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.paidLocations = paidLocations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningUpgradeToPaidBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout params and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningUpgradeToPaidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.warning_upgrade_to_paid, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; a null parent with attachToParent true throws here before bind
      // runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningUpgradeToPaidBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.left_button;
      AppButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.paidLocations;
      AppTextView paidLocations = ViewBindings.findChildViewById(rootView, id);
      if (paidLocations == null) {
        break missingId;
      }

      return new WarningUpgradeToPaidBinding((LinearLayout) rootView, leftButton, paidLocations);
    }
    // id holds the last id assigned before the break, which is the view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
