/*
 * Binds the view_progress layout, whose RelativeLayout root holds a Button and a ProgressBar, to a
 * holder with one final field per view. Both inflate overloads end in bind, which resolves the ids
 * in a fixed order and throws if any is absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ViewProgressBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button hideButton;

  @NonNull
  public final ProgressBar progressBar;

  public ViewProgressBinding(@NonNull RelativeLayout rootView, @NonNull Button hideButton,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.hideButton = hideButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forbidding attachment lets inflate size the root from the parent's
    // layout params; addView then attaches it only when asked.
    View root = inflater.inflate(R.layout.view_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.hideButton;
      Button hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast expects the bound root to be a RelativeLayout; any other root type makes this
      // throw ClassCastException.
      return new ViewProgressBinding((RelativeLayout) rootView, hideButton, progressBar);
    }
    // If both views are absent, the message names hideButton rather than progress_bar, because
    // hideButton is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
