/*
 * Binds the autoconnect option dialog layout, a LinearLayout root with a choose label and five
 * AppButtons: ask, close, disable, enable and ignore. inflate builds the tree and calls bind,
 * which checks the six required ids in order and throws a NullPointerException naming the first
 * absent one, so a returned object has every field set.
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

public final class AutoconnectOptionDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton askButton;

  @NonNull
  public final AppTextView chooseLabel;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final AppButton disableButton;

  @NonNull
  public final AppButton enableButton;

  @NonNull
  public final AppButton ignoreButton;

  /**
   * Assigns the views unchecked; bind is the route that does the lookups and null checks.
   */
  public AutoconnectOptionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppButton askButton, @NonNull AppTextView chooseLabel,
      @NonNull AppButton closeButton, @NonNull AppButton disableButton,
      @NonNull AppButton enableButton, @NonNull AppButton ignoreButton) {
    this.rootView = rootView;
    this.askButton = askButton;
    this.chooseLabel = chooseLabel;
    this.closeButton = closeButton;
    this.disableButton = disableButton;
    this.enableButton = enableButton;
    this.ignoreButton = ignoreButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoconnectOptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is created with no parent
    // and no layout parameters derived from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoconnectOptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches; the explicit addView below does it when
    // asked, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.autoconnect_option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoconnectOptionDialogBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: any failed lookup breaks out with id still set to that lookup's id.
    missingId: {
      id = R.id.ask_button;
      AppButton askButton = ViewBindings.findChildViewById(rootView, id);
      if (askButton == null) {
        break missingId;
      }

      id = R.id.choose_label;
      AppTextView chooseLabel = ViewBindings.findChildViewById(rootView, id);
      if (chooseLabel == null) {
        break missingId;
      }

      // Uses the same close_button resource id as the close buttons of the other layouts bound in
      // this package.
      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.disable_button;
      AppButton disableButton = ViewBindings.findChildViewById(rootView, id);
      if (disableButton == null) {
        break missingId;
      }

      id = R.id.enable_button;
      AppButton enableButton = ViewBindings.findChildViewById(rootView, id);
      if (enableButton == null) {
        break missingId;
      }

      id = R.id.ignore_button;
      AppButton ignoreButton = ViewBindings.findChildViewById(rootView, id);
      if (ignoreButton == null) {
        break missingId;
      }

      // Reached once all six views were found; the root cast throws ClassCastException for a root
      // that is not a LinearLayout.
      return new AutoconnectOptionDialogBinding((LinearLayout) rootView, askButton, chooseLabel,
          closeButton, disableButton, enableButton, ignoreButton);
    }
    // Only reached by a break, with id naming the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
