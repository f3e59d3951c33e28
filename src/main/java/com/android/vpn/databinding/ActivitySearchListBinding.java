/*
 * Binds the activity_search_list layout, a LinearLayout root with three image buttons, a custom
 * search view, a segmented control and a custom view pager. inflate builds the view tree and bind
 * resolves each of the six children by id. bind passes them to the constructor only if all are
 * found; otherwise it throws a NullPointerException with the first missing id's resource name. The
 * resulting fields are final and shared with callers as public references.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.CustomSearchView;
import com.android.vpn.views.CustomViewPager;
import com.android.vpn.views.SegmentedControl;

public final class ActivitySearchListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton addCustomServerButton;

  @NonNull
  public final ImageButton searchButton;

  @NonNull
  public final CustomSearchView searchView;

  @NonNull
  public final SegmentedControl segment;

  @NonNull
  public final ImageButton sortButton;

  /**
   * Found under the snake-case id view_pager, unlike the other camel-case ids in this layout.
   */
  @NonNull
  public final CustomViewPager viewPager;

  public ActivitySearchListBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addCustomServerButton, @NonNull ImageButton searchButton,
      @NonNull CustomSearchView searchView, @NonNull SegmentedControl segment,
      @NonNull ImageButton sortButton, @NonNull CustomViewPager viewPager) {
    this.rootView = rootView;
    this.addCustomServerButton = addCustomServerButton;
    this.searchButton = searchButton;
    this.searchView = searchView;
    this.segment = segment;
    this.sortButton = sortButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root. When attachToParent is
    // true, addView attaches it afterwards, so a null parent is not allowed in that case.
    View root = inflater.inflate(R.layout.activity_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchListBinding bind(@NonNull View rootView) {
    int id;
    // The block is labeled so that any failed lookup can break out while id still holds the id
    // that failed.
    missingId: {
      // The order is fixed: if both segment and viewPager are absent, only segment is reported,
      // since the break happens before view_pager is searched for.
      id = R.id.addCustomServerButton;
      ImageButton addCustomServerButton = ViewBindings.findChildViewById(rootView, id);
      if (addCustomServerButton == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchView;
      CustomSearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.segment;
      SegmentedControl segment = ViewBindings.findChildViewById(rootView, id);
      if (segment == null) {
        break missingId;
      }

      id = R.id.sortButton;
      ImageButton sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.view_pager;
      CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only with all six views found; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new ActivitySearchListBinding((LinearLayout) rootView, addCustomServerButton,
          searchButton, searchView, segment, sortButton, viewPager);
    }
    // getResourceName converts the numeric id into a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
