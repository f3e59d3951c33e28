package com.android.vpn.activities

import androidx.annotation.StringRes
import com.android.vpn.R

/**
 * The two name lists of the DNS filter. The constant's name travels as the
 * "EXTRA_DNS_NAME_TYPE" extra of DNSNamesActivity, so renaming one breaks saved intents.
 */
@Suppress("ClassName")
enum class DNS_NAMES_TYPE(@StringRes val title: Int) {
    WHITELISTED_DNS_NAMES(R.string.Filters_WhitelistedDNSNames),
    BLACKLISTED_DNS_NAMES(R.string.Filters_BlacklistedDNSNames)
}
