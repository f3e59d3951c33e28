/*
 * Gives typed access to the views of the activity_tab_bar layout. bind takes the top view as both
 * root and activityMain, then looks up the placeholder image and the pager by id. It throws,
 * naming the first id it cannot find. The inflate overloads build the tree from the layout and
 * delegate to bind.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.CustomViewPager;

public final class ActivityTabBarBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout root;

    /**
     * Same object as root: bind assigns rootView to both, so a change made through either field
     * shows in the other.
     */
    @NonNull
    public final RelativeLayout activityMain;

    @NonNull
    public final ImageView placeholderImage;

    @NonNull
    public final CustomViewPager viewPager;

    public ActivityTabBarBinding(@NonNull RelativeLayout root,
                                  @NonNull RelativeLayout activityMain,
                                  @NonNull ImageView placeholderImage,
                                  @NonNull CustomViewPager viewPager) {
        this.root = root;
        this.activityMain = activityMain;
        this.placeholderImage = placeholderImage;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ActivityTabBarBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // No id lookup or null check here, so this view can never be reported as missing; a
            // rootView that is not a RelativeLayout fails with ClassCastException before any
            // lookup.
            RelativeLayout activityMain = (RelativeLayout) rootView;

            // The placeholder is checked before the pager, so if both are absent the message names
            // placeholderImage.
            id = R.id.placeholderImage;
            ImageView placeholderImage = ViewBindings.findChildViewById(rootView, id);
            if (placeholderImage == null) break missingId;

            id = R.id.view_pager;
            CustomViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) break missingId;

            // Casts rootView again to fill root, so root and activityMain refer to one view.
            return new ActivityTabBarBinding((RelativeLayout) rootView, activityMain, placeholderImage, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityTabBarBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityTabBarBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates detached, so the parent, if given, only supplies layout params; attaching
        // happens below and needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_tab_bar, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return ActivityTabBarBinding.bind(root);
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
