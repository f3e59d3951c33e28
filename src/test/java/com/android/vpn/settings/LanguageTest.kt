package com.android.vpn.settings

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.AppearanceActivity
import com.android.vpn.activities.select.LanguageListActivity
import com.android.vpn.models.AppearanceState
import com.android.vpn.models.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

/** J26: the language, chosen in the settings and applied. */
class LanguageTest : SignedInTest() {

    private fun description(tabBar: android.app.Activity, rowId: Int) =
        tabBar.findViewById<View>(rowId).findViewById<TextView>(R.id.settings_field_description).text.toString()

    @Test
    fun languageIsAppliedAndTheAccountReloaded() {
        val tabBar = openSettings(signIn())
        val (list, request) = openFromSettings(tabBar, R.id.language_field)
        assertTrue(list is LanguageListActivity)
        clickRow(list, Language.GERMAN.ordinal)
        assertTrue(list.isFinishing)
        returnResult(tabBar, request, list)

        assertEquals("de", AppState.getLocale().toString())
        assertEquals("de", Locale.getDefault().language)
        assertEquals("de", list.resources.configuration.locales[0].language)
        assertEquals(app.getString(R.string.language_german), description(tabBar, R.id.language_field))
        // the user hash is cleared and fetched again from the API
        assertTrue(waitFor { AppState.getUser().hash != null })
    }
}
