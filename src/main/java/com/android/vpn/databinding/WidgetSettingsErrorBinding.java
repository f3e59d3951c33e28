/*
 * Gives typed access to the views of the widget_settings_error layout. The inflate overloads build
 * the layout detached, add it to the parent only when asked, then pass the root to bind. bind
 * looks up each required child by ID and builds the holder.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class WidgetSettingsErrorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ImageView appLogoLayout;

  public WidgetSettingsErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView actionText,
      @NonNull ImageView appLogoLayout) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.appLogoLayout = appLogoLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSettingsErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSettingsErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, so the addView below is the only
    // attach; parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.widget_settings_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSettingsErrorBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to that view's ID, so the
    // exception names the first missing view in lookup order.
    missingId: {
      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.app_logo_layout;
      ImageView appLogoLayout = ViewBindings.findChildViewById(rootView, id);
      if (appLogoLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new WidgetSettingsErrorBinding((LinearLayout) rootView, actionText, appLogoLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
