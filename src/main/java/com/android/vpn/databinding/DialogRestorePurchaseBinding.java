/*
 * Binds the views of the dialog_restore_purchase layout to typed final fields: two buttons,
 * password and confirm-password inputs with their labels and LinearLayouts, a button container, a
 * title and two more text views. Both inflate overloads build the tree and pass its root to bind.
 * bind finds each of the twelve children by id and only then calls the constructor, and it can
 * also be given a tree inflated elsewhere. The first child not found ends binding with a
 * NullPointerException naming its id.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppEditText;
import com.android.vpn.views.AppTextView;

public final class DialogRestorePurchaseBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the view it receives to NestedScrollView, so a root of another
   * type fails there with ClassCastException.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final AppButton btnCancel;

  @NonNull
  public final AppButton btnSave;

  @NonNull
  public final AppEditText confirmPasswordEditText;

  @NonNull
  public final LinearLayout confirmPasswordLayout;

  @NonNull
  public final AppTextView confirmPasswordTextView;

  @NonNull
  public final AppTextView dialogTitle;

  @NonNull
  public final LinearLayout modalButtonContainer;

  @NonNull
  public final AppEditText passwordEditText;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final AppTextView passwordTextView;

  @NonNull
  public final AppTextView text;

  @NonNull
  public final AppTextView usernameField;

  /**
   * Stores the views as given with no checks; only bind verifies that each one was found.
   */
  public DialogRestorePurchaseBinding(@NonNull NestedScrollView rootView,
      @NonNull AppButton btnCancel, @NonNull AppButton btnSave,
      @NonNull AppEditText confirmPasswordEditText, @NonNull LinearLayout confirmPasswordLayout,
      @NonNull AppTextView confirmPasswordTextView, @NonNull AppTextView dialogTitle,
      @NonNull LinearLayout modalButtonContainer, @NonNull AppEditText passwordEditText,
      @NonNull LinearLayout passwordLayout, @NonNull AppTextView passwordTextView,
      @NonNull AppTextView text, @NonNull AppTextView usernameField) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.confirmPasswordTextView = confirmPasswordTextView;
    this.dialogTitle = dialogTitle;
    this.modalButtonContainer = modalButtonContainer;
    this.passwordEditText = passwordEditText;
    this.passwordLayout = passwordLayout;
    this.passwordTextView = passwordTextView;
    this.text = text;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller adds getRoot() to a hierarchy
   * itself.
   */
  @NonNull
  public static DialogRestorePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent needs a non-null parent, since parent.addView is then called
   * on it.
   */
  @NonNull
  public static DialogRestorePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout's own root rather than parent,
    // which is what bind needs; parent only supplies layout params, and attaching happens below.
    View root = inflater.inflate(R.layout.dialog_restore_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRestorePurchaseBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so at a break it still holds the id that failed. If both
    // buttons are found but confirmPasswordEditText is not, id is R.id.confirmPasswordEditText,
    // the message names it, and the nine later ids are never checked.
    int id;
    missingId: {
      id = R.id.btn_cancel;
      AppButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_save;
      AppButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.confirmPasswordEditText;
      AppEditText confirmPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordEditText == null) {
        break missingId;
      }

      id = R.id.confirmPasswordLayout;
      LinearLayout confirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordLayout == null) {
        break missingId;
      }

      id = R.id.confirmPasswordTextView;
      AppTextView confirmPasswordTextView = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordTextView == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      AppTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.modal_button_container;
      LinearLayout modalButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (modalButtonContainer == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      AppEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.passwordTextView;
      AppTextView passwordTextView = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextView == null) {
        break missingId;
      }

      id = R.id.text;
      AppTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.usernameField;
      AppTextView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new DialogRestorePurchaseBinding((NestedScrollView) rootView, btnCancel, btnSave,
          confirmPasswordEditText, confirmPasswordLayout, confirmPasswordTextView, dialogTitle,
          modalButtonContainer, passwordEditText, passwordLayout, passwordTextView, text,
          usernameField);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
