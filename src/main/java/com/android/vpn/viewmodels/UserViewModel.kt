/*
 * Exposes the account actions (login, logout, user info, account deletion, free trial or
 * extension, migration and free plan) to the UI. Each method calls a repository singleton and
 * hands it a callback that turns the ResponseWrapper into LiveData values. Data goes to the
 * matching field, while errors are sorted by the BaseViewModel checks into shared error flags or
 * screen-specific error fields. The companion LiveData is shared by every instance, so a login or
 * user refresh started on one screen is seen on all of them; the instance fields belong to one
 * view model. Trial, extension and migration requests yield a job id that checkJobStatus then
 * looks up.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.FreePlanResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.models.wrappers.DNSFilterWrapper
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.DeleteAccountRepository
import com.android.vpn.repositories.ExtendRepository
import com.android.vpn.repositories.FreePlanRepository
import com.android.vpn.repositories.JobRepository
import com.android.vpn.repositories.LoginRepository
import com.android.vpn.repositories.LogoutRepository
import com.android.vpn.repositories.MigrationRepository
import com.android.vpn.repositories.TrialRepository
import com.android.vpn.repositories.UserRepository
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.DataUtil

class UserViewModel : BaseViewModel() {

    /**
     * Shared across all UserViewModel instances; login() and getUserInfo() write here so any
     * observer can react, whichever instance started the request.
     */
    companion object {
        val user: MutableLiveData<UserResponse> = MutableLiveData()
        val userRequestError: VolatileLiveData<RequestError> = VolatileLiveData()
        val loginRequestError: VolatileLiveData<RequestError> = VolatileLiveData()
        val loginSuccess: VolatileLiveData<Boolean> = VolatileLiveData()
        val logoutSuccess: VolatileLiveData<Boolean> = VolatileLiveData()
    }

    val freePlan: VolatileLiveData<FreePlanResponse> = VolatileLiveData()
    val jobStatus: VolatileLiveData<JobStatusWrapper> = VolatileLiveData()
    val job: VolatileLiveData<String> = VolatileLiveData()
    val trialRequestError: VolatileLiveData<RequestError> = VolatileLiveData()
    /**
     * Same name as the companion field; unqualified uses inside this class resolve to this
     * instance field, so the companion one must be written as UserViewModel.loginSuccess.
     */
    val loginSuccess: VolatileLiveData<Boolean> = VolatileLiveData()
    val notFoundError: VolatileLiveData<Boolean> = VolatileLiveData()
    val deleteAccount: VolatileLiveData<Boolean> = VolatileLiveData()

    /**
     * Publishes the job state to jobStatus. The nested when picks the first matching error check,
     * so an error matching both forbiddenError and apiError only raises the forbidden flag.
     */
    fun checkJobStatus(job: String) {
        JobRepository.instance().checkJobStatus(
            job,
            3000,
            object : BaseRepository.APIResponse<JobStatusWrapper> {
                override fun onResponse(responseWrapper: ResponseWrapper<JobStatusWrapper>) {
                    when {
                        responseWrapper.data != null ->
                            jobStatus.value = responseWrapper.data

                        responseWrapper.error != null -> {
                            when {
                                forbiddenError(responseWrapper.error) ->
                                    BaseViewModel.forbiddenError.value = true

                                apiError(responseWrapper.error) ->
                                    BaseViewModel.apiError.value = true

                                noNetworkError(responseWrapper.error) ->
                                    BaseViewModel.noNetworkError.value = true

                                // notFoundError(...) calls the BaseViewModel check, while
                                // notFoundError.value is this class's property; Kotlin tells them
                                // apart by the call syntax.
                                notFoundError(responseWrapper.error) ->
                                    notFoundError.value = true

                                // Internal errors are reported through trialRequestError, the same
                                // field the trial and login flows use.
                                internalError(responseWrapper.error) ->
                                    trialRequestError.value = responseWrapper.error

                                else -> {
                                    BaseViewModel.unknownError.value = responseWrapper.error
                                }
                            }
                        }
                    }
                }
            })
    }

    fun deleteJob(job: String) {
        JobRepository.instance().deleteJob(job)
    }

    /**
     * Reports true only when the response data is exactly true; null data or an error both end up
     * as false.
     */
    fun deleteAccount() {
        DeleteAccountRepository.instance()
            .deleteAccount(object : BaseRepository.APIResponse<Boolean> {
                override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                    if (responseWrapper.data == true) {
                        // Runs before deleteAccount is set, so the call has finished by the time
                        // observers are notified.
                        DataUtil.getDeviceIdentifier(true)
                        deleteAccount.value = true
                    } else {
                        deleteAccount.value = false
                    }
                }
            })
    }

    /**
     * Wipes everything stored for the signed-in user, so the next launch starts signed out;
     * logout() and a forced logout both end here.
     */
    fun clearSession() {
        AppState.run {
            clearConnectionParams()
            clearFavorites()
            clearBlackList()
            clearMessagesData()
            clearAuth()
            clearUserData()
            clearServer()
            clearSkippedVersions()
            // Settings are put back to these values rather than left empty, so later reads still
            // find a defined state.
            allowLocalNetwork(true)
            CacheModule.clearCache()
            saveAccessToken(null)
            saveDNSFilter(DNSFilterWrapper())
            disableWireGuardOptimization(false)
        }
        // The VPN is stopped only if it is running, and widgets are refreshed afterwards with the
        // state current at that point.
        if (MyApplication.isVpnConnected)
            VpnManagerService.stopVpnService(MyApplication.get())
        AppUtil.updateWidgets(isVpnConnected = MyApplication.isVpnConnected)

        // Cached geo and server data belong to the old session and are nulled so their observers
        // stop showing it.
        GeoIPViewModel.data.value = null
        ServersViewModel.servers.value = null
        ServersViewModel.lookup.value = null
    }

    /**
     * Builds a fresh callback for each call; startFreeTrial passes one to both the extend and
     * create paths. It publishes the job id to job, which observers can pass on to checkJobStatus.
     */
    fun jobResponseHandler(): BaseRepository.APIResponse<String> =
        object : BaseRepository.APIResponse<String> {
            override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                when {
                    responseWrapper.data != null ->
                        job.value = responseWrapper.data

                    responseWrapper.error != null -> {
                        when {
                            forbiddenError(responseWrapper.error) ->
                                BaseViewModel.forbiddenError.value = true

                            apiError(responseWrapper.error) ->
                                BaseViewModel.apiError.value = true

                            noNetworkError(responseWrapper.error) ->
                                BaseViewModel.noNetworkError.value = true

                            notFoundError(responseWrapper.error) ->
                                notFoundError.value = true

                            internalError(responseWrapper.error) ->
                                trialRequestError.value = responseWrapper.error

                            else -> {
                                BaseViewModel.unknownError.value = responseWrapper.error
                            }
                        }
                    }
                }
            }
        }

    /**
     * force clears the HTTP cache first so the repository cannot answer from a stored response.
     * The optional callback is told only about success.
     */
    fun getUserInfo(
        force: Boolean = false,
        callback: BaseRepository.APIResponse<Boolean>? = null
    ) {
        if (force)
            CacheModule.clearCache()

        UserRepository.instance()
            .getUserInfo(object : BaseRepository.APIResponse<UserResponse> {
                override fun onResponse(responseWrapper: ResponseWrapper<UserResponse>) {
                    when {
                        // The callback fires before user is updated, and return skips the fallback
                        // below.
                        responseWrapper.data != null -> {
                            callback?.onResponse(ResponseWrapper(data = true))
                            user.value = responseWrapper.data
                            return
                        }

                        responseWrapper.error != null -> {
                            when {
                                forbiddenError(responseWrapper.error) -> BaseViewModel.forbiddenError.value =
                                    true

                                apiError(responseWrapper.error) -> BaseViewModel.apiError.value = true

                                noNetworkError(responseWrapper.error) -> BaseViewModel.noNetworkError.value =
                                    true

                                internalError(responseWrapper.error) ->
                                    userRequestError.value = responseWrapper.error


                                else -> {
                                    BaseViewModel.unknownError.value = responseWrapper.error
                                }
                            }
                        }
                    }
                    // Reached on any error, or when both data and error are null: observers then
                    // get the user stored in AppState instead of nothing.
                    user.value = AppState.getUser()
                }
            })
    }

    /**
     * trial only decides which error field an internal error is sent to.
     */
    fun login(trial: Boolean, username: String, password: String) {
        LoginRepository.instance().login(username, password,
            object : BaseRepository.APIResponse<String> {
                override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                    when {
                        responseWrapper.data != null -> {

                            // The token, credentials and AUTOMATIC protocol are stored before user
                            // info is fetched, so that request runs with the new token.
                            AppState.apply {
                                saveToken(responseWrapper.data)
                                saveUserData(
                                    username,
                                    password
                                )
                                save(ProtocolType.AUTOMATIC)
                            }

                            UserRepository.instance().getUserInfo(
                                object : BaseRepository.APIResponse<UserResponse> {
                                    // Both success flags are set whatever the user info response
                                    // holds, even an error; login counts as done once the token is
                                    // stored.
                                    override fun onResponse(r: ResponseWrapper<UserResponse>) {
                                        UserViewModel.loginSuccess.value = true
                                        loginSuccess.value = true
                                    }
                                })

                            // Runs right after the user info request is started, not after it
                            // returns.
                            AppUtil.updateWidgets(MyApplication.isVpnConnected)
                        }

                        responseWrapper.error != null -> {
                            // Unlike the other handlers, login has no forbidden or not-found
                            // branch; those errors fall through to unknownError.
                            when {
                                apiError(responseWrapper.error) ->
                                    BaseViewModel.apiError.value = true

                                noNetworkError(responseWrapper.error) ->
                                    BaseViewModel.noNetworkError.value = true

                                internalError(responseWrapper.error) -> {
                                    if (trial)
                                        trialRequestError.value = responseWrapper.error
                                    else
                                        loginRequestError.value = responseWrapper.error
                                }

                                else -> {
                                    BaseViewModel.unknownError.value = responseWrapper.error
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * force clears local data straight away with no server call, and leaves the network service
     * untouched. Otherwise the VPN and network service stop first, and the session is cleared on
     * any response, error included.
     */
    fun logout(force: Boolean = false) {
        if (force) {
            clearSession()
            return
        }
        VpnManagerService.stopVpnService(MyApplication.get())
        NetworkSchedulerService.stopNetworkService()
        LogoutRepository.instance().logout(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                clearSession()
                logoutSuccess.value = true
            }
        })
    }

    /**
     * Runs only when the stored user is flagged for migration. The returned job id goes straight
     * to checkJobStatus, and errors are dropped silently.
     */
    fun migrateUser() {
        if (!AppState.getUser().shouldMigrate)
            return
        MigrationRepository.instance().migrateUser(object : BaseRepository.APIResponse<String> {
            override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                when {
                    responseWrapper.data != null -> {
                        val job = responseWrapper.data
                        checkJobStatus(job)
                    }
                }
            }
        })
    }

    /**
     * A non-empty stored token means an existing account, which gets extended. Otherwise a new
     * user is created with the action from the last fetched free plan, so fetchFreePlan should
     * have delivered first; without it an empty string is sent.
     */
    fun startFreeTrial() {
        if (AppState.getToken() != "") {
            ExtendRepository.instance().extendUser(jobResponseHandler())
        } else {
            TrialRepository.instance().createUser(
                freePlan.value?.action ?: "",
                jobResponseHandler()
            )
        }
    }

    /**
     * Here internal errors are raised as unknownError, and any unclassified error clears freePlan,
     * so a stale plan is not reused.
     */
    fun fetchFreePlan() {
        FreePlanRepository.instance().getFreePlan(object : BaseRepository.APIResponse<FreePlanResponse> {
                override fun onResponse(responseWrapper: ResponseWrapper<FreePlanResponse>) {
                    when {
                        responseWrapper.data != null -> {
                            freePlan.value = responseWrapper.data
                        }

                        responseWrapper.error != null -> {

                            when {
                                forbiddenError(responseWrapper.error) ->
                                    BaseViewModel.forbiddenError.value = true

                                apiError(responseWrapper.error) ->
                                    BaseViewModel.apiError.value = true

                                noNetworkError(responseWrapper.error) ->
                                    BaseViewModel.noNetworkError.value = true

                                internalError(responseWrapper.error) ->
                                    BaseViewModel.unknownError.value = responseWrapper.error

                                else -> {
                                    freePlan.value = null
                                }
                            }
                        }
                    }
                }
            })
    }
}
