/*
 * Binds the R.layout.multihop_spinner_item layout, a LinearLayout root holding description,
 * imageView and serverName, into final fields. The inflate overloads inflate the layout detached
 * and then call bind. bind finds the three children by id and builds the binding only when all
 * exist; otherwise it throws NullPointerException naming the first missing id.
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
import com.android.vpn.views.AppTextView;

public final class MultihopSpinnerItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView description;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppTextView serverName;

  public MultihopSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView description, @NonNull ImageView imageView,
      @NonNull AppTextView serverName) {
    this.rootView = rootView;
    this.description = description;
    this.imageView = imageView;
    this.serverName = serverName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultihopSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultihopSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView rather than by the inflater, so the binding always wraps the
    // layout root; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.multihop_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultihopSpinnerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // Lookup order is description, image_view, server_name. If only image_view is missing, the
    // block exits with id equal to R.id.image_view, and server_name is never searched.
    missingId: {
      id = R.id.description;
      AppTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.server_name;
      AppTextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      // The cast to LinearLayout is reached only after all three lookups succeed.
      return new MultihopSpinnerItemBinding((LinearLayout) rootView, description, imageView,
          serverName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
