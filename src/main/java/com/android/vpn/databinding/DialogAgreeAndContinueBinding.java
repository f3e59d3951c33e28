/*
 * Inflates the agree-and-continue dialog layout and keeps typed references to its scroll-view root
 * and six child views. Both inflate overloads end in bind, which finds each required child by id
 * in a fixed order and throws on the first one that is absent. The one-argument overload inflates
 * with no parent and no attaching.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

/**
 * A view binding class for the "dialog_agree_and_continue" layout file.
 * This class provides a convenient way to access views in the layout file.
 */
public final class DialogAgreeAndContinueBinding implements ViewBinding {
  /**
   * The top-level view of the layout itself, not a child, so bind never looks it up by id and only
   * casts it.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final AppButton btnNegative;

  @NonNull
  public final AppButton btnPositive;

  @NonNull
  public final LinearLayout modalButtonContainer;

  @NonNull
  public final ImageView modalImage;

  @NonNull
  public final AppTextView modalMessage;

  @NonNull
  public final AppTextView modalTitle;

  // Constructor for the DialogAgreeAndContinueBinding class
  public DialogAgreeAndContinueBinding(@NonNull NestedScrollView rootView,
      @NonNull AppButton btnNegative, @NonNull AppButton btnPositive,
      @NonNull LinearLayout modalButtonContainer, @NonNull ImageView modalImage,
      @NonNull AppTextView modalMessage, @NonNull AppTextView modalTitle) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.modalButtonContainer = modalButtonContainer;
    this.modalImage = modalImage;
    this.modalMessage = modalMessage;
    this.modalTitle = modalTitle;
  }

  // Method to get the root view of the layout file
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  // Method to inflate the layout file and return a DialogAgreeAndContinueBinding object
  @NonNull
  public static DialogAgreeAndContinueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  // Method to inflate the layout file and return a DialogAgreeAndContinueBinding object
  @NonNull
  public static DialogAgreeAndContinueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, so the parent only supplies layout parameters and the
    // call returns the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.dialog_agree_and_continue, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since the view is added here by hand.
      parent.addView(root);
    }
    return bind(root);
  }

  // Method to bind the layout file and return a DialogAgreeAndContinueBinding object
  @NonNull
  public static DialogAgreeAndContinueBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id that failed,
    // e.g. R.id.btn_positive when btn_negative was found but btn_positive was not.
    int id;
    // Any failed lookup breaks to the error path below; the return inside runs only when all six
    // views are found.
    missingId: {
      id = R.id.btn_negative;
      AppButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      AppButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.modal_button_container;
      LinearLayout modalButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalButtonContainer == null) {
        break missingId;
      }

      id = R.id.modal_image;
      ImageView modalImage = ViewBindings.findChildViewById(rootView, id);
      if (modalImage == null) {
        break missingId;
      }

      id = R.id.modal_message;
      AppTextView modalMessage = ViewBindings.findChildViewById(rootView, id);
      if (modalMessage == null) {
        break missingId;
      }

      id = R.id.modal_title;
      AppTextView modalTitle = ViewBindings.findChildViewById(rootView, id);
      if (modalTitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a root that is not a NestedScrollView
      // throws ClassCastException here.
      return new DialogAgreeAndContinueBinding((NestedScrollView) rootView, btnNegative, btnPositive,
          modalButtonContainer, modalImage, modalMessage, modalTitle);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the
    // missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
