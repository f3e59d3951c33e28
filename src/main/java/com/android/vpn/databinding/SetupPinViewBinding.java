/*
 * Binds the setup_pin_view layout: a LinearLayout holding a title, a close button, three EditText
 * fields (pin, newPin, confirmPin), a newPinLayout LinearLayout and a save button. inflate builds
 * the tree from R.layout.setup_pin_view and hands the root to bind. bind resolves the seven
 * children by ID in a fixed order. It either returns a binding that holds all of them or throws
 * NullPointerException naming the first one that is missing.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class SetupPinViewBinding implements ViewBinding {
  /**
   * The top-level view of the layout, returned by getRoot. Unlike the child fields, it is set from
   * the cast root rather than from a lookup.
   */
  public final LinearLayout rootView;

  @NonNull
  public final AppButton closeButton;

  @NonNull
  public final EditText confirmPin;

  @NonNull
  public final EditText newPin;

  @NonNull
  public final LinearLayout newPinLayout;

  @NonNull
  public final EditText pin;

  @NonNull
  public final AppButton save;

  @NonNull
  public final AppTextView title;

  /**
   * Stores the views as given; only bind checks them for null.
   */
  public SetupPinViewBinding(@NonNull LinearLayout rootView, @NonNull AppButton closeButton,
      @NonNull EditText confirmPin, @NonNull EditText newPin,
      @NonNull LinearLayout newPinLayout, @NonNull EditText pin, @NonNull AppButton save,
      @NonNull AppTextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.confirmPin = confirmPin;
    this.newPin = newPin;
    this.newPinLayout = newPinLayout;
    this.pin = pin;
    this.save = save;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupPinViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupPinViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false, so the parent contributes only layout params and the
    // returned view is the layout root, which bind needs. Attaching is done explicitly below.
    View root = inflater.inflate(R.layout.setup_pin_view, parent, false);
    // parent must be non-null when this is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupPinViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the absent view. For
    // example, it holds R.id.new_pin when close_button and confirmPin were found but new_pin was
    // not.
    int id;
    missingId: {
      id = R.id.close_button;
      AppButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmPin;
      EditText confirmPin = ViewBindings.findChildViewById(rootView, id);
      if (confirmPin == null) {
        break missingId;
      }

      id = R.id.new_pin;
      EditText newPin = ViewBindings.findChildViewById(rootView, id);
      if (newPin == null) {
        break missingId;
      }

      id = R.id.new_pin_layout;
      LinearLayout newPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPinLayout == null) {
        break missingId;
      }

      id = R.id.pin;
      EditText pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.save;
      AppButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.title;
      AppTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned views. The cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new SetupPinViewBinding((LinearLayout) rootView, closeButton, confirmPin, newPin,
          newPinLayout, pin, save, title);
    }
    // getResourceName gives the readable package:type/name of the failed ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
