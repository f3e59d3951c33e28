/*
 * Appearance choices, each holding a string resource id that optionName resolves through
 * MyApplication on every read.
 */
package com.android.vpn.models

import com.android.vpn.MyApplication
import com.android.vpn.R

enum class AppearanceState(nameResId: Int) {

  DARK(R.string.Common_DarkMode), LIGHT(R.string.Common_LightMode), SYSTEM(R.string.Common_UseDeviceSettings);

  var nameResId: Int = nameResId
    internal set

  val optionName: String
    get() = MyApplication.get().getString(nameResId)
}
