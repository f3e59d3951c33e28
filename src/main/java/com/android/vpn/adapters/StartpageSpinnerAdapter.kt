/*
 * Lists search-suggestion strings and opens a Startpage web search for the tapped one. getView
 * reuses each row through a holder kept in the view's tag, fills in the text, hides the row's
 * button and sets a click listener that passes the row position to openStartpageSearch. That
 * method builds the search URL, starts a VIEW intent, and shows a toast when no app can handle it.
 */
package com.android.vpn.adapters

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.views.showCustomToast
import okhttp3.HttpUrl.Companion.toHttpUrl

class StartpageSpinnerAdapter(context: Context, suggestions: ArrayList<String>) :
    ArrayAdapter<String>(context, 0, suggestions) {
    /**
     * Built once from the adapter's context and reused for every row inflated in getView.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(getContext())

    private fun openStartpageSearch(adapter: StartpageSpinnerAdapter, position: Int, view: View?) {
        try {
            // The item is percent-encoded before joining, then toHttpUrl() parses the joined string.
            // A null item is sent as the literal text "null" because of toString().
            val uri = Uri.parse(
                ("https://www.startpage.com/do/search?segment=startpage.examplevpn&query=" + Uri.encode(adapter.getItem(position).toString()) + "&cat=web").toHttpUrl().toString()
            )

            val intent = Intent(Intent.ACTION_VIEW, uri)
            adapter.context.startActivity(intent)
        } catch (notFound: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught here, so the toast appears only when no app
            // resolves the VIEW intent; any other exception leaves this method.
            val context = adapter.context
            context.showCustomToast(R.string.activity_no_resolution_browser, Toast.LENGTH_LONG)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ItemRowHolder
        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // is stored in the tag. A recycled row reuses that holder instead of looking up its child
        // views again. The cast assumes every recycled row was created by this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.protocol_view_item, parent, false)
            holder = ItemRowHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as ItemRowHolder
        }

        holder.protocolText.text = getItem(position)
        // The row layout has a button, and it is hidden for every suggestion row.
        holder.upgradeButton.visibility = View.GONE

        view.setBackgroundColor(ContextCompat.getColor(context, R.color.F1F1F1))
        view.isClickable = true
        // The listener is replaced on every bind, so a recycled row always searches for the
        // position it currently shows, not the one it showed before.
        view.setOnClickListener { autoCompleteView: View? ->
            openStartpageSearch(this, position, autoCompleteView)
        }

        return view
    }

    class ItemRowHolder(view: View?) {
        /**
         * The holder requires both ids in the row layout; a null view or a missing id makes the
         * cast throw.
         */
        val protocolText: TextView = view?.findViewById(R.id.protocolText) as TextView
        val upgradeButton: Button = view?.findViewById(R.id.upgradeButton) as Button
    }
}
