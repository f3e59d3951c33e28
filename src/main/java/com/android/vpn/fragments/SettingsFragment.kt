/*
 * Runs the settings screen: it fills its rows from the values held in AppState, saves toggle
 * changes straight back there, and opens other screens or dialogs when a row is tapped. The order
 * of setup is fixed. onCreate gets the view models, onCreateView inflates the binding and sets the
 * first checkbox states, and onViewCreated attaches the change listeners, the click handlers and
 * the LiveData observers. Screens opened for a result report back through onActivityResult, which
 * matches the request code, refreshes the affected row and passes a matching RESULT_ code to the
 * host activity. When in-app billing applies, a SubscriptionUtil connection looks up an owned
 * purchase, and the restore flow then runs through the purchase and user view models. Almost every
 * view access first checks that binding is not null and uses safe calls, because the binding and
 * many of its row fields are nullable.
 */
package com.android.vpn.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.AppearanceActivity
import com.android.vpn.activities.BaseActivity
import com.android.vpn.activities.ConnectionPerAppActivity
import com.android.vpn.activities.ContactSupportActivity
import com.android.vpn.activities.DnsActivity
import com.android.vpn.activities.LockAppActivity
import com.android.vpn.activities.ManageAccountActivity
import com.android.vpn.activities.MessagesActivity
import com.android.vpn.activities.NetworkProtectionActivity
import com.android.vpn.activities.SecondUpgradeActivity
import com.android.vpn.activities.SelectedNetworksActivity
import com.android.vpn.activities.SmartGuardActivity
import com.android.vpn.activities.SocialCenterActivity
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.activities.WifiPermissionsActivity
import com.android.vpn.activities.select.ConnectionNotificationListActivity
import com.android.vpn.activities.select.LanguageListActivity
import com.android.vpn.activities.select.ProtocolListActivity
import com.android.vpn.activities.select.SocialShareListActivity
import com.android.vpn.activities.select.VPNTunnelInternetProtocolListActivity
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.databinding.EditTextViewBinding
import com.android.vpn.databinding.FragmentSettingsBinding
import com.android.vpn.errors.RequestError
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.models.ConnectionNotification
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.utils.ViewNavigator
import com.android.vpn.viewmodels.MessagesViewModel
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.viewmodels.WiFiViewModel
import com.android.vpn.views.AppTextView
import com.android.vpn.views.AutoConnectOptionsView
import com.android.vpn.views.AutoConnectOptionsView.AutoConnectListener
import com.android.vpn.views.RestorePurchaseModal
import kotlinx.coroutines.launch
import kotlin.Pair

/**
 * Also implements AutoConnectListener, so the auto-connect options overlay opened by
 * showAutoConnectOptions reports the user's choice back through onOptionClick.
 */
class SettingsFragment : VpnConnectFragment<FragmentSettingsBinding>(), AutoConnectListener {
    /**
     * Created in onViewCreated only when in-app billing is enabled and the build has a store. It
     * stays null otherwise, and it is unbound in onNotSupported and in onDestroyView.
     */
    private var subscriptionUtil: SubscriptionUtil? = null
    /**
     * Holds the first purchase returned by the billing inventory, or null. The restore-purchase
     * dialog and the password modal both pass it to restorePurchase, and the restore row is shown
     * only while it is non-null.
     */
    private var purchase: Purchase? = null
    /**
     * Inflated by the host TabBarActivity the first time showAutoConnectOptions runs, then kept
     * and reused for each later mode.
     */
    private var autoConnectOptionsView: AutoConnectOptionsView? = null
    /**
     * These view models are obtained in onCreate and scoped to this fragment. They stay null
     * before that, which is why each use checks for null first.
     */
    private var serversViewModel: ServersViewModel? = null
    private var userViewModel: UserViewModel? = null
    private var purchaseViewModel: PurchaseViewModel? = null
    private var messagesViewModel: MessagesViewModel? = null
    private var wifiViewModel: WiFiViewModel? = null
    /**
     * Called once from onViewCreated, after the binding exists and before the click handlers and
     * observers are attached. It sets the texts, the upgrade row, the Android TV focus order and
     * the checkbox change listeners.
     */
    private fun setupViewState() {
        setupTexts()
        if (binding != null) {
            // Sets the random-port box from the saved value before its change listener is attached
            // further down in this method.
            binding!!.randomPort?.isChecked = AppState.isRandomPort()
        }
        // The upgrade row and its divider appear only when in-app purchases are enabled for the
        // user. Paid users see an Extend title and everyone else sees Upgrade.
        if (AppState.getUser().isInAppEnabled) {
            if (binding != null) {
                binding!!.upgradeAccountField?.visibility = View.VISIBLE
            }
            if (binding != null) {
                binding!!.upgradeAccountFieldDivider?.visibility = View.VISIBLE
            }
            if (AppState.getUser().isPaid) {
                if (binding != null) {
                    binding!!.upgradeAccountField?.setTitle(R.string.Action_Extend)
                }
            } else {
                if (binding != null) {
                    binding!!.upgradeAccountField?.setTitle(R.string.Action_Upgrade)
                }
            }
        } else {
            if (binding != null) {
                binding!!.upgradeAccountField?.visibility = View.GONE
            }
            if (binding != null) {
                binding!!.upgradeAccountFieldDivider?.visibility = View.GONE
            }
        }
        // Builds without a store have nowhere to rate the app, so the rate row is hidden.
        if (BuildUtil.isNoPlayStore) {
            if (binding != null) {
                binding!!.rateApp?.visibility = View.GONE
            }
        }
        // On Android TV the connection notification row is hidden and its setting is saved as
        // NEVER. The D-pad focus chain is then rewired by hand, because which rows are visible
        // depends on the protocol, the random-port flag and the auto-connect state.
        if (BuildUtil.isAndroidTV(context)) {
            if (binding != null) {
                binding!!.protectionNotificationField?.visibility = View.GONE
            }
            DataUtil.saveConnectionNotification(ConnectionNotification.NEVER)

            // Focus
            if (binding != null && binding!!.connectionPerApp?.visibility == View.VISIBLE) {
                if (binding != null) {
                    binding!!.actionShare?.nextFocusUpId = binding!!.connectionPerApp!!.id
                }
            } else {
                if (binding != null) {
                    binding!!.actionShare?.nextFocusUpId = binding!!.networkProtection!!.id
                }
            }

            // WIFI
            if (binding != null) {
                binding!!.secureWifi?.nextFocusUpId = binding!!.autoConnectField!!.checkBoxId
            }
            if (binding != null) {
                binding!!.wifiNetworks?.nextFocusDownId = binding!!.networkProtection!!.id
            }
            if (binding != null) {
                binding!!.portField?.nextFocusDownId = binding!!.autoConnectField!!.checkBoxId
            }
            if (binding != null) {
                binding!!.connectionPerApp?.nextFocusUpId =
                    binding!!.networkProtection!!.id
            }

            // Header
            if (binding != null && binding!!.restoreAccountField?.visibility == View.VISIBLE) {
                if (binding != null) {
                    binding!!.faqField?.nextFocusUpId =
                        binding!!.upgradeAccountField!!.id
                }
            } else if (binding != null && binding!!.upgradeAccountField?.visibility == View.VISIBLE) {
                if (binding != null) {
                    binding!!.faqField?.nextFocusUpId =
                        binding!!.upgradeAccountField!!.id
                }
            }
            // Rows other than OpenVPN have no port rows (updateProtocolViews hides them), so DNS
            // links straight to the auto-connect checkbox.
            if (!AppState.getConnectionProtocol().isOpenVPN) {
                // DNS
                if (binding != null) {
                    binding!!.configureDns?.nextFocusDownId =
                        binding!!.autoConnectField!!.checkBoxId
                }
                if (binding != null) {
                    binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                        binding!!.configureDns!!.id
                }
            } else {
                // Randomport
                if (binding != null) {
                    binding!!.configureDns?.nextFocusDownId =
                        binding!!.randomPort!!.checkBoxId
                }
                // Random port on means the port row is hidden, so the chain runs DNS → random port
                // → auto-connect. With it off the chain is DNS → random port → port →
                // auto-connect.
                if (AppState.isRandomPort()) {
                    if (binding != null) {
                        binding!!.randomPort?.checkBox()?.nextFocusDownId =
                            binding!!.autoConnectField!!.checkBoxId
                    }
                    if (binding != null) {
                        binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                            binding!!.randomPort!!.checkBoxId
                    }
                } else {
                    if (binding != null) {
                        binding!!.randomPort?.checkBox()?.nextFocusDownId =
                            binding!!.portField!!.id
                    }
                    if (binding != null) {
                        binding!!.portField?.nextFocusUpId =
                            binding!!.randomPort!!.checkBoxId
                    }
                    if (binding != null) {
                        binding!!.portField?.nextFocusDownId =
                            binding!!.autoConnectField!!.checkBoxId
                    }
                    if (binding != null) {
                        binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                            binding!!.portField!!.id
                    }
                }
            }
            // The Wi-Fi rows are visible only when auto-connect is on, so network protection's
            // upward neighbour switches between the Wi-Fi networks row and the auto-connect
            // checkbox. applyAutoConnectState keeps this in step later.
            if (AppState.isAutoConnectEnabled()) {
                if (binding != null) {
                    binding!!.networkProtection?.nextFocusUpId =
                        binding!!.wifiNetworks!!.id
                }
            } else {
                if (binding != null) {
                    binding!!.networkProtection?.nextFocusUpId =
                        binding!!.autoConnectField!!.checkBoxId
                }
            }
        }

        // Listeners
        if (binding != null) {
            // Turning auto-connect on without Wi-Fi permissions opens the permission screen and
            // returns before the state is applied, so AppState stays unchanged. observePermissions
            // later settles the checkbox and the saved state once the permission result arrives.
            binding!!.autoConnectField?.setOnChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (wifiViewModel != null && !wifiViewModel!!.hasPermissions() && binding != null && binding!!.autoConnectField?.isChecked == true) {
                    startActivity(
                        Intent(
                            context,
                            WifiPermissionsActivity::class.java
                        )
                    )
                    return@OnCheckedChangeListener
                }
                applyAutoConnectState()
            })
        }
        if (binding != null) {
            // Saves the choice and redraws the protocol rows, so the manual port row hides or
            // shows at once.
            binding!!.randomPort?.setOnChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                AppState.useRandomPort(isChecked)
                updateProtocolViews()
            })
        }
        if (binding != null) {
            // Saves the WireGuard optimization switch directly. Its visibility is handled in
            // updateProtocolViews.
            binding!!.disableWireguardOptimizationField?.setOnChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                AppState.disableWireGuardOptimization(
                    isChecked
                )
            })
        }
        if (binding != null) {
            binding!!.protectionNotificationField?.centerTitleVertically()
        }
    }

    /**
     * Redraws the auto-connect rows whenever the shared auto-connect flag changes elsewhere. The
     * fragment itself is the lifecycle owner here, and updateAutoConnectViews checks binding
     * before each view access.
     */
    fun observeAutoConnectChanged() {
        WiFiViewModel.autoConnectChanged.observe(
            this,
            Observer<Boolean?> { result: Boolean? ->
                updateAutoConnectViews()
            }
        )
    }

    /**
     * After a successful login, including the one started by a restore, the texts are refreshed
     * inside a coroutine on the fragment's lifecycleScope.
     */
    private fun observeLoginSuccess() {
        if (userViewModel != null && userViewModel!!.loginSuccess != null) {
            userViewModel!!.loginSuccess.observe(this, Observer<Boolean> { isLogin ->
                lifecycleScope.launch {
                    setupTexts()
                }
            })
        }
    }

    /**
     * Asks before quitting, and adds a line about disabling protection when the VPN is connected.
     * Yes casts the host to BaseActivity and calls quitApp.
     */
    private fun showQuitDialog() {
        var message = getString(R.string.Message_Quit)
        if (MyApplication.isVpnConnected) {
            message = message + "\n" + getString(R.string.Message_DisablingProtection)
        }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.app_name))
            .setMessage(message)
            .setPositiveButton(
                getString(R.string.Common_Yes)
            ) { di, i ->
                (activity as BaseActivity<*>).quitApp()
                di.dismiss()
            }.setNegativeButton(
                getString(R.string.Common_Cancel)
            ) { dialog1, which -> dialog1.dismiss() }
        builder.show()
    }

    /**
     * Any change to the message list, to a read mark or to a deletion recounts the unread badge.
     * These observers are tied to the view lifecycle, so they stop when the view is destroyed.
     */
    private fun observeMessages() {
        MessagesViewModel.messages.observe(viewLifecycleOwner) { messageList -> updateUnreadBadge() }
        MessagesViewModel.messageMarkedRead.observe(viewLifecycleOwner) { markedRead -> updateUnreadBadge() }
        MessagesViewModel.messageDeleted.observe(
            viewLifecycleOwner
        ) { deleted -> updateUnreadBadge() }
    }

    /**
     * The central refresh. It re-applies every title from string resources so that a language
     * change appears, then calls the update methods that redraw descriptions, badges and banners.
     * It runs from setupViewState, from the user and login observers, after a language change and
     * from updateUI.
     */
    private fun setupTexts() {
        if (binding != null) {
            binding!!.notificationsHeader?.setText(R.string.MessageCenter_Notifications)
        }
        if (binding != null) {
            binding!!.connectionHeader?.setText(R.string.SettingsPage_ConnectionBlock)
        }
        if (binding != null) {
            binding!!.appHeader?.setText(R.string.SettingsPage_AppSettingsBlock)
        }
        if (binding != null) {
            binding!!.aboutHeader?.setText(R.string.SettingsPage_About)
        }
        // actionBar is the ActionBarBinding bound in onCreateView. The host activity's own support
        // action bar is given the same title further down.
        if (actionBar != null) {
            actionBar!!.title?.setText(R.string.Common_Settings)
        }
        updateAutoConnectCheckbox()
        if (binding != null) {
            binding!!.contactSupportField?.setTitle(R.string.ContactSupportPage_Title)
        }
        if (binding != null) {
            binding!!.socialCenterField?.setTitle(R.string.SocialCenter_Title)
        }
        if (binding != null) {
            binding!!.languageField?.setTitle(R.string.SettingsPage_LanguageText)
        }
        if (binding != null) {
            binding!!.protectionNotificationField?.setTitle(R.string.SettingsPage_ShowNotificationTitle)
        }
        if (binding != null) {
            binding!!.autoConnectField?.setTitle(R.string.SettingsPage_AutoConnectTitle)
        }
        if (binding != null) {
            binding!!.restoreAccountField?.setTitle(R.string.SettingsPage_RestorePurchaseTitle)
        }
        if (binding != null) {
            binding!!.aboutField?.setTitle(R.string.SettingsPage_About)
        }
        if (binding != null) {
            binding!!.logoutField?.setText(R.string.Menu_LogoutButton)
        }
        if (binding != null) {
            binding!!.manageAccountField?.setTitle(R.string.Settings_ManageAccount)
        }
        if (binding != null) {
            binding!!.faqField?.setTitle(R.string.SettingsPage_FAQ)
        }
        if (binding != null) {
            binding!!.connectionProtocolField?.setTitle(R.string.Common_Protocol)
        }
        if (binding != null) {
            binding!!.portField?.setTitle(R.string.Common_Port)
        }
        if (binding != null) {
            binding!!.rateApp?.setTitle(R.string.Action_RateApp)
        }
        if (binding != null) {
            binding!!.actionShare?.setTitle(R.string.MenuView_ShareButton)
        }
        if (binding != null) {
            binding!!.actionQuit?.setText(R.string.Action_Quit)
        }
        if (binding != null) {
            binding!!.randomPort?.setTitle(R.string.UI_settingsForm_OpenVPN_ChooseRandomPort)
        }
        if (binding != null) {
            binding!!.messagesField?.setTitle(R.string.MessageCenter_ShowMessages)
        }
        if (binding != null) {
            binding!!.networkProtection?.setTitle(R.string.Settings_NetworkProtection)
        }
        if (binding != null) {
            binding!!.configureDns?.setTitle(R.string.UI_settingsForm_ConfigureDNS)
        }
        if (binding != null) {
            binding!!.internetProtocolField?.setTitle(R.string.UI_settingsForm_General_ServerIPVersion)
        }
        if (binding != null) {
            binding!!.dnsFilter?.setTitle(R.string.Settings_SmartGuard)
        }
        if (binding != null) {
            binding!!.lockAppField?.setTitle(R.string.Settings_LockApp)
        }
        if (binding != null) {
            binding!!.disableWireguardOptimizationField?.setTitle(R.string.WireGuard_DisableOptimization)
        }
        updateProtocolViews()
        updateInternetProtocolDescription()
        updateNotificationDescription()
        updateLanguageDescription()
        // The support action bar is used only when the host is a BaseActivity. Otherwise this step
        // is skipped.
        var actionBar: ActionBar? = null
        val baseActivity = if (activity is BaseActivity<*>) activity as BaseActivity<*> else null
        if (baseActivity != null) {
            actionBar = baseActivity.supportActionBar
        }
        if (actionBar != null) {
            actionBar.setTitle(R.string.Common_Settings)
        }
        if (binding != null) {
            // The version label is the localized prefix, a space, and the value returned by
            // AppUtil.getVersion.
            binding!!.appVersion?.text = getString(R.string.Settings_Version) + " " + AppUtil.getVersion(
                requireContext()
            )
        }
        updateAutoConnectViews()
        updateUnreadBadge()
        updateDnsDescription()
        updateAppearance()
        updateManageAccountBanner()
    }

    /**
     * A non-null restore result ends the current session with logout(true), clears the cached
     * server list and logs in again with the pair's first and second strings. This order means the
     * new login starts from an empty server list.
     */
    private fun observeRestore() {
        if (purchaseViewModel != null && purchaseViewModel!!.restore != null) {
            purchaseViewModel!!.restore.observe(this, Observer<Pair<String, String>?> { result: Pair<String, String>? ->
                hideProgress()
                if (result != null) {
                    if (userViewModel != null) {
                        userViewModel!!.logout(true)
                    }
                    ServersViewModel.servers.value = null
                    if (userViewModel != null) {
                        userViewModel!!.login(false, result.first, result.second)
                    }
                }
            })
        }
        // When the restore needs a password, the modal is shown with the string the LiveData
        // sends. The password entered goes into a second restorePurchase call with the same stored
        // purchase, and the progress indicator stays up until an observer hides it.
        if (purchaseViewModel != null && purchaseViewModel!!.openRestorePurchaseModal != null) {
            purchaseViewModel!!.openRestorePurchaseModal.observe(this, Observer<String> { result: String ->
                hideProgress()
                RestorePurchaseModal.alert(
                    requireContext()
                ) { password: String ->
                    showProgress()
                    purchaseViewModel?.restorePurchase(
                        purchase!!, password
                    )
                }.show(result)
            })
        }
    }

    /**
     * Both error sources hide the progress indicator and show the error message, but only when the
     * error carries one.
     */
    private fun observeRequestError() {
        if (purchaseViewModel != null && purchaseViewModel!!.restoreRequestError != null) {
            purchaseViewModel!!.restoreRequestError.observe(this, Observer<RequestError?> { result: RequestError? ->
                hideProgress()
                val error = result!!.error
                if (error != null) {
                    showError(error)
                }
            })
        }
        // The login error LiveData lives in UserViewModel's companion, so login failures started
        // from any screen appear here too.
        UserViewModel.loginRequestError.observe(this, Observer<RequestError?> { result: RequestError? ->
            hideProgress()
            val error = result!!.error
            if (error != null) {
                showError(error)
            }
        })
    }

    /**
     * Opened for a result. A successful language pick is handled in onActivityResult under
     * LANGUAGE_SELECTION_REQUEST_CODE.
     */
    fun openLanguageList() {
        startActivityForResult(
            Intent(activity, LanguageListActivity::class.java),
            LANGUAGE_SELECTION_REQUEST_CODE
        )
    }

    /**
     * Any change to the user redraws all texts. This includes the manage-account banner, which
     * depends on canSetCredentials.
     */
    fun observeUser() {
        UserViewModel.user.observe(
            viewLifecycleOwner
        ) { result: UserResponse? -> setupTexts() }
    }

    /**
     * After a successful logout the host is sent to the login screen, but only when it is a
     * TabBarActivity. Any other host does nothing here.
     */
    fun observeLogout() {
        UserViewModel.logoutSuccess.observe(
            this
        ) { result: Boolean? ->
            if (activity is TabBarActivity) {
                (activity as TabBarActivity?)!!.navigateToLogin()
            }
        }
    }

    /**
     * The action bar's back button returns to the first tab of TabBarActivity instead of popping a
     * screen.
     */
    private fun selectHomeTab() {
        if (activity is TabBarActivity) {
            (activity as TabBarActivity?)!!.selectTab(0)
        }
    }

    /**
     * Yes dismisses the dialog, shows progress and starts restorePurchase with the purchase kept
     * from the inventory. The outcome arrives through the restore, modal and error observers, and
     * each of them hides the progress.
     */
    private fun showRestorePurchaseDialog() {
        AlertDialog.Builder(
            requireContext()
        )
            .setMessage(getString(R.string.SettingsPage_RestorePurchaseDescription))
            .setPositiveButton(
                getString(R.string.Common_Yes)
            ) { di, i ->
                di.dismiss()
                showProgress()
                if (purchaseViewModel != null) {
                    purchaseViewModel!!.restorePurchase(purchase!!)
                }
            }.setNegativeButton(
                getString(R.string.Common_No)
            ) { dialog1, which -> dialog1.dismiss() }
            .show()
    }

    fun openConnectionPerApp() {
        startActivity(
            Intent(
                context,
                ConnectionPerAppActivity::class.java
            )
        )
    }

    /**
     * Skipped when the binding or the protocol row is missing. Otherwise it shows the protocol
     * name and the saved port. With OpenVPN the random-port row is shown and the manual port row
     * appears only while random port is off. Other protocols hide both port rows. Example: OpenVPN
     * with random port on shows random port but hides the port row and its divider.
     */
    fun updateProtocolViews() {
        if (binding != null && binding!!.connectionProtocolField != null) {
            if (binding != null) {
                binding!!.connectionProtocolField?.setDescription(
                    AppState.getConnectionProtocol().getName(
                        requireContext()
                    )
                )
            }
            if (binding != null) {
                binding!!.portField?.setDescription(AppState.getPort())
            }
            if (AppState.getConnectionProtocol().isOpenVPN) {
                if (binding != null) {
                    binding!!.randomPort?.visibility = View.VISIBLE
                }
                if (binding != null) {
                    binding!!.randomPortDivider?.visibility = View.VISIBLE
                }
                if (binding != null) {
                    binding!!.portField?.visibility =
                        if (AppState.isRandomPort()) View.GONE else View.VISIBLE
                }
                if (binding != null) {
                    binding!!.portDivider?.visibility =
                        if (AppState.isRandomPort()) View.GONE else View.VISIBLE
                }
            } else {
                if (binding != null) {
                    binding!!.portField?.visibility = View.GONE
                }
                if (binding != null) {
                    binding!!.portDivider?.visibility = View.GONE
                }
                if (binding != null) {
                    binding!!.randomPort?.visibility = View.GONE
                }
                if (binding != null) {
                    binding!!.randomPortDivider?.visibility = View.GONE
                }
            }
            // The optimization switch belongs only to WireGuard and automatic WireGuard, so it and
            // its divider are hidden for every other protocol.
            if (AppState.getConnectionProtocol().isWireguard || AppState.getConnectionProtocol().isAutomaticWireGuard) {
                if (binding != null) {
                    binding!!.disableWireguardOptimizationField?.visibility = View.VISIBLE
                }
                if (binding != null) {
                    binding!!.disableWireguardOptimizationDivider?.visibility = View.VISIBLE
                }
            } else {
                if (binding != null) {
                    binding!!.disableWireguardOptimizationField?.visibility = View.GONE
                }
                if (binding != null) {
                    binding!!.disableWireguardOptimizationDivider?.visibility = View.GONE
                }
            }
            // The protocol or random-port state may just have changed, so the TV focus chain from
            // setupViewState is rebuilt here to match the rows that are now visible.
            if (BuildUtil.isAndroidTV(context)) {
                if (!AppState.getConnectionProtocol().isOpenVPN) {
                    if (binding != null) {
                        binding!!.configureDns?.nextFocusDownId =
                            binding!!.autoConnectField!!.checkBoxId
                    }
                    if (binding != null) {
                        binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                            binding!!.configureDns!!.id
                    }
                } else {
                    // Randomport
                    if (binding != null) {
                        binding!!.configureDns?.nextFocusDownId =
                            binding!!.randomPort!!.checkBoxId
                    }
                    if (AppState.isRandomPort()) {
                        if (binding != null) {
                            binding!!.randomPort?.checkBox()?.nextFocusDownId =
                                binding!!.autoConnectField!!.checkBoxId
                        }
                        if (binding != null) {
                            binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                                binding!!.randomPort!!.checkBoxId
                        }
                    } else {
                        if (binding != null) {
                            binding!!.randomPort?.checkBox()?.nextFocusDownId =
                                binding!!.portField!!.id
                        }
                        if (binding != null) {
                            binding!!.portField?.nextFocusUpId =
                                binding!!.randomPort!!.checkBoxId
                        }
                        if (binding != null) {
                            binding!!.portField?.nextFocusDownId =
                                binding!!.autoConnectField!!.checkBoxId
                        }
                        if (binding != null) {
                            binding!!.autoConnectField?.checkBox()?.nextFocusUpId =
                                binding!!.portField!!.id
                        }
                    }
                }
            }
        }
    }

    /**
     * The remaining open methods start their screens without waiting for a result, so nothing
     * comes back to onActivityResult from them.
     */
    fun openManageAccount() {
        startActivity(Intent(activity, ManageAccountActivity::class.java))
    }

    fun openSmartGuard() {
        startActivity(
            Intent(activity,
                SmartGuardActivity::class.java)
        )
    }

    fun openSocialCenter() {
        startActivity(
            Intent(activity,
                SocialCenterActivity::class.java)
        )
    }

    /**
     * Started for a result with CONTACT_SUPPORT_REQUEST. No branch of onActivityResult handles
     * that code.
     */
    fun openContactSupport() {
        startActivityForResult(
            Intent(activity, ContactSupportActivity::class.java),
            CONTACT_SUPPORT_REQUEST
        )
    }

    fun openSocialShare() {
        startActivity(
            Intent(
                context,
                SocialShareListActivity::class.java
            )
        )
    }

    /**
     * The three mode shortcuts differ only in the AutoConnectMode they pass, which later comes
     * back as the key in onOptionClick.
     */
    fun showSecureWifiOptions() {
        showAutoConnectOptions(AutoConnectMode.SECURE_WIFI)
    }

    fun showTrademarksDialog() {
        AlertDialog.Builder(
            requireContext()
        ).setTitle(getString(R.string.Common_Trademarks))
            .setMessage(getString(R.string.Trademarks_Text))
            .setNegativeButton(
                getString(R.string.Common_Cancel)
            ) { dialog1, which -> dialog1.dismiss() }
            .show()
    }

    fun openSelectedNetworks() {
        startActivity(
            Intent(
                context,
                SelectedNetworksActivity::class.java
            )
        )
    }

    /**
     * The overlay is inflated only once, and only when the host is a TabBarActivity. The listener
     * and back-press registration happen at that same moment. On later calls the stored view is
     * reused with the new mode, and if it was never created the safe calls make this do nothing.
     */
    fun showAutoConnectOptions(mode: AutoConnectMode) {
        if (autoConnectOptionsView == null && activity != null) {
            if (activity is TabBarActivity) {
                autoConnectOptionsView =
                    (activity as TabBarActivity?)!!.inflateAutoConnectOptionView()
            }
            if (autoConnectOptionsView != null) {
                autoConnectOptionsView!!.setListener(this)
            }
            if (autoConnectOptionsView != null) {
                autoConnectOptionsView!!.registerBackPressListener(this)
            }
        }
        autoConnectOptionsView?.showView(mode)
        autoConnectOptionsView?.setFocus()
    }

    fun rateApp() {
        ViewNavigator.goToRateApp(requireContext())
    }

    /**
     * The banner is the view with id banner inside the manage-account row. It shows "!" while the
     * user can still set credentials and is hidden otherwise.
     */
    fun updateManageAccountBanner() {
        val banner = if (binding != null && binding!!.manageAccountField != null) binding!!.manageAccountField!!
            .findViewById<AppTextView?>(R.id.banner) else null
        if (AppState.getUser().canSetCredentials) {
            if (banner != null) {
                banner.visibility = View.VISIBLE
            }
            if (banner != null) {
                banner.text = "!"
            }
        } else {
            if (banner != null) {
                banner.visibility = View.GONE
            }
        }
    }

    /**
     * If permission is refused while the checkbox is ticked, the box is toggled off. The state is
     * then applied from the box, so AppState and the network service follow what the box shows.
     * Example: permission false with the box ticked ends with auto-connect saved as off and the
     * service stopped.
     */
    fun observePermissions() {
        WiFiViewModel.permissions.observe(
            this
        ) { result: Boolean? ->
            if (result == false && binding != null && binding!!.autoConnectField
                    ?.isChecked == true
            ) {
                if (binding != null) {
                    binding!!.autoConnectField?.checkBox()?.toggle()
                }
            }
            applyAutoConnectState()
        }
    }

    /**
     * Links each row to its action. Rows that change a setting shown on this screen open their
     * screens for a result, so onActivityResult can refresh the matching description.
     */
    fun setClickListeners() {
        if (binding != null) {
            binding!!.languageField?.setOnClickListener { v: View? -> openLanguageList() }
        }
        if (binding != null) {
            binding!!.connectionProtocolField?.setOnClickListener { v: View? -> openProtocolList() }
        }
        if (binding != null) {
            binding!!.secureWifi?.setOnClickListener { v: View? -> showSecureWifiOptions() }
        }
        if (binding != null) {
            binding!!.insecureWifi?.setOnClickListener { v: View? -> showInsecureWifiOptions() }
        }
        if (binding != null) {
            binding!!.mobileNetwork?.setOnClickListener { v: View? -> showMobileOptions() }
        }
        if (binding != null) {
            binding!!.wifiNetworks?.setOnClickListener { v: View? -> openSelectedNetworks() }
        }
        if (binding != null) {
            binding!!.protectionNotificationField?.setOnClickListener { v: View? -> openConnectionNotificationList() }
        }
        if (binding != null) {
            binding!!.restoreAccountField?.setOnClickListener { v: View? -> showRestorePurchaseDialog() }
        }
        if (binding != null) {
            binding!!.portField?.setOnClickListener { v: View? -> showPortDialog() }
        }
        if (binding != null) {
            binding!!.faqField?.setOnClickListener { v: View? -> openFaq() }
        }
        if (binding != null) {
            binding!!.aboutField?.setOnClickListener { v: View? -> showAboutDialog() }
        }
        if (binding != null) {
            binding!!.rateApp?.setOnClickListener { v: View? -> rateApp() }
        }
        if (binding != null) {
            binding!!.actionShare?.setOnClickListener { v: View? -> openSocialShare() }
        }
        if (binding != null) {
            binding!!.actionQuit?.setOnClickListener { v: View? -> showQuitDialog() }
        }
        if (binding != null) {
            binding!!.connectionPerApp?.setOnClickListener { v: View? -> openConnectionPerApp() }
        }
        if (binding != null) {
            binding!!.logoutField?.setOnClickListener { v: View? -> showLogoutDialog() }
        }
        if (binding != null) {
            binding!!.contactSupportField?.setOnClickListener { v: View? -> openContactSupport() }
        }
        if (actionBar != null) {
            actionBar!!.backButton?.setOnClickListener { v: View? -> selectHomeTab() }
        }
        if (binding != null) {
            binding!!.messagesField?.setOnClickListener { v: View? -> openMessages() }
        }
        if (binding != null) {
            binding!!.networkProtection?.setOnClickListener { v: View? -> openNetworkProtection() }
        }
        if (binding != null) {
            // DNS and appearance return through onActivityResult, which redraws only their
            // descriptions.
            binding!!.configureDns?.setOnClickListener { v: View? ->
                startActivityForResult(
                    Intent(
                        requireContext(),
                        DnsActivity::class.java
                    ), CONFIGURE_DNS_REQUEST_CODE
                )
            }
        }
        if (binding != null) {
            binding!!.appearance?.setOnClickListener { v: View? ->
                startActivityForResult(
                    Intent(
                        requireContext(),
                        AppearanceActivity::class.java
                    ), APPEARANCE_REQUEST_CODE
                )
            }
        }
        if (binding != null) {
            // The upgrade row opens the upgrade screen directly and expects no result.
            binding!!.upgradeAccountField?.setOnClickListener { v: View? -> SecondUpgradeActivity.Companion.openUpgrade(requireContext()) }
        }
        if (binding != null) {
            binding!!.manageAccountField?.setOnClickListener { view -> openManageAccount() }
        }
        if (binding != null) {
            binding!!.internetProtocolField?.setOnClickListener { view -> openInternetProtocolList() }
        }
        if (binding != null) {
            binding!!.dnsFilter?.setOnClickListener { view -> openSmartGuard() }
        }
        if (binding != null) {
            binding!!.socialCenterField?.setOnClickListener { view -> openSocialCenter() }
        }
        if (binding != null) {
            binding!!.lockAppField?.setOnClickListener { view -> openLockApp() }
        }
    }

    /**
     * The click index follows the order of items. Indexes 0 to 2 open privacy, terms and
     * trademarks, and anything else opens licenses, so the array and the when must be changed
     * together.
     */
    fun showAboutDialog() {
        val items = arrayOf<CharSequence>(
            getString(R.string.Settings_PrivacyPolicyTitle),
            getString(R.string.SettingsPage_TermsOfService),
            getString(R.string.Common_Trademarks),
            getString(R.string.Common_Licenses)
        )
        AlertDialog.Builder(
            requireContext()
        ).setTitle(getString(R.string.SettingsPage_About))
            .setItems(
                items
            ) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> openPrivacyPolicy()
                    1 -> openTerms()
                    2 -> showTrademarksDialog()
                    else -> openLicenses()
                }
            }
            .show()
    }

    /**
     * Reads the checkbox, treating a missing binding as unchecked, and saves the value. When it is
     * on, the network service is started, the auto-connect rows are shown and network protection's
     * up-focus points at the Wi-Fi networks row. When it is off, the foreground service is
     * stopped, the rows are hidden and up-focus points back at the checkbox.
     */
    fun applyAutoConnectState() {
        AppState.setAutoConnect(
            binding != null && binding!!.autoConnectField
                ?.isChecked == true
        )
        if (binding != null && binding!!.autoConnectField
                ?.isChecked == true
        ) {
            NetworkSchedulerService.startNetworkService(true)
            if (binding != null) {
                binding!!.autoconnectLayout?.visibility = View.VISIBLE
            }
            if (binding != null) {
                binding!!.networkProtection?.nextFocusUpId =
                    binding!!.wifiNetworks!!.id
            }
        } else {
            NetworkSchedulerService.stopForeground()
            if (binding != null) {
                binding!!.autoconnectLayout?.visibility = View.GONE
            }
            if (binding != null) {
                binding!!.networkProtection?.nextFocusUpId =
                    binding!!.autoConnectField!!.checkBoxId
            }
        }
    }

    /**
     * The result may carry the action "UPGRADE". onActivityResult then opens the upgrade screen
     * instead of refreshing the protocol rows.
     */
    fun openProtocolList() {
        startActivityForResult(
            Intent(activity, ProtocolListActivity::class.java),
            PROTOCOL_SELECTION_REQUEST_CODE
        )
    }

    fun openFaq() {
        startActivity(
            WebViewActivity.faqIntent(
                requireActivity(),
                getString(R.string.SettingsPage_FAQ)
            )
        )
    }

    fun showInsecureWifiOptions() {
        showAutoConnectOptions(AutoConnectMode.INSECURE_WIFI)
    }

    fun openInternetProtocolList() {
        startActivityForResult(
            Intent(
                requireContext(),
                VPNTunnelInternetProtocolListActivity::class.java
            ),
            INTERNET_PROTOCOL_REQUEST_CODE
        )
    }

    /**
     * Terms and licenses both go through WebViewActivity.buildIntent, with the page argument and
     * the title taken from string resources.
     */
    fun openTerms() {
        startActivity(
            WebViewActivity.buildIntent(
                requireActivity(),
                getString(R.string.legal_url),
                getString(R.string.SettingsPage_TermsOfService)
            )
        )
    }

    fun openLicenses() {
        startActivity(
            WebViewActivity.buildIntent(
                requireActivity(),
                getString(R.string.Common_Licenses),
                getString(R.string.Common_Licenses)
            )
        )
    }

    fun openLockApp() {
        startActivity(Intent(activity, LockAppActivity::class.java))
    }

    /**
     * Runs only while a host activity is attached and not finishing. When the VPN is connected the
     * warning and the confirm button change to a disconnect wording. Both confirm paths show
     * progress and call logout, and the logoutSuccess observer then moves on to the login screen.
     */
    fun showLogoutDialog() {
        if (activity != null && !requireActivity().isFinishing) {
            if (MyApplication.isVpnConnected) {
                AlertDialog.Builder(
                    requireContext()
                )
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.Message_LoggingOutConnected))
                    .setNegativeButton(
                        getString(R.string.Common_Cancel)
                    ) { dialog, which -> dialog.dismiss() }
                    .setPositiveButton(
                        R.string.UI_Tray_Disconnect
                    ) { di, i ->
                        showProgress()
                        if (userViewModel != null) {
                            userViewModel!!.logout()
                        }
                    }
                    .show()
            } else {
                AlertDialog.Builder(
                    requireContext()
                )
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.Message_Logout))
                    .setPositiveButton(
                        R.string.Menu_LogoutButton
                    ) { dialog1, which ->
                        showProgress()
                        if (userViewModel != null) {
                            userViewModel!!.logout()
                        }
                    }
                    .setNegativeButton(
                        getString(R.string.Common_Cancel)
                    ) { dialog, which -> dialog.dismiss() }
                    .show()
            }
        }
    }

    /**
     * Each branch stands alone and acts only on RESULT_OK. Most of them refresh one row and then
     * pass a RESULT_ code to the host activity through setResult, so whoever opened the settings
     * can tell what changed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NETWORK_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (activity != null) {
                activity!!.setResult(
                    RESULT_NETWORK_SELECTION_CHANGED
                )
            }
        }
        // After a language change, the user hash and cached servers are cleared and user info is
        // fetched again with true. The server list is fetched only once that response arrives.
        // Widgets, the language row and the inbox are then refreshed, and setupTexts reloads every
        // title in the new language.
        if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AppState.getUser().hash = null
            ServersViewModel.servers.value = null
            if (userViewModel != null) {
                userViewModel!!.getUserInfo(
                    true,
                    object : BaseRepository.APIResponse<Boolean> {
                        override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                            if (serversViewModel != null) {
                                serversViewModel!!.getServers()
                            }
                        }
                    }
                )
            }
            AppUtil.updateWidgets(MyApplication.isVpnConnected)
            updateLanguageDescription()
            if (activity != null) {
                activity!!.setResult(
                    RESULT_LANGUAGE_SELECTION_CHANGED
                )
            }
            if (messagesViewModel != null) {
                messagesViewModel!!.getInbox(false)
            }
            setupTexts()
        }
        if (requestCode == PROTOCOL_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A protocol screen that returns the "UPGRADE" action sends the user to the upgrade
            // screen. The protocol rows are not redrawn in that case and no result is passed on.
            if (data != null && data.action == "UPGRADE") {
                SecondUpgradeActivity.Companion.openUpgrade(requireContext())
            } else {
                updateProtocolViews()
                if (activity != null) {
                    activity!!.setResult(RESULT_PROTOCOL_SELECTION_CHANGED)
                }
            }
        }
        // The checkbox is re-read from AppState because the auto mode may have been changed on the
        // other screen.
        if (requestCode == AUTO_MODE_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateAutoConnectCheckbox()
            if (activity != null) {
                activity!!.setResult(
                    RESULT_AUTO_MODE_SELECTION_CHANGED
                )
            }
        }
        if (requestCode == CONNECTION_NOTIFICATION_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateNotificationDescription()
            if (activity != null) {
                activity!!.setResult(
                    RESULT_CONNECTION_NOTIFICATION_SELECTION_CHANGED
                )
            }
        }
        if (requestCode == CONFIGURE_DNS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateDnsDescription()
        }
        if (requestCode == APPEARANCE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateAppearance()
        }
        if (requestCode == INTERNET_PROTOCOL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateInternetProtocolDescription()
        }
    }

    /**
     * Fetches the five view models through ViewModelProviders with this fragment as scope. The
     * observers and dialogs that use them are set up later, in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serversViewModel = ViewModelProviders.of(this).get(
            ServersViewModel::class.java
        )
        userViewModel = ViewModelProviders.of(this).get(
            UserViewModel::class.java
        )
        messagesViewModel = ViewModelProviders.of(this).get(
            MessagesViewModel::class.java
        )
        purchaseViewModel = ViewModelProviders.of(this).get(
            PurchaseViewModel::class.java
        )
        wifiViewModel = ViewModelProviders.of(this).get(
            WiFiViewModel::class.java
        )
    }

    /**
     * The action bar views are bound from the same root, so they live inside this fragment's
     * layout. The three checkboxes take their saved values here, before onViewCreated attaches
     * their change listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSettingsBinding.inflate(
            inflater,
            container,
            false
        )
        actionBar = ActionBarBinding.bind(binding!!.root)
        if (binding != null) {
            binding!!.autoConnectField?.isChecked = AppState.isAutoConnectEnabled()
        }
        if (binding != null) {
            binding!!.randomPort?.isChecked = AppState.isRandomPort()
        }
        if (binding != null) {
            binding!!.disableWireguardOptimizationField?.isChecked =
                AppState.isWireGuardOptimizationDisabled()
        }
        return binding!!.root
    }

    /**
     * Closes the billing connection before the view is torn down. The purchase found earlier
     * remains in the purchase field.
     */
    override fun onDestroyView() {
        if (subscriptionUtil != null) {
            subscriptionUtil!!.unbind()
        }
        super.onDestroyView()
    }

    /**
     * The key is cast back to the AutoConnectMode passed to showView, and the option is saved by
     * its ordinal. Reordering AutoConnectOption therefore changes what the stored values mean.
     */
    override fun onOptionClick(key: Any?, option: AutoConnectOption) {
        AppState.save(
            (key as AutoConnectMode),
            option.ordinal
        )
        updateAutoConnectViews()
    }

    /**
     * Billing is set up only when in-app purchases are enabled and the build has a store. The view
     * state is set before the click handlers and observers are attached, so their first callbacks
     * find the rows already filled in.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (AppState.getUser().isInAppEnabled && !BuildUtil.isNoPlayStore) {
            subscriptionUtil = SubscriptionUtil(object : SubscriptionUtil.BillingServiceListener {
                // If billing is not supported the connection is released at once, and the restore
                // row keeps its layout visibility.
                override fun onNotSupported() {
                    if (subscriptionUtil != null) {
                        subscriptionUtil!!.unbind()
                    }
                }

                override fun onServiceConnected() {
                    if (subscriptionUtil != null) {
                        subscriptionUtil!!.getInventory(object : SubscriptionUtil.InventoryListener {
                            // An empty inventory leaves purchase null and hides the restore row.
                            // Otherwise the first purchase is kept and the row is shown.
                            override fun onInventoryFetched(purchases: List<Purchase>) {
                                // Keep the owned purchase for a later restore
                                purchase = purchases.firstOrNull()
                                if (binding != null) {
                                    binding!!.restoreAccountField?.visibility =
                                        if (purchase != null) View.VISIBLE else View.GONE
                                }
                            }

                            // When no data comes back, both purchase and the restore row are left
                            // as they were.
                            override fun onNoData() {
                            }
                        })
                    }
                }
            })
        }
        setupViewState()
        setClickListeners()
        observeMessages()
        observeUser()
        observeLoginSuccess()
        observeLogout()
        observeRestore()
        observeAutoConnectChanged()
        observePermissions()
        observeRequestError()
    }

    fun openMessages() {
        startActivity(Intent(activity, MessagesActivity::class.java))
    }

    fun showMobileOptions() {
        showAutoConnectOptions(AutoConnectMode.MOBILE)
    }

    /**
     * Both the description and the title are set here, so a returning appearance screen or a
     * language change redraws the row fully.
     */
    fun updateAppearance() {
        if (binding != null) {
            binding!!.appearance?.setDescription(AppState.getAppearance().optionName)
        }
        if (binding != null) {
            binding!!.appearance?.setTitle(R.string.Common_Appearance)
        }
    }

    fun openNetworkProtection() {
        startActivity(
            Intent(activity, NetworkProtectionActivity::class.java)
        )
    }

    /**
     * Brings the checkbox and the auto-connect rows into line with AppState, then shows the saved
     * option name for each of the secure Wi-Fi, insecure Wi-Fi and mobile modes.
     */
    fun updateAutoConnectViews() {
        if (binding != null) {
            binding!!.autoConnectField?.isChecked = AppState.isAutoConnectEnabled()
        }
        if (binding != null) {
            binding!!.autoconnectLayout?.visibility =
                if (AppState.isAutoConnectEnabled()) View.VISIBLE else View.GONE
        }
        if (binding != null) {
            binding!!.secureWifi?.setTitle(getString(R.string.AutoConnect_SecureWIFI))
        }
        if (binding != null) {
            binding!!.secureWifi
                ?.setDescription(AppState.getAutoOption(AutoConnectMode.SECURE_WIFI).optionName)
        }
        if (binding != null) {
            binding!!.insecureWifi?.setTitle(getString(R.string.AutoConnect_InsecureWIFI))
        }
        if (binding != null) {
            binding!!.insecureWifi?.setDescription(
                AppState.getAutoOption(AutoConnectMode.INSECURE_WIFI).optionName
            )
        }
        if (binding != null) {
            binding!!.mobileNetwork?.setTitle(getString(R.string.AutoMode_MobileNetwork))
        }
        if (binding != null) {
            binding!!.mobileNetwork?.setDescription(
                AppState.getAutoOption(AutoConnectMode.MOBILE).optionName
            )
        }
        if (binding != null) {
            binding!!.wifiNetworks?.setTitle(getString(R.string.AutoConnect_WiFiNetworks))
        }
    }

    /**
     * The message shows the allowed range, built from AppState.getPort with "MIN_PORT" and
     * "MAX_PORT". The dialog's own EditTextViewBinding hides the fragment's binding inside this
     * method, so the OK handler reaches the port row through this@SettingsFragment.
     */
    fun showPortDialog() {
        if (context != null) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.Common_PortSelection)
            builder.setMessage(
                "(" + AppState.getPort("MIN_PORT") + " - " + AppState.getPort(
                    "MAX_PORT"
                ) + ")"
            )
            val binding =
                EditTextViewBinding.inflate(layoutInflater)
            val editText = binding.editText
            builder.setView(binding.root)
            builder.setNegativeButton(
                R.string.Common_Cancel
            ) { dialog1, id -> dialog1.dismiss() }
            builder.setPositiveButton(
                R.string.Common_OK
            ) { di, i ->
                AppState.savePort(editText!!.text.toString())
                if (this@SettingsFragment.binding != null) {
                    this@SettingsFragment.binding!!.portField?.setDescription(editText.text.toString())
                }
            }
            val dialog = builder.create()
            dialog.show()
            // AlertDialog creates its buttons only when shown, so the OK button is looked up after
            // show and starts disabled and dimmed.
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.alpha = 0.5f
            positiveButton.isEnabled = false
            editText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The OK button is usable only once a port has been typed
                    val enabled = !s.isNullOrEmpty()
                    positiveButton.isEnabled = enabled
                    positiveButton.alpha = if (enabled) 1.0f else 0.5f
                }
            })
        }
    }

    /**
     * The DNS row reads Manual while custom DNS is in use and Auto otherwise.
     */
    fun updateDnsDescription() {
        if (AppState.useCustomDns()) {
            if (binding != null) {
                binding!!.configureDns?.setDescription(R.string.Common_Manual)
            }
        } else {
            if (binding != null) {
                binding!!.configureDns?.setDescription(R.string.VpnProtocol_Auto)
            }
        }
    }

    /**
     * Outside refresh requests run the full text and description pass.
     */
    override fun updateUI() {
        setupTexts()
    }

    /**
     * The count comes from the messages view model and is treated as 0 when that model is missing.
     * Example: 3 unread shows the banner with "3", while 0 or a negative count hides it.
     */
    fun updateUnreadBadge() {
        var counter = 0
        if (messagesViewModel != null) {
            counter = messagesViewModel!!.numberOfUnreadMessages
        }
        val banner = if (binding != null && binding!!.messagesField != null) binding!!.messagesField!!
            .findViewById<AppTextView?>(R.id.banner) else null
        if (counter > 0) {
            if (banner != null) {
                banner.visibility = View.VISIBLE
            }
            if (banner != null) {
                banner.text = counter.toString()
            }
        } else {
            if (banner != null) {
                banner.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the string resource tied to the saved connection notification choice.
     */
    fun updateNotificationDescription() {
        if (binding != null) {
            binding!!.protectionNotificationField?.setDescription(DataUtil.getConnectionNotification().descriptionStringResId)
        }
    }

    fun openPrivacyPolicy() {
        startActivity(
            WebViewActivity.buildIntent(
                requireActivity(),
                getString(R.string.privacy_policy_url),
                getString(R.string.Settings_PrivacyPolicyTitle)
            )
        )
    }

    /**
     * Shows the value of the saved internet protocol type as the row description.
     */
    fun updateInternetProtocolDescription() {
        if (binding != null) {
            binding!!.internetProtocolField?.setDescription(AppState.getInternetProtocolType().value)
        }
    }

    fun openConnectionNotificationList() {
        startActivityForResult(
            Intent(activity, ConnectionNotificationListActivity::class.java),
            CONNECTION_NOTIFICATION_SELECTION_REQUEST_CODE
        )
    }

    /**
     * Converts the saved locale to a string, looks it up with LanguageUtil.find and shows that
     * language's representation.
     */
    fun updateLanguageDescription() {
        if (binding != null) {
            binding!!.languageField?.setDescription(
                LanguageUtil.find(AppState.getLocale().toString()).getRepresentation()
            )
        }
    }

    /**
     * Only the checkbox is synced here. The rows under it are handled by updateAutoConnectViews.
     */
    fun updateAutoConnectCheckbox() {
        if (binding != null) {
            binding!!.autoConnectField?.isChecked = AppState.isAutoConnectEnabled()
        }
    }

    /**
     * Each request code names one screen opened for a result, and each RESULT_ code is what
     * onActivityResult passes to the host for that change. New screens need a code not already in
     * use, or onActivityResult cannot tell their results apart.
     */
    companion object {
        const val NETWORK_SELECTION_REQUEST_CODE: Int = 101
        const val RESULT_NETWORK_SELECTION_CHANGED: Int = 20
        const val LANGUAGE_SELECTION_REQUEST_CODE: Int = 202
        const val RESULT_LANGUAGE_SELECTION_CHANGED: Int = 10
        const val AUTO_MODE_SELECTION_REQUEST_CODE: Int = 303
        const val RESULT_AUTO_MODE_SELECTION_CHANGED: Int = 30
        const val CONNECTION_NOTIFICATION_SELECTION_REQUEST_CODE: Int = 404
        const val RESULT_CONNECTION_NOTIFICATION_SELECTION_CHANGED: Int = 40
        const val PROTOCOL_SELECTION_REQUEST_CODE: Int = 505
        const val RESULT_PROTOCOL_SELECTION_CHANGED: Int = 50
        const val CONFIGURE_DNS_REQUEST_CODE: Int = 606
        const val APPEARANCE_REQUEST_CODE: Int = 707
        const val INTERNET_PROTOCOL_REQUEST_CODE: Int = 808
        const val CONTACT_SUPPORT_REQUEST: Int = 911
    }
}
