/*
 * Gives typed access to the views of the fragment_login layout: a back button, username and
 * password fields, and three AppButton instances. inflate builds the layout and hands it to bind,
 * which looks up the six children by id and stops with a NullPointerException naming the first one
 * missing. Callers reach the views through the public final fields, which cannot be reassigned
 * once the binding is built.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppEditText;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final AppButton forgotPasswordButton;

  @NonNull
  public final AppButton loginButton;

  @NonNull
  public final AppEditText loginPassword;

  @NonNull
  public final AppEditText loginUsername;

  @NonNull
  public final AppButton restoreButton;

  public FragmentLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull AppButton forgotPasswordButton, @NonNull AppButton loginButton,
      @NonNull AppEditText loginPassword, @NonNull AppEditText loginUsername,
      @NonNull AppButton restoreButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.forgotPasswordButton = forgotPasswordButton;
    this.loginButton = loginButton;
    this.loginPassword = loginPassword;
    this.loginUsername = loginUsername;
    this.restoreButton = restoreButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand afterwards, so root is the LinearLayout from the XML
    // rather than parent, and bind then casts it.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives one exit for failure: a break from any lookup leaves id at the id
    // that failed. For example, with login_password absent, back_button, forgot_password_button
    // and login_button succeed, then id stays R.id.login_password and the error names it.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.forgot_password_button;
      AppButton forgotPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      AppButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_password;
      AppEditText loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_username;
      AppEditText loginUsername = ViewBindings.findChildViewById(rootView, id);
      if (loginUsername == null) {
        break missingId;
      }

      id = R.id.restore_button;
      AppButton restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      // Any root that is not a LinearLayout fails here with ClassCastException, after all the
      // child checks have passed.
      return new FragmentLoginBinding((LinearLayout) rootView, backButton, forgotPasswordButton,
          loginButton, loginPassword, loginUsername, restoreButton);
    }
    // Turns the failing integer id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
