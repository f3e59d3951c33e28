/*
 * Gives typed access to the views of the activity_wifi_permissions layout. The inflate overloads
 * build the tree from that layout and hand its top view to bind. bind looks up seven children by
 * id: one ImageView, three AppButton and three AppTextView. It passes them to the constructor, or
 * throws on the first one it cannot find. Fields are final, so a binding always refers to the
 * views it was built with.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

public final class ActivityWifiPermissionsBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageView logoIcon;

    @NonNull
    public final AppButton notificationButton;

    @NonNull
    public final AppTextView notificationStatus;

    @NonNull
    public final AppButton permissionButton;

    @NonNull
    public final AppTextView permissionStatus;

    @NonNull
    public final AppButton serviceButton;

    @NonNull
    public final AppTextView serviceStatus;

    /**
     * Stores the references with no checks; only bind guarantees that none of them is null.
     */
    public ActivityWifiPermissionsBinding(@NonNull LinearLayout root,
                                           @NonNull ImageView logoIcon,
                                           @NonNull AppButton notificationButton,
                                           @NonNull AppTextView notificationStatus,
                                           @NonNull AppButton permissionButton,
                                           @NonNull AppTextView permissionStatus,
                                           @NonNull AppButton serviceButton,
                                           @NonNull AppTextView serviceStatus) {
        this.root = root;
        this.logoIcon = logoIcon;
        this.notificationButton = notificationButton;
        this.notificationStatus = notificationStatus;
        this.permissionButton = permissionButton;
        this.permissionStatus = permissionStatus;
        this.serviceButton = serviceButton;
        this.serviceStatus = serviceStatus;
    }

    @NonNull
    public static ActivityWifiPermissionsBinding bind(@NonNull View rootView) {
        // Records the id of the current lookup, so the message after a break names the view that
        // was missing.
        int id;
        missingId:
        {
            // Checked in a fixed order with the logo first; e.g. if both notification_status and
            // service_button are missing, only notification_status, the third lookup, is reported.
            id = R.id.logo_icon;
            ImageView logoIcon = ViewBindings.findChildViewById(rootView, id);
            if (logoIcon == null) break missingId;

            id = R.id.notification_button;
            AppButton notificationButton = ViewBindings.findChildViewById(rootView, id);
            if (notificationButton == null) break missingId;

            id = R.id.notification_status;
            AppTextView notificationStatus = ViewBindings.findChildViewById(rootView, id);
            if (notificationStatus == null) break missingId;

            id = R.id.permission_button;
            AppButton permissionButton = ViewBindings.findChildViewById(rootView, id);
            if (permissionButton == null) break missingId;

            id = R.id.permission_status;
            AppTextView permissionStatus = ViewBindings.findChildViewById(rootView, id);
            if (permissionStatus == null) break missingId;

            id = R.id.service_button;
            AppButton serviceButton = ViewBindings.findChildViewById(rootView, id);
            if (serviceButton == null) break missingId;

            id = R.id.service_status;
            AppTextView serviceStatus = ViewBindings.findChildViewById(rootView, id);
            if (serviceStatus == null) break missingId;

            // rootView must itself be a LinearLayout; otherwise the cast throws ClassCastException
            // even though every child was found.
            return new ActivityWifiPermissionsBinding((LinearLayout) rootView, logoIcon,
                    notificationButton, notificationStatus, permissionButton, permissionStatus,
                    serviceButton, serviceStatus);
        }
        // getResourceName gives the package:type/entry form of the id, which reads better in the
        // message than the raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityWifiPermissionsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityWifiPermissionsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates without attaching, so a given parent only supplies layout params; the add below
        // happens only on request and needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_wifi_permissions, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same LinearLayout that bind cast from rootView, so callers can attach or display
     * the whole tree through the ViewBinding interface.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
