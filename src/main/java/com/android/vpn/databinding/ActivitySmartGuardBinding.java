/*
 * Gives typed access to the views of the activity_smart_guard layout, so callers do not have to
 * look each view up by id. Either inflate overload builds the view tree from that layout and
 * passes its top view to bind. bind looks up nineteen child views by id in a fixed order and hands
 * them, with the top view, to the constructor. All fields are final and set once, so a binding
 * keeps pointing at the same view objects for its whole life. If the layout lacks any required id,
 * bind throws instead of returning a partly filled binding.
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
import com.android.vpn.views.HTMLTextView;
import com.android.vpn.views.SettingsField;

/**
 * Each public field is the view found for one id in the layout, typed as the class bind expects,
 * so no casts are needed at the call site.
 */
public final class ActivitySmartGuardBinding implements ViewBinding {

    /**
     * Top view of the inflated tree; bind casts rootView to LinearLayout to fill it, and getRoot
     * returns it unchanged.
     */
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final LinearLayout advancedLayout;

    @NonNull
    public final CheckboxField advancedSettings;

    @NonNull
    public final SettingsField blacklisted;

    @NonNull
    public final CheckboxField blockAds;

    /**
     * The four divider fields are typed as plain View, so only View methods such as visibility
     * changes are available without a cast.
     */
    @NonNull
    public final View dividerAds;

    @NonNull
    public final View dividerAdvancedSettings;

    @NonNull
    public final View dividerMalware;

    @NonNull
    public final View dividerParentalFilter;

    @NonNull
    public final CheckboxField filterTrackers;

    @NonNull
    public final CheckboxField malicious;

    @NonNull
    public final CheckboxField malwareProtection;

    @NonNull
    public final CheckboxField parentalFilter;

    @NonNull
    public final SettingsField parentalFilterAge;

    @NonNull
    public final LinearLayout parentalFilterContainer;

    @NonNull
    public final CheckboxField redirectDns;

    @NonNull
    public final SettingsField riskLevel;

    @NonNull
    public final CheckboxField safeSearch;

    @NonNull
    public final HTMLTextView text;

    @NonNull
    public final SettingsField whitelisted;

    public ActivitySmartGuardBinding(@NonNull LinearLayout root,
                                      @NonNull LinearLayout advancedLayout, @NonNull CheckboxField advancedSettings,
                                      @NonNull SettingsField blacklisted, @NonNull CheckboxField blockAds,
                                      @NonNull View dividerAds, @NonNull View dividerAdvancedSettings,
                                      @NonNull View dividerMalware, @NonNull View dividerParentalFilter,
                                      @NonNull CheckboxField filterTrackers, @NonNull CheckboxField malicious,
                                      @NonNull CheckboxField malwareProtection,
                                      @NonNull CheckboxField parentalFilter,
                                      @NonNull SettingsField parentalFilterAge,
                                      @NonNull LinearLayout parentalFilterContainer,
                                      @NonNull CheckboxField redirectDns, @NonNull SettingsField riskLevel,
                                      @NonNull CheckboxField safeSearch, @NonNull HTMLTextView text,
                                      @NonNull SettingsField whitelisted) {
        this.root = root;
        this.advancedLayout = advancedLayout;
        this.advancedSettings = advancedSettings;
        this.blacklisted = blacklisted;
        this.blockAds = blockAds;
        this.dividerAds = dividerAds;
        this.dividerAdvancedSettings = dividerAdvancedSettings;
        this.dividerMalware = dividerMalware;
        this.dividerParentalFilter = dividerParentalFilter;
        this.filterTrackers = filterTrackers;
        this.malicious = malicious;
        this.malwareProtection = malwareProtection;
        this.parentalFilter = parentalFilter;
        this.parentalFilterAge = parentalFilterAge;
        this.parentalFilterContainer = parentalFilterContainer;
        this.redirectDns = redirectDns;
        this.riskLevel = riskLevel;
        this.safeSearch = safeSearch;
        this.text = text;
        this.whitelisted = whitelisted;
    }

    /**
     * Satisfies ViewBinding, so code that knows only the interface can still reach the tree, for
     * example to pass it to setContentView.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * With no parent and no attach, the returned root has no layout params from a parent, and the
     * caller must add it to a window or container itself.
     */
    @NonNull
    public static ActivitySmartGuardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySmartGuardBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false; a non-null parent is still used to build
        // layout params for the root, and attaching is done by hand below.
        View root = inflater.inflate(R.layout.activity_smart_guard, parent, false);
        // A true flag needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Lookup and validation happen in bind, so inflating and binding an existing tree share
        // one path and one failure mode.
        return bind(root);
    }

    /**
     * Fails on the first missing id and never returns a binding with a null field.
     */
    @NonNull
    public static ActivitySmartGuardBinding bind(@NonNull View rootView) {
        // Set just before each lookup, so after a break it still holds the id of the view that was
        // not found.
        int id;
        // Any break leaves this block and skips the return, so control falls through to the
        // exception below.
        missingId:
        {
            // Order matters only for the error: if both block_ads and text are absent, the message
            // names block_ads, because it is checked fourth and text is checked eighteenth.
            id = R.id.advanced_layout;
            LinearLayout advancedLayout = ViewBindings.findChildViewById(rootView, id);
            if (advancedLayout == null) break missingId;

            id = R.id.advanced_settings;
            CheckboxField advancedSettings = ViewBindings.findChildViewById(rootView, id);
            if (advancedSettings == null) break missingId;

            id = R.id.blacklisted;
            SettingsField blacklisted = ViewBindings.findChildViewById(rootView, id);
            if (blacklisted == null) break missingId;

            id = R.id.block_ads;
            CheckboxField blockAds = ViewBindings.findChildViewById(rootView, id);
            if (blockAds == null) break missingId;

            id = R.id.divider_ads;
            View dividerAds = ViewBindings.findChildViewById(rootView, id);
            if (dividerAds == null) break missingId;

            id = R.id.divider_advanced_settings;
            View dividerAdvancedSettings = ViewBindings.findChildViewById(rootView, id);
            if (dividerAdvancedSettings == null) break missingId;

            id = R.id.divider_malware;
            View dividerMalware = ViewBindings.findChildViewById(rootView, id);
            if (dividerMalware == null) break missingId;

            id = R.id.divider_parental_filter;
            View dividerParentalFilter = ViewBindings.findChildViewById(rootView, id);
            if (dividerParentalFilter == null) break missingId;

            id = R.id.filter_trackers;
            CheckboxField filterTrackers = ViewBindings.findChildViewById(rootView, id);
            if (filterTrackers == null) break missingId;

            id = R.id.malicious;
            CheckboxField malicious = ViewBindings.findChildViewById(rootView, id);
            if (malicious == null) break missingId;

            id = R.id.malware_protection;
            CheckboxField malwareProtection = ViewBindings.findChildViewById(rootView, id);
            if (malwareProtection == null) break missingId;

            id = R.id.parental_filter;
            CheckboxField parentalFilter = ViewBindings.findChildViewById(rootView, id);
            if (parentalFilter == null) break missingId;

            id = R.id.parental_filter_age;
            SettingsField parentalFilterAge = ViewBindings.findChildViewById(rootView, id);
            if (parentalFilterAge == null) break missingId;

            id = R.id.parental_filter_container;
            LinearLayout parentalFilterContainer = ViewBindings.findChildViewById(rootView, id);
            if (parentalFilterContainer == null) break missingId;

            id = R.id.redirect_dns;
            CheckboxField redirectDns = ViewBindings.findChildViewById(rootView, id);
            if (redirectDns == null) break missingId;

            id = R.id.risk_level;
            SettingsField riskLevel = ViewBindings.findChildViewById(rootView, id);
            if (riskLevel == null) break missingId;

            id = R.id.safe_search;
            CheckboxField safeSearch = ViewBindings.findChildViewById(rootView, id);
            if (safeSearch == null) break missingId;

            id = R.id.text;
            HTMLTextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) break missingId;

            id = R.id.whitelisted;
            SettingsField whitelisted = ViewBindings.findChildViewById(rootView, id);
            if (whitelisted == null) break missingId;

            // rootView must itself be a LinearLayout; otherwise this cast throws
            // ClassCastException after all lookups have succeeded.
            return new ActivitySmartGuardBinding((LinearLayout) rootView, advancedLayout,
                    advancedSettings, blacklisted, blockAds, dividerAds, dividerAdvancedSettings,
                    dividerMalware, dividerParentalFilter, filterTrackers, malicious,
                    malwareProtection, parentalFilter, parentalFilterAge, parentalFilterContainer,
                    redirectDns, riskLevel, safeSearch, text, whitelisted);
        }
        // Turns the numeric id into its resource name, in the package:type/entry form, so the
        // message names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
