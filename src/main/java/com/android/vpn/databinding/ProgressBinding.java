/*
 * Binds the R.layout.progress layout into a LinearLayout root, a ProgressBar named loader and a
 * TextView named loadingMsg. inflate builds the view detached, optionally adds it to a non-null
 * parent, and calls bind. bind finds both children by id or throws NullPointerException naming the
 * missing one.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ProgressBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final TextView loadingMsg;

  /**
   * Not a child: bind fills it with the root view itself, so progressBar and rootView are the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout progressBar;

  public ProgressBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar loader,
      @NonNull TextView loadingMsg, @NonNull LinearLayout progressBar) {
    this.rootView = rootView;
    this.loader = loader;
    this.loadingMsg = loadingMsg;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // loader is searched before loading_msg, so if both are missing, only loader is named in the
    // error.
    missingId: {
      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      // This cast comes after both lookups, so a missing child is reported before a wrong root
      // type.
      LinearLayout progressBar = (LinearLayout) rootView;

      return new ProgressBinding((LinearLayout) rootView, loader, loadingMsg, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
