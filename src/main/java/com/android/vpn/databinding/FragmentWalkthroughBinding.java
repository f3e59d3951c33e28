/*
 * Binds the fragment_walkthrough layout, a LinearLayout root holding a title, a description, an
 * icon and a wide icon that may be missing. The inflate overloads load the layout detached and
 * pass its root to bind. bind requires the title, description and icon, and throws a
 * NullPointerException naming the first of these it cannot find. The wide icon is stored as found,
 * possibly null.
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

public final class FragmentWalkthroughBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView descriptionTextView;

  @NonNull
  public final ImageView iconTextView;

  @NonNull
  public final AppTextView titleTextView;

  /**
   * Null when the inflated layout has no wide_icon_text_view, so callers must check it before use.
   */
  @Nullable
  public final ImageView wideIconTextView;

  public FragmentWalkthroughBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView descriptionTextView, @NonNull ImageView iconTextView,
      @NonNull AppTextView titleTextView, @Nullable ImageView wideIconTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.iconTextView = iconTextView;
    this.titleTextView = titleTextView;
    this.wideIconTextView = wideIconTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalkthroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind receives the layout root itself; a true attachToParent
    // requires a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_walkthrough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalkthroughBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Only the three required lookups assign id, so on a break it names the first of description,
    // icon or title, in that order, that is missing.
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

      // Optional view: may be absent in some layout variants.
      ImageView wideIconTextView =
          ViewBindings.findChildViewById(rootView, R.id.wide_icon_text_view);

      // The wide icon lookup neither changes id nor has a null check, so its absence never
      // triggers the exception and never changes which id is reported.
      return new FragmentWalkthroughBinding((LinearLayout) rootView, descriptionTextView,
          iconTextView, titleTextView, wideIconTextView);
    }
    // Example: with title_text_view missing, id still holds R.id.title_text_view here, and the
    // message ends with its name in the <package>:id/title_text_view form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
