/*
 * Binds the settings_image_field layout, whose whole tree is a single ImageView, so the root view
 * and settingsFieldImage are the same object. With no children to look up, bind only rejects a
 * null root and casts it.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;

public final class SettingsImageFieldBinding implements ViewBinding {
  public final ImageView rootView;

  /**
   * Not a child view: bind sets it to the root ImageView itself.
   */
  @NonNull
  public final ImageView settingsFieldImage;

  public SettingsImageFieldBinding(@NonNull ImageView rootView,
      @NonNull ImageView settingsFieldImage) {
    this.rootView = rootView;
    this.settingsFieldImage = settingsFieldImage;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsImageFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsImageFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_image_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsImageFieldBinding bind(@NonNull View rootView) {
    // Rejects a null root before the casts and names the parameter in the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws ClassCastException here.
    ImageView settingsFieldImage = (ImageView) rootView;

    return new SettingsImageFieldBinding((ImageView) rootView, settingsFieldImage);
  }
}
