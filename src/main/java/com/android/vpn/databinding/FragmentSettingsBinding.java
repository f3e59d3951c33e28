/*
 * Holds typed references to the views of the settings screen layout and builds them in one pass.
 * Callers get an instance either from inflate, which inflates the fragment_settings layout and can
 * attach it to a parent, or from bind, which takes an already inflated root; both paths end in
 * bind. bind looks up each of 41 child views by resource id in a fixed order. It stops at the
 * first view it cannot find and throws, so it never returns a partial binding.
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
import com.android.vpn.views.CheckboxField;
import com.android.vpn.views.SettingsField;

/**
 * Every field is public, final and annotated non-null, and each is assigned exactly once in the
 * constructor, so a binding never changes which view a field refers to, though the views
 * themselves stay mutable.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Top view of the inflated layout; bind casts the view it is given to LinearLayout before
   * storing it here, and getRoot returns this same object.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SettingsField aboutField;

  @NonNull
  public final AppTextView aboutHeader;

  @NonNull
  public final AppButton actionQuit;

  @NonNull
  public final SettingsField actionShare;

  @NonNull
  public final AppTextView appHeader;

  @NonNull
  public final AppTextView appVersion;

  @NonNull
  public final SettingsField appearance;

  @NonNull
  public final CheckboxField autoConnectField;

  /**
   * Unlike rootView, this LinearLayout is a child located by id inside the layout, not the top
   * view.
   */
  @NonNull
  public final LinearLayout autoconnectLayout;

  @NonNull
  public final SettingsField configureDns;

  @NonNull
  public final AppTextView connectionHeader;

  @NonNull
  public final SettingsField connectionPerApp;

  @NonNull
  public final SettingsField connectionProtocolField;

  @NonNull
  public final SettingsField contactSupportField;

  /**
   * Divider fields are typed as plain View, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View disableWireguardOptimizationDivider;

  @NonNull
  public final CheckboxField disableWireguardOptimizationField;

  @NonNull
  public final SettingsField dnsFilter;

  @NonNull
  public final SettingsField faqField;

  @NonNull
  public final SettingsField insecureWifi;

  @NonNull
  public final SettingsField internetProtocolField;

  @NonNull
  public final SettingsField languageField;

  @NonNull
  public final SettingsField lockAppField;

  @NonNull
  public final AppButton logoutField;

  @NonNull
  public final SettingsField manageAccountField;

  @NonNull
  public final SettingsField messagesField;

  @NonNull
  public final SettingsField mobileNetwork;

  @NonNull
  public final SettingsField networkProtection;

  @NonNull
  public final AppTextView notificationsHeader;

  @NonNull
  public final View portDivider;

  @NonNull
  public final SettingsField portField;

  @NonNull
  public final SettingsField protectionNotificationField;

  @NonNull
  public final CheckboxField randomPort;

  @NonNull
  public final View randomPortDivider;

  @NonNull
  public final SettingsField rateApp;

  @NonNull
  public final SettingsField restoreAccountField;

  @NonNull
  public final View restoreAccountFieldDivider;

  @NonNull
  public final SettingsField secureWifi;

  @NonNull
  public final SettingsField socialCenterField;

  @NonNull
  public final SettingsField upgradeAccountField;

  @NonNull
  public final View upgradeAccountFieldDivider;

  @NonNull
  public final SettingsField wifiNetworks;

  /**
   * Stores each argument as given without checking it; bind is the path that guarantees every
   * argument is non-null, so direct callers must keep that rule themselves, and the parameter
   * order must match the order in which bind passes its locals.
   */
  public FragmentSettingsBinding(@NonNull LinearLayout rootView, @NonNull SettingsField aboutField,
      @NonNull AppTextView aboutHeader, @NonNull AppButton actionQuit,
      @NonNull SettingsField actionShare, @NonNull AppTextView appHeader,
      @NonNull AppTextView appVersion, @NonNull SettingsField appearance,
      @NonNull CheckboxField autoConnectField, @NonNull LinearLayout autoconnectLayout,
      @NonNull SettingsField configureDns, @NonNull AppTextView connectionHeader,
      @NonNull SettingsField connectionPerApp, @NonNull SettingsField connectionProtocolField,
      @NonNull SettingsField contactSupportField,
      @NonNull View disableWireguardOptimizationDivider,
      @NonNull CheckboxField disableWireguardOptimizationField, @NonNull SettingsField dnsFilter,
      @NonNull SettingsField faqField, @NonNull SettingsField insecureWifi,
      @NonNull SettingsField internetProtocolField, @NonNull SettingsField languageField,
      @NonNull SettingsField lockAppField, @NonNull AppButton logoutField,
      @NonNull SettingsField manageAccountField, @NonNull SettingsField messagesField,
      @NonNull SettingsField mobileNetwork, @NonNull SettingsField networkProtection,
      @NonNull AppTextView notificationsHeader, @NonNull View portDivider,
      @NonNull SettingsField portField, @NonNull SettingsField protectionNotificationField,
      @NonNull CheckboxField randomPort, @NonNull View randomPortDivider,
      @NonNull SettingsField rateApp, @NonNull SettingsField restoreAccountField,
      @NonNull View restoreAccountFieldDivider, @NonNull SettingsField secureWifi,
      @NonNull SettingsField socialCenterField, @NonNull SettingsField upgradeAccountField,
      @NonNull View upgradeAccountFieldDivider, @NonNull SettingsField wifiNetworks) {
    this.rootView = rootView;
    this.aboutField = aboutField;
    this.aboutHeader = aboutHeader;
    this.actionQuit = actionQuit;
    this.actionShare = actionShare;
    this.appHeader = appHeader;
    this.appVersion = appVersion;
    this.appearance = appearance;
    this.autoConnectField = autoConnectField;
    this.autoconnectLayout = autoconnectLayout;
    this.configureDns = configureDns;
    this.connectionHeader = connectionHeader;
    this.connectionPerApp = connectionPerApp;
    this.connectionProtocolField = connectionProtocolField;
    this.contactSupportField = contactSupportField;
    this.disableWireguardOptimizationDivider = disableWireguardOptimizationDivider;
    this.disableWireguardOptimizationField = disableWireguardOptimizationField;
    this.dnsFilter = dnsFilter;
    this.faqField = faqField;
    this.insecureWifi = insecureWifi;
    this.internetProtocolField = internetProtocolField;
    this.languageField = languageField;
    this.lockAppField = lockAppField;
    this.logoutField = logoutField;
    this.manageAccountField = manageAccountField;
    this.messagesField = messagesField;
    this.mobileNetwork = mobileNetwork;
    this.networkProtection = networkProtection;
    this.notificationsHeader = notificationsHeader;
    this.portDivider = portDivider;
    this.portField = portField;
    this.protectionNotificationField = protectionNotificationField;
    this.randomPort = randomPort;
    this.randomPortDivider = randomPortDivider;
    this.rateApp = rateApp;
    this.restoreAccountField = restoreAccountField;
    this.restoreAccountFieldDivider = restoreAccountFieldDivider;
    this.secureWifi = secureWifi;
    this.socialCenterField = socialCenterField;
    this.upgradeAccountField = upgradeAccountField;
    this.upgradeAccountFieldDivider = upgradeAccountFieldDivider;
    this.wifiNetworks = wifiNetworks;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to LinearLayout, so callers can use
   * layout methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout parameters from, so the root's
   * own layout_width and layout_height attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can create layout parameters suited to it, but
    // attachToRoot is always false here; attaching, if asked for, happens in the next step so that
    // the inflated root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view still throws even though the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Resolves every child view of an already inflated root in a fixed order and either returns a
   * complete binding or throws; it never returns null or a partial binding.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its value survives a break and still names the id that
    // was being looked up when the lookup failed.
    int id;
    // Each lookup assigns id first, then breaks out of this block on a null result; reaching the
    // return at the end means all 41 lookups found a view.
    missingId: {
      // about_field is looked up first, so it is the id reported when the root contains none of
      // the expected children, for example when bind is given a view from another layout.
      id = R.id.about_field;
      // findChildViewById returns null when no view with this id is found; its result type is
      // inferred from the variable, so a view of a different class surfaces as a
      // ClassCastException at this assignment rather than as the missing-view error.
      SettingsField aboutField = ViewBindings.findChildViewById(rootView, id);
      if (aboutField == null) {
        break missingId;
      }

      // Lookup order decides which id is reported: if both about_header and action_quit were
      // absent, only about_header would appear in the exception.
      id = R.id.about_header;
      AppTextView aboutHeader = ViewBindings.findChildViewById(rootView, id);
      if (aboutHeader == null) {
        break missingId;
      }

      id = R.id.action_quit;
      AppButton actionQuit = ViewBindings.findChildViewById(rootView, id);
      if (actionQuit == null) {
        break missingId;
      }

      id = R.id.action_share;
      SettingsField actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      id = R.id.app_header;
      AppTextView appHeader = ViewBindings.findChildViewById(rootView, id);
      if (appHeader == null) {
        break missingId;
      }

      id = R.id.app_version;
      AppTextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.appearance;
      SettingsField appearance = ViewBindings.findChildViewById(rootView, id);
      if (appearance == null) {
        break missingId;
      }

      id = R.id.auto_connect_field;
      CheckboxField autoConnectField = ViewBindings.findChildViewById(rootView, id);
      if (autoConnectField == null) {
        break missingId;
      }

      id = R.id.autoconnect_layout;
      LinearLayout autoconnectLayout = ViewBindings.findChildViewById(rootView, id);
      if (autoconnectLayout == null) {
        break missingId;
      }

      id = R.id.configure_dns;
      SettingsField configureDns = ViewBindings.findChildViewById(rootView, id);
      if (configureDns == null) {
        break missingId;
      }

      id = R.id.connection_header;
      AppTextView connectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (connectionHeader == null) {
        break missingId;
      }

      id = R.id.connection_per_app;
      SettingsField connectionPerApp = ViewBindings.findChildViewById(rootView, id);
      if (connectionPerApp == null) {
        break missingId;
      }

      id = R.id.connection_protocol_field;
      SettingsField connectionProtocolField = ViewBindings.findChildViewById(rootView, id);
      if (connectionProtocolField == null) {
        break missingId;
      }

      id = R.id.contact_support_field;
      SettingsField contactSupportField = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportField == null) {
        break missingId;
      }

      // Dividers are required like every other view; a layout that omits one fails here just as
      // one missing a field would.
      id = R.id.disable_wireguard_optimization_divider;
      View disableWireguardOptimizationDivider = ViewBindings.findChildViewById(rootView, id);
      if (disableWireguardOptimizationDivider == null) {
        break missingId;
      }

      id = R.id.disable_wireguard_optimization_field;
      CheckboxField disableWireguardOptimizationField = ViewBindings.findChildViewById(rootView, id);
      if (disableWireguardOptimizationField == null) {
        break missingId;
      }

      id = R.id.dns_filter;
      SettingsField dnsFilter = ViewBindings.findChildViewById(rootView, id);
      if (dnsFilter == null) {
        break missingId;
      }

      id = R.id.faq_field;
      SettingsField faqField = ViewBindings.findChildViewById(rootView, id);
      if (faqField == null) {
        break missingId;
      }

      id = R.id.insecure_wifi;
      SettingsField insecureWifi = ViewBindings.findChildViewById(rootView, id);
      if (insecureWifi == null) {
        break missingId;
      }

      id = R.id.internet_protocol_field;
      SettingsField internetProtocolField = ViewBindings.findChildViewById(rootView, id);
      if (internetProtocolField == null) {
        break missingId;
      }

      id = R.id.language_field;
      SettingsField languageField = ViewBindings.findChildViewById(rootView, id);
      if (languageField == null) {
        break missingId;
      }

      id = R.id.lock_app_field;
      SettingsField lockAppField = ViewBindings.findChildViewById(rootView, id);
      if (lockAppField == null) {
        break missingId;
      }

      id = R.id.logout_field;
      AppButton logoutField = ViewBindings.findChildViewById(rootView, id);
      if (logoutField == null) {
        break missingId;
      }

      id = R.id.manage_account_field;
      SettingsField manageAccountField = ViewBindings.findChildViewById(rootView, id);
      if (manageAccountField == null) {
        break missingId;
      }

      id = R.id.messages_field;
      SettingsField messagesField = ViewBindings.findChildViewById(rootView, id);
      if (messagesField == null) {
        break missingId;
      }

      id = R.id.mobile_network;
      SettingsField mobileNetwork = ViewBindings.findChildViewById(rootView, id);
      if (mobileNetwork == null) {
        break missingId;
      }

      id = R.id.network_protection;
      SettingsField networkProtection = ViewBindings.findChildViewById(rootView, id);
      if (networkProtection == null) {
        break missingId;
      }

      id = R.id.notifications_header;
      AppTextView notificationsHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationsHeader == null) {
        break missingId;
      }

      id = R.id.port_divider;
      View portDivider = ViewBindings.findChildViewById(rootView, id);
      if (portDivider == null) {
        break missingId;
      }

      id = R.id.port_field;
      SettingsField portField = ViewBindings.findChildViewById(rootView, id);
      if (portField == null) {
        break missingId;
      }

      id = R.id.protection_notification_field;
      SettingsField protectionNotificationField = ViewBindings.findChildViewById(rootView, id);
      if (protectionNotificationField == null) {
        break missingId;
      }

      id = R.id.random_port;
      CheckboxField randomPort = ViewBindings.findChildViewById(rootView, id);
      if (randomPort == null) {
        break missingId;
      }

      id = R.id.random_port_divider;
      View randomPortDivider = ViewBindings.findChildViewById(rootView, id);
      if (randomPortDivider == null) {
        break missingId;
      }

      id = R.id.rate_app;
      SettingsField rateApp = ViewBindings.findChildViewById(rootView, id);
      if (rateApp == null) {
        break missingId;
      }

      id = R.id.restore_account_field;
      SettingsField restoreAccountField = ViewBindings.findChildViewById(rootView, id);
      if (restoreAccountField == null) {
        break missingId;
      }

      id = R.id.restore_account_field_divider;
      View restoreAccountFieldDivider = ViewBindings.findChildViewById(rootView, id);
      if (restoreAccountFieldDivider == null) {
        break missingId;
      }

      id = R.id.secure_wifi;
      SettingsField secureWifi = ViewBindings.findChildViewById(rootView, id);
      if (secureWifi == null) {
        break missingId;
      }

      id = R.id.social_center_field;
      SettingsField socialCenterField = ViewBindings.findChildViewById(rootView, id);
      if (socialCenterField == null) {
        break missingId;
      }

      id = R.id.upgrade_account_field;
      SettingsField upgradeAccountField = ViewBindings.findChildViewById(rootView, id);
      if (upgradeAccountField == null) {
        break missingId;
      }

      id = R.id.upgrade_account_field_divider;
      View upgradeAccountFieldDivider = ViewBindings.findChildViewById(rootView, id);
      if (upgradeAccountFieldDivider == null) {
        break missingId;
      }

      // wifi_networks is the last lookup; if it is missing, every earlier view was found and the
      // exception names only this id.
      id = R.id.wifi_networks;
      SettingsField wifiNetworks = ViewBindings.findChildViewById(rootView, id);
      if (wifiNetworks == null) {
        break missingId;
      }

      // The cast assumes the root passed to bind is a LinearLayout; any other root type throws
      // ClassCastException here, after all child lookups have succeeded.
      return new FragmentSettingsBinding((LinearLayout) rootView, aboutField, aboutHeader,
          actionQuit, actionShare, appHeader, appVersion, appearance, autoConnectField,
          autoconnectLayout, configureDns, connectionHeader, connectionPerApp,
          connectionProtocolField, contactSupportField, disableWireguardOptimizationDivider,
          disableWireguardOptimizationField, dnsFilter, faqField, insecureWifi,
          internetProtocolField, languageField, lockAppField, logoutField, manageAccountField,
          messagesField, mobileNetwork, networkProtection, notificationsHeader, portDivider,
          portField, protectionNotificationField, randomPort, randomPortDivider, rateApp,
          restoreAccountField, restoreAccountFieldDivider, secureWifi, socialCenterField,
          upgradeAccountField, upgradeAccountFieldDivider, wifiNetworks);
    }
    // Reached only through a break. getResourceName turns the saved id back into a name of the
    // form package:type/entry, so an absent about_header gives a message ending in
    // id/about_header.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, and its message carries the
    // readable resource name rather than a bare integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
