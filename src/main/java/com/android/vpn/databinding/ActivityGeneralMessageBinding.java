/*
 * Binds the activity_general_message layout to a typed object exposing its root LinearLayout and
 * its single web view. inflate ends in bind, which looks up the web_view id and either returns the
 * binding or throws naming the missing id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.CustomWebView;

public final class ActivityGeneralMessageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CustomWebView webView;

  public ActivityGeneralMessageBinding(@NonNull LinearLayout rootView,
      @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGeneralMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGeneralMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's root, not the parent;
    // attaching is done by hand just below.
    View root = inflater.inflate(R.layout.activity_general_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGeneralMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Looks up by the layout id web_view; a layout without that id makes bind throw with that
      // name.
      id = R.id.web_view;
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout's top view is not a LinearLayout.
      return new ActivityGeneralMessageBinding((LinearLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
