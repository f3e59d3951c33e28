/*
 * Loads the message inbox from the server, merges it with the copy kept in AppState, and publishes
 * the result through LiveData held in the companion object. getInbox starts the flow: its
 * repository callback launches an IO coroutine that runs removeExpired and then makeFinalList,
 * restores opened flags, and posts the list to messages on the main thread. The delete, read and
 * opened calls each call a repository, patch the stored inbox when the server reports success, and
 * pass any error to the BaseViewModel error LiveData. makeFinalList and markAllAsRead block their
 * thread on semaphores, so they must run off the main thread.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.DeleteMessageRepository
import com.android.vpn.repositories.InboxRepository
import com.android.vpn.repositories.MessageDetailsRepository
import com.android.vpn.repositories.MessageOpenedRepository
import com.android.vpn.repositories.MessageReadRepository
import com.android.vpn.retrofit.CacheModule
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessagesViewModel : BaseViewModel() {
    companion object {
        /**
         * Held in the companion object, so every instance of this view model shares these values
         * and an observer sees updates made through any instance.
         */
        val messages = MutableLiveData<List<MessageResponse>>()
        val messageMarkedRead = MutableLiveData<Boolean>()
        val requestError = VolatileLiveData<RequestError>()
        val messageDeleted = VolatileLiveData<Boolean>()
    }

    fun deleteMessage(messageId: String) {
        DeleteMessageRepository.instance().deleteMessage(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                if (responseWrapper.data == true) {
                    CacheModule.clearCache()
                    val inbox = AppState.getInbox()
                    // The stored entry is found through equals with a probe that has only the id
                    // set, so it is removed only if MessageResponse equality compares ids.
                    val message = MessageResponse()
                    message.id = messageId
                    inbox.remove(message)
                    AppState.saveInbox(inbox)
                }

                // A null result is published as false, so observers also get a value when the
                // request fails.
                messageDeleted.setValue(responseWrapper.data ?: false)

                // The checks run in order and the first match wins; only internal and unknown
                // errors pass the error object itself on to observers.
                responseWrapper.error?.let {
                    when {
                        forbiddenError(it) -> {
                            forbiddenError.setValue(true)
                        }
                        apiError(it) -> {
                            apiError.setValue(true)
                        }
                        noNetworkError(it) -> {
                            noNetworkError.setValue(true)
                        }
                        internalError(it) -> {
                            requestError.setValue(it)
                        }
                        else -> {
                            unknownError.setValue(it)
                        }
                    }
                }
            }
        }, messageId)
    }

    /**
     * Walks the server list in order and keeps a message if the stored inbox has a usable copy of
     * it, or if it has not expired and its details arrive within 8 seconds. The result replaces
     * the stored inbox, so stored entries missing from the server list are discarded. Each detail
     * request blocks the calling thread, so three new messages whose callbacks never fire can
     * stall it for up to 24 seconds.
     */
    fun makeFinalList(messages: List<MessageResponse>): ArrayList<MessageResponse> {
        val finalList: ArrayList<MessageResponse> = ArrayList()
        val inbox = AppState.getInbox()
        for (message in messages) {
            // contains and indexOf both rely on MessageResponse equals; a stored copy marked
            // unknown is skipped here, so its details are fetched again.
            if (inbox.contains(message) && !inbox[inbox.indexOf(message)].isUnknown) {
                message.mapDetails(inbox[inbox.indexOf(message)])
                finalList.add(message)
                continue
            }
            // A null expiry counts as expired, so such a message is left out of the result.
            if (message.expires()?.isAfterNow == true) {
                // The semaphore starts with zero permits, so tryAcquire waits until the callback
                // releases one.
                val semaphore = Semaphore(0)
                var details: MessageResponse? = null
                MessageDetailsRepository.instance().getMessageDetails(object : BaseRepository.APIResponse<MessageResponse> {
                    override fun onResponse(responseWrapper: ResponseWrapper<MessageResponse>) {
                        details = responseWrapper.data
                        semaphore.release()
                    }
                }, message.id ?: "")
                // Wait up to 8 seconds for the details response before moving on
                var received = false
                try {
                    // On timeout received stays false and the message is left out; a callback that
                    // arrives later only writes to the local variable.
                    received = semaphore.tryAcquire(8, TimeUnit.SECONDS)
                } catch (e: Exception) {
                }
                if (received) {
                    // A response with null data is treated like a timeout, and the message is
                    // dropped.
                    details?.let {
                        message.mapDetails(it)
                        // For an unknown message type, the message stays in the list but cannot be
                        // marked read, deleted or auto-opened, and its title is replaced with the
                        // upgrade prompt.
                        if (it.isUnknown) {
                            message.canMarkRead = false
                            message.canDelete = false
                            message.autoOpen = false
                            message.title = MyApplication.get().getString(R.string.MessageCenter_UpgradeApp)
                        }
                        finalList.add(message)
                    }
                }
            }
        }
        AppState.saveInbox(finalList)
        return finalList
    }

    /**
     * Keeps only messages whose expiry exists and lies in the future, and writes to storage only
     * when at least one entry was removed.
     */
    fun removeExpired() {
        var updateRequired = false
        val finalList = ArrayList<MessageResponse>()
        for (message in AppState.getInbox()) {
            if (message.expires()?.isAfterNow == true) {
                finalList.add(message)
            } else {
                updateRequired = true
            }
        }
        if (updateRequired) {
            AppState.saveInbox(finalList)
        }
    }

    /**
     * useCache is not passed to the repository. When it is false, the stored inbox is cleared
     * before merging, so makeFinalList fetches details for every unexpired message; opened flags
     * are recorded first so they survive the reset.
     */
    fun getInbox(useCache: Boolean = true) {
        InboxRepository.instance().getInbox(object : BaseRepository.APIResponse<List<MessageResponse>> {
            override fun onResponse(responseWrapper: ResponseWrapper<List<MessageResponse>>) {
                val openedList: ArrayList<String> = ArrayList()
                if (!useCache) {
                    for (message in AppState.getInbox()) {
                        if (message.isOpened == true) {
                            openedList.add(message.id ?: "-1")
                        }
                    }
                    // This runs before the error check, so the stored inbox is emptied even when
                    // the response carries an error.
                    AppState.saveInbox(ArrayList())
                }

                if (responseWrapper.error == null) {
                    // Runs on IO because makeFinalList blocks while waiting for detail responses.
                    viewModelScope.launch(Dispatchers.IO) {
                        // Pruning first keeps expired stored entries from being merged into the
                        // new list.
                        removeExpired()

                        val finalList = makeFinalList(responseWrapper.data ?: emptyList())
                        // makeFinalList has already saved the list without these flags, so it is
                        // saved again. For example, with openedList ["a"], message "a" in
                        // finalList gets isOpened = true and the list is saved a second time.
                        if (openedList.isNotEmpty()) {
                            for (messageId in openedList) {
                                for (message in finalList) {
                                    if (message.id == messageId) {
                                        message.isOpened = true
                                    }
                                }
                            }
                            AppState.saveInbox(finalList)
                        }

                        // Assigning value directly is only allowed on the main thread, hence the
                        // context switch.
                        withContext(Dispatchers.Main) {
                            messages.value = finalList
                        }
                    }
                }

                responseWrapper.error?.let {
                    when {
                        forbiddenError(it) -> {
                            forbiddenError.setValue(true)
                        }
                        apiError(it) -> {
                            apiError.setValue(true)
                        }
                        noNetworkError(it) -> {
                            noNetworkError.setValue(true)
                        }
                        internalError(it) -> {
                            requestError.setValue(it)
                        }
                        else -> {
                            unknownError.setValue(it)
                        }
                    }
                }
            }
        })
    }

    /**
     * Returns the first stored message that is set to auto-open and whose id has not been recorded
     * by messageAutoOpened, or null if there is none.
     */
    fun getMessageToShow(): MessageResponse? {
        for (message in AppState.getInbox()) {
            if (message.autoOpen == true && message.id != null && !AppState.getShownMessageIds().contains(message.id)) {
                return message
            }
        }
        return null
    }

    /**
     * Each read prunes expired messages and may write to storage; a null isRead is not counted as
     * unread.
     */
    val numberOfUnreadMessages: Int
        get() {
            removeExpired()
            var count = 0
            for (message in AppState.getInbox()) {
                if (message.isRead == false) {
                    count++
                }
            }
            return count
        }

    /**
     * Sends one read request at a time, reusing one semaphore, and waits up to 8 seconds for each.
     * The flags are set on objects in the loaded list, which is saved once at the end.
     * messageMarkedRead is posted as true even when some individual requests fail.
     */
    fun markAllAsRead() {
        val semaphore = Semaphore(0)
        viewModelScope.launch(Dispatchers.IO) {
            val inbox = AppState.getInbox()
            for (message in inbox) {
                if (message.canMarkRead == true) {
                    MessageReadRepository.instance().markRead(object : BaseRepository.APIResponse<Boolean> {
                        override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                            if (responseWrapper.data == true) {
                                message.isRead = true
                            }
                            // The permit is released whatever the outcome, so the loop moves on
                            // without waiting out the timeout.
                            semaphore.release()
                        }
                    }, message.id ?: "")
                    // Wait up to 8 seconds for the response before moving on
                    try {
                        semaphore.tryAcquire(8, TimeUnit.SECONDS)
                    } catch (e: Exception) {
                    }
                }
            }
            // Only flags set by callbacks that arrived before this point are saved.
            AppState.saveInbox(inbox)
            CacheModule.clearCache()
            withContext(Dispatchers.Main) {
                messageMarkedRead.value = true
            }
        }
    }

    /**
     * On success the stored entry is always marked opened, and is marked read only if it allows
     * it. The result is published on messageMarkedRead, the same LiveData markAsRead uses.
     */
    fun markAsOpened(messageId: String) {
        MessageOpenedRepository.instance().markOpened(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                if (responseWrapper.data == true) {
                    CacheModule.clearCache()
                    val inbox = AppState.getInbox()
                    val message = MessageResponse()
                    message.id = messageId
                    if (inbox.indexOf(message) >= 0) {
                        if (inbox[inbox.indexOf(message)].canMarkRead == true) {
                            inbox[inbox.indexOf(message)].isRead = true
                        }
                        inbox[inbox.indexOf(message)].isOpened = true
                    }
                    AppState.saveInbox(inbox)
                }

                messageMarkedRead.setValue(responseWrapper.data ?: false)

                responseWrapper.error?.let {
                    when {
                        forbiddenError(it) -> {
                            forbiddenError.setValue(true)
                        }
                        apiError(it) -> {
                            apiError.setValue(true)
                        }
                        noNetworkError(it) -> {
                            noNetworkError.setValue(true)
                        }
                        internalError(it) -> {
                            requestError.setValue(it)
                        }
                        else -> {
                            unknownError.setValue(it)
                        }
                    }
                }
            }
        }, messageId)
    }

    /**
     * Same flow as markAsOpened, but it sets only isRead, and only for messages that allow marking
     * read.
     */
    fun markAsRead(messageId: String) {
        MessageReadRepository.instance().markRead(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                if (responseWrapper.data == true) {
                    CacheModule.clearCache()
                    val inbox = AppState.getInbox()
                    val message = MessageResponse()
                    message.id = messageId
                    if (inbox.indexOf(message) >= 0) {
                        if (inbox[inbox.indexOf(message)].canMarkRead == true) {
                            inbox[inbox.indexOf(message)].isRead = true
                        }
                    }
                    AppState.saveInbox(inbox)
                }

                messageMarkedRead.setValue(responseWrapper.data ?: false)

                responseWrapper.error?.let {
                    when {
                        forbiddenError(it) -> {
                            forbiddenError.setValue(true)
                        }
                        apiError(it) -> {
                            apiError.setValue(true)
                        }
                        noNetworkError(it) -> {
                            noNetworkError.setValue(true)
                        }
                        internalError(it) -> {
                            requestError.setValue(it)
                        }
                        else -> {
                            unknownError.setValue(it)
                        }
                    }
                }
            }
        }, messageId)
    }

    /**
     * Records the id so getMessageToShow skips it from now on; a duplicate id causes no write.
     */
    fun messageAutoOpened(messageId: String) {
        val messageIds = AppState.getShownMessageIds()
        if (!messageIds.contains(messageId)) {
            messageIds.add(messageId)
            AppState.saveShownMessageIds(messageIds)
        }
    }
}
