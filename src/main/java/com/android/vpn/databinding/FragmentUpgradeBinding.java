/*
 * Holds typed references to the views of the fragment_upgrade layout: a LinearLayout root with a
 * top and a bottom button row, their labels, a plans label, a page indicator and a ViewPager.
 * Callers either use an inflate overload, which inflates the layout and hands the new root to
 * bind, or call bind on a view they already inflated. bind looks up each required child by id in a
 * fixed order. It throws a NullPointerException naming the first child that is absent; otherwise
 * it builds the binding, whose getRoot returns the root the children were found under.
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
import androidx.viewpager.widget.ViewPager;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.ButtonWithProgress;
import com.viewpagerindicator.CirclePageIndicator;

public final class FragmentUpgradeBinding implements ViewBinding {
  /**
   * The layout's own root, returned by getRoot; bind fills it with the view it was given, cast to
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomButtonLayout;

  @NonNull
  public final AppTextView buttonLabelBottom;

  @NonNull
  public final AppTextView buttonLabelTop;

  @NonNull
  public final CirclePageIndicator pagerIndicator;

  @NonNull
  public final AppTextView plansLabel;

  @NonNull
  public final LinearLayout topButtonLayout;

  @NonNull
  public final ViewPager tutorialViewPager;

  @NonNull
  public final ButtonWithProgress upgradeButtonBottom;

  @NonNull
  public final ButtonWithProgress upgradeButtonTop;

  /**
   * Stores each view as given and checks none of them, so only a binding built through bind is
   * sure to hold ten non-null references.
   */
  public FragmentUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomButtonLayout, @NonNull AppTextView buttonLabelBottom,
      @NonNull AppTextView buttonLabelTop, @NonNull CirclePageIndicator pagerIndicator,
      @NonNull AppTextView plansLabel,
      @NonNull LinearLayout topButtonLayout, @NonNull ViewPager tutorialViewPager,
      @NonNull ButtonWithProgress upgradeButtonBottom,
      @NonNull ButtonWithProgress upgradeButtonTop) {
    this.rootView = rootView;
    this.bottomButtonLayout = bottomButtonLayout;
    this.buttonLabelBottom = buttonLabelBottom;
    this.buttonLabelTop = buttonLabelTop;
    this.pagerIndicator = pagerIndicator;
    this.plansLabel = plansLabel;
    this.topButtonLayout = topButtonLayout;
    this.tutorialViewPager = tutorialViewPager;
    this.upgradeButtonBottom = upgradeButtonBottom;
    this.upgradeButtonTop = upgradeButtonTop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout's own root rather than
    // parent, which is what bind expects; parent is still passed so the root gets layout params
    // from it. A true attachToParent needs a non-null parent, because addView is then called on
    // it.
    View root = inflater.inflate(R.layout.fragment_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step writes its id into id before searching, so a break leaves id holding the view that
    // failed; the checks run in the order below, so only the first absent child is ever reported.
    missingId: {
      id = R.id.bottom_button_layout;
      LinearLayout bottomButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtonLayout == null) {
        break missingId;
      }

      id = R.id.button_label_bottom;
      AppTextView buttonLabelBottom = ViewBindings.findChildViewById(rootView, id);
      if (buttonLabelBottom == null) {
        break missingId;
      }

      id = R.id.button_label_top;
      AppTextView buttonLabelTop = ViewBindings.findChildViewById(rootView, id);
      if (buttonLabelTop == null) {
        break missingId;
      }

      id = R.id.pager_indicator;
      CirclePageIndicator pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.plans_label;
      AppTextView plansLabel = ViewBindings.findChildViewById(rootView, id);
      if (plansLabel == null) {
        break missingId;
      }

      id = R.id.top_button_layout;
      LinearLayout topButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (topButtonLayout == null) {
        break missingId;
      }

      id = R.id.tutorial_view_pager;
      ViewPager tutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialViewPager == null) {
        break missingId;
      }

      id = R.id.upgrade_button_bottom;
      ButtonWithProgress upgradeButtonBottom = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButtonBottom == null) {
        break missingId;
      }

      id = R.id.upgrade_button_top;
      ButtonWithProgress upgradeButtonTop = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButtonTop == null) {
        break missingId;
      }

      // The cast runs only after all nine children were found, so a root that is not a
      // LinearLayout fails with ClassCastException rather than the missing-id error.
      return new FragmentUpgradeBinding((LinearLayout) rootView, bottomButtonLayout,
          buttonLabelBottom, buttonLabelTop, pagerIndicator, plansLabel,
          topButtonLayout, tutorialViewPager, upgradeButtonBottom, upgradeButtonTop);
    }
    // Example: if pager_indicator is absent, the first three checks pass and the fourth breaks
    // with id equal to R.id.pager_indicator. getResourceName turns that id into the
    // <package>:id/pager_indicator form, and the exception message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
