package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppCheckBox;
import com.android.vpn.views.AppTextView;

/**
 * A view binding class for the connection_per_app_dialog.xml layout file.
 * This class holds references to the views in the layout.
 */
public final class ConnectionPerAppDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppCheckBox applyToAll;

  @NonNull
  public final ImageButton bypassButton;

  @NonNull
  public final AppButton cancelButton;

  @NonNull
  public final AppTextView header;

  @NonNull
  public final AppButton okButton;

  @NonNull
  public final ImageButton useButton;

  // Constructs a new instance of the class with the given views and root view.
  public ConnectionPerAppDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCheckBox applyToAll, @NonNull ImageButton bypassButton,
      @NonNull AppButton cancelButton, @NonNull AppTextView header, @NonNull AppButton okButton,
      @NonNull ImageButton useButton) {
    // Stores the references without checking them; bind() is the path that ensures every view was
    // found.
    this.rootView = rootView;
    this.applyToAll = applyToAll;
    this.bypassButton = bypassButton;
    this.cancelButton = cancelButton;
    this.header = header;
    this.okButton = okButton;
    this.useButton = useButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // Inflates the views and binds them to a new instance of the class.
  @NonNull
  public static ConnectionPerAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  // Inflates the views and binds them to a new instance of the class, optionally adding them to the parent view.
  @NonNull
  public static ConnectionPerAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, but attaching stays off here
    // so the view is added once, below, and only when asked.
    View root = inflater.inflate(R.layout.connection_per_app_dialog, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  // Binds the views to a new instance of the class.
  @NonNull
  public static ConnectionPerAppDialogBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it names the first view that was not found.
    int id;
    missingId: {
      id = R.id.apply_to_all;
      // The result is cast to the variable's type, so a view with this ID but another class throws
      // ClassCastException.
      AppCheckBox applyToAll = ViewBindings.findChildViewById(rootView, id);
      if (applyToAll == null) {
        break missingId;
      }

      id = R.id.bypass_button;
      ImageButton bypassButton = ViewBindings.findChildViewById(rootView, id);
      if (bypassButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      AppButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.header;
      AppTextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ok_button;
      AppButton okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.use_button;
      ImageButton useButton = ViewBindings.findChildViewById(rootView, id);
      if (useButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ConnectionPerAppDialogBinding((LinearLayout) rootView, applyToAll, bypassButton,
          cancelButton, header, okButton, useButton);
    }
    // Reached only by a break. It turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
