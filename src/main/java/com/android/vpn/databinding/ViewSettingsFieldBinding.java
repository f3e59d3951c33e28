/*
 * Binds the view_settings_field layout to six final references: the LinearLayout root, banner,
 * description and title AppTextViews, an ImageView icon and a ViewStub. bind resolves the five
 * child ids one after another and stops at the first missing one, reporting it by resource name in
 * a NullPointerException. The inflate overloads only create the view tree and hand it to bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppTextView;

public final class ViewSettingsFieldBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppTextView banner;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final AppTextView settingsFieldDescription;

  @NonNull
  public final AppTextView settingsFieldTitle;

  /**
   * Refers to the stub as found at bind time. After ViewStub.inflate replaces the stub in the
   * hierarchy, the replacement view comes back from that call and is not reachable through this
   * field.
   */
  @NonNull
  public final ViewStub settingsFieldViewStub;

  public ViewSettingsFieldBinding(@NonNull LinearLayout rootView, @NonNull AppTextView banner,
      @NonNull ImageView icon, @NonNull AppTextView settingsFieldDescription,
      @NonNull AppTextView settingsFieldTitle, @NonNull ViewStub settingsFieldViewStub) {
    this.rootView = rootView;
    this.banner = banner;
    this.icon = icon;
    this.settingsFieldDescription = settingsFieldDescription;
    this.settingsFieldTitle = settingsFieldTitle;
    this.settingsFieldViewStub = settingsFieldViewStub;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingsFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingsFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the parent serves only as a source of layout params; the
    // separate addView below makes attaching optional.
    View root = inflater.inflate(R.layout.view_settings_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingsFieldBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before searching, so on a break id names the view that failed. If icon and
    // the stub are both missing, the error reports icon, because it is checked second.
    missingId: {
      id = R.id.banner;
      AppTextView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.settings_field_description;
      AppTextView settingsFieldDescription = ViewBindings.findChildViewById(rootView, id);
      if (settingsFieldDescription == null) {
        break missingId;
      }

      id = R.id.settings_field_title;
      AppTextView settingsFieldTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingsFieldTitle == null) {
        break missingId;
      }

      id = R.id.settings_field_view_stub;
      ViewStub settingsFieldViewStub = ViewBindings.findChildViewById(rootView, id);
      if (settingsFieldViewStub == null) {
        break missingId;
      }

      return new ViewSettingsFieldBinding((LinearLayout) rootView, banner, icon,
          settingsFieldDescription, settingsFieldTitle, settingsFieldViewStub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
