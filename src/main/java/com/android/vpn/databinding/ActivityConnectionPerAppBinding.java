/*
 * Ties the views of the per-app connection screen to typed fields: the app list, the loading
 * container, the included search bar and the sort button with its label and value. inflate creates
 * the layout and passes its root to bind, which finds each required view in a fixed order and
 * wraps the search bar in its own CustomSearchViewBinding, so the screen reaches the search views
 * through the search field. Any missing view stops the lookups and throws a NullPointerException
 * naming that ID.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

/**
 * Binding for R.layout.activity_connection_per_app. The root is a RelativeLayout because the
 * screen adds its sort sheet and shade to it with RelativeLayout params.
 */
public final class ActivityConnectionPerAppBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView list;

  /**
   * Typed as the RelativeLayout container that carries this ID, not as a progress widget.
   */
  @NonNull
  public final RelativeLayout loadingProgress;

  /**
   * Not a view but the binding of the included search layout, built in bind from the view with ID
   * search.
   */
  @NonNull
  public final CustomSearchViewBinding search;

  @NonNull
  public final LinearLayout sortButton;

  @NonNull
  public final AppTextView sortByLabel;

  @NonNull
  public final AppTextView sortByValue;

  public ActivityConnectionPerAppBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView list, @NonNull RelativeLayout loadingProgress,
      @NonNull CustomSearchViewBinding search, @NonNull LinearLayout sortButton,
      @NonNull AppTextView sortByLabel, @NonNull AppTextView sortByValue) {
    this.rootView = rootView;
    this.list = list;
    this.loadingProgress = loadingProgress;
    this.search = search;
    this.sortButton = sortButton;
    this.sortByLabel = sortByLabel;
    this.sortByValue = sortByValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectionPerAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectionPerAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_connection_per_app, parent, false);
    // A null parent with attachToParent true throws here; the inflater never attaches, so this
    // addView is the only attach step.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectionPerAppBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of this block, and id keeps its ID for the message below.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      RelativeLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.search;
      // Looked up as a plain View; the included layout's own binding checks its type.
      View search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }
      // Bound right after its lookup and before the sort views are checked, so any failure inside
      // CustomSearchViewBinding.bind comes ahead of a missing sort view.
      CustomSearchViewBinding binding_search = CustomSearchViewBinding.bind(search);

      id = R.id.sort_button;
      LinearLayout sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.sort_by_label;
      AppTextView sortByLabel = ViewBindings.findChildViewById(rootView, id);
      if (sortByLabel == null) {
        break missingId;
      }

      id = R.id.sort_by_value;
      AppTextView sortByValue = ViewBindings.findChildViewById(rootView, id);
      if (sortByValue == null) {
        break missingId;
      }

      // The cast assumes a RelativeLayout root, which getRoot and rootView then expose without a
      // cast.
      return new ActivityConnectionPerAppBinding((RelativeLayout) rootView, list, loadingProgress,
          binding_search, sortButton, sortByLabel, sortByValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
