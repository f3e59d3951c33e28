/*
 * Languages offered by the app, each pairing a locale code with a string resource for its display
 * name. Most codes are two-letter language codes. The Portuguese variants carry a region as pt_PT
 * and pt_BR, and Indonesian uses in.
 */
package com.android.vpn.models

import com.android.vpn.MyApplication
import com.android.vpn.R

enum class Language(val locale: String, val nameResId: Int) {

  GERMAN("de", R.string.language_german), CZECH("cs", R.string.language_czech), DANISH("da", R.string.language_danish), ENGLISH("en", R.string.language_english), SPANISH("es", R.string.language_spanish), GREEK("el", R.string.language_greek), FRENCH("fr", R.string.language_french), CROATIAN("hr", R.string.language_croatian), INDONESIAN("in", R.string.language_indonesian), ITALIAN("it", R.string.language_italian), HUNGARIAN("hu", R.string.language_hungarian), DUTCH("nl", R.string.language_dutch), NORWEGIAN(
          "no", R.string.language_norwegian), POLISH("pl", R.string.language_polish), PORTUGUESE("pt_PT", R.string.language_portuguese), BRAZILIAN("pt_BR", R.string.language_portuguese_brasil), RUSSIAN("ru", R.string.language_russian), FINNISH("fi", R.string.language_finnish), SWEDISH("sv", R.string.language_swedish), TURKISH("tr", R.string.language_turkish), UKRAINIAN("uk", R.string.language_ukrainian), CHINESE("zh", R.string.language_chinese), KOREAN(
          "ko", R.string.language_korean), JAPANESE("ja", R.string.language_japanese), ARABIC("ar", R.string.language_arabic);

  /**
   * Resolves the display name through MyApplication on each call, so it follows the current
   * resources.
   */
  fun getRepresentation() = MyApplication.get().getString(nameResId)

  /**
   * Reports the raw locale code and resource id, not the translated name.
   */
  override fun toString(): String {
    return "Language{" + "mLocale='" + locale + '\'' + ", mStringResId=" + nameResId + '}'
  }
}
