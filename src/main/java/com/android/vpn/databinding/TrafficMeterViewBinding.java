/*
 * Holds typed references to a traffic meter layout: a RelativeLayout root containing a divider and
 * a metric text view. inflate builds the layout, optionally attaches it, and passes its root to
 * bind. bind finds both children and fails with the missing id's resource name if either is
 * absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class TrafficMeterViewBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView metricDivider;

  @NonNull
  public final AppTextView metricTextView;

  public TrafficMeterViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView metricDivider, @NonNull AppTextView metricTextView) {
    this.rootView = rootView;
    this.metricDivider = metricDivider;
    this.metricTextView = metricTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrafficMeterViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrafficMeterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets parent supply layout params without adding the view; the explicit
    // addView then attaches it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.traffic_meter_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrafficMeterViewBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a break reports the missing one.
    int id;
    missingId: {
      id = R.id.metric_divider;
      TextView metricDivider = ViewBindings.findChildViewById(rootView, id);
      if (metricDivider == null) {
        break missingId;
      }

      id = R.id.metric_text_view;
      AppTextView metricTextView = ViewBindings.findChildViewById(rootView, id);
      if (metricTextView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; bind on any other view type throws
      // ClassCastException once both children are found.
      return new TrafficMeterViewBinding((RelativeLayout) rootView, metricDivider, metricTextView);
    }
    // Example: if metric_divider exists but metric_text_view does not, id is R.id.metric_text_view
    // and the message ends with id/metric_text_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
