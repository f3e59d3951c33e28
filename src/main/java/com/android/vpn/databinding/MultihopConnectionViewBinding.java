/*
 * Gives typed, final references to the thirteen child views of the
 * R.layout.multihop_connection_view layout and to its LinearLayout root. Callers can use either
 * inflate overload, both of which end in bind, or pass an already inflated view straight to bind.
 * bind looks up each child by id in a fixed order and builds the binding only when every one is
 * found, so a constructed instance never holds a null view. getRoot returns the same LinearLayout
 * that bind received.
 */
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

public final class MultihopConnectionViewBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot; every other field is a view found beneath it.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton addFavoriteButton;

  @NonNull
  public final ImageView bottomVector;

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
  public final ImageView entryFlag;

  @NonNull
  public final ImageView exitFlag;

  @NonNull
  public final AppTextView quickConnectLabel;

  @NonNull
  public final AppButton serverIcon;

  @NonNull
  public final ImageButton starIcon;

  @NonNull
  public final ImageView topVector;

  /**
   * Assigns the given views without checking them; bind is the path that ensures each argument was
   * actually found in the layout.
   */
  public MultihopConnectionViewBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton addFavoriteButton, @NonNull ImageView bottomVector,
      @NonNull AppButton closeButton, @NonNull AppButton connectButton,
      @NonNull AppTextView countryName, @NonNull AppButton defaultButton,
      @NonNull AppButton deleteButton, @NonNull ImageView entryFlag, @NonNull ImageView exitFlag,
      @NonNull AppTextView quickConnectLabel, @NonNull AppButton serverIcon,
      @NonNull ImageButton starIcon, @NonNull ImageView topVector) {
    this.rootView = rootView;
    this.addFavoriteButton = addFavoriteButton;
    this.bottomVector = bottomVector;
    this.closeButton = closeButton;
    this.connectButton = connectButton;
    this.countryName = countryName;
    this.defaultButton = defaultButton;
    this.deleteButton = deleteButton;
    this.entryFlag = entryFlag;
    this.exitFlag = exitFlag;
    this.quickConnectLabel = quickConnectLabel;
    this.serverIcon = serverIcon;
    this.starIcon = starIcon;
    this.topVector = topVector;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static MultihopConnectionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultihopConnectionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot always false lets the inflater build layout params that fit
    // parent, while leaving attachment to the explicit addView below. The returned view is
    // therefore always the layout root rather than parent.
    View root = inflater.inflate(R.layout.multihop_connection_view, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly; through the one-argument overload this branch never runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first missing id, or ClassCastException if every child
   * is found but rootView is not a LinearLayout.
   */
  @NonNull
  public static MultihopConnectionViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // Any failed lookup breaks out of this labeled block to the error code after it; only a run in
    // which every lookup succeeds reaches the return inside.
    missingId: {
      id = R.id.add_favorite_button;
      // Lookups run in a fixed order and stop at the first null, so later ids are never searched
      // once one is missing. For example, if bottom_vector is absent, id still holds
      // R.id.bottom_vector when the block is left, and the message names that resource.
      AppButton addFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (addFavoriteButton == null) {
        break missingId;
      }

      id = R.id.bottom_vector;
      ImageView bottomVector = ViewBindings.findChildViewById(rootView, id);
      if (bottomVector == null) {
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

      id = R.id.entry_flag;
      ImageView entryFlag = ViewBindings.findChildViewById(rootView, id);
      if (entryFlag == null) {
        break missingId;
      }

      id = R.id.exit_flag;
      ImageView exitFlag = ViewBindings.findChildViewById(rootView, id);
      if (exitFlag == null) {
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

      id = R.id.star_icon;
      ImageButton starIcon = ViewBindings.findChildViewById(rootView, id);
      if (starIcon == null) {
        break missingId;
      }

      id = R.id.top_vector;
      ImageView topVector = ViewBindings.findChildViewById(rootView, id);
      if (topVector == null) {
        break missingId;
      }

      // The cast happens only after all thirteen lookups succeed, so a wrong root type is reported
      // as a ClassCastException, never as a missing view.
      return new MultihopConnectionViewBinding((LinearLayout) rootView, addFavoriteButton,
          bottomVector, closeButton, connectButton, countryName, defaultButton, deleteButton,
          entryFlag, exitFlag, quickConnectLabel, serverIcon, starIcon, topVector);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // this works because id was last set from an R.id constant.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
