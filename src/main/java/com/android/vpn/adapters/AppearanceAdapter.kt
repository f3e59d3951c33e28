/*
 * Shows three fixed appearance rows: dark, light and system. The row equal to the appearance saved
 * in AppState gets a glyph drawn in an icon font. Clicking a row saves that choice, applies the
 * matching AppCompatDelegate night mode and rebinds every row so the glyph moves. Position is the
 * only link between what a row shows and what its click does: 0 is dark, 1 is light and anything
 * else is system, so both when blocks must keep the same order.
 */
package com.android.vpn.adapters

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.models.AppearanceState

class AppearanceAdapter(private val context: Context, private val layoutInflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AppearanceViewHolder) {
            holder.setData(position)
            // The listener captures the bound position; because each click calls
            // notifyDataSetChanged, every row is rebound and its captured position stays current.
            holder.rootView.setOnClickListener { view -> onModeClicked(position, this, view) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = layoutInflater.inflate(R.layout.view_settings_field, parent, false).apply {
            isFocusable = true
        }
        return AppearanceViewHolder(v)
    }

    override fun getItemCount(): Int {
        // This fixed count must match the branches in setData and onModeClicked; a fourth row
        // would fall into the else branches and show as a second system row.
        return 3
    }

    internal inner class AppearanceViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView), DnsViewHolder {

        override fun setData(position: Int) {
            // The icon text set below is rendered with this asset font, which is loaded again on
            // every bind.
            val iconTypeface = Typeface.createFromAsset(context.assets, "fonts/FontAwesome5Pro-Light-300.otf")
            val title: TextView = rootView.findViewById(R.id.settings_field_title)
            title.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            val icon: TextView = rootView.findViewById(R.id.settings_field_description)
            icon.setTextColor(ContextCompat.getColor(context, R.color.blue_light))
            icon.typeface = iconTypeface
            icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)

            // Each branch sets the glyph only for the saved appearance and clears it otherwise, so
            // a recycled view cannot keep a stale mark.
            when (position) {
                0 -> {
                    val appearanceState = AppearanceState.DARK
                    title.text = appearanceState.optionName
                    if (AppState.getAppearance() == appearanceState) {
                        icon.text = "\uf00c"
                    } else {
                        icon.text = ""
                    }
                }
                1 -> {
                    val appearanceState = AppearanceState.LIGHT
                    title.text = appearanceState.optionName
                    if (AppState.getAppearance() == appearanceState) {
                        icon.text = "\uf00c"
                    } else {
                        icon.text = ""
                    }
                }
                else -> {
                    val appearanceState = AppearanceState.SYSTEM
                    title.text = appearanceState.optionName
                    if (AppState.getAppearance() == appearanceState) {
                        icon.text = "\uf00c"
                    } else {
                        icon.text = ""
                    }
                }
            }
        }


    }


    companion object {

        /**
         * Each choice is saved to AppState and applied through setDefaultNightMode; the system
         * branch runs the two steps in the opposite order.
         */
        private fun onModeClicked(position: Int, adapter: AppearanceAdapter, view: View) {
            when (position) {
                0 -> {
                    AppState.save(AppearanceState.DARK)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }
                1 -> {
                    AppState.save(AppearanceState.LIGHT)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }
                else -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    AppState.save(AppearanceState.SYSTEM)
                }
            }
            // Rebinds all three rows so the glyph follows the newly saved appearance.
            adapter.notifyDataSetChanged()
        }
    }
}
