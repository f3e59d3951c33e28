/*
 * Shows the DNS filter settings held by AppState and saves them back when the user changes a
 * setting. Each toggle writes one field of the shared DNSFilterWrapper, saves the whole wrapper
 * through AppState.saveDNSFilter, and then calls showChangeRequiresReconnectToast. onCreate
 * inflates the layout, fills the views, then attaches listeners, and onResume reloads the wrapper
 * so values saved by other screens appear. Whether a row is shown depends on both the filter value
 * and the user's per-feature Smartguard.DisplayState. The parental age screen returns its result
 * through a launcher registered in setupListeners, so that method must run before
 * openParentalAgeList.
 */
package com.android.vpn.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.select.ParentalAgeListActivity
import com.android.vpn.databinding.ActivitySmartGuardBinding
import com.android.vpn.models.ParentalAge
import com.android.vpn.models.Smartguard
import com.android.vpn.models.wrappers.DNSFilterWrapper
import com.android.vpn.views.CheckboxField
import com.android.vpn.views.showCustomToast

class SmartGuardActivity : BaseActivity<ActivitySmartGuardBinding>() {

    /**
     * Assigned only in setupListeners; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parentalAgeSelectionLauncher: ActivityResultLauncher<Intent>

    /**
     * Handlers change this object in place and then save it, so the object on screen and the
     * object saved are the same instance.
     */
    var dnsFilter: DNSFilterWrapper = AppState.getDNSFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is a companion field, so the reset applies to every instance of the activity, not
        // just this one.
        DID_SHOW_CHANGE_REQUIRES_RECONNECT_TOAST = false
        binding = ActivitySmartGuardBinding.inflate(layoutInflater)
        // binding was assigned on the line above, so the !! cannot fail here.
        setContentView(binding!!.root)

        bindViews(binding!!.root)

        actionBar?.title?.setText(R.string.Settings_SmartGuard)

        actionBar?.backButton?.setOnClickListener { view ->
            closeActivity(this, view)
        }

        refreshFilterViews()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()

        // Reads the filter from AppState again, so values saved while another screen was open
        // replace the copy held since creation.
        dnsFilter = AppState.getDNSFilter()
        refreshFilterViews()
    }

    private fun refreshFilterViews() {

        binding?.blockAds?.setTitle(R.string.Filters_BlockAds)
        binding?.malwareProtection?.setTitle(R.string.Filters_MalwareProtection)
        binding?.parentalFilter?.setTitle(R.string.Filters_ParentalFilter)
        binding?.parentalFilterAge?.setTitle(R.string.Filters_ParentalFilterAgeLimit)
        binding?.advancedSettings?.setTitle(R.string.Settings_AdvancedSettings)
        binding?.redirectDns?.setTitle(R.string.Filters_Redirect)
        binding?.filterTrackers?.setTitle(R.string.Filters_Trackers)
        binding?.safeSearch?.setTitle(R.string.Filters_SafeSearch)
        binding?.malicious?.setTitle(R.string.Filters_Malicious)
        binding?.blacklisted?.setDescriptionFontAwesome()
        binding?.whitelisted?.setDescriptionFontAwesome()

        // Both conditions must hold; for example, advanced set to true with a Hidden or any
        // non-Available state keeps the section GONE.
        if (dnsFilter.advanced && AppState.getUser().advancedDisplayState == Smartguard.DisplayState.Available)
            binding?.advancedLayout?.visibility = View.VISIBLE
        else
            binding?.advancedLayout?.visibility = View.GONE

        binding?.blockAds?.setChecked(dnsFilter.ads)
        binding?.malwareProtection?.setChecked(dnsFilter.malware)
        // A parental age of 0 means the filter is off, so any positive age shows the box as
        // checked.
        binding?.parentalFilter?.setChecked(dnsFilter.pg > 0)
        binding?.advancedSettings?.setChecked(dnsFilter.advanced)
        binding?.redirectDns?.setChecked(dnsFilter.forceDns)
        binding?.filterTrackers?.setChecked(dnsFilter.trackers)
        binding?.safeSearch?.setChecked(dnsFilter.safeSearch)
        binding?.malicious?.setChecked(dnsFilter.malicious)

        binding?.blockAds?.setDisplayState(AppState.getUser().adBlockDisplayState)
        // Only the Hidden state removes the divider; every other state keeps it visible.
        binding?.dividerAds?.visibility = if (AppState.getUser().adBlockDisplayState == Smartguard.DisplayState.Hidden) View.GONE else View.VISIBLE
        binding?.malwareProtection?.setDisplayState(AppState.getUser().malwareProtectionDisplayState)
        binding?.dividerMalware?.visibility = if (AppState.getUser().malwareProtectionDisplayState == Smartguard.DisplayState.Hidden) View.GONE else View.VISIBLE
        binding?.parentalFilter?.setDisplayState(AppState.getUser().parentalFilterDisplayState)
        binding?.dividerParentalFilter?.visibility = if (AppState.getUser().parentalFilterDisplayState == Smartguard.DisplayState.Hidden) View.GONE else View.VISIBLE

        binding?.advancedSettings?.setDisplayState(AppState.getUser().advancedDisplayState)
        binding?.dividerAdvancedSettings?.visibility = if (AppState.getUser().advancedDisplayState == Smartguard.DisplayState.Hidden) View.GONE else View.VISIBLE

        // Gives a blank description when dnsFilter.risk matches none of the three levels.
        binding?.riskLevel?.setDescription(buildRiskLevelText())

        // Also rewrites the age description from dnsFilter.pg.
        updateParentalFilterVisibility()

    }

    private fun setupListeners() {

        // BLOCK ADS
        binding?.blockAds?.setOnChangeListener { _, checked -> onAdsChanged(checked) }
        binding?.blockAds?.setUpgradeClickListener(object : CheckboxField.OnItemClickListener {
            override fun onUpgradeSelected() {
                SecondUpgradeActivity.openUpgrade(this@SmartGuardActivity)
            }
        })

        // MALWARE PROTECTION
        binding?.malwareProtection?.setOnChangeListener { _, checked -> onMalwareChanged(checked) }
        binding?.malwareProtection?.setUpgradeClickListener(object : CheckboxField.OnItemClickListener {
            override fun onUpgradeSelected() {
                SecondUpgradeActivity.openUpgrade(this@SmartGuardActivity)
            }
        })

        // PARENTAL FILTER
        binding?.parentalFilter?.setOnChangeListener { _, checked -> onParentalFilterChanged(checked) }
        binding?.parentalFilter?.setUpgradeClickListener(object : CheckboxField.OnItemClickListener {
            override fun onUpgradeSelected() {
                SecondUpgradeActivity.openUpgrade(this@SmartGuardActivity)
            }
        })

        // The result comes back to the launcher registered just below.
        binding?.parentalFilterAge?.setOnClickListener { view -> openParentalAgeList(this, view) }

        // Registering here, during onCreate, meets the library's rule that launchers must be
        // registered before the activity is started.
        parentalAgeSelectionLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                // Runs only when the result is RESULT_OK; a cancelled selection leaves the
                // description unchanged and shows no toast.
                updateParentalAgeDescription()
                showChangeRequiresReconnectToast(this)
            }
        }

        // ADVANCED SETTINGS
        binding?.advancedSettings?.setOnChangeListener { _, checked ->
            dnsFilter.advanced = checked

            // Sets visibility from the new checkbox value alone; refreshFilterViews checks the
            // display state again on the next refresh.
            if (checked)
                binding?.advancedLayout?.visibility = View.VISIBLE
            else
                binding?.advancedLayout?.visibility = View.GONE

            // The whole wrapper is saved, not just the advanced flag.
            AppState.saveDNSFilter(dnsFilter)
            showChangeRequiresReconnectToast(this)
        }
        binding?.advancedSettings?.setUpgradeClickListener(object : CheckboxField.OnItemClickListener {
            override fun onUpgradeSelected() {
                SecondUpgradeActivity.openUpgrade(this@SmartGuardActivity)
            }
        })

        // FORCE APP DNS
        binding?.redirectDns?.setOnChangeListener { _, checked -> onForceDnsChanged(checked) }

        // FILTER TRACKERS
        binding?.filterTrackers?.setOnChangeListener { _, checked -> onTrackersChanged(checked) }

        // SAFE SEARCH
        binding?.safeSearch?.setOnChangeListener { _, checked -> onSafeSearchChanged(checked) }

        // MALICIOUS FILTER
        binding?.malicious?.setOnChangeListener { _, checked -> onMaliciousChanged(checked) }

        // RISK LEVEL
        binding?.riskLevel?.setOnClickListener { view -> openRiskLevel(this, view) }

        // WHITELIST
        binding?.whitelisted?.setOnClickListener { view -> openWhitelist(this, view) }

        // BLACKLIST
        binding?.blacklisted?.setOnClickListener { view -> openBlacklist(this, view) }

    }

    /**
     * Shows the raw number stored in pg, so a disabled filter shows "0".
     */
    fun updateParentalAgeDescription() {
        binding?.parentalFilterAge?.setDescription(dnsFilter.pg.toString())
    }

    /**
     * Adds a label for each level that dnsFilter.risk contains, always in the order possible,
     * medium, high, whatever order risk uses. For example, a risk value that contains "high" and
     * "medium" gives the Medium label, then ", ", then the High label.
     */
    fun buildRiskLevelText(): String {
        var text = ""

        if (dnsFilter.risk.contains("possible"))
            text += getString(R.string.RiskLevel_Possible) + ", "

        if (dnsFilter.risk.contains("medium"))
            text += getString(R.string.RiskLevel_Medium) + ", "

        if (dnsFilter.risk.contains("high"))
            text += getString(R.string.RiskLevel_High) + ", "

        // Removes the trailing separator added after the last label, so "A, B, " becomes "A, B";
        // an empty text stays empty.
        text = text.removeSuffix(", ")
        return text
    }

    fun updateParentalFilterVisibility() {
        // Checks the checkbox state, not dnsFilter.pg, and also requires the Available state.
        if (binding?.parentalFilter?.isChecked == true && AppState.getUser().parentalFilterDisplayState == Smartguard.DisplayState.Available)
            binding?.parentalFilterContainer?.visibility = View.VISIBLE
        else
            binding?.parentalFilterContainer?.visibility = View.GONE

        updateParentalAgeDescription()
    }

    /**
     * Each handler follows the same steps: set one field, save the whole wrapper, then show the
     * reconnect toast.
     */
    private fun onAdsChanged(checked: Boolean) {
        dnsFilter.ads = checked
        AppState.saveDNSFilter(dnsFilter)

        // The ad-block warning appears only when ads are turned on, before the reconnect toast.
        if (checked) {
            showCustomToast(getString(R.string.Filters_AdBlockWarning), Toast.LENGTH_LONG)
        }

        showChangeRequiresReconnectToast(this)
    }

    private fun onMaliciousChanged(checked: Boolean) {
        dnsFilter.malicious = checked
        AppState.saveDNSFilter(dnsFilter)

        showChangeRequiresReconnectToast(this)
    }

    private fun onMalwareChanged(checked: Boolean) {
        dnsFilter.malware = checked
        AppState.saveDNSFilter(dnsFilter)

        showChangeRequiresReconnectToast(this)
    }

    private fun onParentalFilterChanged(checked: Boolean) {
        // Turning the filter on resets any earlier age to ParentalAge.DEFAULT_AGE; turning it off
        // stores 0, which refreshFilterViews reads as unchecked.
        dnsFilter.pg = if (checked) ParentalAge.DEFAULT_AGE else 0
        AppState.saveDNSFilter(dnsFilter)
        // Shows or hides the age row and refreshes its number to match the new pg value.
        updateParentalFilterVisibility()

        showChangeRequiresReconnectToast(this)
    }

    private fun onForceDnsChanged(checked: Boolean) {
        dnsFilter.forceDns = checked
        AppState.saveDNSFilter(dnsFilter)

        showChangeRequiresReconnectToast(this)
    }

    private fun onTrackersChanged(checked: Boolean) {
        dnsFilter.trackers = checked
        AppState.saveDNSFilter(dnsFilter)

        showChangeRequiresReconnectToast(this)
    }

    private fun onSafeSearchChanged(checked: Boolean) {
        dnsFilter.safeSearch = checked
        AppState.saveDNSFilter(dnsFilter)

        showChangeRequiresReconnectToast(this)
    }

    companion object {

        /**
         * Belongs to the companion object, so it keeps its value across activity instances for the
         * life of the process.
         */
        var DID_SHOW_CHANGE_REQUIRES_RECONNECT_TOAST = false

        /**
         * Intent extra key; its value tells DNSNamesActivity which list to show.
         */
        const val EXTRA_DNS_NAME_TYPE = "EXTRA_DNS_NAME_TYPE"

        fun closeActivity(activity: SmartGuardActivity, view: View) {
            activity.finish()
        }

        fun openRiskLevel(activity: SmartGuardActivity, view: View) {
            val intent = Intent(activity, RiskLevelActivity::class.java)
            activity.startActivity(intent)
        }

        fun openWhitelist(activity: SmartGuardActivity, view: View) {
            val intent = Intent(activity, DNSNamesActivity::class.java)
            // The whitelist and blacklist screens use the same activity and differ only in this
            // extra.
            intent.putExtra(EXTRA_DNS_NAME_TYPE, "WHITELISTED_DNS_NAMES")
            activity.startActivity(intent)
        }

        fun openBlacklist(activity: SmartGuardActivity, view: View) {
            val intent = Intent(activity, DNSNamesActivity::class.java)
            intent.putExtra(EXTRA_DNS_NAME_TYPE, "BLACKLISTED_DNS_NAMES")
            activity.startActivity(intent)
        }

        fun openParentalAgeList(activity: SmartGuardActivity, view: View) {
            val intent = Intent(activity, ParentalAgeListActivity::class.java)
            // Launches through the activity's launcher rather than startActivity, so the result
            // reaches the callback registered in setupListeners.
            activity.parentalAgeSelectionLauncher.launch(intent)
        }
    }
}
