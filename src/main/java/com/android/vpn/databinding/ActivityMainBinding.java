/*
 * Gives typed access to the views of the activity_main layout: its root RelativeLayout and 17
 * child views, each held in a final field. Callers either pass an already inflated tree to bind,
 * or call an inflate method, which inflates the layout and hands the result to bind. bind looks up
 * each id under the root and throws at the first one it cannot find, so a binding it returns has
 * every field filled. The fields are assigned once, in the constructor, and never change.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.ConnectionStateBackground;
import com.android.vpn.views.ConnectionStatusView;
import com.android.vpn.views.HTMLTextView;
import com.android.vpn.views.IconConnectionStateView;
import com.android.vpn.views.IndicatorConnectionStateViewUpdated;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top of the layout and the value of getRoot; bind casts the view it is given to RelativeLayout,
   * so a root of any other class ends in ClassCastException.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ConnectionStateBackground connectionStateBackground;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final IconConnectionStateView iconConnectionStateView;

  @NonNull
  public final IndicatorConnectionStateViewUpdated indicatorConnectionStateUpdatedView;

  @NonNull
  public final LinearLayout indicatorHolder2;

  @NonNull
  public final AppTextView location;

  @NonNull
  public final TextView locationButton;

  @NonNull
  public final RelativeLayout locationView;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final ImageView marker;

  @NonNull
  public final ImageButton reportBug;

  @NonNull
  public final ImageButton socialCenter;

  @NonNull
  public final ConnectionStatusView statusView;

  @NonNull
  public final AppButton toggleProtectionButton;

  @NonNull
  public final AppButton upgradeButton;

  @NonNull
  public final HTMLTextView yellowMessage;

  @NonNull
  public final LinearLayout yellowNotification;

  /**
   * Stores the views exactly as given and checks nothing, despite the annotations; the null checks
   * that back them happen only in bind.
   */
  public ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull ConnectionStateBackground connectionStateBackground, @NonNull RelativeLayout content,
      @NonNull IconConnectionStateView iconConnectionStateView,
      @NonNull IndicatorConnectionStateViewUpdated indicatorConnectionStateUpdatedView,
      @NonNull LinearLayout indicatorHolder2, @NonNull AppTextView location,
      @NonNull TextView locationButton, @NonNull RelativeLayout locationView,
      @NonNull ImageView logoIcon, @NonNull ImageView marker, @NonNull ImageButton reportBug,
      @NonNull ImageButton socialCenter, @NonNull ConnectionStatusView statusView,
      @NonNull AppButton toggleProtectionButton, @NonNull AppButton upgradeButton,
      @NonNull HTMLTextView yellowMessage, @NonNull LinearLayout yellowNotification) {
    this.rootView = rootView;
    this.connectionStateBackground = connectionStateBackground;
    this.content = content;
    this.iconConnectionStateView = iconConnectionStateView;
    this.indicatorConnectionStateUpdatedView = indicatorConnectionStateUpdatedView;
    this.indicatorHolder2 = indicatorHolder2;
    this.location = location;
    this.locationButton = locationButton;
    this.locationView = locationView;
    this.logoIcon = logoIcon;
    this.marker = marker;
    this.reportBug = reportBug;
    this.socialCenter = socialCenter;
    this.statusView = statusView;
    this.toggleProtectionButton = toggleProtectionButton;
    this.upgradeButton = upgradeButton;
    this.yellowMessage = yellowMessage;
    this.yellowNotification = yellowNotification;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the constructor's root typed as RelativeLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root gets no layout params from a container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than parent,
    // and parent only supplies layout params; attaching is done by hand below, so attachToParent
    // true with a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id that was not found.
    int id;
    // Each check breaks out of this labeled block on the first null, which skips the return; the
    // constructor is reached only when all 17 lookups succeed, and the order of the lookups
    // decides which id is reported when several are missing.
    missingId: {
      id = R.id.connectionStateBackground;
      // Searches the views below rootView for this id; a view with the id but of another class
      // fails the cast with ClassCastException instead of counting as missing.
      ConnectionStateBackground connectionStateBackground = (ConnectionStateBackground) ViewBindings.findChildViewById(rootView, id);
      if (connectionStateBackground == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.icon_connection_state_view;
      IconConnectionStateView iconConnectionStateView = (IconConnectionStateView) ViewBindings.findChildViewById(rootView, id);
      if (iconConnectionStateView == null) {
        break missingId;
      }

      id = R.id.indicator_connection_state_updated_view;
      IndicatorConnectionStateViewUpdated indicatorConnectionStateUpdatedView = (IndicatorConnectionStateViewUpdated) ViewBindings.findChildViewById(rootView, id);
      if (indicatorConnectionStateUpdatedView == null) {
        break missingId;
      }

      id = R.id.indicator_holder2;
      LinearLayout indicatorHolder2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (indicatorHolder2 == null) {
        break missingId;
      }

      id = R.id.location;
      AppTextView location = (AppTextView) ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_button;
      TextView locationButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.location_view;
      RelativeLayout locationView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (locationView == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      ImageView logoIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.marker;
      ImageView marker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (marker == null) {
        break missingId;
      }

      id = R.id.report_bug;
      ImageButton reportBug = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (reportBug == null) {
        break missingId;
      }

      id = R.id.social_center;
      ImageButton socialCenter = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (socialCenter == null) {
        break missingId;
      }

      id = R.id.statusView;
      ConnectionStatusView statusView = (ConnectionStatusView) ViewBindings.findChildViewById(rootView, id);
      if (statusView == null) {
        break missingId;
      }

      id = R.id.toggle_protection_button;
      AppButton toggleProtectionButton = (AppButton) ViewBindings.findChildViewById(rootView, id);
      if (toggleProtectionButton == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      AppButton upgradeButton = (AppButton) ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.yellowMessage;
      HTMLTextView yellowMessage = (HTMLTextView) ViewBindings.findChildViewById(rootView, id);
      if (yellowMessage == null) {
        break missingId;
      }

      id = R.id.yellowNotification;
      LinearLayout yellowNotification = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (yellowNotification == null) {
        break missingId;
      }

      // The root is cast only after every child has been found, so a wrong root class shows up
      // only then.
      return new ActivityMainBinding((RelativeLayout) rootView, connectionStateBackground, content,
          iconConnectionStateView, indicatorConnectionStateUpdatedView, indicatorHolder2, location,
          locationButton, locationView, logoIcon, marker, reportBug, socialCenter, statusView,
          toggleProtectionButton, upgradeButton, yellowMessage, yellowNotification);
    }
    // Reached only through a break; the id becomes its full resource name, for example
    // com.android.vpn:id/marker when marker was the first one absent, so the message names the
    // layout entry and not a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
