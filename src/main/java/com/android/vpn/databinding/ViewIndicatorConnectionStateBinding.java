/*
 * Holds typed references to the views of the connection-state indicator layout, so callers can
 * reach each label, value text and row container without their own lookups. A binding comes either
 * from inflate, which builds the layout from resources and then delegates to bind, or from bind
 * alone on an already inflated tree. bind fetches each required child by ID in a fixed sequence
 * and, once every one is found, passes them all to the constructor. The first absent ID aborts the
 * whole binding with an exception naming that ID. Instances only hold references; the views stay
 * in the hierarchy they were inflated into.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.TimerTextView;

public final class ViewIndicatorConnectionStateBinding implements ViewBinding {
  /**
   * Top of the inflated hierarchy and the value getRoot returns; bind passes the same cast root
   * for rootLayout, so both fields refer to one object.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView arrow;

  @NonNull
  public final AppTextView detailsButton;

  @NonNull
  public final AppTextView durationLabel;

  @NonNull
  public final LinearLayout durationLayout;

  /**
   * The duration value is a TimerTextView rather than an AppTextView, so bind requests that type
   * for R.id.duration_text; the other value texts are AppTextView.
   */
  @NonNull
  public final TimerTextView durationText;

  @NonNull
  public final AppTextView ipAddressLabel;

  @NonNull
  public final AppTextView ipAddressText;

  @NonNull
  public final LinearLayout ipLayout;

  @NonNull
  public final AppTextView ipv6AddressLabel;

  @NonNull
  public final AppTextView ipv6AddressText;

  @NonNull
  public final LinearLayout ipv6Layout;

  /**
   * Same LinearLayout instance as rootView; bind casts the root for it instead of searching among
   * the children.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final AppTextView locationLabel;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final AppTextView locationText;

  @NonNull
  public final AppTextView multihopLabel;

  @NonNull
  public final LinearLayout multihopLayout;

  @NonNull
  public final AppTextView multihopText;

  @NonNull
  public final AppTextView remainingLabel;

  @NonNull
  public final LinearLayout remainingLayout;

  @NonNull
  public final AppTextView remainingText;

  @NonNull
  public final FrameLayout stateIndicator;

  @NonNull
  public final AppTextView stateTitle;

  public ViewIndicatorConnectionStateBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView arrow, @NonNull AppTextView detailsButton,
      @NonNull AppTextView durationLabel, @NonNull LinearLayout durationLayout,
      @NonNull TimerTextView durationText, @NonNull AppTextView ipAddressLabel,
      @NonNull AppTextView ipAddressText, @NonNull LinearLayout ipLayout,
      @NonNull AppTextView ipv6AddressLabel, @NonNull AppTextView ipv6AddressText,
      @NonNull LinearLayout ipv6Layout, @NonNull LinearLayout rootLayout,
      @NonNull AppTextView locationLabel, @NonNull LinearLayout locationLayout,
      @NonNull AppTextView locationText, @NonNull AppTextView multihopLabel,
      @NonNull LinearLayout multihopLayout, @NonNull AppTextView multihopText,
      @NonNull AppTextView remainingLabel, @NonNull LinearLayout remainingLayout,
      @NonNull AppTextView remainingText, @NonNull FrameLayout stateIndicator,
      @NonNull AppTextView stateTitle) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.detailsButton = detailsButton;
    this.durationLabel = durationLabel;
    this.durationLayout = durationLayout;
    this.durationText = durationText;
    this.ipAddressLabel = ipAddressLabel;
    this.ipAddressText = ipAddressText;
    this.ipLayout = ipLayout;
    this.ipv6AddressLabel = ipv6AddressLabel;
    this.ipv6AddressText = ipv6AddressText;
    this.ipv6Layout = ipv6Layout;
    this.rootLayout = rootLayout;
    this.locationLabel = locationLabel;
    this.locationLayout = locationLayout;
    this.locationText = locationText;
    this.multihopLabel = multihopLabel;
    this.multihopLayout = multihopLayout;
    this.multihopText = multihopText;
    this.remainingLabel = remainingLabel;
    this.remainingLayout = remainingLayout;
    this.remainingText = remainingText;
    this.stateIndicator = stateIndicator;
    this.stateTitle = stateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIndicatorConnectionStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the layout is built without a parent, so its root
    // gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIndicatorConnectionStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when a parent is given; the parent then only
    // supplies layout params, and attaching happens separately below, so the returned view is the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.view_indicator_connection_state, parent, false);
    // A null parent with attachToParent true fails here with a NullPointerException before any
    // binding happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIndicatorConnectionStateBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; after a break it still names the view that was not
    // found, which the error message after the block relies on.
    int id;
    // Breaking out of this labeled block skips the constructor call and falls through to the
    // exception, so any single missing view aborts the binding; reaching the return means all 22
    // child lookups succeeded.
    missingId: {
      id = R.id.arrow;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // ID; the generic result is cast on assignment, so a view of another type under this ID
      // throws ClassCastException instead.
      AppTextView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.details_button;
      AppTextView detailsButton = ViewBindings.findChildViewById(rootView, id);
      if (detailsButton == null) {
        break missingId;
      }

      id = R.id.duration_label;
      AppTextView durationLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationLabel == null) {
        break missingId;
      }

      id = R.id.duration_layout;
      LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.duration_text;
      TimerTextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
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

      id = R.id.ip_layout;
      LinearLayout ipLayout = ViewBindings.findChildViewById(rootView, id);
      if (ipLayout == null) {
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

      // The root itself is exposed as rootLayout, so it is cast rather than looked up; a root of
      // another type throws ClassCastException here, after the first eleven lookups have already
      // succeeded.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.location_label;
      AppTextView locationLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationLabel == null) {
        break missingId;
      }

      id = R.id.location_layout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = R.id.location_text;
      AppTextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.multihop_label;
      AppTextView multihopLabel = ViewBindings.findChildViewById(rootView, id);
      if (multihopLabel == null) {
        break missingId;
      }

      id = R.id.multihop_layout;
      LinearLayout multihopLayout = ViewBindings.findChildViewById(rootView, id);
      if (multihopLayout == null) {
        break missingId;
      }

      id = R.id.multihop_text;
      AppTextView multihopText = ViewBindings.findChildViewById(rootView, id);
      if (multihopText == null) {
        break missingId;
      }

      id = R.id.remaining_label;
      AppTextView remainingLabel = ViewBindings.findChildViewById(rootView, id);
      if (remainingLabel == null) {
        break missingId;
      }

      id = R.id.remaining_layout;
      LinearLayout remainingLayout = ViewBindings.findChildViewById(rootView, id);
      if (remainingLayout == null) {
        break missingId;
      }

      id = R.id.remaining_text;
      AppTextView remainingText = ViewBindings.findChildViewById(rootView, id);
      if (remainingText == null) {
        break missingId;
      }

      id = R.id.state_indicator;
      FrameLayout stateIndicator = ViewBindings.findChildViewById(rootView, id);
      if (stateIndicator == null) {
        break missingId;
      }

      id = R.id.state_title;
      AppTextView stateTitle = ViewBindings.findChildViewById(rootView, id);
      if (stateTitle == null) {
        break missingId;
      }

      // Every required view was found; rootView and rootLayout both receive the same cast root.
      return new ViewIndicatorConnectionStateBinding((LinearLayout) rootView, arrow, detailsButton,
          durationLabel, durationLayout, durationText, ipAddressLabel, ipAddressText, ipLayout,
          ipv6AddressLabel, ipv6AddressText, ipv6Layout, rootLayout, locationLabel, locationLayout,
          locationText, multihopLabel, multihopLayout, multihopText, remainingLabel,
          remainingLayout, remainingText, stateIndicator, stateTitle);
    }
    // Reached only by a break, so id is the first ID in lookup order that was not found. For
    // example, if arrow exists but details_button does not, id is R.id.details_button and
    // getResourceName gives its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown even though nothing null was dereferenced, so callers that
    // want to catch a missing-view failure must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
