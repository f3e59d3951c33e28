/*
 * Binds the upgrade screen's layout: its root RelativeLayout and thirty-one named descendants are
 * held in final public fields, so callers read views directly instead of looking them up. Both
 * inflate methods inflate the layout without attaching it, add it to the parent only on request,
 * and then call bind. Callers can also call bind on a view tree they already have. bind resolves
 * every id in a fixed order and builds the object only when all are found; otherwise it throws,
 * naming the first id it could not find. Once built, the object holds no other state and its
 * fields never change.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.HTMLTextView;

/**
 * The constructor stores each argument as given without checking it. Callers who use it directly
 * instead of bind must supply the non-null views themselves.
 */
public final class SecondFragmentUpgradeBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the passed view to RelativeLayout
   * only after every lookup has succeeded, so a layout with another root type fails late, with
   * ClassCastException rather than a missing-id error.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton backButton;

  @NonNull
  public final AppTextView bestOffer;

  @NonNull
  public final LinearLayout bestOfferView;

  @NonNull
  public final LinearLayout bestOfferView2;

  @NonNull
  public final AppButton buyNowButton;

  @NonNull
  public final AppTextView check1;

  @NonNull
  public final AppTextView check2;

  @NonNull
  public final AppTextView check3;

  @NonNull
  public final AppTextView check4;

  @NonNull
  public final AppTextView checkText1;

  @NonNull
  public final AppTextView checkText2;

  @NonNull
  public final AppTextView checkText3;

  @NonNull
  public final AppTextView checkText4;

  @NonNull
  public final ImageView checkmark1;

  @NonNull
  public final ImageView checkmark2;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final RelativeLayout leftButtonLayout;

  @NonNull
  public final AppTextView monthlyOfferPerMonth;

  @NonNull
  public final AppTextView monthlyOfferPerWeek;

  @NonNull
  public final HTMLTextView myTextView;

  /**
   * offer1, offer2, triangle1 and triangle2 are typed as plain View, so a view of any class under
   * those ids satisfies bind. Code that needs a subtype must cast it itself.
   */
  @NonNull
  public final View offer1;

  @NonNull
  public final View offer2;

  @NonNull
  public final AppTextView offerLength;

  @NonNull
  public final RelativeLayout rightButtonLayout;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final HTMLTextView termsTextView;

  @NonNull
  public final View triangle1;

  @NonNull
  public final View triangle2;

  @NonNull
  public final AppTextView yearlyOfferLength;

  @NonNull
  public final AppTextView yearlyOfferPerWeek;

  @NonNull
  public final AppTextView yearlyOfferPerYear;

  /**
   * Arguments are stored in the order bind passes them. Many parameters share the type
   * AppTextView, so swapping two of them would still compile but would wire the wrong view to a
   * field.
   */
  public SecondFragmentUpgradeBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton backButton, @NonNull AppTextView bestOffer,
      @NonNull LinearLayout bestOfferView, @NonNull LinearLayout bestOfferView2,
      @NonNull AppButton buyNowButton, @NonNull AppTextView check1, @NonNull AppTextView check2,
      @NonNull AppTextView check3, @NonNull AppTextView check4, @NonNull AppTextView checkText1,
      @NonNull AppTextView checkText2, @NonNull AppTextView checkText3,
      @NonNull AppTextView checkText4, @NonNull ImageView checkmark1, @NonNull ImageView checkmark2,
      @NonNull ImageButton closeButton, @NonNull RelativeLayout leftButtonLayout,
      @NonNull AppTextView monthlyOfferPerMonth, @NonNull AppTextView monthlyOfferPerWeek,
      @NonNull HTMLTextView myTextView, @NonNull View offer1, @NonNull View offer2,
      @NonNull AppTextView offerLength, @NonNull RelativeLayout rightButtonLayout,
      @NonNull ScrollView scrollView, @NonNull HTMLTextView termsTextView,
      @NonNull View triangle1, @NonNull View triangle2, @NonNull AppTextView yearlyOfferLength,
      @NonNull AppTextView yearlyOfferPerWeek, @NonNull AppTextView yearlyOfferPerYear) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bestOffer = bestOffer;
    this.bestOfferView = bestOfferView;
    this.bestOfferView2 = bestOfferView2;
    this.buyNowButton = buyNowButton;
    this.check1 = check1;
    this.check2 = check2;
    this.check3 = check3;
    this.check4 = check4;
    this.checkText1 = checkText1;
    this.checkText2 = checkText2;
    this.checkText3 = checkText3;
    this.checkText4 = checkText4;
    this.checkmark1 = checkmark1;
    this.checkmark2 = checkmark2;
    this.closeButton = closeButton;
    this.leftButtonLayout = leftButtonLayout;
    this.monthlyOfferPerMonth = monthlyOfferPerMonth;
    this.monthlyOfferPerWeek = monthlyOfferPerWeek;
    this.myTextView = myTextView;
    this.offer1 = offer1;
    this.offer2 = offer2;
    this.offerLength = offerLength;
    this.rightButtonLayout = rightButtonLayout;
    this.scrollView = scrollView;
    this.termsTextView = termsTextView;
    this.triangle1 = triangle1;
    this.triangle2 = triangle2;
    this.yearlyOfferLength = yearlyOfferLength;
    this.yearlyOfferPerWeek = yearlyOfferPerWeek;
    this.yearlyOfferPerYear = yearlyOfferPerYear;
  }

  /**
   * Returns the same RelativeLayout instance that bind received, with a return type narrower than
   * View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout params are not resolved against any container
   * and the view stays detached.
   */
  @NonNull
  public static SecondFragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it is dereferenced for addView.
   * With parent null and attachToParent false, this call behaves like the one-argument form.
   */
  @NonNull
  public static SecondFragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params suited to
    // that parent without adding the view. The view is added only below, and only on request.
    View root = inflater.inflate(R.layout.second_fragment_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing id throws while the view is already inside the
    // parent.
    return bind(root);
  }

  /**
   * Each lookup uses ViewBindings.findChildViewById, which searches the descendants of rootView
   * but not rootView itself. The root therefore can never stand in for any of the thirty-one
   * views. The labeled block lets every failure branch jump to one shared error path.
   */
  @NonNull
  public static SecondFragmentUpgradeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id is assigned before each lookup, so after a break it still names the view that was not
    // found. For example, if check2 is absent, the lookups through check1 have already succeeded
    // and the error names check2.
    missingId: {
      id = R.id.backButton;
      // The lookup's generic result is cast to the assignment type. A view of a different class
      // under this id therefore fails with ClassCastException here instead of yielding null.
      AppButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camelCase. Renaming the id in the
      // layout changes which name bind must look for here.
      id = R.id.best_offer;
      AppTextView bestOffer = ViewBindings.findChildViewById(rootView, id);
      if (bestOffer == null) {
        break missingId;
      }

      id = R.id.bestOfferView;
      LinearLayout bestOfferView = ViewBindings.findChildViewById(rootView, id);
      if (bestOfferView == null) {
        break missingId;
      }

      id = R.id.bestOfferView2;
      LinearLayout bestOfferView2 = ViewBindings.findChildViewById(rootView, id);
      if (bestOfferView2 == null) {
        break missingId;
      }

      id = R.id.buy_now_button;
      AppButton buyNowButton = ViewBindings.findChildViewById(rootView, id);
      if (buyNowButton == null) {
        break missingId;
      }

      id = R.id.check1;
      AppTextView check1 = ViewBindings.findChildViewById(rootView, id);
      if (check1 == null) {
        break missingId;
      }

      id = R.id.check2;
      AppTextView check2 = ViewBindings.findChildViewById(rootView, id);
      if (check2 == null) {
        break missingId;
      }

      id = R.id.check3;
      AppTextView check3 = ViewBindings.findChildViewById(rootView, id);
      if (check3 == null) {
        break missingId;
      }

      id = R.id.check4;
      AppTextView check4 = ViewBindings.findChildViewById(rootView, id);
      if (check4 == null) {
        break missingId;
      }

      id = R.id.checkText1;
      AppTextView checkText1 = ViewBindings.findChildViewById(rootView, id);
      if (checkText1 == null) {
        break missingId;
      }

      id = R.id.checkText2;
      AppTextView checkText2 = ViewBindings.findChildViewById(rootView, id);
      if (checkText2 == null) {
        break missingId;
      }

      id = R.id.checkText3;
      AppTextView checkText3 = ViewBindings.findChildViewById(rootView, id);
      if (checkText3 == null) {
        break missingId;
      }

      id = R.id.checkText4;
      AppTextView checkText4 = ViewBindings.findChildViewById(rootView, id);
      if (checkText4 == null) {
        break missingId;
      }

      id = R.id.checkmark1;
      ImageView checkmark1 = ViewBindings.findChildViewById(rootView, id);
      if (checkmark1 == null) {
        break missingId;
      }

      id = R.id.checkmark2;
      ImageView checkmark2 = ViewBindings.findChildViewById(rootView, id);
      if (checkmark2 == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.left_button_layout;
      RelativeLayout leftButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftButtonLayout == null) {
        break missingId;
      }

      id = R.id.monthly_offer_per_month;
      AppTextView monthlyOfferPerMonth = ViewBindings.findChildViewById(rootView, id);
      if (monthlyOfferPerMonth == null) {
        break missingId;
      }

      id = R.id.monthly_offer_per_week;
      AppTextView monthlyOfferPerWeek = ViewBindings.findChildViewById(rootView, id);
      if (monthlyOfferPerWeek == null) {
        break missingId;
      }

      id = R.id.myTextView;
      HTMLTextView myTextView = ViewBindings.findChildViewById(rootView, id);
      if (myTextView == null) {
        break missingId;
      }

      id = R.id.offer1;
      View offer1 = ViewBindings.findChildViewById(rootView, id);
      if (offer1 == null) {
        break missingId;
      }

      id = R.id.offer2;
      View offer2 = ViewBindings.findChildViewById(rootView, id);
      if (offer2 == null) {
        break missingId;
      }

      id = R.id.offer_length;
      AppTextView offerLength = ViewBindings.findChildViewById(rootView, id);
      if (offerLength == null) {
        break missingId;
      }

      id = R.id.right_button_layout;
      RelativeLayout rightButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonLayout == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.triangle1;
      View triangle1 = ViewBindings.findChildViewById(rootView, id);
      if (triangle1 == null) {
        break missingId;
      }

      id = R.id.triangle2;
      View triangle2 = ViewBindings.findChildViewById(rootView, id);
      if (triangle2 == null) {
        break missingId;
      }

      id = R.id.yearly_offer_length;
      AppTextView yearlyOfferLength = ViewBindings.findChildViewById(rootView, id);
      if (yearlyOfferLength == null) {
        break missingId;
      }

      id = R.id.yearly_offer_per_week;
      AppTextView yearlyOfferPerWeek = ViewBindings.findChildViewById(rootView, id);
      if (yearlyOfferPerWeek == null) {
        break missingId;
      }

      id = R.id.yearly_offer_per_year;
      AppTextView yearlyOfferPerYear = ViewBindings.findChildViewById(rootView, id);
      if (yearlyOfferPerYear == null) {
        break missingId;
      }

      // Reached only when all thirty-one lookups returned non-null, so no binding is ever returned
      // partly filled.
      return new SecondFragmentUpgradeBinding((RelativeLayout) rootView, backButton, bestOffer,
          bestOfferView, bestOfferView2, buyNowButton, check1, check2, check3, check4, checkText1,
          checkText2, checkText3, checkText4, checkmark1, checkmark2, closeButton, leftButtonLayout,
          monthlyOfferPerMonth, monthlyOfferPerWeek, myTextView, offer1, offer2, offerLength,
          rightButtonLayout, scrollView, termsTextView, triangle1, triangle2, yearlyOfferLength,
          yearlyOfferPerWeek, yearlyOfferPerYear);
    }
    // Converts the numeric id into its full resource name, in the form package:type/entry, so the
    // message identifies the layout view instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as an unchecked NullPointerException carrying the resource name, never as a
    // null return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
