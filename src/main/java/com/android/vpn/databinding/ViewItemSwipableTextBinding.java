/*
 * Binds the swipable text item layout, whose root is a SwipableTextViewItem containing a delete
 * button and an address text, to typed fields. inflate builds the layout and passes the root to
 * bind. bind finds both children by ID before it casts the root and constructs the holder, and
 * throws naming the first missing ID.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.adapters.items.SwipableTextViewItem;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class ViewItemSwipableTextBinding implements ViewBinding {
  /**
   * The root has the SwipableTextViewItem type, so getRoot returns it and callers need no cast.
   */
  @NonNull
  public final SwipableTextViewItem rootView;

  @NonNull
  public final AppButton deleteButton;

  @NonNull
  public final AppTextView ipAddressText;

  public ViewItemSwipableTextBinding(@NonNull SwipableTextViewItem rootView,
      @NonNull AppButton deleteButton, @NonNull AppTextView ipAddressText) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.ipAddressText = ipAddressText;
  }

  @Override
  @NonNull
  public SwipableTextViewItem getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItemSwipableTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItemSwipableTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_item_swipable_text, parent, false);
    if (attachToParent) {
      // parent must be non-null here; it is attached to only after inflating with attachToRoot
      // false, so the root passed to bind is the layout's own.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItemSwipableTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.delete_button;
      AppButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.ip_address_text;
      AppTextView ipAddressText = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressText == null) {
        break missingId;
      }

      // The root is cast only once both children are found; a root of another type throws
      // ClassCastException rather than the missing-view exception.
      return new ViewItemSwipableTextBinding((SwipableTextViewItem) rootView, deleteButton,
          ipAddressText);
    }
    // id is delete_button or ip_address_text, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
