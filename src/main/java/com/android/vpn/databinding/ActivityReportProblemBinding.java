/*
 * Binds the activity_report_problem layout: a LinearLayout root holding two AppEditText fields, a
 * Spinner and an AppButton. inflate creates the view tree and hands its root to bind. bind looks
 * the four children up in a fixed order and either builds the binding or throws a
 * NullPointerException naming the first absent id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppEditText;

public final class ActivityReportProblemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppEditText reportDescription;

  /**
   * Unlike the neighbouring fields, this is a Spinner rather than a text field, although it is
   * found under the id report_title.
   */
  @NonNull
  public final Spinner reportTitle;

  @NonNull
  public final AppEditText reportUrl;

  @NonNull
  public final AppButton sendButton;

  public ActivityReportProblemBinding(@NonNull LinearLayout rootView,
      @NonNull AppEditText reportDescription, @NonNull Spinner reportTitle,
      @NonNull AppEditText reportUrl, @NonNull AppButton sendButton) {
    this.rootView = rootView;
    this.reportDescription = reportDescription;
    this.reportTitle = reportTitle;
    this.reportUrl = reportUrl;
    this.sendButton = sendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportProblemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportProblemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout's own root is returned; when attachToParent is
    // true, the root is added to parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_report_problem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportProblemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: if report_url is missing, id holds R.id.report_url when the block breaks, so the
      // exception names report_url and send_button is never looked up.
      id = R.id.report_description;
      AppEditText reportDescription = ViewBindings.findChildViewById(rootView, id);
      if (reportDescription == null) {
        break missingId;
      }

      id = R.id.report_title;
      Spinner reportTitle = ViewBindings.findChildViewById(rootView, id);
      if (reportTitle == null) {
        break missingId;
      }

      id = R.id.report_url;
      AppEditText reportUrl = ViewBindings.findChildViewById(rootView, id);
      if (reportUrl == null) {
        break missingId;
      }

      id = R.id.send_button;
      AppButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view whose root has another type throws
      // ClassCastException.
      return new ActivityReportProblemBinding((LinearLayout) rootView, reportDescription,
          reportTitle, reportUrl, sendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
