/*
 * Binds the warning_exceed layout: a LinearLayout root with two AppButtons and an AppTextView
 * label. The inflate overloads build the tree and pass it to bind. bind finds left_button,
 * reactivateLabel and right_button in turn and, if any lookup returns null, throws a
 * NullPointerException naming the first one missing.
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

public final class WarningExceedBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton leftButton;

  @NonNull
  public final AppTextView reactivateLabel;

  @NonNull
  public final AppButton rightButton;

  public WarningExceedBinding(@NonNull LinearLayout rootView, @NonNull AppButton leftButton,
      @NonNull AppTextView reactivateLabel, @NonNull AppButton rightButton) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.reactivateLabel = reactivateLabel;
    this.rightButton = rightButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningExceedBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent, so the root is neither attached nor
    // given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningExceedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then calling addView keeps the returned view as the layout root, so
    // bind always receives it. With attachToParent true, the parent must not be null.
    View root = inflater.inflate(R.layout.warning_exceed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningExceedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.left_button;
      AppButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.reactivateLabel;
      AppTextView reactivateLabel = ViewBindings.findChildViewById(rootView, id);
      if (reactivateLabel == null) {
        break missingId;
      }

      id = R.id.right_button;
      AppButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      return new WarningExceedBinding((LinearLayout) rootView, leftButton, reactivateLabel,
          rightButton);
    }
    // id still holds the last id tried, which is the one that broke the block. If only
    // right_button is missing, for example, the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
