/*
 * Binds the sort_view layout: a LinearLayout root with fourteen children found by ID. They include
 * labels and icon texts for sorting by country, ping and availability, the matching image buttons
 * and wrapper layouts, plus apply and close buttons. Callers reach the views only through the
 * public final fields, which bind fills after confirming that each child exists. inflate builds
 * the tree from R.layout.sort_view and then calls bind. Lookups run in a fixed order, and the
 * first that finds nothing aborts with an exception naming that ID, so a partly matching layout
 * never yields a binding.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class SortViewBinding implements ViewBinding {
  /**
   * The top-level view of the layout, taken from bind's cast argument and returned by getRoot.
   */
  public final LinearLayout rootView;

  @NonNull
  public final AppButton applyButton;

  @NonNull
  public final ImageButton availabilityButton;

  @NonNull
  public final AppTextView availabilityIcon;

  @NonNull
  public final LinearLayout availabilityLayout;

  @NonNull
  public final AppTextView byAvailabilityLabel;

  @NonNull
  public final AppTextView byCountryLabel;

  @NonNull
  public final AppTextView byPingLabel;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final ImageButton countryButton;

  @NonNull
  public final AppTextView firstIcon;

  @NonNull
  public final ImageButton pingButton;

  @NonNull
  public final LinearLayout pingLayout;

  @NonNull
  public final AppTextView secondIcon;

  @NonNull
  public final AppTextView sortLabel;

  /**
   * Assigns every view as passed and performs no null checks itself. Building a binding directly
   * therefore skips the guarantee that bind gives.
   */
  public SortViewBinding(@NonNull LinearLayout rootView, @NonNull AppButton applyButton,
      @NonNull ImageButton availabilityButton, @NonNull AppTextView availabilityIcon,
      @NonNull LinearLayout availabilityLayout, @NonNull AppTextView byAvailabilityLabel,
      @NonNull AppTextView byCountryLabel, @NonNull AppTextView byPingLabel,
      @NonNull AppButton closeButton, @NonNull ImageButton countryButton,
      @NonNull AppTextView firstIcon, @NonNull ImageButton pingButton,
      @NonNull LinearLayout pingLayout, @NonNull AppTextView secondIcon,
      @NonNull AppTextView sortLabel) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.availabilityButton = availabilityButton;
    this.availabilityIcon = availabilityIcon;
    this.availabilityLayout = availabilityLayout;
    this.byAvailabilityLabel = byAvailabilityLabel;
    this.byCountryLabel = byCountryLabel;
    this.byPingLabel = byPingLabel;
    this.closeButton = closeButton;
    this.countryButton = countryButton;
    this.firstIcon = firstIcon;
    this.pingButton = pingButton;
    this.pingLayout = pingLayout;
    this.secondIcon = secondIcon;
    this.sortLabel = sortLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout params are not applied and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching and returning the parent, so bind always
    // receives the sort_view root. The parent, if any, only supplies layout params.
    View root = inflater.inflate(R.layout.sort_view, parent, false);
    // When this is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that its last value survives a break and identifies
    // the missing child.
    int id;
    missingId: {
      // Each lookup assigns id first. With the order below, a layout lacking both ping_button and
      // sort_label reports ping_button, the one checked first.
      id = R.id.apply_button;
      AppButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.availability_button;
      ImageButton availabilityButton = ViewBindings.findChildViewById(rootView, id);
      if (availabilityButton == null) {
        break missingId;
      }

      id = R.id.availability_icon;
      AppTextView availabilityIcon = ViewBindings.findChildViewById(rootView, id);
      if (availabilityIcon == null) {
        break missingId;
      }

      // The R field names mirror the IDs in the layout, so the mix of camelCase and underscore
      // styles must stay in step with the XML.
      id = R.id.availabilityLayout;
      LinearLayout availabilityLayout = ViewBindings.findChildViewById(rootView, id);
      if (availabilityLayout == null) {
        break missingId;
      }

      id = R.id.by_availability_label;
      AppTextView byAvailabilityLabel = ViewBindings.findChildViewById(rootView, id);
      if (byAvailabilityLabel == null) {
        break missingId;
      }

      id = R.id.by_country_label;
      AppTextView byCountryLabel = ViewBindings.findChildViewById(rootView, id);
      if (byCountryLabel == null) {
        break missingId;
      }

      id = R.id.by_ping_label;
      AppTextView byPingLabel = ViewBindings.findChildViewById(rootView, id);
      if (byPingLabel == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.country_button;
      ImageButton countryButton = ViewBindings.findChildViewById(rootView, id);
      if (countryButton == null) {
        break missingId;
      }

      id = R.id.first_icon;
      AppTextView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.ping_button;
      ImageButton pingButton = ViewBindings.findChildViewById(rootView, id);
      if (pingButton == null) {
        break missingId;
      }

      id = R.id.pingLayout;
      LinearLayout pingLayout = ViewBindings.findChildViewById(rootView, id);
      if (pingLayout == null) {
        break missingId;
      }

      id = R.id.second_icon;
      AppTextView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.sort_label;
      AppTextView sortLabel = ViewBindings.findChildViewById(rootView, id);
      if (sortLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view error.
      return new SortViewBinding((LinearLayout) rootView, applyButton, availabilityButton,
          availabilityIcon, availabilityLayout, byAvailabilityLabel, byCountryLabel, byPingLabel,
          closeButton, countryButton, firstIcon, pingButton, pingLayout, secondIcon, sortLabel);
    }
    // Reached only through a break. The resource name of id, in package:type/name form, is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
