/*
 * Binds an upgrade header whose views are inflated straight into a caller-supplied parent rather
 * than under a root of their own. bind then looks up the layoutRoot container, the HTML text view
 * and the upgrade button beneath that parent, and all three are required. getRoot hands back the
 * parent itself.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.HTMLTextView;

public final class UpgradeHeaderBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final RelativeLayout layoutRoot;

  @NonNull
  public final HTMLTextView text;

  @NonNull
  public final AppButton upgradeButton;

  public UpgradeHeaderBinding(@NonNull View rootView, @NonNull RelativeLayout layoutRoot,
      @NonNull HTMLTextView text, @NonNull AppButton upgradeButton) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.text = text;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UpgradeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflation with the message parent, since the layout is always
    // added into a group.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This inflate overload attaches to parent, so the header's views become parent's children and
    // bind can find them there.
    inflater.inflate(R.layout.upgrade_header, parent);
    return bind(parent);
  }

  @NonNull
  public static UpgradeHeaderBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a break reports the missing one.
    int id;
    missingId: {
      id = R.id.layoutRoot;
      RelativeLayout layoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (layoutRoot == null) {
        break missingId;
      }

      id = R.id.text;
      HTMLTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      AppButton upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      return new UpgradeHeaderBinding(rootView, layoutRoot, text, upgradeButton);
    }
    // For example, when layoutRoot and text are found but upgradeButton is not, id holds
    // R.id.upgradeButton and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
