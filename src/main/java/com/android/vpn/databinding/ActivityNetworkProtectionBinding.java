/*
 * Binds the activity_network_protection layout: a root LinearLayout with four child views, two of
 * them CheckboxField. inflate produces the tree and hands it to bind, which checks each id in turn
 * and throws a NullPointerException naming the first one absent, so a returned binding holds all
 * four views.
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
import com.android.vpn.views.CheckboxField;
import com.android.vpn.views.SettingsField;

public final class ActivityNetworkProtectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SettingsField alwaysOn;

  /**
   * Kept as plain View; bind does not cast this lookup, so its class is not checked.
   */
  @NonNull
  public final View alwaysOnDivider;

  @NonNull
  public final CheckboxField killswitch;

  @NonNull
  public final CheckboxField localNetwork;

  public ActivityNetworkProtectionBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsField alwaysOn, @NonNull View alwaysOnDivider,
      @NonNull CheckboxField killswitch, @NonNull CheckboxField localNetwork) {
    this.rootView = rootView;
    this.alwaysOn = alwaysOn;
    this.alwaysOnDivider = alwaysOnDivider;
    this.killswitch = killswitch;
    this.localNetwork = localNetwork;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNetworkProtectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkProtectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout's own root is returned; parent only gives layout
    // params, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_network_protection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkProtectionBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out and skips the return; id still holds that lookup's id for
    // the message below.
    missingId: {
      id = R.id.always_on;
      SettingsField alwaysOn = (SettingsField) ViewBindings.findChildViewById(rootView, id);
      if (alwaysOn == null) {
        break missingId;
      }

      id = R.id.always_on_divider;
      View alwaysOnDivider = ViewBindings.findChildViewById(rootView, id);
      if (alwaysOnDivider == null) {
        break missingId;
      }

      id = R.id.killswitch;
      // A view with this id that is not a CheckboxField throws ClassCastException instead of
      // counting as missing.
      CheckboxField killswitch = (CheckboxField) ViewBindings.findChildViewById(rootView, id);
      if (killswitch == null) {
        break missingId;
      }

      id = R.id.local_network;
      CheckboxField localNetwork = (CheckboxField) ViewBindings.findChildViewById(rootView, id);
      if (localNetwork == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four children are found.
      return new ActivityNetworkProtectionBinding((LinearLayout) rootView, alwaysOn, alwaysOnDivider,
          killswitch, localNetwork);
    }
    // Converts the missing id to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
