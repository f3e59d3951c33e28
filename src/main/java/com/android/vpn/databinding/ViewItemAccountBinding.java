/*
 * Binds the account item layout, a LinearLayout holding a title text and a description text, to
 * typed fields. inflate creates the layout and delegates to bind, which finds both texts by ID and
 * throws, naming the first one that is absent.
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
import com.android.vpn.views.AppTextView;

public final class ViewItemAccountBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppTextView descriptionView;

  /**
   * Same LinearLayout as root: bind passes the cast root view for both, and getRoot returns root.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView titleView;

  public ViewItemAccountBinding(@NonNull LinearLayout root,
      @NonNull AppTextView descriptionView, @NonNull LinearLayout rootView,
      @NonNull AppTextView titleView) {
    this.root = root;
    this.descriptionView = descriptionView;
    this.rootView = rootView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewItemAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_account, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemAccountBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description_view;
      AppTextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      // The trailing underscore keeps this local apart from the rootView parameter. It is the root
      // itself cast, not a child lookup, and a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.title_view;
      AppTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ViewItemAccountBinding((LinearLayout) rootView, descriptionView, rootView_,
          titleView);
    }
    // Reached only by a break, with id left at description_view or title_view, whichever lookup
    // failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
