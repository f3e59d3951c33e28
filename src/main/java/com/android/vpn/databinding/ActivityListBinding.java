/*
 * Binds the activity_list layout, which holds a RecyclerView, an empty-list text, a message text
 * and a loading-progress layout under a RelativeLayout root. Callers inflate through either
 * overload or call bind on an existing root, and both paths end in the same bind logic. bind
 * requires all four children and throws on the first one missing, so the constructor never
 * receives a null view.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ActivityListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final RecyclerView list;

  /**
   * A RelativeLayout child found by the loading_progress id, separate from rootView.
   */
  @NonNull
  public final RelativeLayout loadingProgress;

  @NonNull
  public final TextView message;

  public ActivityListBinding(@NonNull RelativeLayout rootView, @NonNull TextView emptyList,
      @NonNull RecyclerView list, @NonNull RelativeLayout loadingProgress,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.emptyList = emptyList;
    this.list = list;
    this.loadingProgress = loadingProgress;
    this.message = message;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is this layout's root even when a parent
    // is given; the parent then gets it through addView.
    View root = inflater.inflate(R.layout.activity_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Field names differ from the layout ids here (emptyList from empty_list, loadingProgress
      // from loading_progress); the lookups use the ids.
      id = R.id.empty_list;
      TextView emptyList = ViewBindings.findChildViewById(rootView, id);
      if (emptyList == null) {
        break missingId;
      }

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

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Cast to RelativeLayout; any other root type would throw ClassCastException instead of the
      // missing-id error.
      return new ActivityListBinding((RelativeLayout) rootView, emptyList, list, loadingProgress,
          message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
