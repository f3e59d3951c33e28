/*
 * Gives typed access to the views of the widget_simple layout. inflate builds the layout detached,
 * attaches it to the parent only on request, then calls bind. bind looks up image_view and then
 * logo_icon by ID before building the holder.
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

public final class WidgetSimpleBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final LinearLayout widgetRoot;

  public WidgetSimpleBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView,
      @NonNull ImageView logoIcon, @NonNull LinearLayout widgetRoot) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.logoIcon = logoIcon;
    this.widgetRoot = widgetRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false here, addView below does the attaching, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.widget_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSimpleBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id left at the missing view's ID, so only the first missing
    // view is reported.
    missingId: {
      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      // widgetRoot is the root itself, not a looked-up child, so it always refers to the same
      // object as rootView.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      return new WidgetSimpleBinding((LinearLayout) rootView, imageView, logoIcon, widgetRoot);
    }
    // Reached only through a break; getResourceName turns the numeric ID into the resource's full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
