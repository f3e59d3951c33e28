/*
 * Names the warning kinds, each starting with a layout resource id that code in the same module
 * can swap through the internal setter.
 */
package com.android.vpn.models

import com.android.vpn.R

enum class WarningType(initialLayoutResId: Int) {
    FREE(R.layout.warning_free),
    EXCEED(R.layout.warning_exceed),
    PAID_RENEWAL(R.layout.warning_paid_expired),
    UPGRADE_TO_PAID(R.layout.warning_upgrade_to_paid);

    var layoutResId = initialLayoutResId
        internal set

    companion object {
        val UPGRADE_OR_RENEWAL_ACTIVITY_REQUEST = 3030
    }
}
