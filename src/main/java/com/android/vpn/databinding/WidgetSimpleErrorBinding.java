/*
 * Gives typed access to the views of the widget_simple_error layout. inflate builds the layout
 * detached, attaches it to the parent only when asked, and then calls bind. bind finds action_text
 * and then logo_icon by ID, and reuses the root as widgetRoot.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class WidgetSimpleErrorBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final ImageView logoIcon;

  @NonNull
  public final LinearLayout widgetRoot;

  public WidgetSimpleErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView actionText,
      @NonNull ImageView logoIcon, @NonNull LinearLayout widgetRoot) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.logoIcon = logoIcon;
    this.widgetRoot = widgetRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSimpleErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSimpleErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so addView below is the only attach, and parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_simple_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSimpleErrorBinding bind(@NonNull View rootView) {
    int id;
    // When a lookup returns null, the break leaves id holding that view's ID, so the exception
    // names the first missing view in lookup order.
    missingId: {
      id = R.id.action_text;
      TextView actionText = ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.logo_icon;
      ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoIcon == null) {
        break missingId;
      }

      // The root itself serves as widgetRoot, so widgetRoot and rootView are one object, and a
      // root that is not a LinearLayout throws ClassCastException.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      return new WidgetSimpleErrorBinding((LinearLayout) rootView, actionText, logoIcon,
          widgetRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
