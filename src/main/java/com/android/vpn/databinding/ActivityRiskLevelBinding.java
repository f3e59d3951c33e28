/*
 * Binds the activity_risk_level layout, a LinearLayout root with three required CheckboxField
 * children. Both inflate overloads inflate the layout and delegate to bind. bind finds the
 * children in the order high, medium, possible and either builds the binding or throws a
 * NullPointerException that names the first missing id.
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
import com.android.vpn.views.CheckboxField;

public final class ActivityRiskLevelBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * The three fields high, medium and possible share the type CheckboxField and are found under
   * ids of the same names.
   */
  @NonNull
  public final CheckboxField high;

  @NonNull
  public final CheckboxField medium;

  @NonNull
  public final CheckboxField possible;

  public ActivityRiskLevelBinding(@NonNull LinearLayout rootView, @NonNull CheckboxField high,
      @NonNull CheckboxField medium, @NonNull CheckboxField possible) {
    this.rootView = rootView;
    this.high = high;
    this.medium = medium;
    this.possible = possible;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRiskLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRiskLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that the layout's root comes back; attaching, when requested, happens
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_risk_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRiskLevelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each search, so when a break leaves the block it names the failed view;
      // for example, a missing medium stops the lookups before possible is tried.
      id = R.id.high;
      CheckboxField high = ViewBindings.findChildViewById(rootView, id);
      if (high == null) {
        break missingId;
      }

      id = R.id.medium;
      CheckboxField medium = ViewBindings.findChildViewById(rootView, id);
      if (medium == null) {
        break missingId;
      }

      id = R.id.possible;
      CheckboxField possible = ViewBindings.findChildViewById(rootView, id);
      if (possible == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise ClassCastException is thrown.
      return new ActivityRiskLevelBinding((LinearLayout) rootView, high, medium, possible);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
