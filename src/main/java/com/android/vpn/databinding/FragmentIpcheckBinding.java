/*
 * Holds typed references to the views of the fragment_ipcheck layout, built either by inflating
 * that layout or by wrapping a root that is already inflated. Both inflate overloads end in bind,
 * which looks up twelve child views by id in a fixed order and passes them, with the root, to the
 * constructor. The first id that finds no view stops the lookups and is reported by resource name
 * in a NullPointerException, so a returned binding has no null field. The root must be a
 * RelativeLayout, because bind casts it.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.HTMLTextView;

public final class FragmentIpcheckBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton checkAgain;

  @NonNull
  public final HTMLTextView connectionText;

  @NonNull
  public final ImageView flag;

  @NonNull
  public final ImageView image;

  @NonNull
  public final HTMLTextView ipv4;

  @NonNull
  public final HTMLTextView ipv6;

  @NonNull
  public final LinearLayout ipv6Layout;

  @NonNull
  public final HTMLTextView ipv6cap;

  @NonNull
  public final LinearLayout ipv6capLayout;

  @NonNull
  public final TextView loadingMsg;

  @NonNull
  public final HTMLTextView location;

  @NonNull
  public final RelativeLayout preloading;

  public FragmentIpcheckBinding(@NonNull RelativeLayout rootView, @NonNull AppButton checkAgain,
      @NonNull HTMLTextView connectionText, @NonNull ImageView flag, @NonNull ImageView image,
      @NonNull HTMLTextView ipv4, @NonNull HTMLTextView ipv6, @NonNull LinearLayout ipv6Layout,
      @NonNull HTMLTextView ipv6cap, @NonNull LinearLayout ipv6capLayout,
      @NonNull TextView loadingMsg, @NonNull HTMLTextView location,
      @NonNull RelativeLayout preloading) {
    this.rootView = rootView;
    this.checkAgain = checkAgain;
    this.connectionText = connectionText;
    this.flag = flag;
    this.image = image;
    this.ipv4 = ipv4;
    this.ipv6 = ipv6;
    this.ipv6Layout = ipv6Layout;
    this.ipv6cap = ipv6cap;
    this.ipv6capLayout = ipv6capLayout;
    this.loadingMsg = loadingMsg;
    this.location = location;
    this.preloading = preloading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIpcheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container; the caller adds getRoot() wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIpcheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout's own root rather than the
    // parent, and that root is what bind must search. Giving the parent still lets layout params
    // be built from the XML.
    View root = inflater.inflate(R.layout.fragment_ipcheck, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIpcheckBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the id whose
    // lookup failed.
    int id;
    // Each lookup sets id before searching, and a null result breaks out and skips the
    // constructor. For example, if ipv4 is absent, checkAgain through image succeed, id is left as
    // R.id.ipv4, and no later view is searched.
    missingId: {
      id = R.id.checkAgain;
      AppButton checkAgain = ViewBindings.findChildViewById(rootView, id);
      if (checkAgain == null) {
        break missingId;
      }

      id = R.id.connectionText;
      HTMLTextView connectionText = ViewBindings.findChildViewById(rootView, id);
      if (connectionText == null) {
        break missingId;
      }

      id = R.id.flag;
      ImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ipv4;
      HTMLTextView ipv4 = ViewBindings.findChildViewById(rootView, id);
      if (ipv4 == null) {
        break missingId;
      }

      id = R.id.ipv6;
      HTMLTextView ipv6 = ViewBindings.findChildViewById(rootView, id);
      if (ipv6 == null) {
        break missingId;
      }

      id = R.id.ipv6Layout;
      LinearLayout ipv6Layout = ViewBindings.findChildViewById(rootView, id);
      if (ipv6Layout == null) {
        break missingId;
      }

      id = R.id.ipv6cap;
      HTMLTextView ipv6cap = ViewBindings.findChildViewById(rootView, id);
      if (ipv6cap == null) {
        break missingId;
      }

      id = R.id.ipv6capLayout;
      LinearLayout ipv6capLayout = ViewBindings.findChildViewById(rootView, id);
      if (ipv6capLayout == null) {
        break missingId;
      }

      id = R.id.loading_msg;
      TextView loadingMsg = ViewBindings.findChildViewById(rootView, id);
      if (loadingMsg == null) {
        break missingId;
      }

      id = R.id.location;
      HTMLTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.preloading;
      RelativeLayout preloading = ViewBindings.findChildViewById(rootView, id);
      if (preloading == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // inflated root is not a RelativeLayout.
      return new FragmentIpcheckBinding((RelativeLayout) rootView, checkAgain, connectionText, flag,
          image, ipv4, ipv6, ipv6Layout, ipv6cap, ipv6capLayout, loadingMsg, location, preloading);
    }
    // getResourceName gives the full package:type/entry name, so the message names the missing
    // view's id rather than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
