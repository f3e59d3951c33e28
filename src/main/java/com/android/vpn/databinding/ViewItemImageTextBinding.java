/*
 * Binds the image-and-text item layout, a LinearLayout with an image and two texts, to typed
 * fields. inflate builds the layout and delegates to bind. bind finds description, display_name
 * and image_view in that order and constructs the holder only if all three exist; otherwise it
 * throws, naming the first missing ID.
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

public final class ViewItemImageTextBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppTextView description;

  @NonNull
  public final AppTextView displayName;

  @NonNull
  public final ImageView imageView;

  /**
   * Same object as root; bind passes the cast root view for both.
   */
  @NonNull
  public final LinearLayout rootView;

  public ViewItemImageTextBinding(@NonNull LinearLayout root,
      @NonNull AppTextView description, @NonNull AppTextView displayName,
      @NonNull ImageView imageView, @NonNull LinearLayout rootView) {
    this.root = root;
    this.description = description;
    this.displayName = displayName;
    this.imageView = imageView;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ViewItemImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_image_text, parent, false);
    // Attaching is a separate step after inflating with attachToRoot false, so bind receives the
    // layout root rather than parent; parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemImageTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.description;
      AppTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.display_name;
      AppTextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast comes after the three lookups, so a missing child is reported before a wrong root
      // type could throw ClassCastException.
      LinearLayout rootView_ = (LinearLayout) rootView;

      return new ViewItemImageTextBinding((LinearLayout) rootView, description, displayName,
          imageView, rootView_);
    }
    // id still holds the failed lookup's ID; for example, with description present and
    // display_name absent, the message names display_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
