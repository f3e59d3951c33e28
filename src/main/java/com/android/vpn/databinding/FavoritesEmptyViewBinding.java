/*
 * Binds the favorites_empty_view layout to final fields: a RelativeLayout root with an
 * emptyMessage AppTextView and a title AppTextView. Bindings are created through inflate and bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class FavoritesEmptyViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppTextView emptyMessage;

  @NonNull
  public final AppTextView title;

  public FavoritesEmptyViewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppTextView emptyMessage, @NonNull AppTextView title) {
    this.rootView = rootView;
    this.emptyMessage = emptyMessage;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflation with no parent; the caller places getRoot() in a hierarchy itself.
   */
  @NonNull
  public static FavoritesEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives the layout root; parent only lends layout
    // params, and attachToParent set to true needs it non-null.
    View root = inflater.inflate(R.layout.favorites_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesEmptyViewBinding bind(@NonNull View rootView) {
    // Set before each lookup so a break keeps the missing one: with empty_message found and title
    // absent, the message names R.id.title.
    int id;
    missingId: {
      id = R.id.empty_message;
      AppTextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.title;
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new FavoritesEmptyViewBinding((RelativeLayout) rootView, emptyMessage, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
