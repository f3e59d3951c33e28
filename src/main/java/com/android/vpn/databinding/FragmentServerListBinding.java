/*
 * Binds the fragment_server_list layout, which holds an ExpandableListView, three TextView
 * children, a RelativeLayout, an AppButton and an included view bound through
 * FavoritesEmptyViewBinding. bind searches seven children in a fixed order. The included one is
 * found as a plain View and then wrapped in its own binding, which the field keeps instead of the
 * raw view. The first lookup that returns null stops binding with a NullPointerException naming
 * that id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;

public final class FragmentServerListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Holds a nested binding rather than a View, so the included layout's views are reached through
   * that object.
   */
  @NonNull
  public final FavoritesEmptyViewBinding addFavoritesView;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final ExpandableListView list;

  @NonNull
  public final RelativeLayout loadingProgress;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView noResults;

  @NonNull
  public final AppButton reloadServers;

  public FragmentServerListBinding(@NonNull RelativeLayout rootView,
      @NonNull FavoritesEmptyViewBinding addFavoritesView, @NonNull TextView emptyList,
      @NonNull ExpandableListView list, @NonNull RelativeLayout loadingProgress,
      @NonNull TextView message, @NonNull TextView noResults, @NonNull AppButton reloadServers) {
    this.rootView = rootView;
    this.addFavoritesView = addFavoritesView;
    this.emptyList = emptyList;
    this.list = list;
    this.loadingProgress = loadingProgress;
    this.message = message;
    this.noResults = noResults;
    this.reloadServers = reloadServers;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentServerListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServerListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_server_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServerListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addFavoritesView;
      // Looked up as a plain View because its type comes from the included layout. The null check
      // runs first, so a missing include is reported here under addFavoritesView's id.
      View addFavoritesView = ViewBindings.findChildViewById(rootView, id);
      if (addFavoritesView == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so anything it throws is raised ahead
      // of the checks on empty_list and the later ids.
      FavoritesEmptyViewBinding binding_addFavoritesView = FavoritesEmptyViewBinding.bind(addFavoritesView);

      id = R.id.empty_list;
      TextView emptyList = ViewBindings.findChildViewById(rootView, id);
      if (emptyList == null) {
        break missingId;
      }

      id = R.id.list;
      ExpandableListView list = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.no_results;
      TextView noResults = ViewBindings.findChildViewById(rootView, id);
      if (noResults == null) {
        break missingId;
      }

      id = R.id.reload_servers;
      AppButton reloadServers = ViewBindings.findChildViewById(rootView, id);
      if (reloadServers == null) {
        break missingId;
      }

      // Passes the nested binding, not the raw View, as the second argument; the root cast
      // requires a RelativeLayout.
      return new FragmentServerListBinding((RelativeLayout) rootView, binding_addFavoritesView,
          emptyList, list, loadingProgress, message, noResults, reloadServers);
    }
    // Only a break reaches this point, and id names whichever of the seven lookups came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
