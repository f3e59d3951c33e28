/*
 * Binds the R.layout.protocol_view_item layout into a LinearLayout root, the protocolText label
 * and the upgradeButton. Both inflate overloads end in bind, which looks up the two children by
 * id, casts the root in between, and builds the binding only if both are found. The root is stored
 * twice, in root and in rootView.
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
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class ProtocolViewItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final AppTextView protocolText;

  /**
   * Same object as root; bind obtains it by casting the root view rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final AppButton upgradeButton;

  public ProtocolViewItemBinding(@NonNull LinearLayout root,
      @NonNull AppTextView protocolText, @NonNull LinearLayout rootView,
      @NonNull AppButton upgradeButton) {
    this.root = root;
    this.protocolText = protocolText;
    this.rootView = rootView;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProtocolViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProtocolViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the binding always wraps the layout root; addView below runs
    // only on request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.protocol_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProtocolViewItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    missingId: {
      id = R.id.protocolText;
      AppTextView protocolText = ViewBindings.findChildViewById(rootView, id);
      if (protocolText == null) {
        break missingId;
      }

      // The cast sits between the two lookups. A missing protocolText is reported before a wrong
      // root type, but a wrong root type is reported before a missing upgradeButton.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.upgradeButton;
      AppButton upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      // rootView is cast once more for root, so root and rootLayout are the same view.
      return new ProtocolViewItemBinding((LinearLayout) rootView, protocolText, rootLayout,
          upgradeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
