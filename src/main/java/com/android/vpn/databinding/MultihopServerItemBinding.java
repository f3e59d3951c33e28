/*
 * Binds the views of R.layout.multihop_server_item, a RelativeLayout root with eleven children
 * looked up by id, into final fields. Both inflate overloads inflate the layout and then call
 * bind, which checks each child id in turn and builds the binding only if all are present;
 * otherwise it throws NullPointerException naming the first missing id. The root is exposed
 * through two fields, root and rootView, which bind fills with the same object. getRoot returns
 * root.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class MultihopServerItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind sets it to the same RelativeLayout as rootView.
   */
  @NonNull
  public final RelativeLayout root;

  @NonNull
  public final AppTextView activeIcon;

  @NonNull
  public final AppTextView arrow;

  @NonNull
  public final AppTextView entryDescription;

  @NonNull
  public final ImageView entryImageView;

  @NonNull
  public final LinearLayout entryLayout;

  @NonNull
  public final AppTextView entryName;

  @NonNull
  public final AppTextView exitDescription;

  @NonNull
  public final ImageView exitImageView;

  @NonNull
  public final LinearLayout exitLayout;

  @NonNull
  public final AppTextView exitName;

  /**
   * Not looked up by id: bind stores the root view here by casting, so it is identical to root,
   * and either field can be used.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton starIcon;

  public MultihopServerItemBinding(@NonNull RelativeLayout root,
      @NonNull AppTextView activeIcon, @NonNull AppTextView arrow,
      @NonNull AppTextView entryDescription, @NonNull ImageView entryImageView,
      @NonNull LinearLayout entryLayout, @NonNull AppTextView entryName,
      @NonNull AppTextView exitDescription, @NonNull ImageView exitImageView,
      @NonNull LinearLayout exitLayout, @NonNull AppTextView exitName,
      @NonNull RelativeLayout rootView, @NonNull ImageButton starIcon) {
    this.root = root;
    this.activeIcon = activeIcon;
    this.arrow = arrow;
    this.entryDescription = entryDescription;
    this.entryImageView = entryImageView;
    this.entryLayout = entryLayout;
    this.entryName = entryName;
    this.exitDescription = exitDescription;
    this.exitImageView = exitImageView;
    this.exitLayout = exitLayout;
    this.exitName = exitName;
    this.rootView = rootView;
    this.starIcon = starIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static MultihopServerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultihopServerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself; a true
    // attachToParent then needs a non-null parent for the addView call.
    View root = inflater.inflate(R.layout.multihop_server_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultihopServerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // A failed lookup breaks to the error code after this block; the return inside is reached only
    // when all eleven children are found.
    missingId: {
      id = R.id.active_icon;
      AppTextView activeIcon = ViewBindings.findChildViewById(rootView, id);
      if (activeIcon == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppTextView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.entry_description;
      AppTextView entryDescription = ViewBindings.findChildViewById(rootView, id);
      if (entryDescription == null) {
        break missingId;
      }

      id = R.id.entry_image_view;
      ImageView entryImageView = ViewBindings.findChildViewById(rootView, id);
      if (entryImageView == null) {
        break missingId;
      }

      id = R.id.entryLayout;
      LinearLayout entryLayout = ViewBindings.findChildViewById(rootView, id);
      if (entryLayout == null) {
        break missingId;
      }

      id = R.id.entry_name;
      AppTextView entryName = ViewBindings.findChildViewById(rootView, id);
      if (entryName == null) {
        break missingId;
      }

      id = R.id.exit_description;
      AppTextView exitDescription = ViewBindings.findChildViewById(rootView, id);
      if (exitDescription == null) {
        break missingId;
      }

      id = R.id.exit_image_view;
      ImageView exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.exitLayout;
      LinearLayout exitLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitLayout == null) {
        break missingId;
      }

      id = R.id.exit_name;
      AppTextView exitName = ViewBindings.findChildViewById(rootView, id);
      if (exitName == null) {
        break missingId;
      }

      // This cast runs before the star_icon lookup. If all ten earlier children exist but the root
      // is not a RelativeLayout, a ClassCastException is thrown here even when star_icon is also
      // missing.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.star_icon;
      ImageButton starIcon = ViewBindings.findChildViewById(rootView, id);
      if (starIcon == null) {
        break missingId;
      }

      // The root is passed twice, once cast again for root and once as rootLayout for rootView, so
      // both fields refer to the same view.
      return new MultihopServerItemBinding((RelativeLayout) rootView, activeIcon, arrow,
          entryDescription, entryImageView, entryLayout, entryName, exitDescription, exitImageView,
          exitLayout, exitName, rootLayout, starIcon);
    }
    // id still holds the constant of the lookup that failed, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
