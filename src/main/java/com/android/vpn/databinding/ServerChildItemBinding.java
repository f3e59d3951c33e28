/*
 * Binds a layout whose root is a ServerChildItem with no child lookups at all. The binding exposes
 * only that root, and both inflate paths end in bind's null check and cast.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;
import com.android.vpn.adapters.items.ServerChildItem;

public final class ServerChildItemBinding implements ViewBinding {
  @NonNull
  public final ServerChildItem rootView;

  public ServerChildItemBinding(@NonNull ServerChildItem rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ServerChildItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ServerChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes layout params; the view is added to it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.server_child_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerChildItemBinding bind(@NonNull View rootView) {
    // With no ids to look up, this check is the only validation. A null view fails here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view that is not a ServerChildItem fails this cast with ClassCastException.
    return new ServerChildItemBinding((ServerChildItem) rootView);
  }
}
