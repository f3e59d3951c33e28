/*
 * Holds typed references to the six child views of the tutorial screen layout plus its
 * LinearLayout root, and creates them through inflate or bind, both of which end in bind. bind
 * looks each view up by resource id in a fixed order and throws, naming the first id it cannot
 * find.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.HTMLTextView;
import com.viewpagerindicator.CirclePageIndicator;

public final class FragmentTutorialBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton freeTrialButton;

  @NonNull
  public final AppButton goToLoginButton;

  @NonNull
  public final AppCompatImageView logoIcon;

  @NonNull
  public final CirclePageIndicator pagerIndicator;

  @NonNull
  public final HTMLTextView termsTextView;

  @NonNull
  public final ViewPager tutorialViewPager;

  /**
   * Stores its arguments unchecked; only bind guarantees that they are non-null.
   */
  public FragmentTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton freeTrialButton, @NonNull AppButton goToLoginButton,
      @NonNull AppCompatImageView logoIcon, @NonNull CirclePageIndicator pagerIndicator,
      @NonNull HTMLTextView termsTextView, @NonNull ViewPager tutorialViewPager) {
    this.rootView = rootView;
    this.freeTrialButton = freeTrialButton;
    this.goToLoginButton = goToLoginButton;
    this.logoIcon = logoIcon;
    this.pagerIndicator = pagerIndicator;
    this.termsTextView = termsTextView;
    this.tutorialViewPager = tutorialViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the layout root, not the parent, reaches bind; a
    // true attachToParent then adds it, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTutorialBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last id tried, so after a break it names the missing view: a layout without
    // pagerIndicator fails with a message ending in id/pagerIndicator once the two buttons and
    // logo_icon have been found.
    missingId: {
      id = R.id.freeTrialButton;
      AppButton freeTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialButton == null) {
        break missingId;
      }

      id = R.id.goToLoginButton;
      AppButton goToLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (goToLoginButton == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      AppCompatImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      CirclePageIndicator pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.tutorialViewPager;
      // tutorialViewPager is checked last, so its absence is reported only when the other five
      // views exist.
      ViewPager tutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialViewPager == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if bind is given a root of
      // another type, even when every child was found.
      return new FragmentTutorialBinding((LinearLayout) rootView, freeTrialButton, goToLoginButton,
          logoIcon, pagerIndicator, termsTextView, tutorialViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
