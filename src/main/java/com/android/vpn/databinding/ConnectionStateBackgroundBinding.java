package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

/**
 * A view binding class for the "connection_state_background.xml" layout file.
 * This class provides a convenient way to access the views in the layout file.
 */
public final class ConnectionStateBackgroundBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * Constructor for the ConnectionStateBackgroundBinding class.
   *
   * @param rootView the root view of the layout file
   * @param image the image view in the layout file
   */
  public ConnectionStateBackgroundBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView image) {
    // Stores the references unchecked; bind() is the path that ensures the image view exists.
    this.rootView = rootView;
    this.image = image;
  }

  /**
   * Returns the root view of the layout file.
   *
   * @return the root view of the layout file
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of the ConnectionStateBackgroundBinding class.
   *
   * @param inflater the layout inflater to use for inflating the layout file
   * @return a new instance of the ConnectionStateBackgroundBinding class
   */
  @NonNull
  public static ConnectionStateBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of the ConnectionStateBackgroundBinding class with the given parent view.
   *
   * @param inflater the layout inflater to use for inflating the layout file
   * @param parent the parent view to use for the inflated layout file
   * @param attachToParent whether to attach the inflated layout file to the parent view
   * @return a new instance of the ConnectionStateBackgroundBinding class
   */
  @NonNull
  public static ConnectionStateBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching is done separately, below.
    View root = inflater.inflate(R.layout.connection_state_background, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a new instance of the ConnectionStateBackgroundBinding class to the given root view.
   *
   * @param rootView the root view of the layout file
   * @return a new instance of the ConnectionStateBackgroundBinding class
   */
  @NonNull
  public static ConnectionStateBackgroundBinding bind(@NonNull View rootView) {
    int id = R.id.image;
    // The lookup is within rootView only. A view found under this ID but of another class throws
    // ClassCastException on assignment.
    ImageView image = ViewBindings.findChildViewById(rootView, id);
    if (image == null) {
      // The numeric ID is turned into its resource name so the exception says which view is
      // absent.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the inflated root is not a RelativeLayout.
    return new ConnectionStateBackgroundBinding((RelativeLayout) rootView, image);
  }
}
