/*
 * Drives a DNS settings list built from AppState: two choice rows for automatic or manual DNS,
 * and, only in manual mode, a header, one swipe-to-delete row per saved address, and a final
 * add-server row. The kind of each row is chosen purely by its position, so getItemViewType,
 * getItemCount and each holder's setData must all agree on that layout. Toggling the mode, adding
 * an address and deleting one all write to AppState and then call reloadData, which rereads the
 * list and rebinds every row. selectedPosition tracks the address row whose swipe is open, so that
 * opening another row can close it first.
 */
package com.android.vpn.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.items.SwipableTextViewItem
import com.android.vpn.databinding.EditTextViewBinding
import com.android.vpn.utils.AppUtil
import com.android.vpn.views.SwipeRevealLayout
import com.android.vpn.views.tooltip.TooltipUtils

class DnsAdapter(
    private val context: Context,
    private val layoutInflater: LayoutInflater,
    private val recyclerView: RecyclerView
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Local copy of the saved addresses; it stays empty until reloadData fills it, and edits made
     * here reach storage only through AppState.saveDnsList.
     */
    private var dnsList: ArrayList<String> = ArrayList()
    /**
     * Adapter position of the address row whose swipe is open, or -1 when none is.
     */
    private var selectedPosition = -1

    override fun getItemViewType(position: Int): Int {
        // Order matters here: the two fixed positions are tested before itemCount - 1, so in
        // automatic mode, where itemCount is 2, position 1 stays a choice row instead of becoming
        // the add-server row. In manual mode with two addresses itemCount is 6, so positions 3 and
        // 4 are addresses and 5 is the add-server row.
        return when (position) {
            POSITION_0,
            POSITION_1 -> VIEW_TYPE_SETTINGS_FIELD

            POSITION_HEADER -> VIEW_TYPE_HEADER

            itemCount - 1 -> VIEW_TYPE_ADD_SERVER

            else -> VIEW_TYPE_ADDRESS
        }
    }

    override fun getItemCount(): Int {
        // Custom mode adds the header and the add-server row around the server rows
        return if (AppState.useCustomDns()) dnsList.size + 4 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_SETTINGS_FIELD -> createSettingsFieldViewHolder(parent)

            VIEW_TYPE_HEADER -> createHeaderViewHolder(parent)

            VIEW_TYPE_ADD_SERVER -> createAddServerViewHolder(parent)

            VIEW_TYPE_ADDRESS -> createAddressViewHolder(parent)

            else -> AddressViewHolder(parent)
        }
    }

    /**
     * Each safe cast matches only the holder kind actually passed, so a single setData runs per
     * bind. The toggle listener is attached here so it captures the position being bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? SettingsFieldViewHolder)?.setData(position)
        (holder as? HeaderViewHolder)?.setData(position)
        (holder as? AddServerViewHolder)?.setData(position)
        (holder as? AddressViewHolder)?.setData(position)
        (holder as? AddServerViewHolder)?.view?.setOnClickListener { view ->
            onAddServerClicked(view)
        }
        (holder as? SettingsFieldViewHolder)?.view?.setOnClickListener { view ->
            onCustomDnsToggled(position, view)
        }
    }

    /**
     * itemCount also depends on AppState.useCustomDns(), so this must run after any mode change as
     * well as after list edits.
     */
    fun reloadData() {
        dnsList = AppState.getDnsList()
        notifyDataSetChanged()
    }

    /**
     * Closes the open swipe row and resets selectedPosition, but only when that row's holder is
     * found; if selectedPosition is -1 or the row is not laid out, selectedPosition keeps its
     * value.
     */
    fun clearSelection() {
        val viewHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition) as AddressViewHolder?
        if (viewHolder != null) {
            val view = viewHolder.view
            if (view is SwipableTextViewItem) {
                view.close(true)
            }
            selectedPosition = -1
        }
    }

    private fun onAddServerClicked(view: View) {
        addServerClicked()
    }

    /**
     * Position 0 selects automatic DNS and position 1 manual; reloadData then changes itemCount,
     * which adds or removes the header, address and add-server rows.
     */
    private fun onCustomDnsToggled(position: Int, view: View) {
        if (position == POSITION_0) {
            AppState.useCustomDns(false)
        } else {
            AppState.useCustomDns(true)
        }
        reloadData()
    }

    /**
     * Called from the add-server row and open to outside callers; it shows a text-entry dialog
     * whose OK button starts disabled and is enabled only while the text is a valid address.
     */
    fun addServerClicked() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.UI_settingsForm_AddServer)
        builder.setMessage(R.string.UI_settingsForm_AddServerDescription)
        val dialogBinding = EditTextViewBinding.inflate(layoutInflater)
        val editText = dialogBinding.editText
        editText.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(dialogBinding.root)
        builder.setNegativeButton(R.string.Common_Cancel) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.setPositiveButton(R.string.Common_OK) { dialogInterface, _ ->
            val ipAddress = editText.text.toString()
            // A duplicate address is dropped with no message, and the dialog still closes, because
            // the positive button dismisses it.
            if (!dnsList.contains(ipAddress)) {
                dnsList.add(ipAddress)
                AppState.saveDnsList(dnsList)
                reloadData()
            }
        }
        val create = builder.create()
        create.show()
        // getButton is called after show(), when the dialog's buttons exist, so the initial
        // disabled state is applied here and not on the builder.
        val positiveButton = create.getButton(AlertDialog.BUTTON_POSITIVE)
        // Half alpha marks the disabled state, the same value the invalid branches below use.
        positiveButton.alpha = .5f
        positiveButton.setEnabled(false)

        // Only a valid IPv4 or IPv6 address enables the OK button
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    val address = s.toString()
                    if (address.isNotEmpty() && (AppUtil.isIPv6(address) || Patterns.IP_ADDRESS.matcher(address)
                            .matches())
                    ) {
                        positiveButton.alpha = 1f
                        positiveButton.setEnabled(true)
                    } else {
                        positiveButton.alpha = .5f
                        positiveButton.setEnabled(false)
                    }
                } catch (e: Exception) {
                    positiveButton.alpha = .5f
                    positiveButton.setEnabled(false)
                }
            }
        })
    }

    private fun createSettingsFieldViewHolder(parent: ViewGroup): SettingsFieldViewHolder {
        val view = layoutInflater.inflate(R.layout.view_settings_field, parent, false)
        view.isFocusable = true
        return SettingsFieldViewHolder(view)
    }

    private fun createHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val view = layoutInflater.inflate(R.layout.view_item_header, parent, false)
        return HeaderViewHolder(view)
    }

    private fun createAddServerViewHolder(parent: ViewGroup): AddServerViewHolder {
        val view = layoutInflater.inflate(R.layout.view_item_image_text, parent, false)
        view.isFocusable = true
        return AddServerViewHolder(view)
    }

    private fun createAddressViewHolder(parent: ViewGroup): AddressViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_item_swipable_text, parent, false)
        // The cast requires the inflated layout's root to be a SwipableTextViewItem, which the
        // address holder's setData relies on as well.
        val swipableTextViewItem = view as SwipableTextViewItem
        swipableTextViewItem.init(parent.context)
        return AddressViewHolder(swipableTextViewItem)
    }

    inner class AddressViewHolder(val view: View) : RecyclerView.ViewHolder(view), DnsViewHolder {
        override fun setData(position: Int) {
            val ipAddressText = view.findViewById<TextView>(R.id.ip_address_text)
            ipAddressText.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            // Server rows start after the two choice rows and the header
            val index = position - 3
            // For position 3 this reads dnsList[0]; the +4 in getItemCount keeps every address
            // position inside the list.
            ipAddressText.setText(dnsList[index])
            (view as SwipableTextViewItem).setEventListener(null)
            val mMainView = view.mMainView
            mMainView.setOnClickListener { view -> onAddressClicked(view) }
            // The delete listener captures the list index computed above, not the adapter
            // position.
            view.setDeleteListener { view -> onDeleteClicked(index, view) }
            view.setEventListener(object : SwipeRevealLayout.EventListener {
                // Opening this row first closes a different open row, so only one visible address
                // row stays open.
                override fun onOpen(item: SwipeRevealLayout) {
                    if (selectedPosition != position) {
                        clearSelection()
                    }
                    selectedPosition = position
                }
                // Scrolling the swipe on another row closes the open one, and the selection is
                // cleared in both cases, so a row counts as selected only once it has fully
                // opened.
                override fun onScroll(item: SwipeRevealLayout) {
                    if (selectedPosition != position) {
                        clearSelection()
                    }
                    selectedPosition = -1
                }
                override fun onClose(item: SwipeRevealLayout) {
                }
            })
        }

        private fun onAddressClicked(view: View) {
            clearSelection()
        }

        /**
         * position here is the list index from setData; the address is removed, saved, and all
         * rows rebind, so later addresses shift up one row.
         */
        private fun onDeleteClicked(position: Int, view: View) {
            clearSelection()
            selectedPosition = -1
            dnsList.removeAt(position)
            AppState.saveDnsList(dnsList)
            reloadData()
        }
    }

    inner class HeaderViewHolder(val view: View) : RecyclerView.ViewHolder(view), DnsViewHolder {
        override fun setData(position: Int) {
            (view as? TextView)?.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            (view as? TextView)?.setText(R.string.UI_settingsForm_DNSServers)
        }
    }

    inner class SettingsFieldViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        DnsViewHolder {
        /**
         * Both choice rows share one layout: position 0 is titled Auto and position 1 Manual, and
         * the description shows an icon-font glyph only on the row that matches the current
         * AppState mode, staying empty on the other.
         */
        override fun setData(position: Int) {
            val iconTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/FontAwesome5Pro-Light-300.otf")

            val titleText = view.findViewById<TextView>(R.id.settings_field_title)
            titleText.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))

            val descriptionText = view.findViewById<TextView>(R.id.settings_field_description)
            descriptionText.setTextColor(ContextCompat.getColor(context, R.color.blue_light))
            descriptionText.setTypeface(iconTypeface)
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

            if (position == POSITION_0) {
                titleText.setText(R.string.VpnProtocol_Auto)
                if (!AppState.useCustomDns()) {
                    descriptionText.setText("\uf00c")
                } else {
                    descriptionText.setText("")
                }
            } else {
                titleText.setText(R.string.Common_Manual)
                if (AppState.useCustomDns()) {
                    descriptionText.setText("\uf00c")
                } else {
                    descriptionText.setText("")
                }
            }
        }
    }

    inner class AddServerViewHolder(val view: View) : RecyclerView.ViewHolder(view), DnsViewHolder {
        override fun setData(position: Int) {
            val displayNameText = view.findViewById<TextView>(R.id.display_name)
            val imageView = view.findViewById<ImageView>(R.id.image_view)
            imageView.setImageResource(R.drawable.add_square)
            ImageViewCompat.setImageTintList(
                imageView,
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.dark_text_color))
            )
            val padding = TooltipUtils.pxFromDp(5f).toInt()
            imageView.setPadding(padding, padding, padding, padding)
            displayNameText.setText(R.string.UI_settingsForm_AddServer)
        }
    }

    /**
     * The view-type ids only need to be distinct. The position constants fix the first three rows,
     * and addresses start at POSITION_HEADER + 1, which is the 3 subtracted in AddressViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_SETTINGS_FIELD = 0
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_ADD_SERVER = 2
        private const val VIEW_TYPE_ADDRESS = 3

        private const val POSITION_0 = 0
        private const val POSITION_1 = 1
        private const val POSITION_HEADER = 2
    }
}
