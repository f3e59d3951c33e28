/*
 * Shows the message inbox as a list that is always read back from AppState, not from the view
 * model's own data. onCreate builds the adapter and the mark-all button, then subscribes to three
 * shared MessagesViewModel signals before asking for the inbox. Loading, marking read and deleting
 * each end in updateList, which also runs on every resume. Tapping an item opens a screen chosen
 * by which payload the message carries.
 */
package com.android.vpn.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.select.AListActivity
import com.android.vpn.adapters.MessagesAdapter
import com.android.vpn.adapters.items.MessageListItem
import com.android.vpn.databinding.ActivityListBinding
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.viewmodels.MessagesViewModel

class MessagesActivity : AListActivity() {
    override val titleResId: Int
        get() = R.string.MessageCenter_Title

    private var viewModel: MessagesViewModel? = null
    private var messages: List<MessageResponse>? = null
    private var adapter: MessagesAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViews()

        // setupViews must run first because every observer callback ends in updateList, which
        // feeds the adapter built there.
        viewModel = ViewModelProviders.of(this).get(MessagesViewModel::class.java)
        observeViewModel()
        viewModel?.getInbox()
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    fun setupViews() {
        actionBar?.actionImage?.setOnClickListener { markAllAsRead() }
        actionBar?.actionImage?.setImageResource(R.drawable.double_check)

        adapter = MessagesAdapter(binding!!.list)
        adapter?.listener = object : MessageListItem.MessageAction {
            // The checks run in order and the first match returns, so a message with both
            // gaPayload and inAppPayload opens GeneralMessageActivity.
            override fun openDetails(message: MessageResponse) {
                if (message.gaPayload != null) {
                    val intent = Intent(this@MessagesActivity, GeneralMessageActivity::class.java)
                    intent.putExtra("MESSAGE", message)
                    startActivity(intent)
                    return
                }

                if (message.inAppPayload != null) {
                    val intent = Intent(this@MessagesActivity, InAppMessageActivity::class.java)
                    intent.putExtra("MESSAGE", message)
                    startActivity(intent)
                    return
                }

                // A missing id is sent as an empty string, and markAsOpened is skipped when
                // isOpened is already true.
                if (message.isUp1) {
                    startActivity(Intent(this@MessagesActivity, FreeTrialActivity::class.java))
                    viewModel?.messageAutoOpened(message.id ?: "")
                    if (message.isOpened != true) {
                        viewModel?.markAsOpened(message.id ?: "")
                    }
                }
            }

            override fun markRead(message: MessageResponse) {
                markMessageAsRead(message)
            }
        }

        (binding as? ActivityListBinding)?.list?.adapter = adapter
    }

    fun updateList() {
        (binding as? ActivityListBinding)?.loadingProgress?.visibility = View.GONE
        messages = AppState.getInbox()
        (binding as? ActivityListBinding)?.emptyList?.setText(R.string.NoMessages)
        // The != false test treats a null inbox the same as an empty one, so the empty-state text
        // is shown.
        if (messages?.isEmpty() != false) {
            (binding as? ActivityListBinding)?.emptyList?.visibility = View.VISIBLE
            (binding as? ActivityListBinding)?.list?.visibility = View.GONE
        } else {
            (binding as? ActivityListBinding)?.emptyList?.visibility = View.GONE
            (binding as? ActivityListBinding)?.list?.visibility = View.VISIBLE
        }

        // The mark-all button is visible only while at least one message can still be marked read.
        if (hasUnreadMessages()) {
            actionBar?.actionImage?.visibility = View.VISIBLE
        } else {
            actionBar?.actionImage?.visibility = View.GONE
        }

        adapter?.setData(messages!!)
    }

    override fun loadList() {
        // Nothing to do here because the view model loads the messages
    }

    fun observeViewModel() {
        // These LiveData objects live on the companion, so they are shared by every
        // MessagesViewModel instance; a null inbox response does not redraw.
        MessagesViewModel.messages.observe(this) { response ->
            if (response != null) {
                updateList()
            }
        }

        // Both outcomes hide the spinner shown by markAllAsRead or markMessageAsRead, but only a
        // success redraws the list.
        MessagesViewModel.messageMarkedRead.observe(this) { success ->
            (binding as? ActivityListBinding)?.loadingProgress?.visibility = View.GONE
            if (success) {
                updateList()
            } else {
                showError(getString(R.string.Message_CreateUserInternalServerError))
            }
        }

        MessagesViewModel.messageDeleted.observe(this) {
            updateList()
        }
    }

    fun hasUnreadMessages(): Boolean {
        // A message counts only when canMarkRead is true and isRead is false; for example (true,
        // false) counts, while (true, null) and (null, false) do not.
        return messages?.any { it != null && it.canMarkRead == true && it.isRead == false } ?: false
    }

    fun markAllAsRead() {
        (binding as? ActivityListBinding)?.loadingProgress?.visibility = View.VISIBLE
        viewModel?.markAllAsRead()
    }

    fun markMessageAsRead(message: MessageResponse) {
        (binding as? ActivityListBinding)?.loadingProgress?.visibility = View.VISIBLE
        viewModel?.markAsRead(message.id ?: "")
    }
}
