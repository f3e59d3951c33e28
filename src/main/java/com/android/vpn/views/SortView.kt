/*
 * Presents a bottom sheet for choosing a sort order (country name, ping or availability) and
 * reports the choice to a SortListener. Clicking an option only moves the check mark and records
 * pendingType. apply copies that value into selectedType, calls applySort and hides the sheet.
 * showView sizes the sheet and hides rows according to paid status, the listener's type and
 * whether this is a PerAppSortView. It then wires D-pad focus, re-selects selectedType so any
 * unapplied click is discarded, and slides in. setListener should run before showView, because
 * both the default type and the layout depend on it.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.SortViewBinding
import com.android.vpn.fragments.MultihopServersFragment
import com.android.vpn.fragments.StreamServersFragment
import com.android.vpn.views.tooltip.TooltipUtils

open class SortView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0) : OnBackPressedView(context, attrs, defStyleAttr) {

    /**
     * BY_AVAILABILITY is 0 for a free user and 1 for anyone else, so for a non-free user it has
     * the same value as BY_COUNTRY_NAME.
     */
    companion object {
        const val BY_COUNTRY_NAME = 1
        const val BY_PING = 2

        // Evaluated on each access, since it depends on the current user
        val BY_AVAILABILITY: Int
            get() = if (AppState.getUser().isFree) 0 else 1
    }

    private var parentHeight = 0
    internal var coverView: View? = null
    private var listener: SortListener? = null
    /**
     * Read from BY_AVAILABILITY once, when the view is constructed, so it reflects the user at
     * that moment.
     */
    var selectedType = BY_AVAILABILITY
    /**
     * Holds the option clicked but not yet applied, and only typeClicked and setListener change
     * it.
     */
    private var pendingType: Int = BY_AVAILABILITY
    internal var binding: SortViewBinding

    init {
        binding = SortViewBinding.inflate(LayoutInflater.from(context), this, true)
        // A clickable sheet consumes its own touches, so taps on it do not fall through to the
        // cover underneath.
        isClickable = true
        setListeners()
    }

    private fun onCoverClick(view: SortView, v: View) {
        view.hide()
    }

    private fun onCountryButtonClick(view: SortView, v: View) {
        view.typeClicked(v)
    }

    private fun onPingButtonClick(view: SortView, v: View) {
        view.typeClicked(v)
    }

    private fun onAvailabilityButtonClick(view: SortView, v: View) {
        view.typeClicked(v)
    }

    private fun onApplyButtonClick(view: SortView, v: View) {
        view.apply()
    }

    private fun onCloseButtonClick(view: SortView, v: View) {
        view.close()
    }

    /**
     * Leaves pendingType as it is; showView resets it from selectedType the next time the sheet
     * opens.
     */
    private fun hide() {
        backPressedCallback.isEnabled = false
        if (coverView != null) {
            coverView!!.visibility = GONE
        }
        visibility = GONE
    }

    override fun close() {
        hide()
    }

    /**
     * The listener is optional, and the chosen type is still kept in selectedType when none is
     * set.
     */
    fun apply() {
        selectedType = pendingType
        listener?.applySort(selectedType)
        hide()
    }

    val isServersFragmentListener: Boolean
        get() = listener is StreamServersFragment || listener is MultihopServersFragment

    fun setCoverView(cover: View) {
        coverView = cover
        if (coverView != null) {
            coverView!!.isClickable = true
            coverView!!.setOnClickListener { v -> onCoverClick(this, v) }
        }
    }

    fun setFocus() {
        binding.closeButton.requestFocus()
    }

    fun setListener(listener: SortListener) {
        this.listener = listener
        // Both servers fragments get country name as their starting type, because showView hides
        // the ping and availability rows for them.
        if (listener is StreamServersFragment || listener is MultihopServersFragment) {
            selectedType = BY_COUNTRY_NAME
            pendingType = BY_COUNTRY_NAME
        }
    }

    internal open fun setListeners() {
        binding.countryButton.setOnClickListener { v -> onCountryButtonClick(this, v) }
        binding.pingButton.setOnClickListener { v -> onPingButtonClick(this, v) }
        binding.availabilityButton.setOnClickListener { v -> onAvailabilityButtonClick(this, v) }
        binding.applyButton.setOnClickListener { v -> onApplyButtonClick(this, v) }
        binding.closeButton.setOnClickListener { v -> onCloseButtonClick(this, v) }
    }

    fun setParentHeight(height: Int) {
        parentHeight = height
    }

    open fun setupLabels() {
        binding.sortLabel.setText(R.string.Servers_Sort)
        binding.byCountryLabel.setText(R.string.Servers_ByCountryName)
        binding.byPingLabel.setText(R.string.Servers_ByPing)
        binding.byAvailabilityLabel.setText(R.string.Servers_ByAvailability)
        binding.applyButton.setText(R.string.Servers_Apply)
    }

    open fun showView() {
        val paid = AppState.getUser().isPaid
        var shiftValue = 0f
        // Each hidden row takes 40 dp off the height. The sheet is 292 - 80 = 212 dp for the
        // servers fragments (two rows gone), 252 dp for paid users or a PerAppSortView
        // (availability gone), and the full 292 dp otherwise.
        if (isServersFragmentListener) shiftValue = 80f else if (paid || this is PerAppSortView) shiftValue = 40f
        val heightDp = 292f - shiftValue
        // TooltipUtils converts the dp height to pixels before it is written to layoutParams.
        layoutParams.height = TooltipUtils.pxFromDp(heightDp.toFloat()).toInt()
        if (paid || isServersFragmentListener || this is PerAppSortView) {
            binding.availabilityLayout.visibility = GONE
        } else {
            binding.availabilityLayout.visibility = VISIBLE
        }
        if (isServersFragmentListener) {
            binding.pingLayout.visibility = GONE
        } else {
            binding.pingLayout.visibility = VISIBLE
        }
        // The shift value tells which rows are visible. With only the country row left, Down from
        // the close button stays on it. At 40, close and country link to each other. Otherwise the
        // availability button sits between them in the focus chain.
        if (shiftValue == 80f) {
            binding.closeButton.nextFocusDownId = binding.closeButton.id
        } else if (shiftValue == 40f) {
            binding.countryButton.nextFocusUpId = binding.closeButton.id
            binding.closeButton.nextFocusDownId = binding.countryButton.id
        } else {
            binding.countryButton.nextFocusUpId = binding.availabilityButton.id
            binding.closeButton.nextFocusDownId = binding.availabilityButton.id
        }
        // setupLabels runs on every open, so the labels are reapplied each time the sheet is
        // shown.
        backPressedCallback.isEnabled = true
        setupLabels()
        // For a non-free user BY_AVAILABILITY equals 1, so the country branch matches first. For a
        // free user the value 0 selects availability, and any other value falls through to ping.
        if (selectedType == BY_COUNTRY_NAME) {
            typeClicked(binding.countryButton)
        } else if (selectedType == BY_AVAILABILITY) {
            typeClicked(binding.availabilityButton)
        } else {
            typeClicked(binding.pingButton)
        }
        // Starts the sheet one height below its resting place and slides it up over 200 ms. The
        // cover is shown only when the slide ends.
        val animation = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                if (coverView != null) {
                    coverView!!.visibility = VISIBLE
                }
            }
        })
        animation.duration = 200
        startAnimation(animation)
    }

    /**
     * Any view other than the country or availability button is treated as the ping option.
     */
    internal fun typeClicked(view: View) {
        if (view === binding.countryButton) {
            binding.pingButton.setImageResource(R.drawable.check_inactive)
            binding.countryButton.setImageResource(R.drawable.check_active)
            binding.availabilityButton.setImageResource(R.drawable.check_inactive)
            pendingType = BY_COUNTRY_NAME
        } else if (view === binding.availabilityButton) {
            binding.availabilityButton.setImageResource(R.drawable.check_active)
            binding.pingButton.setImageResource(R.drawable.check_inactive)
            binding.countryButton.setImageResource(R.drawable.check_inactive)
            pendingType = BY_AVAILABILITY
        } else {
            binding.pingButton.setImageResource(R.drawable.check_active)
            binding.countryButton.setImageResource(R.drawable.check_inactive)
            binding.availabilityButton.setImageResource(R.drawable.check_inactive)
            pendingType = BY_PING
        }
    }

    /**
     * Receives the applied type, which is one of BY_COUNTRY_NAME, BY_PING or the current value of
     * BY_AVAILABILITY.
     */
    interface SortListener {
        fun applySort(type: Int)
    }
}
