/*
 * Gson payload carrying one nullable email address under the key email.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

class EmailWrapper(@SerializedName("email") val email: String?)
