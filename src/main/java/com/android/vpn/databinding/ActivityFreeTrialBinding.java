/*
 * Holds typed references to the views of the activity_free_trial layout, so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which end in bind, or passes an already inflated root straight to bind. bind checks
 * the ten required child ids in turn and builds the object only when all of them are found, so
 * every field is non-null once construction succeeds. Otherwise it throws, naming the first
 * missing id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.HTMLTextView;

public final class ActivityFreeTrialBinding implements ViewBinding {
  /**
   * The layout's top view. getRoot returns it, and it is the same object that was handed to bind.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final AppTextView daysFreeTrialTextView;

  @NonNull
  public final AppButton freeTrialButton;

  @NonNull
  public final AppTextView numberOfDaysTextView;

  @NonNull
  public final AppButton onlyForButton;

  @NonNull
  public final AppButton privacyPolicyButton;

  @NonNull
  public final AppButton termsServiceButton;

  @NonNull
  public final HTMLTextView termsTextView;

  @NonNull
  public final AppTextView tryXDaysTextView;

  /**
   * Stores the views as given without checking them; bind is the path that ensures each argument
   * is a present view of the declared type.
   */
  public ActivityFreeTrialBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull ImageButton closeButton,
      @NonNull AppTextView daysFreeTrialTextView, @NonNull AppButton freeTrialButton,
      @NonNull AppTextView numberOfDaysTextView, @NonNull AppButton onlyForButton,
      @NonNull AppButton privacyPolicyButton, @NonNull AppButton termsServiceButton,
      @NonNull HTMLTextView termsTextView, @NonNull AppTextView tryXDaysTextView) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.closeButton = closeButton;
    this.daysFreeTrialTextView = daysFreeTrialTextView;
    this.freeTrialButton = freeTrialButton;
    this.numberOfDaysTextView = numberOfDaysTextView;
    this.onlyForButton = onlyForButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.termsServiceButton = termsServiceButton;
    this.termsTextView = termsTextView;
    this.tryXDaysTextView = tryXDaysTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFreeTrialBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root gets no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFreeTrialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested. The parent, if any, only
    // supplies layout parameters, and the view is added by hand below, so bind runs on the
    // layout's own root rather than on the parent.
    View root = inflater.inflate(R.layout.activity_free_trial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFreeTrialBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. Each step sets it before searching, so after a break it names
    // exactly the view that was not found.
    int id;
    // Leaving this labeled block by break skips the return and falls through to the error at the
    // end; reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.buttonsLayout;
      // Lookups run in field order and stop at the first absent view. If buttonsLayout and
      // closeButton were both missing, only buttonsLayout's id would be reported.
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.daysFreeTrialTextView;
      AppTextView daysFreeTrialTextView = ViewBindings.findChildViewById(rootView, id);
      if (daysFreeTrialTextView == null) {
        break missingId;
      }

      id = R.id.freeTrialButton;
      AppButton freeTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialButton == null) {
        break missingId;
      }

      id = R.id.numberOfDaysTextView;
      AppTextView numberOfDaysTextView = ViewBindings.findChildViewById(rootView, id);
      if (numberOfDaysTextView == null) {
        break missingId;
      }

      id = R.id.onlyForButton;
      AppButton onlyForButton = ViewBindings.findChildViewById(rootView, id);
      if (onlyForButton == null) {
        break missingId;
      }

      id = R.id.privacyPolicyButton;
      AppButton privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.termsServiceButton;
      AppButton termsServiceButton = ViewBindings.findChildViewById(rootView, id);
      if (termsServiceButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.tryXDaysTextView;
      AppTextView tryXDaysTextView = ViewBindings.findChildViewById(rootView, id);
      if (tryXDaysTextView == null) {
        break missingId;
      }

      // The root is cast, so a layout whose top view is not a RelativeLayout fails here with a
      // ClassCastException rather than the missing-id error.
      return new ActivityFreeTrialBinding((RelativeLayout) rootView, buttonsLayout, closeButton,
          daysFreeTrialTextView, freeTrialButton, numberOfDaysTextView, onlyForButton,
          privacyPolicyButton, termsServiceButton, termsTextView, tryXDaysTextView);
    }
    // Turns the numeric id into its full resource name for the message, e.g. a name ending in
    // id/closeButton when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
