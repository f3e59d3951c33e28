/*
 * Ties the views of the account upgrade layout to typed fields: inflate creates the layout and
 * hands its root to bind, and bind looks up each required view by ID and returns a binding that
 * holds them. A caller either inflates a fresh layout or binds one already in place, and both
 * paths give the same fields; a layout missing any of the three views fails with a
 * NullPointerException naming that ID.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

/**
 * Binding for R.layout.activity_account_upgrade: the action bar, the fragment_container the
 * upgrade web flow is placed in, and the error and progress views over it.
 */
public final class ActivityAccountUpgradeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ProgressBar progressBar;

  public ActivityAccountUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView errorMessage, @NonNull FrameLayout fragmentContainer,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.fragmentContainer = fragmentContainer;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Typed as LinearLayout, the class bind casts the root to, so callers get LinearLayout methods
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityAccountUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root takes no layout params from a container and is not attached, as
    // for an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.activity_account_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountUpgradeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a break reports the first one missing.
    int id;
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; a root of another class throws
      // ClassCastException here even when every ID was found.
      return new ActivityAccountUpgradeBinding((LinearLayout) rootView, errorMessage,
          fragmentContainer, progressBar);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
