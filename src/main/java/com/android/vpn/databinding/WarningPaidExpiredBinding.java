/*
 * Binds the warning_paid_expired layout to its LinearLayout root, an HTMLTextView message and an
 * AppButton. bind looks up expiredMessage and then left_button. Both must exist for a holder to be
 * built; otherwise a NullPointerException names the first id missing. The inflate overloads only
 * create the view tree and delegate to bind.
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
import com.android.vpn.views.HTMLTextView;

public final class WarningPaidExpiredBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final HTMLTextView expiredMessage;

  @NonNull
  public final AppButton leftButton;

  public WarningPaidExpiredBinding(@NonNull LinearLayout rootView,
      @NonNull HTMLTextView expiredMessage, @NonNull AppButton leftButton) {
    this.rootView = rootView;
    this.expiredMessage = expiredMessage;
    this.leftButton = leftButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningPaidExpiredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningPaidExpiredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by inflate, which still uses the
    // parent for layout params.
    View root = inflater.inflate(R.layout.warning_paid_expired, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningPaidExpiredBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.expiredMessage;
      HTMLTextView expiredMessage = ViewBindings.findChildViewById(rootView, id);
      if (expiredMessage == null) {
        break missingId;
      }

      id = R.id.left_button;
      AppButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; binding any other root type throws
      // ClassCastException.
      return new WarningPaidExpiredBinding((LinearLayout) rootView, expiredMessage, leftButton);
    }
    // A layout with neither child reports expiredMessage, since that id is set and checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
