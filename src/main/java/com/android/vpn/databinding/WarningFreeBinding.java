/*
 * Wraps the warning_free layout: a LinearLayout root holding two AppButtons, an HTMLTextView
 * message and an AppTextView title. bind looks up left_button, messageText, right_button and
 * titleText in that order and builds the holder only after all four succeed. Any miss ends the
 * labeled block, and a NullPointerException reports that id's resource name. Both inflate
 * overloads finish by calling bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.HTMLTextView;

public final class WarningFreeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton leftButton;

  @NonNull
  public final HTMLTextView messageText;

  @NonNull
  public final AppButton rightButton;

  @NonNull
  public final AppTextView titleText;

  public WarningFreeBinding(@NonNull LinearLayout rootView, @NonNull AppButton leftButton,
      @NonNull HTMLTextView messageText, @NonNull AppButton rightButton,
      @NonNull AppTextView titleText) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.messageText = messageText;
    this.rightButton = rightButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningFreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningFreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.warning_free, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. The view was inflated detached, so the root
      // passed to bind is the layout's own root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningFreeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Checks run in a fixed order, so with both messageText and titleText absent, only messageText
    // is reported.
    missingId: {
      id = R.id.left_button;
      AppButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      // If a view of a class other than HTMLTextView carries messageText, this assignment fails
      // with ClassCastException instead of reaching the null check.
      HTMLTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.right_button;
      AppButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new WarningFreeBinding((LinearLayout) rootView, leftButton, messageText, rightButton,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
