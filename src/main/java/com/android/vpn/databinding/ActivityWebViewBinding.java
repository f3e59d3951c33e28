/*
 * Gives typed access to the activity_web_view layout: a RelativeLayout root and one FrameLayout
 * found by id. The inflate overloads build the tree and pass it to bind, which throws if that
 * child is missing.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;

public final class ActivityWebViewBinding implements ViewBinding {

    @NonNull
    public final RelativeLayout root;

    /**
     * Plain FrameLayout slot; this class only finds it and does not add any content to it.
     */
    @NonNull
    public final FrameLayout contentContainer;

    public ActivityWebViewBinding(@NonNull RelativeLayout root,
                                   @NonNull FrameLayout contentContainer) {
        this.root = root;
        this.contentContainer = contentContainer;
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The only lookup, so a failure always names content_container.
            id = R.id.content_container;
            FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) break missingId;

            // rootView must be a RelativeLayout; any other root type throws ClassCastException
            // here.
            return new ActivityWebViewBinding((RelativeLayout) rootView, contentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates detached, using the parent only for layout params, then adds the view by hand
        // if asked; that path needs a non-null viewGroup.
        View root = layoutInflater.inflate(R.layout.activity_web_view, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return this.root;
    }
}
