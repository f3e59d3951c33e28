/*
 * Binds the spinner_dropdown_item layout, whose entire tree is one AppTextView, so rootView and
 * text1 are the same object. bind has no children to look up; it rejects a null root and casts it.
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

public final class SpinnerDropdownItemBinding implements ViewBinding {
  public final AppTextView rootView;

  @NonNull
  public final AppTextView text1;

  public SpinnerDropdownItemBinding(@NonNull AppTextView rootView, @NonNull AppTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public AppTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. If attaching is requested, it happens through
    // addView, so bind receives the text view itself.
    View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the root, not a child. A root of another type fails this cast with
    // ClassCastException.
    AppTextView text1 = (AppTextView) rootView;

    return new SpinnerDropdownItemBinding((AppTextView) rootView, text1);
  }
}
