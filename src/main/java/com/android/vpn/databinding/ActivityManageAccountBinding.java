/*
 * Binds the activity_manage_account layout: a root LinearLayout plus 10 child views, six typed as
 * SettingsField and four kept as plain View. inflate creates the tree and passes it to bind, which
 * resolves every id in a fixed order and either builds the binding or throws for the first id it
 * cannot find. Fields are final and set only by the constructor, so a binding that bind returns
 * never has a missing view.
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
import com.android.vpn.views.SettingsField;

public final class ActivityManageAccountBinding implements ViewBinding {
  /**
   * The root; bind casts its argument to LinearLayout, so any other root class throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SettingsField credentialsCenterField;

  /**
   * Typed only as View: bind stores the lookup result without a cast, so any view class carrying
   * this id is accepted, and the same holds for every divider field.
   */
  @NonNull
  public final View credentialsDivider;

  @NonNull
  public final SettingsField deleteAccount;

  @NonNull
  public final View deleteDivider;

  @NonNull
  public final SettingsField expiryField;

  @NonNull
  public final SettingsField planField;

  @NonNull
  public final SettingsField subscriptionCenterField;

  @NonNull
  public final View subscriptionDivider;

  @NonNull
  public final View usernameDivider;

  @NonNull
  public final SettingsField usernameField;

  /**
   * Assigns the views as passed and does no null checks; bind is where their presence is checked.
   */
  public ActivityManageAccountBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsField credentialsCenterField, @NonNull View credentialsDivider,
      @NonNull SettingsField deleteAccount, @NonNull View deleteDivider,
      @NonNull SettingsField expiryField, @NonNull SettingsField planField,
      @NonNull SettingsField subscriptionCenterField, @NonNull View subscriptionDivider,
      @NonNull View usernameDivider, @NonNull SettingsField usernameField) {
    this.rootView = rootView;
    this.credentialsCenterField = credentialsCenterField;
    this.credentialsDivider = credentialsDivider;
    this.deleteAccount = deleteAccount;
    this.deleteDivider = deleteDivider;
    this.expiryField = expiryField;
    this.planField = planField;
    this.subscriptionCenterField = subscriptionCenterField;
    this.subscriptionDivider = subscriptionDivider;
    this.usernameDivider = usernameDivider;
    this.usernameField = usernameField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout's own root comes back; when attachToParent is true
    // it is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_manage_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageAccountBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks straight past the return below; the id variable, set before each
    // lookup, is left naming the view that was missing.
    missingId: {
      id = R.id.credentials_center_field;
      // A view that has this id but is not a SettingsField fails here with ClassCastException
      // rather than being reported as missing.
      SettingsField credentialsCenterField = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (credentialsCenterField == null) {
        break missingId;
      }

      id = R.id.credentials_divider;
      // No cast here, so this lookup can fail only by returning null.
      View credentialsDivider = ViewBindings.findChildViewById(rootView, id);
      if (credentialsDivider == null) {
        break missingId;
      }

      id = R.id.delete_account;
      SettingsField deleteAccount = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.delete_divider;
      View deleteDivider = ViewBindings.findChildViewById(rootView, id);
      if (deleteDivider == null) {
        break missingId;
      }

      id = R.id.expiry_field;
      SettingsField expiryField = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (expiryField == null) {
        break missingId;
      }

      id = R.id.plan_field;
      SettingsField planField = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (planField == null) {
        break missingId;
      }

      id = R.id.subscription_center_field;
      SettingsField subscriptionCenterField = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (subscriptionCenterField == null) {
        break missingId;
      }

      id = R.id.subscription_divider;
      View subscriptionDivider = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDivider == null) {
        break missingId;
      }

      id = R.id.usernameDivider;
      View usernameDivider = ViewBindings.findChildViewById(rootView, id);
      if (usernameDivider == null) {
        break missingId;
      }

      id = R.id.username_field;
      SettingsField usernameField = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      // Reached only when all 10 lookups returned views; the root cast comes last, after the
      // children have been checked.
      return new ActivityManageAccountBinding((LinearLayout) rootView, credentialsCenterField,
          credentialsDivider, deleteAccount, deleteDivider, expiryField, planField,
          subscriptionCenterField, subscriptionDivider, usernameDivider, usernameField);
    }
    // Turns the failing id into its package:type/entry resource name so the NullPointerException
    // message names the view, and no partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
