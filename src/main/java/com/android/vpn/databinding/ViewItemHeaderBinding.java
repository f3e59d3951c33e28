/*
 * Wraps a layout whose root is itself the header text, so no child lookups are needed: inflate
 * builds the layout and bind just casts the root. Both fields, and getRoot, refer to the same
 * AppTextView.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class ViewItemHeaderBinding implements ViewBinding {
  @NonNull
  public final AppTextView rootView;

  @NonNull
  public final AppTextView notificationsHeader;

  public ViewItemHeaderBinding(@NonNull AppTextView rootView,
      @NonNull AppTextView notificationsHeader) {
    this.rootView = rootView;
    this.notificationsHeader = notificationsHeader;
  }

  @Override
  @NonNull
  public AppTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemHeaderBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would pass the casts below
    // and be stored silently in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppTextView throws ClassCastException here.
    AppTextView notificationsHeader = (AppTextView) rootView;

    return new ViewItemHeaderBinding((AppTextView) rootView, notificationsHeader);
  }
}
