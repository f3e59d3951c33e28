/*
 * Holds typed references to the views of the server_list_view layout: a RelativeLayout root and
 * thirteen children found by ID, including text views, buttons, images, a progress bar and nested
 * layouts. Callers either use an inflate overload, which builds the tree from
 * R.layout.server_list_view and passes its root to bind, or call bind directly on an existing
 * tree. bind looks up each child in a fixed order and stops at the first one that is absent,
 * throwing an exception that names that ID. It builds the binding only when every lookup succeeds,
 * so the final fields are all set for the binding's lifetime.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class ServerListViewBinding implements ViewBinding {
  // Top-level view returned by getRoot()
  public final RelativeLayout root;

  /**
   * When the binding comes from bind, this refers to the same RelativeLayout as root, because both
   * constructor arguments are casts of the one root view.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppTextView activeIcon;

  @NonNull
  public final AppButton arrow;

  @NonNull
  public final AppTextView description;

  @NonNull
  public final LinearLayout end;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppTextView ping;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppTextView serverName;

  @NonNull
  public final RelativeLayout speed;

  @NonNull
  public final ImageView speedIcon;

  @NonNull
  public final AppTextView speedText;

  @NonNull
  public final ImageButton starIcon;

  @NonNull
  public final AppTextView yellowNotice;

  /**
   * Stores each argument without checking it, so only bind guarantees that the views are non-null.
   * The parameter order differs from the field order: rootView is the ninth parameter, after
   * progressBar, so a direct caller must match positions rather than field order.
   */
  public ServerListViewBinding(@NonNull RelativeLayout root, @NonNull AppTextView activeIcon,
      @NonNull AppButton arrow, @NonNull AppTextView description, @NonNull LinearLayout end,
      @NonNull ImageView imageView, @NonNull AppTextView ping, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout rootView, @NonNull AppTextView serverName,
      @NonNull RelativeLayout speed, @NonNull ImageView speedIcon, @NonNull AppTextView speedText,
      @NonNull ImageButton starIcon, @NonNull AppTextView yellowNotice) {
    this.root = root;
    this.rootView = rootView;
    this.activeIcon = activeIcon;
    this.arrow = arrow;
    this.description = description;
    this.end = end;
    this.imageView = imageView;
    this.ping = ping;
    this.progressBar = progressBar;
    this.serverName = serverName;
    this.speed = speed;
    this.speedIcon = speedIcon;
    this.speedText = speedText;
    this.starIcon = starIcon;
    this.yellowNotice = yellowNotice;
  }

  /**
   * Returns the top of the inflated tree, which is the view the inflate overload adds to the
   * parent when asked.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * With no parent, the layout params of the XML root are not applied and the view is left
   * detached, so the caller adds it wherever it is needed.
   */
  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, so the parent only supplies layout params.
    // Attaching is done by the explicit addView below, and bind receives the layout root rather
    // than the parent, which the inflater would return if it attached.
    View root = inflater.inflate(R.layout.server_list_view, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServerListViewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after any break it still holds the ID that
    // failed. For example, if arrow is absent, id equals R.id.arrow and the message names that
    // resource.
    int id;
    missingId: {
      // Each step sets id before its lookup, and that order is what makes the error message
      // accurate. A lookup added without updating id would report the previous view instead.
      id = R.id.active_icon;
      AppTextView activeIcon = ViewBindings.findChildViewById(rootView, id);
      if (activeIcon == null) {
        break missingId;
      }

      id = R.id.arrow;
      AppButton arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.description;
      AppTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.end;
      LinearLayout end = ViewBindings.findChildViewById(rootView, id);
      if (end == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ping;
      AppTextView ping = ViewBindings.findChildViewById(rootView, id);
      if (ping == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because it is itself the rootView view. A root of
      // another type fails here with ClassCastException instead of the missing-view exception.
      RelativeLayout root = (RelativeLayout) rootView;

      id = R.id.server_name;
      AppTextView serverName = ViewBindings.findChildViewById(rootView, id);
      if (serverName == null) {
        break missingId;
      }

      id = R.id.speed;
      RelativeLayout speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speedIcon;
      ImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.speedText;
      AppTextView speedText = ViewBindings.findChildViewById(rootView, id);
      if (speedText == null) {
        break missingId;
      }

      id = R.id.star_icon;
      ImageButton starIcon = ViewBindings.findChildViewById(rootView, id);
      if (starIcon == null) {
        break missingId;
      }

      id = R.id.yellowNotice;
      AppTextView yellowNotice = ViewBindings.findChildViewById(rootView, id);
      if (yellowNotice == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The first argument and root are the same
      // object.
      return new ServerListViewBinding((RelativeLayout) rootView, activeIcon, arrow, description,
          end, imageView, ping, progressBar, root, serverName, speed, speedIcon, speedText,
          starIcon, yellowNotice);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
