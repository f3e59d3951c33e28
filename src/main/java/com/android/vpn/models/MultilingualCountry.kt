/*
 * Plain holder for a country's codes and its name in one language, all nullable.
 */
package com.android.vpn.models

class MultilingualCountry {

  var countryCode3: String? = null
  var countryCode2: String? = null
  var countryNumericCode: String? = null
  var countryName: String? = null
  var language: String? = null
  var languageName: String? = null
}
