/*
 * Binds an animation layout made of six image views under a RelativeLayout root: one gigant, one
 * large, one medium and three small branch images. inflate creates the layout detached, attaches
 * it to parent when asked, and always passes the new root to bind. bind requires all six images,
 * checking them in a fixed order and stopping at the first absent one. The error therefore names
 * only that view, even if later ones are missing too.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ViewAnimationBinding implements ViewBinding {
  /**
   * The same object as the view given to bind, kept under its concrete RelativeLayout type.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView gigantBranch;

  @NonNull
  public final ImageView largeBranch;

  @NonNull
  public final ImageView mediumBranch;

  @NonNull
  public final ImageView smallBranch1;

  @NonNull
  public final ImageView smallBranch2;

  @NonNull
  public final ImageView smallBranch3;

  public ViewAnimationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView gigantBranch,
      @NonNull ImageView largeBranch, @NonNull ImageView mediumBranch,
      @NonNull ImageView smallBranch1, @NonNull ImageView smallBranch2,
      @NonNull ImageView smallBranch3) {
    this.rootView = rootView;
    this.gigantBranch = gigantBranch;
    this.largeBranch = largeBranch;
    this.mediumBranch = mediumBranch;
    this.smallBranch1 = smallBranch1;
    this.smallBranch2 = smallBranch2;
    this.smallBranch3 = smallBranch3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which is what bind expects,
    // rather than parent.
    View root = inflater.inflate(R.layout.view_animation, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAnimationBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a break reports the missing one.
    int id;
    missingId: {
      // Lookups run in field order; a failure here ends the search before any smaller branch is
      // checked.
      id = R.id.gigant_branch;
      ImageView gigantBranch = ViewBindings.findChildViewById(rootView, id);
      if (gigantBranch == null) {
        break missingId;
      }

      id = R.id.large_branch;
      ImageView largeBranch = ViewBindings.findChildViewById(rootView, id);
      if (largeBranch == null) {
        break missingId;
      }

      id = R.id.medium_branch;
      ImageView mediumBranch = ViewBindings.findChildViewById(rootView, id);
      if (mediumBranch == null) {
        break missingId;
      }

      id = R.id.small_branch1;
      ImageView smallBranch1 = ViewBindings.findChildViewById(rootView, id);
      if (smallBranch1 == null) {
        break missingId;
      }

      id = R.id.small_branch2;
      ImageView smallBranch2 = ViewBindings.findChildViewById(rootView, id);
      if (smallBranch2 == null) {
        break missingId;
      }

      id = R.id.small_branch3;
      ImageView smallBranch3 = ViewBindings.findChildViewById(rootView, id);
      if (smallBranch3 == null) {
        break missingId;
      }

      // The cast happens only after all six lookups succeed, so a root of another type passes the
      // checks but then throws ClassCastException.
      return new ViewAnimationBinding((RelativeLayout) rootView, gigantBranch, largeBranch,
          mediumBranch, smallBranch1, smallBranch2, smallBranch3);
    }
    // Example: with gigant, large and medium found but small_branch1 absent, id is
    // R.id.small_branch1 here, even if small_branch2 and small_branch3 are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
