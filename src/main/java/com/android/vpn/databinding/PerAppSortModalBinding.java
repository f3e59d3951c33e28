/*
 * Wraps the R.layout.per_app_sort_modal layout, whose root is itself a PerAppSortView, in a
 * binding that has no child fields. inflate creates the view detached, optionally adds it to
 * parent, and hands it to bind, which only checks for null and casts.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;
import com.android.vpn.views.PerAppSortView;

public final class PerAppSortModalBinding implements ViewBinding {
  @NonNull
  public final PerAppSortView rootView;

  public PerAppSortModalBinding(@NonNull PerAppSortView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PerAppSortView getRoot() {
    return rootView;
  }

  @NonNull
  public static PerAppSortModalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PerAppSortModalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.per_app_sort_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PerAppSortModalBinding bind(@NonNull View rootView) {
    // An explicit check is needed because @NonNull is not enforced at runtime; the exception
    // message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new PerAppSortModalBinding((PerAppSortView) rootView);
  }
}
