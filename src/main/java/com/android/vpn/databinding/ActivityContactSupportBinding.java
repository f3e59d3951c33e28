/*
 * Ties the support form layout to typed fields: three AppEditText inputs and one AppButton.
 * inflate creates the layout and passes its root to bind, which looks up the four views in a fixed
 * order and fails with a NullPointerException naming the first ID it cannot find.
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
import com.android.vpn.views.AppEditText;

/**
 * Binding for R.layout.activity_contact_support: the e-mail, title and description fields of a
 * support ticket and its send button.
 */
public final class ActivityContactSupportBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppEditText reportDescription;

  @NonNull
  public final AppEditText reportTitle;

  @NonNull
  public final AppButton sendButton;

  @NonNull
  public final AppEditText userEmail;

  /**
   * Stores the views as given, with no lookup or checks; only bind ensures they come from one
   * inflated layout.
   */
  public ActivityContactSupportBinding(@NonNull LinearLayout rootView,
      @NonNull AppEditText reportDescription, @NonNull AppEditText reportTitle,
      @NonNull AppButton sendButton, @NonNull AppEditText userEmail) {
    this.rootView = rootView;
    this.reportDescription = reportDescription;
    this.reportTitle = reportTitle;
    this.sendButton = sendButton;
    this.userEmail = userEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactSupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added by hand below when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_contact_support, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when parent is null and attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactSupportBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing view, so one error names one ID.
    missingId: {
      id = R.id.report_description;
      AppEditText reportDescription = ViewBindings.findChildViewById(rootView, id);
      if (reportDescription == null) {
        break missingId;
      }

      id = R.id.report_title;
      AppEditText reportTitle = ViewBindings.findChildViewById(rootView, id);
      if (reportTitle == null) {
        break missingId;
      }

      id = R.id.send_button;
      AppButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.user_email;
      AppEditText userEmail = ViewBindings.findChildViewById(rootView, id);
      if (userEmail == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so a root of another class throws ClassCastException
      // even with all four IDs present.
      return new ActivityContactSupportBinding((LinearLayout) rootView, reportDescription,
          reportTitle, sendButton, userEmail);
    }
    // Reached only by a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
