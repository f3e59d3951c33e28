/*
 * Wraps the top view of the activity_widget_configuration layout, which binds no child views. bind
 * only checks the root for null and casts it, and the inflate overloads build the tree and
 * delegate to bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.vpn.R;

public final class ActivityWidgetConfigurationBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    public ActivityWidgetConfigurationBinding(@NonNull LinearLayout root) {
        this.root = root;
    }

    @NonNull
    public static ActivityWidgetConfigurationBinding bind(@NonNull View rootView) {
        // With no child lookups there is nothing else to fail first, so null is rejected here with
        // a message that is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A non-LinearLayout root throws ClassCastException instead of the null error above.
        return new ActivityWidgetConfigurationBinding((LinearLayout) rootView);
    }

    @NonNull
    public static ActivityWidgetConfigurationBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityWidgetConfigurationBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates detached and attaches by hand below; attachToRoot set to true requires a
        // non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_widget_configuration, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.root;
    }
}
