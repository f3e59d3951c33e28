package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;
import com.android.vpn.views.CustomSearchView;

/**
 * A view binding class for the custom_search_view.xml layout file.
 * This class provides a convenient way to access the views in the layout.
 */
public final class CustomSearchViewBinding implements ViewBinding {
  @NonNull
  public final CustomSearchView rootView;

  @NonNull
  public final CustomSearchView searchView;

  // Constructor for the CustomSearchViewBinding class.
  public CustomSearchViewBinding(@NonNull CustomSearchView rootView,
      @NonNull CustomSearchView searchView) {
    // Both fields refer to the same view when built by bind().
    this.rootView = rootView;
    this.searchView = searchView;
  }

  // Returns the root view of the layout.
  @Override
  @NonNull
  public CustomSearchView getRoot() {
    return rootView;
  }

  // Inflates the layout and returns a new instance of the CustomSearchViewBinding class.
  @NonNull
  public static CustomSearchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  // Inflates the layout and returns a new instance of the CustomSearchViewBinding class.
  @NonNull
  public static CustomSearchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching happens below, once.
    View root = inflater.inflate(R.layout.custom_search_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  // Binds the views in the layout to the CustomSearchViewBinding class.
  @NonNull
  public static CustomSearchViewBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected here
    // explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This layout's root is the search view itself, so no child lookup is needed. A root of
    // another class throws ClassCastException.
    CustomSearchView searchView = (CustomSearchView) rootView;

    return new CustomSearchViewBinding((CustomSearchView) rootView, searchView);
  }
}
