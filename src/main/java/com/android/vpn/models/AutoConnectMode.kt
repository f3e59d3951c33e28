/*
 * Auto-connect network categories, each with a name resource and a descriptionStringId that is
 * zero for all four; getOptionName resolves the name with the caller's Context.
 */
package com.android.vpn.models

import android.content.Context
import com.android.vpn.R

enum class AutoConnectMode private constructor(
        nameResId: Int, val descriptionStringId: Int) {

  SECURE_WIFI(R.string.AutoConnect_SecureWIFI, 0),
  INSECURE_WIFI(R.string.AutoConnect_InsecureWIFI, 0),
  MOBILE(R.string.AutoMode_MobileNetwork, 0),
  MORE(R.string.AutoConnect_More, 0);

  var nameResId: Int = nameResId
    internal set

  fun getOptionName(context: Context): String {
    return context.getString(nameResId)
  }
}
