/*
 * Gives typed access to the views of the activity_social_center layout. The inflate overloads
 * build the tree from that layout and pass its top view to bind. bind looks up five child views,
 * four SettingsField and one AppTextView, and passes them to the constructor. It throws on the
 * first id it cannot find, so a returned binding never holds a null field.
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
import com.android.vpn.views.AppTextView;
import com.android.vpn.views.SettingsField;

public final class ActivitySocialCenterBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final SettingsField discordField;

    @NonNull
    public final AppTextView joinHeader;

    @NonNull
    public final SettingsField redditField;

    @NonNull
    public final SettingsField tiktokField;

    @NonNull
    public final SettingsField twitterField;

    /**
     * Stores the references as given, with no checks; only bind verifies that the views exist.
     */
    public ActivitySocialCenterBinding(@NonNull LinearLayout root,
                                        @NonNull SettingsField discordField, @NonNull AppTextView joinHeader,
                                        @NonNull SettingsField redditField, @NonNull SettingsField tiktokField,
                                        @NonNull SettingsField twitterField) {
        this.root = root;
        this.discordField = discordField;
        this.joinHeader = joinHeader;
        this.redditField = redditField;
        this.tiktokField = tiktokField;
        this.twitterField = twitterField;
    }

    @NonNull
    public static ActivitySocialCenterBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, so after a break the exception can name the view
        // that was missing.
        int id;
        missingId:
        {
            // Lookups run top to bottom and stop at the first missing view; e.g. if join_header
            // and twitter_field are both absent, only join_header is reported.
            id = R.id.discord_field;
            SettingsField discordField = ViewBindings.findChildViewById(rootView, id);
            if (discordField == null) break missingId;

            id = R.id.join_header;
            AppTextView joinHeader = ViewBindings.findChildViewById(rootView, id);
            if (joinHeader == null) break missingId;

            id = R.id.reddit_field;
            SettingsField redditField = ViewBindings.findChildViewById(rootView, id);
            if (redditField == null) break missingId;

            id = R.id.tiktok_field;
            SettingsField tiktokField = ViewBindings.findChildViewById(rootView, id);
            if (tiktokField == null) break missingId;

            id = R.id.twitter_field;
            SettingsField twitterField = ViewBindings.findChildViewById(rootView, id);
            if (twitterField == null) break missingId;

            // rootView must be a LinearLayout, or this cast throws ClassCastException.
            return new ActivitySocialCenterBinding((LinearLayout) rootView, discordField,
                    joinHeader, redditField, tiktokField, twitterField);
        }
        // The resource name replaces the bare integer id in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ActivitySocialCenterBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ActivitySocialCenterBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToRoot) {
        // Inflates without attaching, so the parent only supplies layout params; the view is added
        // by hand below.
        View root = layoutInflater.inflate(R.layout.activity_social_center, viewGroup, false);
        // A true flag with a null viewGroup cannot work, because addView is called on it directly.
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
