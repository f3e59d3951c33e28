/*
 * Binds the fragment_faq layout to final fields: a container LinearLayout, a loading message
 * TextView and a preloading RelativeLayout, all under a RelativeLayout root. inflate builds the
 * tree and passes its root to bind, which finds the three children by id, in that order, before
 * constructing the binding. A child that is not found ends binding with a NullPointerException
 * naming its id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class FragmentFaqBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final RelativeLayout preloading;

  public FragmentFaqBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView loadingMsg, @NonNull RelativeLayout preloading) {
    this.rootView = rootView;
    this.container = container;
    this.loadingMsg = loadingMsg;
    this.preloading = preloading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_faq, parent, false);
    // Attaching happens here, after inflation, so the inflater returns the layout root for bind;
    // true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaqBinding bind(@NonNull View rootView) {
    int id;
    // id names whichever lookup is running; if container and loading_msg are found but preloading
    // is not, the exception names R.id.preloading.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      id = R.id.preloading;
      RelativeLayout preloading = ViewBindings.findChildViewById(rootView, id);
      if (preloading == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast requires a RelativeLayout root.
      return new FragmentFaqBinding((RelativeLayout) rootView, container, loadingMsg, preloading);
    }
    // getResourceName makes the failing id readable in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
