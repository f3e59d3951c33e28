/*
 * Binds the dialog_set_credentials layout to typed final fields: cancel and save buttons, a title
 * and a button container. Username, email, password and confirm password each get an AppEditText,
 * an AppTextView and a LinearLayout. Both inflate overloads build the tree and pass its root to
 * bind, which finds all sixteen children by id in a fixed order before calling the constructor.
 * The first child not found ends binding with a NullPointerException that names its id, and no
 * binding is returned.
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

public final class DialogSetCredentialsBinding implements ViewBinding {
  /**
   * Root of the tree, cast from the view given to bind; a root of any type other than
   * NestedScrollView throws ClassCastException there.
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

  /**
   * Fields, constructor parameters and bind lookups all follow the same alphabetical order, with
   * the email views between dialogTitle and modalButtonContainer. Keeping the three in step
   * matters because the constructor takes sixteen views by position, many of the same type.
   */
  @NonNull
  public final AppEditText emailEditText;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final AppTextView emailTextView;

  @NonNull
  public final LinearLayout modalButtonContainer;

  @NonNull
  public final AppEditText passwordEditText;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final AppTextView passwordTextView;

  @NonNull
  public final AppEditText usernameEditText;

  @NonNull
  public final LinearLayout usernameLayout;

  @NonNull
  public final AppTextView usernameTextView;

  /**
   * Assigns each argument to its field without checks. Several parameters share a type, so
   * swapping two still compiles, and only bind guarantees non-null views in the right places.
   */
  public DialogSetCredentialsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppButton btnCancel, @NonNull AppButton btnSave,
      @NonNull AppEditText confirmPasswordEditText, @NonNull LinearLayout confirmPasswordLayout,
      @NonNull AppTextView confirmPasswordTextView, @NonNull AppTextView dialogTitle,
      @NonNull AppEditText emailEditText, @NonNull LinearLayout emailLayout,
      @NonNull AppTextView emailTextView, @NonNull LinearLayout modalButtonContainer,
      @NonNull AppEditText passwordEditText, @NonNull LinearLayout passwordLayout,
      @NonNull AppTextView passwordTextView, @NonNull AppEditText usernameEditText,
      @NonNull LinearLayout usernameLayout, @NonNull AppTextView usernameTextView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.confirmPasswordEditText = confirmPasswordEditText;
    this.confirmPasswordLayout = confirmPasswordLayout;
    this.confirmPasswordTextView = confirmPasswordTextView;
    this.dialogTitle = dialogTitle;
    this.emailEditText = emailEditText;
    this.emailLayout = emailLayout;
    this.emailTextView = emailTextView;
    this.modalButtonContainer = modalButtonContainer;
    this.passwordEditText = passwordEditText;
    this.passwordLayout = passwordLayout;
    this.passwordTextView = passwordTextView;
    this.usernameEditText = usernameEditText;
    this.usernameLayout = usernameLayout;
    this.usernameTextView = usernameTextView;
  }

  /**
   * Returns the constructor's root, narrowed to NestedScrollView instead of the View the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching; the caller must add getRoot()
   * to a hierarchy itself.
   */
  @NonNull
  public static DialogSetCredentialsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetCredentialsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so it returns the layout root, not parent, for bind;
    // parent only provides layout params, and true for attachToParent requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.dialog_set_credentials, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetCredentialsBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so a break leaves the failing id in it. For example, with the
    // first six views found and emailEditText missing, the message names R.id.emailEditText and
    // the nine later ids are not looked up.
    int id;
    missingId: {
      // btn_cancel, btn_save and modal_button_container are the same id constants the
      // restore-purchase dialog binding uses. Each lookup searches only the views under this
      // rootView, so sharing the ids does not mix up the two dialogs.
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

      id = R.id.emailEditText;
      AppEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailTextView;
      AppTextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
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

      id = R.id.usernameEditText;
      AppEditText usernameEditText = ViewBindings.findChildViewById(rootView, id);
      if (usernameEditText == null) {
        break missingId;
      }

      id = R.id.usernameLayout;
      LinearLayout usernameLayout = ViewBindings.findChildViewById(rootView, id);
      if (usernameLayout == null) {
        break missingId;
      }

      id = R.id.usernameTextView;
      AppTextView usernameTextView = ViewBindings.findChildViewById(rootView, id);
      if (usernameTextView == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeeded.
      return new DialogSetCredentialsBinding((NestedScrollView) rootView, btnCancel, btnSave,
          confirmPasswordEditText, confirmPasswordLayout, confirmPasswordTextView, dialogTitle,
          emailEditText, emailLayout, emailTextView, modalButtonContainer, passwordEditText,
          passwordLayout, passwordTextView, usernameEditText, usernameLayout, usernameTextView);
    }
    // getResourceName converts the failing numeric id into its resource name so the exception text
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
