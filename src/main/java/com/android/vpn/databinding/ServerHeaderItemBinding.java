/*
 * Binds the server header row layout. Its RelativeLayout root is exposed twice, as rootView and
 * headerView, along with the one descendant whose id is title. The inflate methods inflate without
 * attaching, attach on request, and then call bind, which throws if title is absent.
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

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class ServerHeaderItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout headerView;

  @NonNull
  public final AppTextView title;

  public ServerHeaderItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headerView, @NonNull AppTextView title) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerHeaderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.server_header_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerHeaderItemBinding bind(@NonNull View rootView) {
    // The root layout doubles as the header view.
    int id;
    missingId: {
      // The cast runs first, so a root that is not a RelativeLayout throws ClassCastException
      // before title is searched.
      RelativeLayout headerView = (RelativeLayout) rootView;

      id = R.id.title;
      // Only descendants of the root are searched, so a root that itself carried the title id
      // would not satisfy this lookup.
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ServerHeaderItemBinding((RelativeLayout) rootView, headerView, title);
    }
    // title is the only id tried, so this line is reached only when title is missing, and the
    // message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
