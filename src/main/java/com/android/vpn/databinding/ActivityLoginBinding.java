/*
 * Binds the activity_login layout, exposing an anchor text view, a FrameLayout container, a
 * RelativeLayout with id rl and an inner LinearLayout with id rootView. The inflate overloads pass
 * the layout's root to bind, which looks up the four children in order and throws naming the first
 * missing id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot. It is not the same view as the rootView field.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView anchorView;

  @NonNull
  public final FrameLayout loginContainer;

  @NonNull
  public final RelativeLayout rl;

  /**
   * A child LinearLayout found by the R.id.rootView id, distinct from root despite its name.
   */
  @NonNull
  public final LinearLayout rootView;

  public ActivityLoginBinding(@NonNull LinearLayout root, @NonNull TextView anchorView,
      @NonNull FrameLayout loginContainer, @NonNull RelativeLayout rl,
      @NonNull LinearLayout rootView1) {
    this.root = root;
    this.anchorView = anchorView;
    this.loginContainer = loginContainer;
    this.rl = rl;
    this.rootView = rootView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Kept unattached during inflation so bind receives the layout root; the parent only shapes
    // the layout parameters.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.anchor_view;
      TextView anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = R.id.login_container;
      FrameLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.rl;
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

      // Looked up as a child of the top view, so rootView1 is a different view from the one bind
      // received.
      id = R.id.rootView;
      LinearLayout rootView1 = ViewBindings.findChildViewById(rootView, id);
      if (rootView1 == null) {
        break missingId;
      }

      // The top view is cast and stored as root, and the found child is stored as rootView.
      return new ActivityLoginBinding((LinearLayout) rootView, anchorView, loginContainer, rl,
          rootView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
