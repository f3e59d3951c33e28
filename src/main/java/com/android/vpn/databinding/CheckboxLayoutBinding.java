/*
 * Binds the checkbox layout, a RelativeLayout root with a single AppCompatCheckBox. inflate
 * creates the tree and calls bind, which finds that checkbox by id and throws a
 * NullPointerException with its resource name if it is absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class CheckboxLayoutBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox dontShowMessage;

  /**
   * Stores the given views without checks; bind supplies the null check.
   */
  public CheckboxLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox dontShowMessage) {
    this.rootView = rootView;
    this.dontShowMessage = dontShowMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckboxLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the inflater can still use parent for layout parameters; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.checkbox_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckboxLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.dont_show_message;
    AppCompatCheckBox dontShowMessage = ViewBindings.findChildViewById(rootView, id);
    // Only one view to check, so the error is thrown inline rather than through a labeled block.
    if (dontShowMessage == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }

    // Throws ClassCastException if the root is not a RelativeLayout.
    return new CheckboxLayoutBinding((RelativeLayout) rootView, dontShowMessage);
  }
}
