/*
 * When to show a connection notification, each value pointing to the string resource that
 * describes it.
 */
package com.android.vpn.models

import com.android.vpn.R

enum class ConnectionNotification(val descriptionStringResId: Int) {
  NEVER(R.string.ShowNotification_DontShow), WHEN_DISCONNECTED(R.string.ShowNotification_ProtectionDisabled), WHEN_CONNECTED(R.string.ShowNotification_ProtectionEnabled), ALWAYS(R.string.ShowNotification_Always)
}
