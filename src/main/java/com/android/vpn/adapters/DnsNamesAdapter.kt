/*
 * Shows one list of DNS names from the stored DNS filter, the whitelist or the blacklist depending
 * on typeOfDnsName, with a last row that opens an add dialog. Adding and deleting follow the same
 * path: change items, assign it to the matching filter list, save the filter through AppState,
 * notify the callback, then reloadData reads items back from the filter and redraws. Names are
 * stored in ASCII form via IDN.toASCII and shown in Unicode via IDN.toUnicode. selectedPosition
 * tracks the one swiped-open row, so opening another row closes it first.
 */
package com.android.vpn.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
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
import com.android.vpn.activities.DNS_NAMES_TYPE
import com.android.vpn.adapters.items.SwipableTextViewItem
import com.android.vpn.databinding.EditTextViewBinding
import com.android.vpn.models.wrappers.DNSFilterWrapper
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.SwipeRevealLayout
import com.android.vpn.views.tooltip.TooltipUtils

import java.net.IDN

class DnsNamesAdapter(
  val context: Context,
  val layoutInflater: LayoutInflater,
  val typeOfDnsName: DNS_NAMES_TYPE,
  val recyclerView: RecyclerView,
  val callback: DnsNamesAdapterCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Adapter position of the row whose swipe panel is open, or -1 when none is open.
   */
  var selectedPosition = -1
  /**
   * Read from AppState when the adapter is created; each add and delete writes into this object
   * and saves it.
   */
  var dnsFilter: DNSFilterWrapper = AppState.getDNSFilter()
  /**
   * Starts empty, so only the add row shows until reloadData fills it.
   */
  var items: ArrayList<String> = ArrayList()

  /**
   * Closes the row at selectedPosition with animation and resets the selection; if that row has no
   * bound holder, nothing is closed and selectedPosition keeps its value.
   */
  private fun closeOpenItem() {
    val viewHolder = recyclerView?.findViewHolderForAdapterPosition(selectedPosition)
    (viewHolder as DnsNamesAdapter.AddressViewHolder?)?.view?.let {
      (it as? SwipableTextViewItem)?.close(true)
      selectedPosition = -1
    }
  }

  /**
   * Opens the add dialog with OK disabled; the text watcher below enables OK only for valid input.
   */
  fun addDnsNameClicked() {
    // create alertdialog builder
    val alert = AlertDialog.Builder(context)
    alert.setTitle(R.string.Filters_AddNames)
    alert.setMessage(R.string.Filters_AddNameDescription)

    // edit text view
    val layoutBinding = EditTextViewBinding.inflate(layoutInflater)
    val input = layoutBinding.editText
    input.inputType = InputType.TYPE_CLASS_TEXT
    alert.setView(layoutBinding.root)

    // negative button
    alert.setNegativeButton(R.string.Common_Cancel) { dialog, _ ->
      dialog.dismiss()
    }
    // positive button
    alert.setPositiveButton(R.string.Common_OK) { _, _ ->
      val value = IDN.toASCII(input.text.toString())
      // Duplicates are checked after ASCII conversion, so 'bücher.example' and
      // 'xn--bcher-kva.example' count as the same name.
      if (!items.contains(value)) {
        items.add(value)
        when (typeOfDnsName) {
          DNS_NAMES_TYPE.WHITELISTED_DNS_NAMES -> dnsFilter.whitelist = items
          DNS_NAMES_TYPE.BLACKLISTED_DNS_NAMES -> dnsFilter.blacklist = items
        }
        AppState.saveDNSFilter(dnsFilter)

        // call on item changed
        callback?.onItemChanged()
        // Reads items back from the filter and redraws, which keeps the add row at the end.
        reloadData()
      }
    }
    val dialog = alert.create()

    // The dialog's buttons exist only once it is shown, so OK can be disabled only after show.
    dialog.show()
    val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
    okButton.alpha = 0.5f
    okButton.isEnabled = false

    // validation for domain and ipaddress
    input.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      }

      // Runs after every edit: an empty result, a value that is neither a valid DNS name nor IPv6,
      // or an exception from IDN.toASCII leaves OK greyed and disabled.
      override fun afterTextChanged(s: Editable) {
        try {
          val value = IDN.toASCII(s.toString())
          if (value.length > 0 && (AppUtil.isValidDNSName(value) || AppUtil.isIPv6(value))) {
            okButton.alpha = 1f
            okButton.isEnabled = true
          } else {
            okButton.alpha = 0.5f
            okButton.isEnabled = false
          }
        } catch (e: Exception) {
          okButton.alpha = 0.5f
          okButton.isEnabled = false
        }
      }
    })
  }

  override fun getItemCount(): Int {
    // The extra row is the add entry, so an empty list still gives a count of 1.
    return items.size + 1
  }

  /**
   * With 3 names the count is 4, so position 3 gets type 0 (the add row) and positions 0 to 2 get
   * type 1.
   */
  override fun getItemViewType(position: Int): Int {
    // the last row is the "add name" entry
    if (position == itemCount - 1) return 0
    return 1
  }

  /**
   * Both holder kinds implement DnsViewHolder, so setData runs for each; the add row also gets a
   * click that opens the dialog.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? DnsViewHolder)?.setData(position)
    (holder as? AddNameViewHolder)?.let {
      it.view.setOnClickListener {
        addDnsNameClicked()
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    when (viewType) {
      0 -> {
        val itemView = layoutInflater.inflate(R.layout.view_item_image_text, parent, false)
        itemView.isFocusable = true
        return AddNameViewHolder(itemView)
      }
      1 -> {
        val inflater = LayoutInflater.from(parent!!.context)
        // The cast is required because AddressViewHolder.setData treats the root view as a
        // SwipableTextViewItem.
        val itemView = inflater.inflate(R.layout.view_item_swipable_text, parent, false) as SwipableTextViewItem
        itemView.init(parent.context)
        return AddressViewHolder(itemView)
      }

      else -> {
        return AddressViewHolder(parent)
      }
    }
  }

  interface DnsNamesAdapterCallback {
    fun onItemChanged()
  }

  /**
   * Points items at the filter's current list for this type, so later changes to items act on that
   * list, then redraws every row.
   */
  fun reloadData() {
    when (typeOfDnsName) {
      DNS_NAMES_TYPE.WHITELISTED_DNS_NAMES -> items = dnsFilter.whitelist
      DNS_NAMES_TYPE.BLACKLISTED_DNS_NAMES -> items = dnsFilter.blacklist
    }
    notifyDataSetChanged()
  }

  inner class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view), DnsViewHolder {

    private val rootView: View = view
    val view: View
      get() = rootView

    override fun setData(position: Int) {
      val ipAddressText = rootView.findViewById<TextView>(R.id.ip_address_text)
      if (BuildUtil.isTVBuild) {
        ipAddressText.setTextColor(ContextCompat.getColor(context, R.color.FFFFFF))
      } else {
        ipAddressText.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
      }

      ipAddressText.text = IDN.toUnicode(items[position])
      val mainView = rootView as SwipableTextViewItem
      // The old listener is removed while the row is set up; a new one for this position is
      // attached at the end.
      mainView.setEventListener(null)
      // On TV a press opens this row and focuses its revealed panel when no row is open, and
      // otherwise closes the open row; on other builds a press only closes the open row.
      mainView.mMainView.setOnClickListener {
        if (BuildUtil.isTVBuild) {
          if (selectedPosition == -1) {
            mainView.open(true)
            mainView.mSecondaryView?.requestFocus()
          } else closeOpenItem()
        } else {
          closeOpenItem()
        }
      }
      // Removes the name at the position this row was bound to, then saves and reloads as adding
      // does.
      mainView.setDeleteListener {
        closeOpenItem()
        selectedPosition = -1
        items.removeAt(position)
        when (typeOfDnsName) {
          DNS_NAMES_TYPE.WHITELISTED_DNS_NAMES -> dnsFilter.whitelist = items
          DNS_NAMES_TYPE.BLACKLISTED_DNS_NAMES -> dnsFilter.blacklist = items
        }
        AppState.saveDNSFilter(dnsFilter)

        // call on item changed
        callback?.onItemChanged()
        reloadData()
      }
      mainView.setEventListener(object : SwipeRevealLayout.EventListener {
        override fun onClose(item: SwipeRevealLayout) {
        }

        // Opening this row first closes any other open row, then records this row as open.
        override fun onOpen(item: SwipeRevealLayout) {
          if (selectedPosition != position) closeOpenItem()
          selectedPosition = position
        }

        override fun onScroll(item: SwipeRevealLayout) {
          // A swipe on a row other than the open one closes the open row; the selection is cleared
          // in either case.
          if (selectedPosition != position) closeOpenItem()
          selectedPosition = -1
        }
      })
    }
  }

  /**
   * The trailing add row; its icon, tint and text do not depend on the position.
   */
  inner class AddNameViewHolder(view: View) : RecyclerView.ViewHolder(view), DnsViewHolder {

    private val rootView: View = view

    val view: View
      get() = rootView

    override fun setData(position: Int) {
      val ipAddressText = rootView.findViewById<TextView>(R.id.display_name)
      val imageView = rootView.findViewById<ImageView>(R.id.image_view)
      imageView.setImageResource(R.drawable.add_square)
      if (BuildUtil.isTVBuild) {
        ImageViewCompat.setImageTintList(
          imageView,
          ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white_dirty))
        )
      } else {
        ImageViewCompat.setImageTintList(
          imageView,
          ColorStateList.valueOf(ContextCompat.getColor(context, R.color.dark_text_color))
        )
      }
      val padding = TooltipUtils.pxFromDp(5f).toInt()
      imageView.setPadding(padding, padding, padding, padding)

      ipAddressText.setText(R.string.Filters_AddNames)
    }
  }
}
