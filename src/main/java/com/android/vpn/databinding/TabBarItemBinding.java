/*
 * Binds the views of a tab bar layout to typed fields, so callers can reach the banner, the four
 * tab buttons with their icons, and the bar container without repeated lookups. inflate adds the
 * layout's views straight into a given parent and then hands that parent to bind. bind looks up
 * each view by id and builds the immutable holder. Required views make bind throw when absent,
 * while helper, settingsLayout and streamingLayout are stored as found and may stay null.
 */
package com.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.vpn.R;
import com.android.vpn.views.AppButton;
import com.android.vpn.views.AppTextView;

/**
 * Immutable holder; every field is set once in the constructor and never changes afterwards.
 */
public final class TabBarItemBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final AppTextView banner;

  /**
   * Optional: bind stores whatever the lookup returns, so code using it must null-check it first.
   */
  @Nullable
  public final View helper;

  @NonNull
  public final AppTextView homeIcon;

  @NonNull
  public final AppButton homeTab;

  @NonNull
  public final AppTextView serversIcon;

  @NonNull
  public final AppButton serversTab;

  @NonNull
  public final AppTextView settingsIcon;

  /**
   * Optional like helper; null when no settings_layout view is found under the root.
   */
  @Nullable
  public final RelativeLayout settingsLayout;

  @NonNull
  public final AppButton settingsTab;

  @NonNull
  public final AppTextView streamingIcon;

  /**
   * Optional; null when no streaming_layout view is found under the root.
   */
  @Nullable
  public final RelativeLayout streamingLayout;

  @NonNull
  public final AppButton streamingTab;

  @NonNull
  public final LinearLayout tabBar;

  public TabBarItemBinding(@NonNull View rootView, @NonNull AppTextView banner,
      @Nullable View helper, @NonNull AppTextView homeIcon, @NonNull AppButton homeTab,
      @NonNull AppTextView serversIcon, @NonNull AppButton serversTab,
      @NonNull AppTextView settingsIcon, @Nullable RelativeLayout settingsLayout,
      @NonNull AppButton settingsTab, @NonNull AppTextView streamingIcon,
      @Nullable RelativeLayout streamingLayout, @NonNull AppButton streamingTab,
      @NonNull LinearLayout tabBar) {
    this.rootView = rootView;
    this.banner = banner;
    this.helper = helper;
    this.homeIcon = homeIcon;
    this.homeTab = homeTab;
    this.serversIcon = serversIcon;
    this.serversTab = serversTab;
    this.settingsIcon = settingsIcon;
    this.settingsLayout = settingsLayout;
    this.settingsTab = settingsTab;
    this.streamingIcon = streamingIcon;
    this.streamingLayout = streamingLayout;
    this.streamingTab = streamingTab;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    // Returns the view passed to bind; when created through inflate, that is the parent group and
    // not a new child of it.
    return rootView;
  }

  @NonNull
  public static TabBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message parent, before any inflation work is done.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches the inflated views to parent; its return
    // value is not kept because bind searches parent itself.
    inflater.inflate(R.layout.tab_bar_item, parent);
    return bind(parent);
  }

  @NonNull
  public static TabBarItemBinding bind(@NonNull View rootView) {
    // id holds the last required view looked up, so a break reports the missing one.
    int id;
    missingId: {
      id = R.id.banner;
      AppTextView banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      // No null check: a missing helper view is allowed and passes through as null.
      View helper = ViewBindings.findChildViewById(rootView, R.id.helper);

      id = R.id.home_icon;
      AppTextView homeIcon = ViewBindings.findChildViewById(rootView, id);
      if (homeIcon == null) {
        break missingId;
      }

      id = R.id.home_tab;
      AppButton homeTab = ViewBindings.findChildViewById(rootView, id);
      if (homeTab == null) {
        break missingId;
      }

      id = R.id.servers_icon;
      AppTextView serversIcon = ViewBindings.findChildViewById(rootView, id);
      if (serversIcon == null) {
        break missingId;
      }

      id = R.id.servers_tab;
      AppButton serversTab = ViewBindings.findChildViewById(rootView, id);
      if (serversTab == null) {
        break missingId;
      }

      id = R.id.settings_icon;
      AppTextView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      // Looked up without updating id, so an absent settings_layout never triggers the
      // missing-view error.
      RelativeLayout settingsLayout = ViewBindings.findChildViewById(rootView, R.id.settings_layout);

      id = R.id.settings_tab;
      AppButton settingsTab = ViewBindings.findChildViewById(rootView, id);
      if (settingsTab == null) {
        break missingId;
      }

      id = R.id.streaming_icon;
      AppTextView streamingIcon = ViewBindings.findChildViewById(rootView, id);
      if (streamingIcon == null) {
        break missingId;
      }

      RelativeLayout streamingLayout = ViewBindings.findChildViewById(rootView, R.id.streaming_layout);

      id = R.id.streaming_tab;
      AppButton streamingTab = ViewBindings.findChildViewById(rootView, id);
      if (streamingTab == null) {
        break missingId;
      }

      id = R.id.tabBar;
      LinearLayout tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      return new TabBarItemBinding(rootView, banner, helper, homeIcon, homeTab, serversIcon,
          serversTab, settingsIcon, settingsLayout, settingsTab, streamingIcon, streamingLayout,
          streamingTab, tabBar);
    }
    // Reached only through a break. For example, if banner and home_icon are found but home_tab is
    // absent, id equals R.id.home_tab here and the message ends with id/home_tab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
