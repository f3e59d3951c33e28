/*
 * Holds typed references to the views of the activity_onboarding_plans layout, so callers avoid
 * repeated id lookups. Either inflate overload inflates the layout and passes its root to bind.
 * bind finds twenty child views by id in a fixed order, casts the root to RelativeLayout and hands
 * everything to the constructor. If a child is missing, the lookups stop at once and a
 * NullPointerException naming that id is thrown. The instance keeps no other state: every field is
 * final and set once in the constructor.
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
 * Implements ViewBinding so that generic code can reach the layout root through getRoot without
 * knowing the concrete binding class.
 */
public final class ActivityOnboardingPlansBinding implements ViewBinding {
  /**
   * This is the same object that was passed to bind, so getRoot returns the inflated layout's top
   * view itself rather than one of its children.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton backButton;

  /**
   * Found under the snake-case id free_button_layout, as are logoIcon, monthButtonLayout,
   * restoreButton, startButton and yearButtonLayout. If one of these ids is renamed in the layout,
   * the matching R.id reference in bind must change with it.
   */
  @NonNull
  public final RelativeLayout freeButtonLayout;

  @NonNull
  public final AppTextView freeDaysMonthLabel;

  @NonNull
  public final AppTextView freeDaysYearLabel;

  @NonNull
  public final RelativeLayout freeOfferView;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final RelativeLayout monthButtonLayout;

  @NonNull
  public final HTMLTextView monthMonthPrice;

  @NonNull
  public final RelativeLayout monthOfferView;

  @NonNull
  public final LinearLayout plansLayout;

  @NonNull
  public final AppButton restoreButton;

  @NonNull
  public final AppButton startButton;

  @NonNull
  public final HTMLTextView termsTextView;

  @NonNull
  public final ImageView triangleFree;

  @NonNull
  public final ImageView triangleMonth;

  @NonNull
  public final ImageView triangleYear;

  @NonNull
  public final RelativeLayout yearButtonLayout;

  @NonNull
  public final HTMLTextView yearMonthPrice;

  @NonNull
  public final RelativeLayout yearOfferView;

  @NonNull
  public final AppTextView yearPrice;

  /**
   * Stores its arguments without checking them. Only bind guarantees that each view was found, so
   * a caller that builds an instance directly must supply non-null views itself.
   */
  public ActivityOnboardingPlansBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton backButton, @NonNull RelativeLayout freeButtonLayout,
      @NonNull AppTextView freeDaysMonthLabel, @NonNull AppTextView freeDaysYearLabel,
      @NonNull RelativeLayout freeOfferView, @NonNull ImageView logoIcon,
      @NonNull RelativeLayout monthButtonLayout, @NonNull HTMLTextView monthMonthPrice,
      @NonNull RelativeLayout monthOfferView, @NonNull LinearLayout plansLayout,
      @NonNull AppButton restoreButton, @NonNull AppButton startButton,
      @NonNull HTMLTextView termsTextView, @NonNull ImageView triangleFree,
      @NonNull ImageView triangleMonth, @NonNull ImageView triangleYear,
      @NonNull RelativeLayout yearButtonLayout, @NonNull HTMLTextView yearMonthPrice,
      @NonNull RelativeLayout yearOfferView, @NonNull AppTextView yearPrice) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.freeButtonLayout = freeButtonLayout;
    this.freeDaysMonthLabel = freeDaysMonthLabel;
    this.freeDaysYearLabel = freeDaysYearLabel;
    this.freeOfferView = freeOfferView;
    this.logoIcon = logoIcon;
    this.monthButtonLayout = monthButtonLayout;
    this.monthMonthPrice = monthMonthPrice;
    this.monthOfferView = monthOfferView;
    this.plansLayout = plansLayout;
    this.restoreButton = restoreButton;
    this.startButton = startButton;
    this.termsTextView = termsTextView;
    this.triangleFree = triangleFree;
    this.triangleMonth = triangleMonth;
    this.triangleYear = triangleYear;
    this.yearButtonLayout = yearButtonLayout;
    this.yearMonthPrice = yearMonthPrice;
    this.yearOfferView = yearOfferView;
    this.yearPrice = yearPrice;
  }

  /**
   * Narrows the ViewBinding return type to RelativeLayout; the cast in bind makes this hold for
   * every instance bind creates.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere; the caller must attach getRoot itself.
   */
  @NonNull
  public static ActivityOnboardingPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static ActivityOnboardingPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the inflater returns the layout's own root
    // rather than the parent; a non-null parent still supplies the root's layout params. Any
    // attaching is done by addView below, which keeps the view handed to bind as the layout's
    // root.
    View root = inflater.inflate(R.layout.activity_onboarding_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a view already inflated from this layout. ViewBindings.findChildViewById searches the
   * descendants of rootView, not rootView itself. The root must be a RelativeLayout, or the final
   * cast throws ClassCastException.
   */
  @NonNull
  public static ActivityOnboardingPlansBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code while id still
    // holds the id that failed; that is why id is assigned before each lookup.
    missingId: {
      // Lookups run in a fixed order, so only the first missing view is reported. For example, if
      // freeOfferView and yearPrice were both absent, id would be R.id.freeOfferView at the break
      // and the later lookups would never run.
      id = R.id.backButton;
      AppButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.free_button_layout;
      RelativeLayout freeButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (freeButtonLayout == null) {
        break missingId;
      }

      id = R.id.freeDaysMonthLabel;
      AppTextView freeDaysMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (freeDaysMonthLabel == null) {
        break missingId;
      }

      id = R.id.freeDaysYearLabel;
      AppTextView freeDaysYearLabel = ViewBindings.findChildViewById(rootView, id);
      if (freeDaysYearLabel == null) {
        break missingId;
      }

      id = R.id.freeOfferView;
      RelativeLayout freeOfferView = ViewBindings.findChildViewById(rootView, id);
      if (freeOfferView == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.month_button_layout;
      RelativeLayout monthButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (monthButtonLayout == null) {
        break missingId;
      }

      id = R.id.monthMonthPrice;
      HTMLTextView monthMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthMonthPrice == null) {
        break missingId;
      }

      id = R.id.monthOfferView;
      RelativeLayout monthOfferView = ViewBindings.findChildViewById(rootView, id);
      if (monthOfferView == null) {
        break missingId;
      }

      id = R.id.plansLayout;
      LinearLayout plansLayout = ViewBindings.findChildViewById(rootView, id);
      if (plansLayout == null) {
        break missingId;
      }

      id = R.id.restore_button;
      AppButton restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.start_button;
      AppButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.triangleFree;
      ImageView triangleFree = ViewBindings.findChildViewById(rootView, id);
      if (triangleFree == null) {
        break missingId;
      }

      id = R.id.triangleMonth;
      ImageView triangleMonth = ViewBindings.findChildViewById(rootView, id);
      if (triangleMonth == null) {
        break missingId;
      }

      id = R.id.triangleYear;
      ImageView triangleYear = ViewBindings.findChildViewById(rootView, id);
      if (triangleYear == null) {
        break missingId;
      }

      id = R.id.year_button_layout;
      RelativeLayout yearButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (yearButtonLayout == null) {
        break missingId;
      }

      id = R.id.yearMonthPrice;
      HTMLTextView yearMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearMonthPrice == null) {
        break missingId;
      }

      id = R.id.yearOfferView;
      RelativeLayout yearOfferView = ViewBindings.findChildViewById(rootView, id);
      if (yearOfferView == null) {
        break missingId;
      }

      id = R.id.yearPrice;
      AppTextView yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearPrice == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded.
      return new ActivityOnboardingPlansBinding((RelativeLayout) rootView, backButton,
          freeButtonLayout, freeDaysMonthLabel, freeDaysYearLabel, freeOfferView, logoIcon,
          monthButtonLayout, monthMonthPrice, monthOfferView, plansLayout, restoreButton,
          startButton, termsTextView, triangleFree, triangleMonth, triangleYear, yearButtonLayout,
          yearMonthPrice, yearOfferView, yearPrice);
    }
    // getResourceName turns the int id into its full name in the form package:id/entry, so the
    // message is readable instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means callers never receive a partly bound
    // instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
