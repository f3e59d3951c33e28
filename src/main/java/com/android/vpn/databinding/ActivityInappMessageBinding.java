/*
 * Gives typed access to the activity_inapp_message layout: a close button, a delete button, an
 * image view and an inner container, all under a LinearLayout root. The inflate overloads inflate
 * the layout and hand its root to bind, and bind can also be called on a root inflated elsewhere.
 * bind finds the four children in order and throws with the first missing id's name instead of
 * returning a partial object.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;

public final class ActivityInappMessageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton closeButton;

  /**
   * A LinearLayout inside the root, distinct from rootView, found by the container id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppButton deleteButton;

  @NonNull
  public final ImageView imageView;

  public ActivityInappMessageBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton closeButton, @NonNull LinearLayout container,
      @NonNull AppButton deleteButton, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.container = container;
    this.deleteButton = deleteButton;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInappMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInappMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Adding the view to the parent is a
    // separate step, so bind receives the layout root.
    View root = inflater.inflate(R.layout.activity_inapp_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInappMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of checks decides which id is reported: with closeButton present but container
      // absent, the message names container.
      id = R.id.closeButton;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      AppButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // All four lookups succeeded, so every view handed to the constructor is non-null.
      return new ActivityInappMessageBinding((LinearLayout) rootView, closeButton, container,
          deleteButton, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
