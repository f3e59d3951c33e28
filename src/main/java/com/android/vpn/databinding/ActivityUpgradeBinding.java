/*
 * Gives typed access to the activity_upgrade layout: a LinearLayout root and one
 * FragmentContainerView found by id. The inflate overloads build the tree and delegate to bind,
 * which throws if the container is absent.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ActivityUpgradeBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    /**
     * View that hosts a fragment; only the view is bound here, and nothing in this class adds a
     * fragment to it.
     */
    @NonNull
    public final FragmentContainerView upgradeFragment;

    public ActivityUpgradeBinding(@NonNull LinearLayout root,
                                   @NonNull FragmentContainerView upgradeFragment) {
        this.root = root;
        this.upgradeFragment = upgradeFragment;
    }

    @NonNull
    public static ActivityUpgradeBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // With a single lookup, the error can only ever name upgradeFragment.
            id = R.id.upgradeFragment;
            FragmentContainerView upgradeFragment = ViewBindings.findChildViewById(rootView, id);
            if (upgradeFragment == null) break missingId;

            // rootView must be a LinearLayout, or the cast throws ClassCastException.
            return new ActivityUpgradeBinding((LinearLayout) rootView, upgradeFragment);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityUpgradeBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates detached and attaches by hand below; attachToRoot set to true requires a
        // non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_upgrade, viewGroup, false);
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
