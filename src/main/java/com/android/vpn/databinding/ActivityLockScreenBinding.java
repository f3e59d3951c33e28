/*
 * Binds the activity_lock_screen layout: a PIN text field, a text view with the incorrectPin id
 * and a save button, all under a RelativeLayout root. inflate ends in bind, which finds the three
 * children in order and throws NullPointerException naming the first one missing, so a returned
 * binding always holds all three.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class ActivityLockScreenBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppTextView incorrectPin;

  @NonNull
  public final EditText pin;

  @NonNull
  public final AppButton save;

  /**
   * Assigns the views without checks; only bind verifies that they exist.
   */
  public ActivityLockScreenBinding(@NonNull RelativeLayout rootView,
      @NonNull AppTextView incorrectPin, @NonNull EditText pin, @NonNull AppButton save) {
    this.rootView = rootView;
    this.incorrectPin = incorrectPin;
    this.pin = pin;
    this.save = save;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLockScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root is returned; addView below attaches it only when
    // requested.
    View root = inflater.inflate(R.layout.activity_lock_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLockScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup sets id first. If the pin view is missing, for example, id is left at R.id.pin
      // for the message below.
      id = R.id.incorrectPin;
      AppTextView incorrectPin = ViewBindings.findChildViewById(rootView, id);
      if (incorrectPin == null) {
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

      // Casting the root throws ClassCastException if the layout's top view is not a
      // RelativeLayout.
      return new ActivityLockScreenBinding((RelativeLayout) rootView, incorrectPin, pin, save);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
