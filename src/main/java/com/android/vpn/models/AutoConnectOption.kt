/*
 * Actions to take on a network, each mapped to a string resource that optionName reads through
 * MyApplication on access.
 */
package com.android.vpn.models

import com.android.vpn.MyApplication
import com.android.vpn.R

enum class AutoConnectOption(nameResId: Int) {

  ASK(R.string.AutoConnect_Ask_Short), PROTECT(R.string.MainPage_EnableVPN), DISABLE(R.string.MainPage_DisableVPN), IGNORE(R.string.AutoConnect_IgnoreNetwork);

  var nameResId: Int = nameResId
    internal set

  val optionName: String
    get() = MyApplication.get().getString(nameResId)

  companion object {

    // Builds a fresh array on every access in declaration order, so index i matches values()[i];
    // for example, index 1 is PROTECT.
    val optionNames: Array<String>
      get() {
        val enumOptions = values()
        val namedValues = Array(enumOptions.size) { "" }
        for (i in enumOptions.indices) {
          namedValues[i] = ""
        }
        for (i in enumOptions.indices) {
          namedValues[i] = enumOptions[i].optionName
        }
        return namedValues
      }
  }
}
