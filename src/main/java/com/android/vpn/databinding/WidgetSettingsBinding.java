/*
 * Binds the widget_settings layout: a LinearLayout root containing two TextViews, two ImageViews
 * and two nested LinearLayouts. bind checks the six ids in field order, from action_text to
 * settings_text, and builds the holder only once every lookup succeeds. The first miss stops the
 * search and is reported by resource name in a NullPointerException. The inflate overloads create
 * the tree, optionally attach it, and pass the root to bind.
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

public final class WidgetSettingsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView actionText;

  /**
   * Typed as ImageView, so the view with id app_logo_layout must be an ImageView, or binding
   * throws ClassCastException.
   */
  @NonNull
  public final ImageView appLogoLayout;

  @NonNull
  public final LinearLayout connectionLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout settingsLayout;

  @NonNull
  public final TextView settingsText;

  public WidgetSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView actionText,
      @NonNull ImageView appLogoLayout, @NonNull LinearLayout connectionLayout,
      @NonNull ImageView imageView, @NonNull LinearLayout settingsLayout,
      @NonNull TextView settingsText) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.appLogoLayout = appLogoLayout;
    this.connectionLayout = connectionLayout;
    this.imageView = imageView;
    this.settingsLayout = settingsLayout;
    this.settingsText = settingsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here. Attaching is left to addView, so the bound root
    // is always the inflated layout root.
    View root = inflater.inflate(R.layout.widget_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If connection_layout and settings_text are both absent, only connection_layout is reported:
    // the third lookup breaks out before the sixth runs.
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

      id = R.id.connection_layout;
      LinearLayout connectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLayout == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.settings_layout;
      LinearLayout settingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingsLayout == null) {
        break missingId;
      }

      id = R.id.settings_text;
      TextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      return new WidgetSettingsBinding((LinearLayout) rootView, actionText, appLogoLayout,
          connectionLayout, imageView, settingsLayout, settingsText);
    }
    // getResourceName gives the package-qualified name, so the message identifies the id by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
