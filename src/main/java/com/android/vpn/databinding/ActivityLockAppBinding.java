/*
 * Binds the activity_lock_app layout: three checkbox fields, two divider views, an arrow image,
 * and a PIN setup label and layout, all under a RelativeLayout root. inflate produces the root and
 * passes it to bind, which looks up eight children in order and throws naming the first absent id.
 * Once built, root and rootView hold the same RelativeLayout, because bind passes that one view
 * for both constructor arguments.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.CheckboxField;

public final class ActivityLockAppBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind sets it to the very view it was given.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final CheckboxField bionicAuth;

  /**
   * Typed as plain View, so the layout can use any view class for this id.
   */
  @NonNull
  public final View bionicDivider;

  @NonNull
  public final CheckboxField enableAutoLock;

  @NonNull
  public final View enableDivider;

  @NonNull
  public final CheckboxField lockOnBackground;

  @NonNull
  public final AppTextView pinSetupLabel;

  @NonNull
  public final LinearLayout pinSetupLayout;

  /**
   * The same object as root when built through bind; it does not come from a separate child
   * lookup.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Takes the root twice, as root and as rootView1. The constructor does not check that they
   * match, but bind always passes the same view for both.
   */
  public ActivityLockAppBinding(@NonNull RelativeLayout root, @NonNull ImageView arrow,
      @NonNull CheckboxField bionicAuth, @NonNull View bionicDivider,
      @NonNull CheckboxField enableAutoLock, @NonNull View enableDivider,
      @NonNull CheckboxField lockOnBackground, @NonNull AppTextView pinSetupLabel,
      @NonNull LinearLayout pinSetupLayout, @NonNull RelativeLayout rootView1) {
    this.root = root;
    this.arrow = arrow;
    this.bionicAuth = bionicAuth;
    this.bionicDivider = bionicDivider;
    this.enableAutoLock = enableAutoLock;
    this.enableDivider = enableDivider;
    this.lockOnBackground = lockOnBackground;
    this.pinSetupLabel = pinSetupLabel;
    this.pinSetupLayout = pinSetupLayout;
    this.rootView = rootView1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityLockAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as this layout's root, which bind needs;
    // attaching happens through addView below.
    View root = inflater.inflate(R.layout.activity_lock_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockAppBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that failed,
    // e.g. R.id.enable_divider if the first four views exist and that one does not.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.bionic_auth;
      CheckboxField bionicAuth = ViewBindings.findChildViewById(rootView, id);
      if (bionicAuth == null) {
        break missingId;
      }

      id = R.id.bionic_divider;
      View bionicDivider = ViewBindings.findChildViewById(rootView, id);
      if (bionicDivider == null) {
        break missingId;
      }

      id = R.id.enableAutoLock;
      CheckboxField enableAutoLock = ViewBindings.findChildViewById(rootView, id);
      if (enableAutoLock == null) {
        break missingId;
      }

      id = R.id.enable_divider;
      View enableDivider = ViewBindings.findChildViewById(rootView, id);
      if (enableDivider == null) {
        break missingId;
      }

      id = R.id.lock_on_background;
      CheckboxField lockOnBackground = ViewBindings.findChildViewById(rootView, id);
      if (lockOnBackground == null) {
        break missingId;
      }

      id = R.id.pin_setup_label;
      AppTextView pinSetupLabel = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupLabel == null) {
        break missingId;
      }

      id = R.id.pin_setup_layout;
      LinearLayout pinSetupLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupLayout == null) {
        break missingId;
      }

      // A second reference to the same root, passed as the last constructor argument; the cast
      // throws ClassCastException if the root is not a RelativeLayout.
      RelativeLayout rootView1 = (RelativeLayout) rootView;

      return new ActivityLockAppBinding((RelativeLayout) rootView, arrow, bionicAuth,
          bionicDivider, enableAutoLock, enableDivider, lockOnBackground, pinSetupLabel,
          pinSetupLayout, rootView1);
    }
    // Resolves the failing int id to its resource name, so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
