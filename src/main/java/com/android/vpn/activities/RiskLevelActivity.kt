/*
 * Shows three risk-level checkboxes that reflect the stored DNS filter's risk entries and writes
 * each toggle straight back to it. The filter is read from AppState once, when the activity is
 * created, and every handler shares it. Each handler changes its risk collection in place, saves
 * the whole filter through AppState.saveDNSFilter and then shows the reconnect toast. The checkbox
 * states are set before the listeners are attached.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityRiskLevelBinding
import com.android.vpn.models.wrappers.DNSFilterWrapper

class RiskLevelActivity : BaseActivity<ActivityRiskLevelBinding>() {
    /**
     * Held for the activity's lifetime; the handlers edit and save this same instance, so it is
     * not reloaded between toggles.
     */
    val filter: DNSFilterWrapper = AppState.getDNSFilter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRiskLevelBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        actionBar?.title?.setText(R.string.Filters_RiskLevel)
        actionBar?.backButton?.setOnClickListener {
            handleBackClick(this, it)
        }
        // Runs before setupListeners, so setting the initial checked states cannot call the
        // handlers and trigger a save.
        updateCheckboxes()
        setupListeners()
    }

    private fun updateCheckboxes() {
        // A box is checked only when its exact lowercase key is in filter.risk; these keys must
        // match the strings that the handlers add and remove.
        binding?.possible?.isChecked = filter.risk.contains("possible")
        binding?.high?.isChecked = filter.risk.contains("high")
        binding?.medium?.isChecked = filter.risk.contains("medium")
        binding?.high?.setTitle(R.string.RiskLevel_High)
        binding?.possible?.setTitle(R.string.RiskLevel_Possible)
        binding?.medium?.setTitle(R.string.RiskLevel_Medium)
    }

    @Suppress("UNUSED_PARAMETER")
    fun handleBackClick(
        activity: RiskLevelActivity,
        view: View,
    ) {
        activity.finish()
    }

    private fun setupListeners() {
        binding?.high?.setOnChangeListener { checkbox: CompoundButton, isChecked: Boolean ->
            onHighRiskChanged(this, checkbox, isChecked)
        }

        binding?.possible?.setOnChangeListener { checkbox: CompoundButton, isChecked: Boolean ->
            onPossibleRiskChanged(this, checkbox, isChecked)
        }

        binding?.medium?.setOnChangeListener { checkbox: CompoundButton, isChecked: Boolean ->
            onMediumRiskChanged(this, checkbox, isChecked)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onHighRiskChanged(
        activity: RiskLevelActivity,
        checkbox: CompoundButton,
        isChecked: Boolean,
    ) {
        // Removing first and adding back only when checked avoids adding high a second time when
        // it was already present.
        activity.filter.risk.remove("high")
        if (isChecked) {
            activity.filter.risk.add("high")
        }
        // Saved on every toggle rather than on leaving the screen, so a change persists even if
        // the activity closes right after.
        AppState.saveDNSFilter(activity.filter)
        showChangeRequiresReconnectToast(activity)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onPossibleRiskChanged(
        activity: RiskLevelActivity,
        checkbox: CompoundButton,
        isChecked: Boolean,
    ) {
        // Same remove-then-add pattern as onHighRiskChanged, for the possible key.
        activity.filter.risk.remove("possible")
        if (isChecked) {
            activity.filter.risk.add("possible")
        }
        AppState.saveDNSFilter(activity.filter)
        showChangeRequiresReconnectToast(activity)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onMediumRiskChanged(
        activity: RiskLevelActivity,
        checkbox: CompoundButton,
        isChecked: Boolean,
    ) {
        // Same pattern for the medium key; the three handlers differ only in the key string.
        activity.filter.risk.remove("medium")
        if (isChecked) {
            activity.filter.risk.add("medium")
        }
        AppState.saveDNSFilter(activity.filter)
        showChangeRequiresReconnectToast(activity)
    }
}
