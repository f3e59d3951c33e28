/*
 * Binds the add-multihop-button layout, whose RelativeLayout root holds a single AppButton.
 * inflate creates the tree and passes it to bind, which looks up that one button and throws with
 * its resource name if it is absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;

public final class AddMultihopButtonBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppButton addMultihop;

  public AddMultihopButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull AppButton addMultihop) {
    this.rootView = rootView;
    this.addMultihop = addMultihop;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddMultihopButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because addView is called on it without
   * a check.
   */
  @NonNull
  public static AddMultihopButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.add_multihop_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddMultihopButtonBinding bind(@NonNull View rootView) {
    int id = R.id.addMultihop;
    AppButton addMultihop = ViewBindings.findChildViewById(rootView, id);
    // With only one view to check there is no labeled block; the exception is thrown straight
    // away.
    if (addMultihop == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }

    // The cast throws ClassCastException if rootView is not a RelativeLayout.
    return new AddMultihopButtonBinding((RelativeLayout) rootView, addMultihop);
  }
}
