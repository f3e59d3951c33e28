/*
 * A bottom popup that lets the user pick an entry server and an exit server and saves the pair as
 * one multihop server. showView returns early when the server list is null or empty. Otherwise it
 * turns on the back callback, calls setupLabels, which runs setupAutocomplete to load both
 * candidate lists and wire their filter fields, and slides the view up. Each side switches between
 * a text filter and a summary row, and picking an item updates selectedEntryServer or
 * selectedExitServer and re-checks the add button. addServer builds the multihop record from
 * clones, asks the listener to refresh the list and closes; the close button, the cover view and
 * back all hide the popup.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.MultihopSpinnerAdapter
import com.android.vpn.databinding.AddMultihopPopupBinding
import com.android.vpn.fragments.ServersBaseFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.vpn.VpnUtil
import java.util.UUID

open class AddMultihopPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : OnBackPressedView(context, attrs, defStyleAttr), View.OnFocusChangeListener {
    internal var binding: AddMultihopPopupBinding
    internal var coverView: View? = null
    internal var listener: ServersBaseFragment? = null
    private var parentHeight = 0
    var focusedView: View? = null

    // Selected servers storage
    internal var selectedEntryServer: VpnServer? = null
    internal var selectedExitServer: VpnServer? = null

    init {
        binding = AddMultihopPopupBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Turning off the back callback stops later back presses from reaching this view, and clearing
     * focusedView stops a later close from restoring focus to a stale view.
     */
    private fun hidePopup() {
        backPressedCallback.isEnabled = false
        coverView?.visibility = GONE
        this.visibility = GONE
        this.focusedView = null
    }

    open override fun close() {
        // Focus goes back to the stored view before hidePopup clears the reference, so the order
        // of these two calls matters.
        focusedView?.requestFocus()
        hidePopup()
    }

    internal open fun addServer() {
        // Copy entry server without its children and geo
        val entryServer = selectedEntryServer?.clone()
        entryServer?.children = null
        entryServer?.geo = null

        // Use the best location as hostname for default servers
        if (entryServer?.isDefaultServer == true) {
            entryServer.hostname = AppState.getBestLocation()
        }

        // Copy exit server without its children and geo
        val exitServer = selectedExitServer?.clone()
        exitServer?.children = null
        exitServer?.geo = null

        // Use the best location as hostname for default servers
        if (exitServer?.isDefaultServer == true) {
            exitServer.hostname = AppState.getBestLocation()
        }

        // Ensure a new ID for multihop server
        if (entryServer != null) {
            // The entry's own id is kept in entryId before id is replaced. The new id is the Int
            // hash of a random UUID, so it may be negative.
            entryServer.entryId = entryServer.id
        }
        entryServer?.id = UUID.randomUUID().hashCode()

        // The entry clone carries the exit clone and becomes the stored multihop record.
        entryServer?.exitServer = exitServer

        // Add the multihop server
        ServersUtils.addMultihopServer(entryServer!!)

        // Update the server list
        listener?.updateServerList(false)

        // Close the popup
        close()
    }

    internal fun fillItemLayout(view: View?, server: VpnServer?) {
        val img: ImageView? = view?.findViewById(R.id.image_view)
        val name: TextView? = view?.findViewById(R.id.server_name)
        val description: TextView? = view?.findViewById(R.id.description)

        // Server flag
        img?.setImageResource(
            VpnUtil.getVpnCountryFlag(
                server?.countryCode ?: ""
            )
        )

        // Desaturation
        if (server?.isAvailable == false || server?.isInMaintenance == true || server?.isDisabled == true) {
            // Saturation 0 renders the flag in grey for unavailable, maintenance or disabled
            // servers. A null server makes all three checks false, so its filter is cleared
            // instead.
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f) // 0 -> Grayscale, 1 -> Normal
            val colorFilter = ColorMatrixColorFilter(colorMatrix)
            img?.setColorFilter(colorFilter)
        } else {
            img?.clearColorFilter()
        }

        // Server name
        name?.text = server?.localizeName

        // Server description
        description?.text = server?.description
        // A null or empty description is hidden, so the row keeps no blank line.
        description?.visibility =
            if (description?.text.isNullOrEmpty()) GONE else VISIBLE
    }

    fun updateAddButton() {
        // Identical ids disable the button, for example when the same server is picked on both
        // sides. Two null picks also compare equal and disable it.
        if (selectedEntryServer?.id == selectedExitServer?.id) {
            binding.addMultihop.isEnabled = false
            binding.addMultihop.alpha = 0.2f
        } else {
            binding.addMultihop.isEnabled = true
            binding.addMultihop.alpha = 1f
        }
    }

    fun setupAutocomplete() {
        // Fetch server list for both entry and destination
        val entryList = ServersUtils.getMultihopCandidates(true)
        val destList = ServersUtils.getMultihopCandidates(false)

        // first() throws on an empty list. The defaults are the first candidate of each list, and
        // each showView resets them to these defaults through setupLabels.
        selectedEntryServer = entryList.first()
        selectedExitServer = destList.first()
        updateAddButton()

        fillItemLayout(binding.entryItem.root, selectedEntryServer)
        fillItemLayout(binding.exitItem.root, selectedExitServer)

        val ctx = context

        // Setup Entry Spinner
        val entryAdapter = MultihopSpinnerAdapter(ctx, entryList)
        binding.entryAutocomplete.setAdapter(entryAdapter)
        // With a threshold of 1, suggestions appear after one typed character.
        binding.entryAutocomplete.threshold = 1
        // When a field loses focus, onFocusChange swaps it back to its summary row.
        binding.entryAutocomplete.onFocusChangeListener = this
        binding.entryAutocomplete.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                selectedEntryServer = entryAdapter.getItem(position) as VpnServer
                updateAddButton()
                fillItemLayout(binding.entryItem.root, selectedEntryServer)
                // The field is hidden and cleared and focus moves to the summary row. Losing focus
                // also fires onFocusChange, which repeats the same swap without harm.
                binding.entryAutocomplete.visibility = GONE
                binding.entryAutocomplete.setText("")
                binding.entryLayout.visibility = VISIBLE
                binding.entryLayout.requestFocus()
            }

        // Setup Exit Spinner
        val exitAdapter = MultihopSpinnerAdapter(ctx, destList)
        binding.exitAutocomplete.setAdapter(exitAdapter)
        binding.exitAutocomplete.threshold = 1
        binding.exitAutocomplete.onFocusChangeListener = this
        binding.exitAutocomplete.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                selectedExitServer = exitAdapter.getItem(position) as VpnServer
                updateAddButton()
                fillItemLayout(binding.exitItem.root, selectedExitServer)
                binding.exitAutocomplete.visibility = GONE
                binding.exitAutocomplete.setText("")
                binding.exitLayout.visibility = VISIBLE
                binding.exitLayout.requestFocus()
            }

        // Toggle back to selection mode
        binding.entryButton.setOnClickListener {
            // The summary button reverses the swap. Focus goes to the field so typing starts there
            // and a later loss of focus swaps back.
            binding.entryAutocomplete.visibility = VISIBLE
            binding.entryAutocomplete.setText("")
            binding.entryLayout.visibility = GONE
            binding.entryAutocomplete.requestFocus()
        }

        binding.exitButton.setOnClickListener {
            binding.exitAutocomplete.visibility = VISIBLE
            binding.exitAutocomplete.setText("")
            binding.exitLayout.visibility = GONE
            binding.exitAutocomplete.requestFocus()
        }
    }

    /**
     * Only a loss of focus acts. The text is cleared and the row shown again, but the selection is
     * left alone, so leaving without a pick keeps the previous server.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v == binding.entryAutocomplete) {
            if (!hasFocus) {
                binding.entryAutocomplete.setText("")
                binding.entryAutocomplete.visibility = GONE
                binding.entryAutocomplete.setText("")
                binding.entryLayout.visibility = VISIBLE
            }
        } else if (v == binding.exitAutocomplete) {
            if (!hasFocus) {
                binding.exitAutocomplete.setText("")
                binding.exitAutocomplete.visibility = GONE
                binding.exitAutocomplete.setText("")
                binding.exitLayout.visibility = VISIBLE
            }
        }
    }

    /**
     * Taps on the cover close the popup, which hides the cover again through hidePopup.
     */
    fun setCoverView(coverView: View) {
        this.coverView = coverView
        this.coverView?.isClickable = true
        this.coverView?.setOnClickListener { close() }
    }

    /**
     * Focus starts on the close button.
     */
    open fun setFocus() {
        binding.closeButton.requestFocus()
    }

    fun setListener(listener: ServersBaseFragment) {
        this.listener = listener
    }

    fun setParentHeight(parentHeight: Int) {
        this.parentHeight = parentHeight
    }

    /**
     * Because setupAutocomplete runs here, every showView reloads the candidates and re-installs
     * the listeners.
     */
    internal open fun setupLabels() {
        setupAutocomplete()
        binding.title.setText(R.string.NewMultihopVpn_Title)
        binding.description.setText(R.string.NewMultihopVpn_Subtitle)
        binding.entryServerLabel.setText(R.string.NewMultihopVpn_EntryServer)
        binding.exitServerLabel.setText(R.string.NewMultihopVpn_ExitServer)
        binding.addMultihop.setText(R.string.NewMultihopVpn_Add)
        binding.addMultihop.setOnClickListener { addServer() }
        binding.entryAutocomplete.setHint(R.string.LocationsPage_ServersFilter)
        binding.exitAutocomplete.setHint(R.string.LocationsPage_ServersFilter)
        binding.closeButton.setOnClickListener { close() }
    }

    open fun showView() {
        // The elvis fallback treats a null list as empty, so nothing is set up or shown in either
        // case.
        if (ServersViewModel.servers.value == null || ServersViewModel.servers.value?.isEmpty() ?: true) return

        backPressedCallback.isEnabled = true
        this.setupLabels()

        // The Y offset runs from the view's own height down to 0, so the view slides up from
        // below. If the view has not been measured yet, height is 0 and nothing visibly slides.
        val animate: TranslateAnimation = TranslateAnimation(
            0f,
            0f,
            height.toFloat(),
            0f
        )

        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // The popup shows as soon as the slide starts, and the cover appears only after
                // the 200 ms animation ends.
                visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                coverView?.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        animate.duration = 200
        this.startAnimation(animate)
    }
}
