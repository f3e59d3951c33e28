/*
 * Lets the user pick one of three report types from a spinner, fill in a URL and a description,
 * and send the report as an error-level event through CustomSentryManager. Choosing a type sets
 * selectedItem and calls updateUI, which clears both fields and their errors and shows or hides
 * the URL field. The send button runs submitReport. It checks the fields that selectedItem
 * requires and, only when every check passes, reports the event and shows a notification whose
 * callback finishes the activity.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.android.vpn.R
import com.android.vpn.databinding.ActivityReportProblemBinding
import com.android.vpn.models.ReportIssues
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.utils.SentryType
import io.sentry.SentryLevel

class ReportProblemActivity : BaseActivity<ActivityReportProblemBinding>() {
    /**
     * Starts at the first spinner entry, so the fields match what the spinner shows before any
     * selection arrives.
     */
    var selectedItem: ReportIssues = ReportIssues.REPORT_BROKEN_WEBSITE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReportProblemBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        actionBar?.title?.setText(R.string.BugPopup_Header)
        actionBar?.backButton?.setOnClickListener {
            handleBackClick(this, it)
        }
        setupIssueSpinner()
        binding?.sendButton?.setOnClickListener {
            handleSendClick(this, it)
        }
        // Sets up the fields for the default selectedItem; the spinner listener repeats this on
        // each later selection.
        updateUI()
    }

    @Suppress("UNUSED_PARAMETER")
    fun handleBackClick(
        activity: ReportProblemActivity,
        view: View,
    ) {
        activity.finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun handleSendClick(
        activity: ReportProblemActivity,
        view: View,
    ) {
        activity.submitReport()
    }

    private fun updateUI() {
        // Each type switch discards the typed URL, the description and any shown error, so nothing
        // entered for one type is sent under another.
        binding?.reportUrl?.setText(null)
        binding?.reportDescription?.setText(null)
        binding?.reportUrl?.error = null
        binding?.reportDescription?.error = null

        when (selectedItem) {
            ReportIssues.REPORT_BROKEN_WEBSITE -> {
                binding?.reportUrl?.visibility = View.VISIBLE
                binding?.reportUrl?.setHint(R.string.BugPopup_IssueReason_BrokenWebsite)
                binding?.reportDescription?.setHint(R.string.BugPopup_Description)
            }
            ReportIssues.REQUEST_STREAMING_LOCATION -> {
                binding?.reportUrl?.visibility = View.VISIBLE
                binding?.reportUrl?.setHint(R.string.BugPopup_StreamingWebsite)
                binding?.reportDescription?.setHint(R.string.ContactSupportPage_DescriptionInput)
            }
            else -> {
                // Plain bug reports hide the URL field, and submitReport skips the URL check for
                // them; the website value it sends is whatever this hidden, just-cleared field
                // holds.
                binding?.reportUrl?.visibility = View.GONE
                binding?.reportDescription?.setHint(R.string.ContactSupportPage_DescriptionInput)
            }
        }
    }

    fun setupIssueSpinner() {
        val spinnerItems =
            arrayOf(
                ReportIssues.REPORT_BROKEN_WEBSITE.getReportString(),
                ReportIssues.REQUEST_STREAMING_LOCATION.getReportString(),
                ReportIssues.REPORT_BUG.getReportString(),
            )

        val adapter = ArrayAdapter(this, R.layout.spinner_dropdown_item, spinnerItems)
        binding?.reportTitle?.adapter = adapter
        binding?.reportTitle?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long,
            ) {
                // Maps the spinner position to the ReportIssues constant with the same ordinal, so
                // the order of spinnerItems above must match the declaration order of
                // ReportIssues.
                selectedItem = ReportIssues.values()[position]
                updateUI()
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    fun submitReport() {
        // Set by any failing check instead of returning early, so every missing field shows its
        // error after a single tap.
        var cancel = false

        // Clears errors from a previous attempt so that only the current failures are flagged.
        binding?.reportUrl?.error = null
        binding?.reportDescription?.error = null

        // Broken-website reports require only the URL, and the description may be empty.
        if (selectedItem == ReportIssues.REPORT_BROKEN_WEBSITE) {
            if (binding?.reportUrl?.text.isNullOrEmpty()) {
                binding?.reportUrl?.error = getString(R.string.BugPopup_UrlWatermark)
                cancel = true
            }
        } else if (selectedItem == ReportIssues.REQUEST_STREAMING_LOCATION) {
            // Streaming requests need both a website and a description
            if (binding?.reportUrl?.text.isNullOrEmpty()) {
                // For example, a streaming request with an empty URL and a filled description
                // flags only the URL, sets cancel and sends nothing.
                binding?.reportUrl?.error = getString(R.string.BugPopup_UrlWatermark)
                cancel = true
            }
            if (binding?.reportDescription?.text.isNullOrEmpty()) {
                binding?.reportDescription?.error = getString(R.string.BugPopup_DescriptionWatermark)
                cancel = true
            }
        } else {
            // Any other type, including REPORT_BUG, requires only the description.
            if (binding?.reportDescription?.text.isNullOrEmpty()) {
                binding?.reportDescription?.error = getString(R.string.BugPopup_DescriptionWatermark)
                cancel = true
            }
        }

        if (!cancel) {
            // The URL always goes under the website key, even for types whose URL field is hidden;
            // selectedItem's toString and the description are passed as the next two arguments.
            val map = HashMap<String, String>()
            map["website"] = binding?.reportUrl?.text.toString()
            CustomSentryManager.reportEvent(
                map,
                selectedItem.toString(),
                binding?.reportDescription?.text.toString(),
                SentryLevel.ERROR,
                SentryType.REPORT_BUG,
                null,
            )
            // The event is reported before the notification is created, and the callback passed
            // here finishes the activity through closeAfterReport.
            NotificationUtil.createBugReportNotification(this) { closeAfterReport(this) }
        }
    }

    fun closeAfterReport(
        activity: ReportProblemActivity,
    ) {
        activity.finish()
    }
}
