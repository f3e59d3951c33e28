/*
 * Binds the dialog_retry layout's retry button and message text to fields; inflate builds the tree
 * and hands its root to bind, which finds both children by id before constructing the binding.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class DialogRetryBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView tvMessage;

  public DialogRetryBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent, if any, only lends layout params, and attaching below
    // with attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRetryBinding bind(@NonNull View rootView) {
    // Holds the id being looked up: if btnRetry is found but tvMessage is not, it is
    // R.id.tvMessage at the break, so the message names that id.
    int id;
    missingId: {
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogRetryBinding((LinearLayout) rootView, btnRetry, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
