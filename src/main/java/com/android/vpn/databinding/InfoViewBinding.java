/*
 * Binds the info_view layout, a LinearLayout root with a title, an HTMLTextView message and a
 * close button. The inflate overloads produce the root and hand it to bind. bind finds the three
 * children by id and either builds the binding or throws a NullPointerException naming the first
 * one missing.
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

public final class InfoViewBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final HTMLTextView messageText;

  @NonNull
  public final AppTextView titleText;

  public InfoViewBinding(@NonNull LinearLayout rootView, @NonNull AppButton closeButton,
      @NonNull HTMLTextView messageText,
      @NonNull AppTextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself for bind; a true
    // attachToParent needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.info_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup so a break leaves it on the failing view; the checks run
    // closeButton, messageText, titleText.
    missingId: {
      id = R.id.closeButton;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      HTMLTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The LinearLayout cast happens only after all three children are found, so a root of
      // another type throws ClassCastException.
      return new InfoViewBinding((LinearLayout) rootView, closeButton, messageText,
          titleText);
    }
    // Example: if messageText is missing, id equals R.id.messageText at the break, and the message
    // ends with <package>:id/messageText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
