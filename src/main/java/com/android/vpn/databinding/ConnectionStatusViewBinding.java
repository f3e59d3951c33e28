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

/**
 * A view binding class for the connection_status_view.xml layout file.
 * This class holds references to the views in the layout.
 */
public final class ConnectionStatusViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final AppTextView title;

  /**
   * Constructor for the ConnectionStatusViewBinding class.
   * @param rootView the root view of the layout file
   * @param image the ImageView view in the layout file
   * @param title the AppTextView view in the layout file
   */
  public ConnectionStatusViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull AppTextView title) {
    // Stores the references unchecked; bind() is the path that ensures both views were found.
    this.rootView = rootView;
    this.image = image;
    this.title = title;
  }

  /**
   * Returns the root view of the layout file.
   * @return the root view of the layout file
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of the ConnectionStatusViewBinding class.
   * @param inflater the LayoutInflater used to inflate the layout file
   * @return a new instance of the ConnectionStatusViewBinding class
   */
  @NonNull
  public static ConnectionStatusViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of the ConnectionStatusViewBinding class.
   * @param inflater the LayoutInflater used to inflate the layout file
   * @param parent the parent view of the layout file
   * @param attachToParent whether to attach the layout file to the parent view
   * @return a new instance of the ConnectionStatusViewBinding class
   */
  @NonNull
  public static ConnectionStatusViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.connection_status_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a new instance of the ConnectionStatusViewBinding class to the given root view.
   * @param rootView the root view of the layout file
   * @return a new instance of the ConnectionStatusViewBinding class
   */
  @NonNull
  public static ConnectionStatusViewBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup so the error after a break names the missing view.
    int id;
    missingId: {
      // The lookups run in this order, so if both views are missing, only image is reported.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ConnectionStatusViewBinding((LinearLayout) rootView, image, title);
    }
    // Reached only by a break out of the labeled block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
