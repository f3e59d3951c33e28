/*
 * Binds the updated connection-state indicator layout, whose root is a RelativeLayout, to typed
 * fields for its image, its IPv4 and IPv6 address texts and their containers. inflate builds the
 * layout from resources and hands the root to bind. bind looks up seven children by ID in order
 * and builds the holder only if all are present; otherwise it throws, naming the first missing ID.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class ViewIndicatorConnectionStateUpdatedBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppTextView ipAddressLabel;

  @NonNull
  public final AppTextView ipAddressText;

  @NonNull
  public final AppTextView ipv6AddressLabel;

  @NonNull
  public final AppTextView ipv6AddressText;

  @NonNull
  public final LinearLayout ipv6Layout;

  /**
   * Same RelativeLayout object as rootView, taken from the cast root in bind.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final LinearLayout topLayout;

  public ViewIndicatorConnectionStateUpdatedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageView, @NonNull AppTextView ipAddressLabel,
      @NonNull AppTextView ipAddressText, @NonNull AppTextView ipv6AddressLabel,
      @NonNull AppTextView ipv6AddressText, @NonNull LinearLayout ipv6Layout,
      @NonNull RelativeLayout rootLayout, @NonNull LinearLayout topLayout) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.ipAddressLabel = ipAddressLabel;
    this.ipAddressText = ipAddressText;
    this.ipv6AddressLabel = ipv6AddressLabel;
    this.ipv6AddressText = ipv6AddressText;
    this.ipv6Layout = ipv6Layout;
    this.rootLayout = rootLayout;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorConnectionStateUpdatedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorConnectionStateUpdatedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the layout's own root is returned; when
    // attachToParent is true, the root is added to parent right afterwards, which requires parent
    // to be non-null.
    View root = inflater.inflate(R.layout.view_indicator_connection_state_updated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIndicatorConnectionStateUpdatedBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set to the ID that was not found,
    // so the exception below names exactly that view.
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ip_address_label;
      AppTextView ipAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressLabel == null) {
        break missingId;
      }

      id = R.id.ip_address_text;
      AppTextView ipAddressText = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressText == null) {
        break missingId;
      }

      id = R.id.ipv6_address_label;
      AppTextView ipv6AddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (ipv6AddressLabel == null) {
        break missingId;
      }

      id = R.id.ipv6_address_text;
      AppTextView ipv6AddressText = ViewBindings.findChildViewById(rootView, id);
      if (ipv6AddressText == null) {
        break missingId;
      }

      id = R.id.ipv6_layout;
      LinearLayout ipv6Layout = ViewBindings.findChildViewById(rootView, id);
      if (ipv6Layout == null) {
        break missingId;
      }

      // If the inflated root is not a RelativeLayout, this cast throws ClassCastException rather
      // than the missing-view exception.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.topLayout;
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // All seven lookups succeeded; the cast root is passed both as rootView and as rootLayout.
      return new ViewIndicatorConnectionStateUpdatedBinding((RelativeLayout) rootView, imageView,
          ipAddressLabel, ipAddressText, ipv6AddressLabel, ipv6AddressText, ipv6Layout, rootLayout,
          topLayout);
    }
    // For example, if image_view is found but ip_address_label is absent, id is
    // R.id.ip_address_label, and getResourceName turns it into the full package:type/entry name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
