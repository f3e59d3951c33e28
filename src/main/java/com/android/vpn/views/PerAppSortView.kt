/*
 * Adapts the shared sort panel for per-app connection settings. It relabels the two sort options
 * with per-app strings, gives the first icon a glyph from a font in the app's assets, and hides
 * the availability section. On TV builds it shows itself directly from its current selection, and
 * elsewhere it defers to the parent's show logic.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import com.android.vpn.R
import com.android.vpn.utils.BuildUtil

open class PerAppSortView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): SortView(context, attrs, defStyleAttr) {
    init {
        // Links D-pad focus both ways between the close button and the first sort option, so a
        // remote can move between them.
        binding.closeButton.nextFocusDownId = binding.countryButton.id
        binding.countryButton.nextFocusUpId = binding.closeButton.id
    }

    override fun setupLabels() {
        binding.sortLabel.setText(R.string.Servers_Sort)
        binding.byCountryLabel.setText(R.string.ConnectionPerApp_ByName)
        binding.byPingLabel.setText(R.string.ConnectionPerApp_BySetting)
        binding.applyButton.setText(R.string.Servers_Apply)

        binding.firstIcon.text = "\ue905"
        // The typeface is loaded from assets on every call, and only the first icon uses it; the
        // second icon keeps its existing typeface.
        binding.firstIcon.typeface = Typeface.createFromAsset(context.assets, "fonts/FA5Pro-Regular.otf")
        binding.secondIcon.text = "\uf1de"

        binding.availabilityLayout.visibility = View.GONE
    }

    override fun showView() {
        if (BuildUtil.isTVBuild) {
            setupLabels()
            // A selectedType of 1 highlights the first option and any other value the second, for
            // example 0 selects the second.
            val button = if (selectedType == 1) binding.countryButton else binding.pingButton
            typeClicked(button)
            visibility = View.VISIBLE
            coverView?.visibility = View.VISIBLE
        } else {
            super.showView()
        }
    }
}
