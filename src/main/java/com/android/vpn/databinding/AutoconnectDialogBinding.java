/*
 * Binds the autoconnect dialog layout, a LinearLayout root that holds a header, a message, a
 * details LinearLayout, SSID and security label/value pairs, a remember checkbox, and protect and
 * ignore buttons. inflate builds the tree and hands it to bind; bind can also wrap a tree that is
 * already inflated. bind checks the ten required child ids in a fixed order and throws on the
 * first one missing, so a returned object always has every field set.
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
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppCheckBox;
import com.android.vpn.views.AppTextView;

public final class AutoconnectDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Looked up first, so a layout without it fails before any other view is checked.
   */
  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final AppTextView header;

  @NonNull
  public final AppButton ignoreButton;

  @NonNull
  public final AppTextView message;

  @NonNull
  public final AppButton protectButton;

  @NonNull
  public final AppCheckBox rememberCheckbox;

  @NonNull
  public final AppTextView securityLabel;

  @NonNull
  public final AppTextView securityValue;

  @NonNull
  public final AppTextView ssidLabel;

  @NonNull
  public final AppTextView ssidValue;

  /**
   * Plain assignment of the supplied views; the non-null guarantee comes from bind, not from this
   * constructor.
   */
  public AutoconnectDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout detailsLayout, @NonNull AppTextView header,
      @NonNull AppButton ignoreButton, @NonNull AppTextView message,
      @NonNull AppButton protectButton, @NonNull AppCheckBox rememberCheckbox,
      @NonNull AppTextView securityLabel, @NonNull AppTextView securityValue,
      @NonNull AppTextView ssidLabel, @NonNull AppTextView ssidValue) {
    this.rootView = rootView;
    this.detailsLayout = detailsLayout;
    this.header = header;
    this.ignoreButton = ignoreButton;
    this.message = message;
    this.protectButton = protectButton;
    this.rememberCheckbox = rememberCheckbox;
    this.securityLabel = securityLabel;
    this.securityValue = securityValue;
    this.ssidLabel = ssidLabel;
    this.ssidValue = ssidValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and no attach.
   */
  @NonNull
  public static AutoconnectDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoconnectDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when attaching is requested, then added below, so the view is added
    // to parent only once.
    View root = inflater.inflate(R.layout.autoconnect_dialog, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoconnectDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup; breaking out leaves it on the missing view's id, which
    // the code after the block reports.
    missingId: {
      id = R.id.details_layout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.header;
      AppTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ignore_button;
      AppButton ignoreButton = ViewBindings.findChildViewById(rootView, id);
      if (ignoreButton == null) {
        break missingId;
      }

      id = R.id.message;
      AppTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.protect_button;
      AppButton protectButton = ViewBindings.findChildViewById(rootView, id);
      if (protectButton == null) {
        break missingId;
      }

      id = R.id.remember_checkbox;
      AppCheckBox rememberCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rememberCheckbox == null) {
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

      // Reached only after all ten lookups found a view; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new AutoconnectDialogBinding((LinearLayout) rootView, detailsLayout, header,
          ignoreButton, message, protectButton, rememberCheckbox, securityLabel, securityValue,
          ssidLabel, ssidValue);
    }
    // Example: if remember_checkbox is absent, id holds R.id.remember_checkbox and the message
    // names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
