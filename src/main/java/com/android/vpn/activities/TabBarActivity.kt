/*
 * Hosts the main tabbed screen: a ViewPager of fragments driven by a custom tab bar, plus the
 * bottom-sheet popups, message badges and error dialogs that sit on top of it. onCreate inflates
 * the binding, obtains the view models, styles the home tab, builds the pager adapter and then
 * registers LiveData observers before requesting the inbox. Tab clicks go through setupTabs, which
 * restyles the four icons and moves the pager; selectTab, the back button and state restore all
 * reuse that path by tab index. Shared state lives in AppState and in companion LiveData on the
 * view models, which this activity observes to log out, show dialogs or hide progress.
 */
package com.android.vpn.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.android.installreferrer.api.InstallReferrerClient
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.adapters.ServersPagerAdapter
import com.android.vpn.adapters.TabBarPagerAdapter
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.ActivityTabBarBinding
import com.android.vpn.databinding.TabBarItemBinding
import com.android.vpn.databinding.WarningFreeBinding
import com.android.vpn.fragments.BaseFragment
import com.android.vpn.fragments.ServersMasterFragment
import com.android.vpn.fragments.VPNFragment
import com.android.vpn.models.Language
import com.android.vpn.models.VpnServer
import com.android.vpn.models.WarningType
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.MessagesViewModel
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.ReferrerViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.viewmodels.WiFiViewModel
import com.android.vpn.views.AddCustomServerView
import com.android.vpn.views.AddMultihopPopup
import com.android.vpn.views.AutoConnectOptionsView
import com.android.vpn.views.ConnectionView
import com.android.vpn.views.MultihopConnectionView
import com.android.vpn.views.SortView
import io.sentry.SentryLevel
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetTextI18n")
open class TabBarActivity : BaseActivity<ActivityTabBarBinding>() {

    /**
     * Created in initAdapter; fragments are looked up through it by page index (0 for the VPN
     * page, 1 for the servers master page).
     */
    internal var adapter: TabBarPagerAdapter? = null
    /**
     * View models are obtained in onCreate and stay null until then, so every use goes through a
     * safe call.
     */
    internal var userViewModel: UserViewModel? = null
    private var messagesViewModel: MessagesViewModel? = null
    private var wifiViewModel: WiFiViewModel? = null
    /**
     * Bound to the same root as the activity binding in onCreate, so its tab and icon views belong
     * to the inflated layout.
     */
    internal var tabBar: TabBarItemBinding? = null
    private var referrerViewModel: ReferrerViewModel? = null

//region Load_Locations_and_handle_tab_clicks
    internal open fun initAdapter() {
        // Must run after tabBar is bound, because the click listeners attached below are set
        // through tabBar and would be skipped while it is null.
        adapter = TabBarPagerAdapter(supportFragmentManager, this)
        binding?.viewPager?.isFocusable = false
        binding?.viewPager?.adapter = adapter
        // Keeps pages within four positions of the current one alive, which covers indices 0
        // through 3 that setupTabs navigates to, so fragments are not torn down when switching
        // tabs.
        binding?.viewPager?.offscreenPageLimit = 4
        binding?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Called whenever the visible page changes, whether by swipe or by setupTabs assigning
            // currentItem.
            override fun onPageSelected(position: Int) {
                val fragmentObject: Fragment? = adapter?.getItem(position)
                if (fragmentObject != null) {
                    // Non-BaseFragment pages are skipped by the safe cast instead of failing.
                    val baseFragment = fragmentObject as? BaseFragment<*>
                    baseFragment?.updateUI()
                }
                // Pages 1 and 2 both trigger a refresh of the fragment at index 1, since the
                // servers and streaming tabs share that master fragment.
                if (position == 1 || position == 2) {
                    (adapter?.getItem(1) as? ServersMasterFragment)?.refreshServerListIfNecessary()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // All four tabs share one handler; setupTabs tells them apart by comparing the clicked
        // view.
        tabBar?.homeTab?.setOnClickListener { v: View ->
            tabClicked(v)
        }
        tabBar?.serversTab?.setOnClickListener { v: View ->
            tabClicked(v)
        }
        tabBar?.settingsTab?.setOnClickListener { v: View ->
            tabClicked(v)
        }
        tabBar?.streamingTab?.setOnClickListener { v: View ->
            tabClicked(v)
        }
    }
//endregion

//region Tab_bar_navigation

    internal fun tabClicked(view: View) {
        setupTabs(view)
    }

    /**
     * Highlights one icon with the solid typeface and the selected colour, resets the other three
     * to the light typeface and white, then moves the pager. Home maps to page 0, servers and
     * streaming both to page 1 (switching the inner master fragment to sub-page 0 or 1), and
     * settings to page 3. A view matching none of the tab views changes nothing.
     */
    internal open fun setupTabs(selectedTab: View) {
        // Both typefaces are loaded from assets on every call, which is why the fonts are not
        // cached in fields.
        val awesome = Typeface.createFromAsset(assets, "fonts/FontAwesome5Pro-Light-300.otf")
        val awesomeBold = Typeface.createFromAsset(assets, "fonts/FontAwesome5Pro-Solid-900.otf")

        when (selectedTab) {
            tabBar?.homeTab -> {
                tabBar?.homeIcon?.typeface = awesomeBold
                tabBar?.serversIcon?.typeface = awesome
                tabBar?.streamingIcon?.typeface = awesome
                tabBar?.settingsIcon?.typeface = awesome

                tabBar?.homeIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill))
                tabBar?.serversIcon?.setTextColor(Color.WHITE)
                tabBar?.streamingIcon?.setTextColor(Color.WHITE)

                if (Objects.nonNull(tabBar?.settingsIcon)) { tabBar?.settingsIcon?.setTextColor(Color.WHITE) }

                binding?.viewPager?.currentItem = 0
            }
            tabBar?.serversTab -> {
                // Users whose account cannot connect get the paid-renewal warning dialog instead;
                // icons and page stay as they were.
                if (AppState.getUser().canConnect) {
                    tabBar?.homeIcon?.typeface = awesome
                    tabBar?.serversIcon?.typeface = awesomeBold
                    tabBar?.streamingIcon?.typeface = awesome
                    tabBar?.settingsIcon?.typeface = awesome

                    tabBar?.homeIcon?.setTextColor(Color.WHITE)
                    tabBar?.serversIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill))
                    tabBar?.streamingIcon?.setTextColor(Color.WHITE)
                    tabBar?.settingsIcon?.setTextColor(Color.WHITE)

                    (adapter?.getItem(1) as? ServersMasterFragment)?.onChange(0,false)
                    binding?.viewPager?.currentItem = 1
                } else {
                    val warningPagePaidRenewal = NotificationUtil.createWarningNotificationDialogForType(this, WarningType.PAID_RENEWAL)
                    warningPagePaidRenewal.show()
                }
            }
            tabBar?.streamingTab -> {
                if (AppState.getUser().canConnect) {
                    tabBar?.homeIcon?.typeface = awesome
                    tabBar?.serversIcon?.typeface = awesome
                    tabBar?.streamingIcon?.typeface = awesomeBold
                    tabBar?.settingsIcon?.typeface = awesome

                    tabBar?.homeIcon?.setTextColor(Color.WHITE)
                    tabBar?.serversIcon?.setTextColor(Color.WHITE)
                    tabBar?.streamingIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill))
                    tabBar?.settingsIcon?.setTextColor(Color.WHITE)

                    binding?.viewPager?.currentItem = 1
                    (adapter?.getItem(1) as? ServersMasterFragment)?.onChange(1,false)
                } else {
                    val warningPagePaidRenewal = NotificationUtil.createWarningNotificationDialogForType(this, WarningType.PAID_RENEWAL)
                    warningPagePaidRenewal.show()
                }
            }
            tabBar?.settingsTab -> {
                tabBar?.homeIcon?.typeface = awesome
                tabBar?.serversIcon?.typeface = awesome
                tabBar?.streamingIcon?.typeface = awesome
                tabBar?.settingsIcon?.typeface = awesomeBold

                tabBar?.homeIcon?.setTextColor(Color.WHITE)
                tabBar?.serversIcon?.setTextColor(Color.WHITE)
                tabBar?.streamingIcon?.setTextColor(Color.WHITE)

                if (Objects.nonNull(tabBar?.settingsIcon)) { tabBar?.settingsIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill)) }

                binding?.viewPager?.currentItem = 3
            }
        }
    }

    /**
     * Maps a tab number to its view and reuses setupTabs, so tab 1 and tab 2 both land on pager
     * page 1. Numbers outside 0 to 3 are ignored; the non-null assertions throw if called before
     * tabBar is bound in onCreate.
     */
    open fun selectTab(tabNumber: Int) {
        when(tabNumber) {
            0 -> setupTabs(tabBar!!.homeTab)
            1 -> setupTabs(tabBar!!.serversTab)
            2 -> setupTabs(tabBar!!.streamingTab)
            3 -> setupTabs(tabBar!!.settingsTab)
            else -> {}
        }
    }

    /**
     * Compares against the pager page, not the tab, so isCurrentTab(1) is true for both the
     * servers and streaming tabs and isCurrentTab(2) is false whenever the pager is driven only by
     * setupTabs.
     */
    fun isCurrentTab(tab: Int): Boolean {
        return tab == binding?.viewPager?.currentItem
    }

    /**
     * Restyles the tab bar for the servers (stream false) or streaming (stream true) tab without
     * moving the pager or checking canConnect, for callers that have already switched the inner
     * page themselves.
     */
    fun prepareLocationTabs(stream: Boolean) {
        val awesome = Typeface.createFromAsset(assets, "fonts/FontAwesome5Pro-Light-300.otf")
        val awesomeBold = Typeface.createFromAsset(assets, "fonts/FontAwesome5Pro-Solid-900.otf")

        if (stream) {
            tabBar?.homeIcon?.typeface = awesome
            tabBar?.serversIcon?.typeface = awesome
            tabBar?.streamingIcon?.typeface = awesomeBold
            tabBar?.settingsIcon?.typeface = awesome

            tabBar?.homeIcon?.setTextColor(Color.WHITE)
            tabBar?.serversIcon?.setTextColor(Color.WHITE)
            tabBar?.streamingIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill))

            if (Objects.nonNull(tabBar?.settingsIcon)) { tabBar?.settingsIcon?.setTextColor(Color.WHITE) }
        } else {
            tabBar?.homeIcon?.typeface = awesome
            tabBar?.serversIcon?.typeface = awesomeBold
            tabBar?.streamingIcon?.typeface = awesome
            tabBar?.settingsIcon?.typeface = awesome

            tabBar?.homeIcon?.setTextColor(Color.WHITE)
            tabBar?.serversIcon?.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_selected_fill))
            tabBar?.streamingIcon?.setTextColor(Color.WHITE)

            if (Objects.nonNull(tabBar?.settingsIcon)) { tabBar?.settingsIcon?.setTextColor(Color.WHITE) }
        }
    }
//endregion

//region Delegates

    fun navigateToLogin() {
        val loginActivity = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so Back
        // from the login screen cannot return here.
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(loginActivity)
    }

    /**
     * Only accounts that cannot connect on a build that has the Play Store go to plan selection;
     * every other case, including paid users and no-Play-Store builds, opens
     * SecondUpgradeActivity.
     */
    fun openUpgradeView() {
        if (!AppState.getUser().canConnect && !BuildUtil.isNoPlayStore) {
            startActivity(Intent(this, PlanSelectionActivity::class.java))
        } else {
            SecondUpgradeActivity.openUpgrade(this)
        }
    }

    /**
     * Switches to the VPN tab first so the toggle action runs with page 0 visible, then waits one
     * second before toggling. The delayed job is bound to lifecycleScope, so it is cancelled if
     * the activity is destroyed during the wait.
     */
    fun disconnect() {
        selectTab(0)
        lifecycleScope.launch {
            delay(1000)
            withContext(Dispatchers.Main) {
                ToggleProtectionAction(this@TabBarActivity).run()
            }
        }
    }

    /**
     * Requires the adapter to exist and page 0 to be a VPNFragment; the cast is unchecked and
     * throws otherwise.
     */
    fun reconnectVPN() {
        selectTab(0)
        (adapter?.getItem(0) as VPNFragment).reconnectVPN()
    }
//endregion

//region Popups

    open fun inflateAddCustomServerView(): AddCustomServerView? {
        val addCustomServerView = UIElements.getAddCustomServerView(this)
        addCustomServerView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        // A clickable cover consumes touches so the content underneath cannot be tapped while the
        // popup is open.
        coverView.isClickable = true
        // Alpha 153 of 255 gives black at about 60 percent opacity.
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        // The cover is added before the popup, so the popup is drawn on top of it.
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        addCustomServerView.coverView = coverView
        (addCustomServerView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(addCustomServerView)
        // The height is read immediately; before the first layout pass it is 0, and the elvis
        // fallback also gives 0 when binding is null.
        addCustomServerView.setParentHeight(binding?.activityMain?.height ?: 0)
        addCustomServerView.visibility = View.GONE
        return addCustomServerView
    }

    /**
     * Same construction as inflateAddCustomServerView: hidden dim cover, hidden bottom-aligned
     * popup, one new pair per call.
     */
    open fun inflateAddMultihopPopup(): AddMultihopPopup? {
        val addMultihopPopup = UIElements.getAddMultihopPopup(this)
        addMultihopPopup.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        coverView.isClickable = true
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        addMultihopPopup.coverView = coverView
        (addMultihopPopup.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(addMultihopPopup)
        addMultihopPopup.setParentHeight(binding?.activityMain?.height ?: 0)
        addMultihopPopup.visibility = View.GONE
        return addMultihopPopup
    }

    /**
     * Same cover-and-popup construction, here for the auto-connect options sheet.
     */
    open fun inflateAutoConnectOptionView(): AutoConnectOptionsView? {
        val autoConnectOptionsView = UIElements.getAutoConnectOptionsView(this)
        autoConnectOptionsView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        coverView.isClickable = true
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        autoConnectOptionsView.coverView = coverView
        (autoConnectOptionsView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(autoConnectOptionsView)
        autoConnectOptionsView.setParentHeight(binding?.activityMain?.height ?: 0)
        autoConnectOptionsView.visibility = View.GONE
        return autoConnectOptionsView
    }

    /**
     * Same cover-and-popup construction, here for the connection sheet.
     */
    open fun inflateConnectionView(): ConnectionView? {
        val connectionView = UIElements.getConnectionView(this)
        connectionView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        coverView.isClickable = true
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        connectionView.coverView = coverView
        (connectionView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(connectionView)
        connectionView.setParentHeight(binding?.activityMain?.height ?: 0)
        connectionView.visibility = View.GONE
        return connectionView
    }

    open fun inflateMultihopConnectionView(): MultihopConnectionView? {
        val multihopConnectionView = UIElements.getMultihopConnectionView(this)
        multihopConnectionView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        coverView.isClickable = true
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        multihopConnectionView.coverView = coverView
        (multihopConnectionView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(multihopConnectionView)
        // This view exposes parentHeight as a property rather than a setter method; the value
        // passed is the same layout height as in the other popups.
        multihopConnectionView.parentHeight = binding?.activityMain?.height ?: 0
        multihopConnectionView.visibility = View.GONE
        return multihopConnectionView
    }

    /**
     * Unlike the other popups, the sort view is constructed directly rather than through
     * UIElements and cannot be overridden by subclasses.
     */
    fun inflateSortView(): SortView? {
        val sortView = SortView(this)
        sortView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Dimmed overlay placed behind the popup
        val coverView = View(this)
        coverView.isClickable = true
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.activityMain?.addView(coverView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        sortView.coverView = coverView
        (sortView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.activityMain?.addView(sortView)
        sortView.setParentHeight(binding?.activityMain?.height ?: 0)
        sortView.visibility = View.GONE
        return sortView
    }
//endregion

//region Others

    fun observeMessages() {
        // Every inbox update first refreshes the badge, then picks at most one message to present.
        // A message with a gaPayload wins over an in-app payload, which wins over the isUp1 flag;
        // a message with none of these is not presented.
        MessagesViewModel.messages.observe(this, {
            checkMessagesAndAccountCredentials()
            val messageToShow = this.messagesViewModel?.getMessageToShow()
            if (messageToShow != null) {
            if (messageToShow.gaPayload != null) {
                val callIntent = Intent(
                    this@TabBarActivity,
                    GeneralMessageActivity::class.java
                )
                callIntent.putExtra(
                    "MESSAGE",
                    messageToShow
                )
                startActivity(callIntent)
            } else if (messageToShow.inAppPayload != null
                && binding != null && binding!!.placeholderImage != null
            ) {
                InAppMessageActivity.present(
                    binding!!.placeholderImage,
                    this,
                    messageToShow
                )
            } else if (messageToShow.isUp1) {
                val intent = Intent(this, FreeTrialActivity::class.java)
                startActivity(intent)
                // Records the automatic open each time, but only marks the message opened when
                // isOpened is not exactly TRUE, so a null value counts as unopened.
                this.messagesViewModel?.messageAutoOpened(
                    messageToShow.id ?: ""
                )
                if (!java.lang.Boolean.TRUE.equals(messageToShow.isOpened)) {
                    this.messagesViewModel?.markAsOpened(
                        messageToShow.id ?: ""
                    )
                }
            }
        }
        })

        // Read and delete events only change the unread count, so the badge is recomputed without
        // presenting anything.
        MessagesViewModel.messageMarkedRead.observe(this, {
            checkMessagesAndAccountCredentials()
        })

        MessagesViewModel.messageDeleted.observe(this, {
            checkMessagesAndAccountCredentials()
        })

    }

    internal open fun loadMessages() {
        messagesViewModel?.getInbox()
    }

    /**
     * A user who can still set credentials sees a "!" badge regardless of unread messages.
     * Otherwise the badge shows the unread count, for example 3 gives "3", and is hidden at 0 or
     * when the messages view model is null.
     */
    open fun checkMessagesAndAccountCredentials() {
        if (AppState.getUser().canSetCredentials) {
            tabBar?.banner?.visibility = View.VISIBLE
            tabBar?.banner?.setText("!")
        } else {
            val count: Int = messagesViewModel?.numberOfUnreadMessages ?: 0
            if (count > 0) {
                tabBar?.banner?.visibility = View.VISIBLE
                tabBar?.banner?.text = count.toString()
            } else {
                tabBar?.banner?.visibility = View.GONE
            }
        }
    }

    /**
     * A quick server is only kept while a VPN connection is active; when disconnected it is
     * cleared and widgets are told the current connection state. Any failure is reported to Sentry
     * at error level rather than propagated.
     */
    fun clearQuickServerIfDisconnected() {
        if (!MyApplication.isVpnConnected) {
            try {
                AppState.saveQuickServer(null)
                // Force UI redraw with accurate state
                AppUtil.updateWidgets(MyApplication.isVpnConnected)
            } catch (e: Exception) {
                CustomSentryManager.reportEvent(message = e.message ?: "", level = SentryLevel.ERROR, type = SentryType.GLOBAL, t = e)
            }
        }
    }

    /**
     * Applies the locale to resources and then re-reads the tab labels, which would otherwise keep
     * the old language until recreated.
     */
    fun changeLocale(lang: String) {
        AppUtil.changeLocale(lang, resources)
        refreshLabels()
    }

    internal open fun refreshLabels() {
        // The home label is a fixed string and is not localized, unlike the other three tabs.
        tabBar?.homeTab?.text = "VPN"
        tabBar?.serversTab?.setText(R.string.SettingsPage_LocationText)
        tabBar?.streamingTab?.setText(R.string.Servers_Streaming)
        tabBar?.settingsTab?.setText(R.string.Common_Settings)
    }
//endregion

//region State_Handling
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the pager page, not the tab, so the servers and streaming tabs both save 1.
        outState.putInt("SELECTED_TAB", binding?.viewPager?.currentItem ?: 0)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val selected = savedInstanceState.getInt("SELECTED_TAB")
        // Page 2 is restored as tab 3 and every other value as the same tab; for example a saved 1
        // restores the servers tab and a saved 3 restores settings.
        selectTab(if (selected == 2) (selected + 1) else selected)
    }

    fun reloadFragments() {
        // Asks the pager adapter to re-query its pages, which re-runs its item position logic for
        // the current fragments.
        adapter?.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // On pager page 1 (servers or streaming), Back returns to the home tab instead of leaving,
        // but only when no registered back callback, such as one from a fragment, would handle it
        // first.
        if (binding?.viewPager?.currentItem == 1 && !onBackPressedDispatcher.hasEnabledCallbacks()) {
            selectTab(0)
        } else {
            super.onBackPressed()
        }
    }

//endregion

//region Upgrade
    private fun observeLoginSuccess() {
        // After a successful login, the tab switch sequence runs two seconds later on the main
        // thread, cancelled if the activity is destroyed first.
        userViewModel?.loginSuccess?.observe(this, {
            lifecycleScope.launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    TabSwitchSequence(this@TabBarActivity).run()
                }
            }
        })
    }

    fun observeOpenUpgrade() {
        // Any emission opens the upgrade screen; the emitted value is not inspected.
        PurchaseViewModel.openUpgrade.observe(this, {
            SecondUpgradeActivity.openUpgrade(this)
        })
    }

    fun observeMultihopInvalidated() {
        // An emitted 404 means the saved multihop pair is reported invalid: the user is told and
        // can only dismiss with OK, which removes the server through the servers pager. Any other
        // value shows a choice between staying connected and disconnecting.
        VpnViewModel.multihopInvalidated.observe(this, {
            try {
                if (it == 404) {
                    // The quick server takes precedence over the saved server when one is set.
                    val server: VpnServer = AppState.getQuickServer() ?: AppState.getServer()
                    val serverName = server.displayName
                    val exitName = server.exitServer?.displayName
                    // The title joins entry and exit display names with a hyphen, for example
                    // "Paris" and "Berlin" give "Paris-Berlin".
                    val title = serverName + "-" + exitName
                    AlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.NewMultihopVpn_Invalidated, title))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.Common_OK)
                            ) { _, _ ->
                                try {
                                    val serversAdapter: ServersPagerAdapter? = (adapter?.getItem(1) as? ServersMasterFragment)?.adapter
                                    // Page 2 of the inner servers pager is the one given the
                                    // delete; any exception here is swallowed, so a missing page
                                    // simply leaves the server in place.
                                    serversAdapter?.getItem(2)?.deleteClicked(server)
                                } catch (ignored: Exception) { }
                            }.show()
                } else {
                    // This local binding shadows the activity binding, so the dialog views below
                    // come from the freshly inflated warning layout.
                    val binding = WarningFreeBinding.inflate(layoutInflater)
                    val dialog = AlertDialog.Builder(this).setView(binding.root).create()
                    binding.titleText.text = getString(R.string.app_name)
                    binding.messageText.text = getString(R.string.NewMultihopVpn_NotEstablished)
                    binding.leftButton.text = getString(R.string.Common_StayConnected)
                    binding.rightButton.text = getString(R.string.UI_Tray_Disconnect)

                    binding.leftButton.setOnClickListener { dialog.dismiss() }
                    binding.rightButton.setOnClickListener {
                        // Disconnect switches to the home tab and toggles protection after a
                        // one-second delay, so the dialog is dismissed before the toggle runs.
                        disconnect()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            } catch (ignore: Exception) { }
        })
    }

    fun observeDnsFilterInvalidated() {
        // Every emission shows the same stay-or-disconnect dialog as the non-404 multihop case,
        // with a filter-specific message; the emitted value is not inspected.
        VpnViewModel.dnsFilterInvalidated.observe(this, {
            try {
                val binding = WarningFreeBinding.inflate(layoutInflater)
                val dialog = AlertDialog.Builder(this).setView(binding.root).create()
                binding.titleText.text = getString(R.string.app_name)
                binding.messageText.text = getString(R.string.Filters_NotEstablished)
                binding.leftButton.text = getString(R.string.Common_StayConnected)
                binding.rightButton.text = getString(R.string.UI_Tray_Disconnect)

                binding.leftButton.setOnClickListener { dialog.dismiss() }
                binding.rightButton.setOnClickListener {
                    disconnect()
                    dialog.dismiss()
                }
                dialog.show()
            } catch (ignore: Exception) { }
        })
    }

    private fun observeErrors() {
        // A forbidden response ends the session fully: the VPN and network services are stopped,
        // the user is logged out and the task is replaced by the login screen.
        BaseViewModel.forbiddenError.observe(this, {
            VpnManagerService.stopVpnService(MyApplication.get())
            NetworkSchedulerService.stopNetworkService()
            userViewModel?.logout(true)
            navigateToLogin()
        })

        BaseViewModel.apiError.observe(this, {
            lifecycleScope.launch(Dispatchers.Main) {
                hideProgress()
                // Setting the shared hideProgress flag lets other observers of it, outside this
                // activity, hide their own progress indicators as well.
                BaseViewModel.hideProgress.value = true
            }
        })

        BaseViewModel.noNetworkError.observe(this, {
            hideProgress(); BaseViewModel.hideProgress.value = true
        })

        BaseViewModel.unknownError.observe(this, {
            hideProgress(); BaseViewModel.hideProgress.value = true
            // Unknown errors only show a message when they carry an error value; otherwise
            // progress is just hidden.
            it.error?.let { error -> showError(error) }
        })

        VpnViewModel.vpnError.observe(this, {
            hideProgress(); BaseViewModel.hideProgress.value = true; showError(it)
        })
    }

    fun observeJobStatus() {
        // A job status carrying both a username and a password triggers a fresh logout and login
        // with those credentials; a status missing either is ignored.
        userViewModel?.jobStatus?.observe(this, {
            if (it.username != null && it.password != null) {
                userViewModel?.logout(true)
                userViewModel?.login(false, it.username!!, it.password!!)
            }
        })
    }
//endregion

//region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before the tab bar is bound, because tabBar is bound from
        // the same root view.
        binding = ActivityTabBarBinding.inflate(layoutInflater)
        tabBar = TabBarItemBinding.bind(binding!!.root)
        setContentView(binding?.root)
        bindViews(binding!!.root)

        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        messagesViewModel = ViewModelProviders.of(this).get(MessagesViewModel::class.java)
        wifiViewModel = ViewModelProviders.of(this).get(WiFiViewModel::class.java)
        referrerViewModel = ViewModelProviders.of(this).get(ReferrerViewModel::class.java)

        // Runs before any UI setup so the first render sees the quick server cleared when no
        // connection is active.
        clearQuickServerIfDisconnected()
        // The home tab is styled before initAdapter runs, so the pager position set here happens
        // before the adapter is attached.
        setupTabs(tabBar!!.homeTab)
        initAdapter()

        // Start network job service
        NetworkSchedulerService.startNetworkService(AppState.isAutoConnectEnabled())

        // Observers are registered before loadMessages so the inbox request below is answered into
        // an already-registered observer.
        observeErrors()
        observeMessages()
        observeJobStatus()
        observeLoginSuccess()
        observeOpenUpgrade()
        observeMultihopInvalidated()
        observeDnsFilterInvalidated()
        loadMessages()

        // Each launch flag schedules its own action two seconds after creation; both can be set,
        // in which case both run.
        if (intent.getBooleanExtra("OPEN_UPGRADE", false))
            lifecycleScope.launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    OpenUpgradeAction(this@TabBarActivity).run()
                }
            }
        if (intent.getBooleanExtra("connect", false))
            lifecycleScope.launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    ReconnectVpnAction(this@TabBarActivity).run()
                }
            }

        referrerViewModel?.getReferrerInfoIfNecessary(InstallReferrerClient.newBuilder(this).build())
        // When the stored locale string is exactly "fa", the app switches to English and persists
        // that choice, so later resumes also load English.
        if (AppState.getLocale().toString() == "fa") {
            AppUtil.changeLocale(Language.ENGLISH.locale, resources)
            AppState.save(Language.ENGLISH)
        }

        // Runs last, after all observers are in place, so any login or error events it causes are
        // handled by them.
        userViewModel?.migrateUser()
    }

    override fun onResume() {
        super.onResume()
        // The saved language is reapplied on every resume, so a change made elsewhere takes effect
        // when returning here.
        changeLocale(AppState.getLanguage().locale)

        // With auto-connect on, missing Wi-Fi permissions open the permissions screen, and this
        // repeats on every resume until they are granted.
        if (AppState.isAutoConnectEnabled()) {
            if (wifiViewModel != null && !wifiViewModel!!.hasPermissions()) {
                startActivity(Intent(this, WifiPermissionsActivity::class.java))
            }
        }
    }
//endregion
}
