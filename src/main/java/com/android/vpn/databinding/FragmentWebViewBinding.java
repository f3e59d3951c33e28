/*
 * Binds the fragment_web_view layout, which places a CustomWebView beside an error message, a
 * loading text, a page-load progress bar and a preloading container under a LinearLayout root. The
 * inflate overloads load the layout and pass the resulting root to bind. bind finds each of the
 * five children by id and throws a NullPointerException naming the first absent one. Otherwise it
 * builds the binding, whose getRoot returns that root.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.CustomWebView;

public final class FragmentWebViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final ProgressBar pageLoadProgressBar;

  @NonNull
  public final RelativeLayout preloading;

  @NonNull
  public final CustomWebView webView;

  /**
   * Takes the views as given and checks none of them; only bind makes sure that none is null.
   */
  public FragmentWebViewBinding(@NonNull LinearLayout rootView, @NonNull TextView errorMessage,
      @NonNull TextView loadingMsg, @NonNull ProgressBar pageLoadProgressBar,
      @NonNull RelativeLayout preloading,
      @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.errorMessage = errorMessage;
    this.loadingMsg = loadingMsg;
    this.pageLoadProgressBar = pageLoadProgressBar;
    this.preloading = preloading;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout root that bind casts;
    // if attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before each lookup so that breaking out leaves it holding the failed view.
    // Lookups run error_message, loading_msg, page_load_progress_bar, preloading, web_view, and
    // the first gap stops the search.
    missingId: {
      id = R.id.error_message;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      id = R.id.page_load_progress_bar;
      ProgressBar pageLoadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (pageLoadProgressBar == null) {
        break missingId;
      }

      id = R.id.preloading;
      RelativeLayout preloading = ViewBindings.findChildViewById(rootView, id);
      if (preloading == null) {
        break missingId;
      }

      id = R.id.web_view;
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five children are found; a root of another
      // type throws ClassCastException here.
      return new FragmentWebViewBinding((LinearLayout) rootView, errorMessage, loadingMsg,
          pageLoadProgressBar, preloading, webView);
    }
    // Example: if only preloading is absent, the break happens with id equal to R.id.preloading,
    // and the message ends with <package>:id/preloading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
