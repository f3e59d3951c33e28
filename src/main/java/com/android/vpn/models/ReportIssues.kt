/*
 * Lists the reasons a user can give when reporting an issue, each mapped to a string resource that
 * getReportString resolves through the application context on every call.
 */
package com.android.vpn.models

import androidx.annotation.StringRes
import com.android.vpn.MyApplication
import com.android.vpn.R

enum class ReportIssues (@StringRes private val nameResId: Int) {
    REPORT_BROKEN_WEBSITE(R.string.BugPopup_IssueReason_BrokenWebsite),
    REQUEST_STREAMING_LOCATION(R.string.BugPopup_IssueReason_LocationRequest),
    REPORT_BUG(R.string.BugPopup_IssueReason_Bug);

    fun getReportString(): String {
        return MyApplication.get().getString(this.nameResId)
    }


}
