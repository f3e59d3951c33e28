/*
 * Holds typed references to the views of the view_multi_desc_settings_field layout: a LinearLayout
 * root with two AppTextView children and a nested LinearLayout container. Both inflate overloads
 * lead into bind. bind looks up every child by id and either returns a fully populated holder or
 * throws, naming the first id it could not find.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

/**
 * An instance is only built once all four references have been found, so callers can use every
 * field without checking for null.
 */
public final class ViewMultiDescSettingsFieldBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView account;

  @NonNull
  public final LinearLayout settingDescriptionContainer;

  @NonNull
  public final AppTextView settingTitle;

  public ViewMultiDescSettingsFieldBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView account, @NonNull LinearLayout settingDescriptionContainer,
      @NonNull AppTextView settingTitle) {
    this.rootView = rootView;
    this.account = account;
    this.settingDescriptionContainer = settingDescriptionContainer;
    this.settingTitle = settingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMultiDescSettingsFieldBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not turned into layout params and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMultiDescSettingsFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the view separately. The parent still supplies
    // layout params, and the inflated root, not the parent, is what gets bound. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.view_multi_desc_settings_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMultiDescSettingsFieldBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in a fixed order, so only the first gap is reported: if account and
    // setting_title are both absent, the message names account.
    missingId: {
      id = R.id.account;
      AppTextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.setting_description_container;
      LinearLayout settingDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.setting_title;
      AppTextView settingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingTitle == null) {
        break missingId;
      }

      return new ViewMultiDescSettingsFieldBinding((LinearLayout) rootView, account,
          settingDescriptionContainer, settingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
