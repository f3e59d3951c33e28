/*
 * Wraps the selected-network row layout, whose root is a SelectedNetworkItemList, and holds that
 * root plus seven descendants in final fields. Both inflate methods end in bind. bind looks up the
 * ids in a fixed order and either builds the binding or throws for the first id it does not find.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.adapters.items.SelectedNetworkItemList;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class SelectedNetworkItemBinding implements ViewBinding {
  /**
   * bind casts the root to SelectedNetworkItemList only after every lookup has succeeded. A layout
   * with another root class therefore fails at that cast with ClassCastException.
   */
  @NonNull
  public final SelectedNetworkItemList rootView;

  @NonNull
  public final AppTextView actionLabel;

  @NonNull
  public final AppTextView actionValue;

  @NonNull
  public final AppButton deleteButton;

  @NonNull
  public final AppTextView securityLabel;

  @NonNull
  public final AppTextView securityValue;

  @NonNull
  public final AppTextView ssidLabel;

  @NonNull
  public final AppTextView ssidValue;

  public SelectedNetworkItemBinding(@NonNull SelectedNetworkItemList rootView,
      @NonNull AppTextView actionLabel, @NonNull AppTextView actionValue,
      @NonNull AppButton deleteButton, @NonNull AppTextView securityLabel,
      @NonNull AppTextView securityValue, @NonNull AppTextView ssidLabel,
      @NonNull AppTextView ssidValue) {
    this.rootView = rootView;
    this.actionLabel = actionLabel;
    this.actionValue = actionValue;
    this.deleteButton = deleteButton;
    this.securityLabel = securityLabel;
    this.securityValue = securityValue;
    this.ssidLabel = ssidLabel;
    this.ssidValue = ssidValue;
  }

  @Override
  @NonNull
  public SelectedNetworkItemList getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectedNetworkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectedNetworkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params. The addView below runs only
    // when asked and needs parent to be non-null.
    View root = inflater.inflate(R.layout.selected_network_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectedNetworkItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out with id still set to that view. For example, a row without
    // delete_button gets past action_label and action_value and then reports delete_button.
    missingId: {
      id = R.id.action_label;
      AppTextView actionLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionLabel == null) {
        break missingId;
      }

      id = R.id.action_value;
      AppTextView actionValue = ViewBindings.findChildViewById(rootView, id);
      if (actionValue == null) {
        break missingId;
      }

      id = R.id.delete_button;
      AppButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.security_label;
      AppTextView securityLabel = ViewBindings.findChildViewById(rootView, id);
      if (securityLabel == null) {
        break missingId;
      }

      id = R.id.security_value;
      AppTextView securityValue = ViewBindings.findChildViewById(rootView, id);
      if (securityValue == null) {
        break missingId;
      }

      id = R.id.ssid_label;
      AppTextView ssidLabel = ViewBindings.findChildViewById(rootView, id);
      if (ssidLabel == null) {
        break missingId;
      }

      id = R.id.ssid_value;
      AppTextView ssidValue = ViewBindings.findChildViewById(rootView, id);
      if (ssidValue == null) {
        break missingId;
      }

      // Argument order must match the constructor exactly. Six of the seven views are AppTextView,
      // so swapping two of them would still compile.
      return new SelectedNetworkItemBinding((SelectedNetworkItemList) rootView, actionLabel,
          actionValue, deleteButton, securityLabel, securityValue, ssidLabel, ssidValue);
    }
    // getResourceName gives the full resource name, so the message names the layout id rather than
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
