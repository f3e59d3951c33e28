/*
 * Gson-mapped server default: a hostname, a protocol name, and a tcp flag read into isTcp, which
 * is false when absent.
 */
package com.android.vpn.models

import com.google.gson.annotations.SerializedName

class DefaultLocation {

  @SerializedName("hostname")
  var hostname: String? = null

  @SerializedName("protocol")
  var protocol: String? = null

  @SerializedName("tcp")
  var isTcp: Boolean = false
}
