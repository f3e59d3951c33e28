/*
 * Checks that choices made from the settings tab take effect across the app: a language picked
 * from the list changes AppState's locale, the JVM's default Locale and the resources'
 * configuration, and an appearance choice switches AppCompat's night mode. Each test runs after
 * freshProcess.
 */
package com.android.vpn.settings

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.freshProcess
import com.android.vpn.activities.AppearanceActivity
import com.android.vpn.activities.select.LanguageListActivity
import com.android.vpn.models.AppearanceState
import com.android.vpn.models.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Locale

/** The language and the appearance, chosen in the settings and applied. */
class LanguageTest : SignedInTest() {

    @Before
    fun newProcess() = freshProcess()

    private fun description(tabBar: android.app.Activity, rowId: Int) =
        tabBar.findViewById<View>(rowId).findViewById<TextView>(R.id.settings_field_description).text.toString()

    @Test
    fun languageIsAppliedAndTheAccountReloaded() {
        val tabBar = openSettings(signIn())
        val (list, request) = openFromSettings(tabBar, R.id.language_field)
        assertTrue(list is LanguageListActivity)
        // Rows follow the order of Language's constants, so GERMAN's ordinal picks its row.
        clickRow(list, Language.GERMAN.ordinal)
        assertTrue(list.isFinishing)
        returnResult(tabBar, request, list)

        // The locale is checked at three levels: the stored choice, the JVM default and the
        // configuration of the list screen's resources; all must carry the code de.
        assertEquals("de", AppState.getLocale().toString())
        assertEquals("de", Locale.getDefault().language)
        assertEquals("de", list.resources.configuration.locales[0].language)
        assertEquals(app.getString(R.string.language_german), description(tabBar, R.id.language_field))
        // the user hash is cleared and fetched again from the API
        assertTrue(waitFor { AppState.getUser().hash != null })
    }

    @Test
    fun appearanceIsAppliedAndShownInTheSettings() {
        val tabBar = openSettings(signIn())
        val (screen, _) = openFromSettings(tabBar, R.id.appearance)
        assertTrue(screen is AppearanceActivity)
        // Row 0 of the appearance screen is the dark option; it is applied at once, with no result
        // handed back.
        clickRow(screen, 0)
        assertEquals(AppearanceState.DARK, AppState.getAppearance())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // AppCompat recreates the open screens in the dark theme; the settings show the choice.
        val recreated = tabBarController!!.get()
        // Only the night bits of uiMode are compared, since the rest of the field holds the UI
        // mode type.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals(AppearanceState.DARK.optionName, description(recreated, R.id.appearance))
    }
}
