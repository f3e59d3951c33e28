/*
 * Wraps a layout whose root is a single AppTextView: bind only casts the root, and both fields
 * hold that same view.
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

public final class ViewItemTextBinding implements ViewBinding {
  @NonNull
  public final AppTextView root;

  @NonNull
  public final AppTextView rootView;

  public ViewItemTextBinding(@NonNull AppTextView root, @NonNull AppTextView rootView) {
    this.root = root;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public AppTextView getRoot() {
    return root;
  }

  @NonNull
  public static ViewItemTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemTextBinding bind(@NonNull View rootView) {
    // Casting null does not throw, so without this check a null root would be stored in both
    // fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    AppTextView rootView_ = (AppTextView) rootView;

    return new ViewItemTextBinding((AppTextView) rootView, rootView_);
  }
}
