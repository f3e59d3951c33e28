/*
 * Shows every Language and applies the one the user chooses. loadList marks the language found for
 * the current AppState locale and scrolls to it. A different choice changes the app locale and
 * stores the language. It also rewrites the display names of default or custom servers, both the
 * current and the quick server, and saves them. onCreate records the locale's language code after
 * super.onCreate has already built the list.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.LanguageAdapter
import com.android.vpn.models.Language
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.LanguageUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LanguageListActivity : AListActivity() {


    /**
     * Set in onCreate from the locale's language code and compared with the clicked item's locale
     * to detect re-selecting the current language.
     */
    private var savedLocale: String? = null

    override val titleResId: Int
        get() = R.string.SettingsPage_LanguageText

    override fun loadList() {
        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE

        val locale = AppState.getLocale().toString()
        val language = LanguageUtil.find(locale)
        val adapter = LanguageAdapter(binding!!.list, language)
        adapter.setOnItemClickListener(object : LanguageAdapter.OnItemClickListener {
            override fun onItemSelected(language: Language) {
                // A match cancels without touching the locale or the servers.
                if (language.locale == savedLocale) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }

                // The getString calls below run after changeLocale was given this activity's
                // resources.
                AppUtil.changeLocale(language.locale, resources)
                AppState.save(language)

                setResult(Activity.RESULT_OK)

                // update server display names for the new locale
                val server = AppState.getServer()
                val quickServer = AppState.getQuickServer()

                // The two checks are independent. If a server were both default and custom, the
                // custom name would win because it is written last.
                if (server.isDefaultServer) {
                    server.displayName = getString(R.string.BestLocation)
                    AppState.save(server)
                }

                if (server.isCustomServer) {
                    server.displayName = getString(R.string.SettingsWindow_CustomServer)
                    AppState.save(server)
                }

                // The quick server may be null; when it exists it gets the same renaming, saved
                // through saveQuickServer.
                if (quickServer != null && quickServer.isDefaultServer) {
                    quickServer.displayName = getString(R.string.BestLocation)
                    AppState.saveQuickServer(quickServer)
                }

                if (quickServer != null && quickServer.isCustomServer) {
                    quickServer.displayName = getString(R.string.SettingsWindow_CustomServer)
                    AppState.saveQuickServer(quickServer)
                }
                finish()
            }
        })
        binding?.list?.adapter = adapter
        adapter.setData(Language.values().toList())

        // This equals language.ordinal and matches the list position because setData received
        // values() in declaration order; for example, the third constant is at position 2.
        val index = Language.valueOf(language.name).ordinal
        // The launch is queued on the main thread, so the scroll runs after setupRecyclerView has
        // attached the layout manager.
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.list?.scrollToPosition(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedLocale = AppState.getLocale().language
    }
}
