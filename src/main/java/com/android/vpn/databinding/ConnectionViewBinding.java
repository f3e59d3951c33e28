package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

/**
 * A view binding class for the connection_view.xml layout file.
 * This class provides direct access to views in the layout file.
 */
public final class ConnectionViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton addFavoriteButton;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final AppButton connectButton;

  @NonNull
  public final AppTextView countryName;

  @NonNull
  public final AppButton defaultButton;

  @NonNull
  public final AppButton deleteButton;

  @NonNull
  public final ImageView flag;

  @NonNull
  public final AppTextView p2p;

  @NonNull
  public final AppTextView quickConnectLabel;

  @NonNull
  public final AppButton serverIcon;

  @NonNull
  public final View spacer;

  @NonNull
  public final ImageButton starIcon;

  /**
   * Constructor for the ConnectionViewBinding class.
   * @param rootView the root view of the layout file
   * @param addFavoriteButton the add favorite button
   * @param closeButton the close button
   * @param connectButton the connect button
   * @param countryName the country name text view
   * @param defaultButton the default button
   * @param deleteButton the delete button
   * @param flag the flag image view
   * @param p2p the p2p text view
   * @param quickConnectLabel the quick connect label
   * @param serverIcon the server icon button
   * @param spacer the spacer view
   * @param starIcon the star icon button
   */
  public ConnectionViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton addFavoriteButton, @NonNull AppButton closeButton,
      @NonNull AppButton connectButton, @NonNull AppTextView countryName,
      @NonNull AppButton defaultButton, @NonNull AppButton deleteButton, @NonNull ImageView flag,
      @NonNull AppTextView p2p, @NonNull AppTextView quickConnectLabel,
      @NonNull AppButton serverIcon, @NonNull View spacer, @NonNull ImageButton starIcon) {
    // Stores the references unchecked; bind() is the path that ensures all twelve views were
    // found.
    this.rootView = rootView;
    this.addFavoriteButton = addFavoriteButton;
    this.closeButton = closeButton;
    this.connectButton = connectButton;
    this.countryName = countryName;
    this.defaultButton = defaultButton;
    this.deleteButton = deleteButton;
    this.flag = flag;
    this.p2p = p2p;
    this.quickConnectLabel = quickConnectLabel;
    this.serverIcon = serverIcon;
    this.spacer = spacer;
    this.starIcon = starIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a new instance of the ConnectionViewBinding class.
   * @param inflater the LayoutInflater used to inflate the layout file
   * @return a new instance of the ConnectionViewBinding class
   */
  @NonNull
  public static ConnectionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a new instance of the ConnectionViewBinding class.
   * @param inflater the LayoutInflater used to inflate the layout file
   * @param parent the parent view to attach the layout file to
   * @param attachToParent whether to attach the layout file to the parent view
   * @return a new instance of the ConnectionViewBinding class
   */
  @NonNull
  public static ConnectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params from it; attaching is done
    // below.
    View root = inflater.inflate(R.layout.connection_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a new instance of the ConnectionViewBinding class to the given root view.
   * @param rootView the root view of the layout file
   * @return a new instance of the ConnectionViewBinding class
   */
  @NonNull
  public static ConnectionViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. After a break it names the first view that was not
    // found.
    int id;
    missingId: {
      // The views are checked in this order and the first absent one stops the search. If several
      // are missing, only the earliest here is reported.
      id = R.id.add_favorite_button;
      // Each result is cast to its variable's type, so a view with a matching ID but another class
      // throws ClassCastException.
      AppButton addFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (addFavoriteButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.connect_button;
      AppButton connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.country_name;
      AppTextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = R.id.default_button;
      AppButton defaultButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      AppButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.flag;
      ImageView flag = ViewBindings.findChildViewById(rootView, id);
      if (flag == null) {
        break missingId;
      }

      id = R.id.p2p;
      AppTextView p2p = ViewBindings.findChildViewById(rootView, id);
      if (p2p == null) {
        break missingId;
      }

      id = R.id.quick_connect_label;
      AppTextView quickConnectLabel = ViewBindings.findChildViewById(rootView, id);
      if (quickConnectLabel == null) {
        break missingId;
      }

      id = R.id.server_icon;
      AppButton serverIcon = ViewBindings.findChildViewById(rootView, id);
      if (serverIcon == null) {
        break missingId;
      }

      id = R.id.spacer;
      // Typed as plain View, so any view class with this ID is accepted.
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.star_icon;
      ImageButton starIcon = ViewBindings.findChildViewById(rootView, id);
      if (starIcon == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ConnectionViewBinding((LinearLayout) rootView, addFavoriteButton, closeButton,
          connectButton, countryName, defaultButton, deleteButton, flag, p2p, quickConnectLabel,
          serverIcon, spacer, starIcon);
    }
    // Reached only by a break. It turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
