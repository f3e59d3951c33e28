/*
 * Binds the fragment_second_walkthrough layout: a LinearLayout root with two AppTextView children
 * and an ImageView. bind finds the three children by id and throws a NullPointerException naming
 * the first one that is absent. Otherwise it wraps them, with the root, in a binding of final
 * fields.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class FragmentSecondWalkthroughBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView descriptionTextView;

  /**
   * Typed as ImageView, so the lookup for icon_text_view in bind throws ClassCastException if the
   * layout gives that id another view class.
   */
  @NonNull
  public final ImageView iconTextView;

  @NonNull
  public final AppTextView titleTextView;

  public FragmentSecondWalkthroughBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView descriptionTextView, @NonNull ImageView iconTextView,
      @NonNull AppTextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.iconTextView = iconTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondWalkthroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_second_walkthrough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondWalkthroughBinding bind(@NonNull View rootView) {
    int id;
    // The checks run description, icon, then title. For example, if only title_text_view is
    // missing, the two earlier lookups succeed and the message names title_text_view.
    missingId: {
      id = R.id.description_text_view;
      AppTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.icon_text_view;
      ImageView iconTextView = ViewBindings.findChildViewById(rootView, id);
      if (iconTextView == null) {
        break missingId;
      }

      id = R.id.title_text_view;
      AppTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root itself is never looked up, only cast, so any LinearLayout root passes.
      return new FragmentSecondWalkthroughBinding((LinearLayout) rootView, descriptionTextView,
          iconTextView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
