/*
 * Binds a settings row laid out in a LinearLayout: a title, a checkbox, a maintenance text view
 * and an upgrade button. inflate creates the row detached, optionally appends it to parent, and
 * passes the row's root to bind. bind demands all four children, looking them up in a fixed order
 * and naming the first absent one in the thrown error. The row root must be a LinearLayout for the
 * final cast to succeed.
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
import com.android.vpn.views.AppCheckBox;
import com.android.vpn.views.AppTextView;

public final class ViewCheckboxFieldBinding implements ViewBinding {
  /**
   * The same view that was passed to bind, exposed as a LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView maintenanceView;

  @NonNull
  public final AppCheckBox settingsFieldCheckbox;

  @NonNull
  public final AppTextView settingsFieldTitle;

  @NonNull
  public final AppButton upgradeButton;

  public ViewCheckboxFieldBinding(@NonNull LinearLayout rootView,
      @NonNull AppTextView maintenanceView, @NonNull AppCheckBox settingsFieldCheckbox,
      @NonNull AppTextView settingsFieldTitle, @NonNull AppButton upgradeButton) {
    this.rootView = rootView;
    this.maintenanceView = maintenanceView;
    this.settingsFieldCheckbox = settingsFieldCheckbox;
    this.settingsFieldTitle = settingsFieldTitle;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCheckboxFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCheckboxFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the row's own root rather than parent, which is the view bind
    // must receive.
    View root = inflater.inflate(R.layout.view_checkbox_field, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCheckboxFieldBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a break reports the missing one.
    int id;
    missingId: {
      // maintenanceView is checked first, so a row missing both it and the checkbox reports
      // maintenanceView.
      id = R.id.maintenanceView;
      AppTextView maintenanceView = ViewBindings.findChildViewById(rootView, id);
      if (maintenanceView == null) {
        break missingId;
      }

      id = R.id.settings_field_checkbox;
      AppCheckBox settingsFieldCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (settingsFieldCheckbox == null) {
        break missingId;
      }

      id = R.id.settings_field_title;
      AppTextView settingsFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsFieldTitle == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      AppButton upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a root of another type throws ClassCastException
      // even after all four children are found.
      return new ViewCheckboxFieldBinding((LinearLayout) rootView, maintenanceView,
          settingsFieldCheckbox, settingsFieldTitle, upgradeButton);
    }
    // Example: with the first three children present and upgradeButton absent, id is
    // R.id.upgradeButton and the message ends with id/upgradeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
