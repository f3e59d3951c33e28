/*
 * Binds the fragment_second_tutorial layout, whose RelativeLayout root holds a ViewPager, a
 * CirclePageIndicator from the viewpagerindicator library, three AppButton instances and an
 * HTMLTextView. Both inflate overloads go through bind, which resolves the six children in field
 * order and returns a binding only when every one was found. A missing child ends the search and
 * raises a NullPointerException naming that id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.HTMLTextView;
import com.viewpagerindicator.CirclePageIndicator;

public final class FragmentSecondTutorialBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton freeTrialButton;

  @NonNull
  public final AppButton onlyForButton;

  @NonNull
  public final CirclePageIndicator pagerIndicator;

  @NonNull
  public final AppButton signInButton;

  @NonNull
  public final HTMLTextView termsTextView;

  @NonNull
  public final ViewPager tutorialViewPager;

  public FragmentSecondTutorialBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton freeTrialButton, @NonNull AppButton onlyForButton,
      @NonNull CirclePageIndicator pagerIndicator, @NonNull AppButton signInButton,
      @NonNull HTMLTextView termsTextView, @NonNull ViewPager tutorialViewPager) {
    this.rootView = rootView;
    this.freeTrialButton = freeTrialButton;
    this.onlyForButton = onlyForButton;
    this.pagerIndicator = pagerIndicator;
    this.signInButton = signInButton;
    this.termsTextView = termsTextView;
    this.tutorialViewPager = tutorialViewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes the returned view the layout root, and the later addView still puts
    // it in parent while keeping that reference for bind.
    View root = inflater.inflate(R.layout.fragment_second_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondTutorialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.freeTrialButton;
      AppButton freeTrialButton = ViewBindings.findChildViewById(rootView, id);
      if (freeTrialButton == null) {
        break missingId;
      }

      id = R.id.onlyForButton;
      AppButton onlyForButton = ViewBindings.findChildViewById(rootView, id);
      if (onlyForButton == null) {
        break missingId;
      }

      id = R.id.pagerIndicator;
      // The generic result of findChildViewById is cast to CirclePageIndicator at this assignment,
      // so a view of another class under this id throws ClassCastException.
      CirclePageIndicator pagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pagerIndicator == null) {
        break missingId;
      }

      id = R.id.signInButton;
      AppButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      HTMLTextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.tutorialViewPager;
      ViewPager tutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialViewPager == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order. Swapping two AppButton
      // arguments would still compile but would bind the wrong buttons.
      return new FragmentSecondTutorialBinding((RelativeLayout) rootView, freeTrialButton,
          onlyForButton, pagerIndicator, signInButton, termsTextView, tutorialViewPager);
    }
    // Reached only through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
