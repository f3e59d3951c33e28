/*
 * Binds the activity_plan_selection layout. Its root is a RelativeLayout and it has nine required
 * children: buttons, location and title labels, a terms text view, a logo and the plans container.
 * inflate produces the root and bind resolves each child by id in declaration order. Construction
 * succeeds only if every lookup succeeds; the first missing id ends binding with a
 * NullPointerException carrying that id's resource name.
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
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.HTMLTextView;

/**
 * The fields are public and final, so callers read the views directly; there are no getters
 * besides getRoot.
 */
public final class ActivityPlanSelectionBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton backButton;

  @NonNull
  public final AppTextView freeLocations;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final AppTextView paidTitle;

  @NonNull
  public final LinearLayout plansLayout;

  @NonNull
  public final AppButton premiumButton;

  @NonNull
  public final AppTextView premiumLocations;

  @NonNull
  public final AppButton quotaButton;

  @NonNull
  public final HTMLTextView termsTextView;

  /**
   * Keeps the arguments exactly as given; bind is the only method shown that checks them for null
   * first.
   */
  public ActivityPlanSelectionBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton backButton, @NonNull AppTextView freeLocations,
      @NonNull ImageView logoIcon, @NonNull AppTextView paidTitle,
      @NonNull LinearLayout plansLayout, @NonNull AppButton premiumButton,
      @NonNull AppTextView premiumLocations, @NonNull AppButton quotaButton,
      @NonNull HTMLTextView termsTextView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.freeLocations = freeLocations;
    this.logoIcon = logoIcon;
    this.paidTitle = paidTitle;
    this.plansLayout = plansLayout;
    this.premiumButton = premiumButton;
    this.premiumLocations = premiumLocations;
    this.quotaButton = quotaButton;
    this.termsTextView = termsTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlanSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlanSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root. attachToParent
    // then decides whether addView is called, and a true value needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_plan_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlanSelectionBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before it searches, so when a break leaves this block, id names the
    // view that was not found.
    missingId: {
      id = R.id.backButton;
      AppButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.freeLocations;
      AppTextView freeLocations = ViewBindings.findChildViewById(rootView, id);
      if (freeLocations == null) {
        break missingId;
      }

      // The layout id is snake-case logo_icon, while the field is logoIcon; keep the two in step
      // when editing the layout.
      id = R.id.logo_icon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.paidTitle;
      AppTextView paidTitle = ViewBindings.findChildViewById(rootView, id);
      if (paidTitle == null) {
        break missingId;
      }

      id = R.id.plansLayout;
      LinearLayout plansLayout = ViewBindings.findChildViewById(rootView, id);
      if (plansLayout == null) {
        break missingId;
      }

      id = R.id.premiumButton;
      AppButton premiumButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumButton == null) {
        break missingId;
      }

      id = R.id.premiumLocations;
      AppTextView premiumLocations = ViewBindings.findChildViewById(rootView, id);
      if (premiumLocations == null) {
        break missingId;
      }

      id = R.id.quotaButton;
      AppButton quotaButton = ViewBindings.findChildViewById(rootView, id);
      if (quotaButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      // Only reached when all nine lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new ActivityPlanSelectionBinding((RelativeLayout) rootView, backButton, freeLocations,
          logoIcon, paidTitle, plansLayout, premiumButton, premiumLocations, quotaButton,
          termsTextView);
    }
    // Example: if premiumButton is absent, the break leaves id equal to R.id.premiumButton, so the
    // message names that entry and premiumLocations, quotaButton and termsTextView are never
    // searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
