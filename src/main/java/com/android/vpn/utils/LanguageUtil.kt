package com.android.vpn.utils

import android.content.res.Configuration
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.models.Language
import java.util.Locale

object LanguageUtil {

    /**
     * Find a Language from a String representation
     *
     * @param [locale] The string representation
     *
     * @return English if there's no match
     */
    fun find(locale: String): Language {
        return Language.values().firstOrNull { it.locale.lowercase() == locale.lowercase() }
                ?: Language.ENGLISH
    }

    /**
     * Returns the first character of the current language's locale
     *
     * @return [String] The first character of the current locale
     */
    fun getLanguage() = AppState.getLanguage().locale.substring(0, 1)

    /**
     * Updates the application's configuration
     *
     * @param [locale] The locale to apply
     */
    fun updateConfiguration(locale: Locale?) {
        locale?.run {
            val configuration = Configuration()
            configuration.locale = locale

            MyApplication.get().resources.updateConfiguration(configuration, null)
        }
    }
}
