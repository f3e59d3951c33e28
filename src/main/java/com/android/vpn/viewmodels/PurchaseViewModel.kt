/*
 * Turns Play Billing subscription offers into display strings and runs the purchase and restore
 * flows against the backend. submitPurchase and restorePurchase send a Purchase through a
 * repository. When the reply carries a job id, they store it and hand the reply to checkJobStatus,
 * which asks JobRepository for the job's status. checkJobStatus then routes credentials, job
 * errors or request errors into the LiveData fields the UI observes. The isRestore flag chooses
 * the target fields: restore and restoreRequestError for restores, data and purchaseRequestError
 * for purchases. Forbidden, API and network failures go to flags inherited from BaseViewModel,
 * which both flows share.
 */
package com.android.vpn.viewmodels

import android.content.Context

import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.InternalError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.models.wrappers.SubscriptionPeriod
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.JobRepository
import com.android.vpn.repositories.PurchaseRepository
import com.android.vpn.repositories.RestoreRepository

import java.math.BigDecimal
import java.net.HttpURLConnection
import java.util.Locale
import java.util.regex.Pattern

class PurchaseViewModel : BaseViewModel() {
    /**
     * Set from the job id returned by submitPurchase or restorePurchase; overwritten by each later
     * call.
     */
    var currentJobId: String? = null

    companion object {
        /**
         * Kept in the companion object, so every PurchaseViewModel shares this one instance.
         */
        val openUpgrade: VolatileLiveData<Boolean> = VolatileLiveData()
    }

    val restore: VolatileLiveData<Pair<String, String>> = VolatileLiveData()
    val restoreRequestError: VolatileLiveData<RequestError> = VolatileLiveData()
    /**
     * Receives the username from job data when a restore job ends with error type 3 and code 7, or
     * an empty string if there is none.
     */
    val openRestorePurchaseModal: VolatileLiveData<String> = VolatileLiveData()
    /**
     * The first value is always true where this class sets it; the second holds the username and
     * password, or null when the purchase job finished without them.
     */
    val data: VolatileLiveData<Pair<Boolean, Pair<String, String>?>> = VolatileLiveData()
    val purchaseRequestError: VolatileLiveData<RequestError> = VolatileLiveData()

    /**
     * Reads the first pricing phase and treats it as a trial only when it is free. For example, a
     * free phase with billingPeriod "P7D" gives 7 days, while a paid first phase gives 0. first()
     * throws on an empty phase list.
     */
    fun getFreeTrialPeriod(offer: SubscriptionOfferDetails): Int {
        val pricingPhase = offer.pricingPhases.pricingPhaseList.first()

        if (pricingPhase?.priceAmountMicros == 0L) {
            val trialPeriodISO8601 = pricingPhase.billingPeriod
            return convertTrialPeriodToDays(trialPeriodISO8601)
        }

        return 0
    }

    /**
     * Divides the last (recurring) phase price by 12, so it expects a yearly price. For example,
     * 59_990_000 micros gives 59.99, then 59.99 / 12 = 4.9991…, which rounds to 5.00. The result
     * contains <b> tags and must be rendered as HTML.
     */
    fun getPricePerMonth(context: Context, offer: SubscriptionOfferDetails?): String {
        if (offer == null) {
            return "N/A"
        }
        val pricingPhase = offer.pricingPhases.pricingPhaseList.last()
        // A null phase falls back to 0.0, which shows as a price of 0.00.
        val totalPriceInMicros = pricingPhase?.priceAmountMicros?.toDouble() ?: 0.0
        val totalPriceInCurrency =
            if (totalPriceInMicros.isNaN() || totalPriceInMicros.isInfinite()) {
                return "N/A"
            } else {
                // The division happens in double, so the BigDecimal carries the binary error of
                // the double; the scale-2 divide below rounds it away.
                BigDecimal(totalPriceInMicros / 1_000_000) // Convert to currency unit
            }
        // Rounds to 2 decimals with half-even, so exact ties go to the even digit.
        val pricePerMonth = totalPriceInCurrency.divide(
            BigDecimal(12),
            2,
            BigDecimal.ROUND_HALF_EVEN
        )

        val formattedPerMonthTitle = context.getString(R.string.FreeTrial_PerMonth)

        // Locale.ROOT keeps the lowercase result independent of the device locale's casing rules.
        val lowercaseMonthlyTitle = formattedPerMonthTitle.lowercase(Locale.ROOT)

        return "<b>${getCurrencySymbol(offer)}$pricePerMonth</b> $lowercaseMonthlyTitle"
    }

    /**
     * Computes a daily price and rounds it to 2 decimals before multiplying by 7, so the rounding
     * error grows sevenfold. For example, a yearly 59.99 gives 59.99 / 365 = 0.1643…, which rounds
     * to 0.16, and 0.16 × 7 = 1.12. A monthly 9.99 gives 9.99 / 30.437 = 0.328…, which rounds to
     * 0.33, and 0.33 × 7 = 2.31.
     */
    fun getPricePerWeek(
        context: Context,
        offer: SubscriptionOfferDetails?,
        isYearSubscription: Boolean
    ): String {
        if (offer == null) {
            return "N/A"
        }
        val pricingPhase = offer.pricingPhases.pricingPhaseList.last()
        val daysOfDuration = if (isYearSubscription == true) 365.0 else 30.437 // 30.437 days in a month on average
        val totalPriceInMicros = pricingPhase?.priceAmountMicros?.toDouble() ?: 0.0
        val totalPriceInCurrency =
            if (totalPriceInMicros.isNaN() || totalPriceInMicros.isInfinite()) {
                return "N/A"
            } else {
                BigDecimal(totalPriceInMicros / 1_000_000) // Convert to currency unit
            }
        val pricePerDay = totalPriceInCurrency.divide(
            BigDecimal(daysOfDuration),
            2,
            BigDecimal.ROUND_HALF_EVEN
        )

        val pricePerWeek = pricePerDay.multiply(BigDecimal(7))
        return "${getCurrencySymbol(offer)}$pricePerWeek/${context.getString(R.string.Common_Week)}"
    }

    /**
     * Takes the first run of characters that are neither digits nor dots in the formatted price;
     * for example, "$4.99" gives "$". The currency code is used only when no such run exists, as
     * in "4.99".
     */
    fun getCurrencySymbol(offer: SubscriptionOfferDetails): String {
        val pricingPhase = offer.pricingPhases.pricingPhaseList.last()
        val formattedPrice = pricingPhase?.formattedPrice ?: "N/A"
        val regex = Regex("[^\\d.]+")
        val matchResult = regex.find(formattedPrice)

        return matchResult?.value ?: pricingPhase?.priceCurrencyCode ?: ""
    }

    /**
     * The whole string must be "P", digits, then letters. Only D and W are converted: "P3D" gives
     * 3 and "P1W" gives 7. "P1M" gives 0, and so does "P1Y2M", because the trailing "2M" makes
     * matches() fail.
     */
    fun convertTrialPeriodToDays(iso8601Period: String): Int {
        val pattern = Pattern.compile("P(\\d+)([A-Za-z]+)")
        val matcher = pattern.matcher(iso8601Period)

        if (matcher.matches()) {
            val number = matcher.group(1)?.toInt() ?: 0
            when (matcher.group(2)) {
                "D" -> return number // Days
                "W" -> return number * 7 // Weeks
            }
        }

        return 0
    }

    /**
     * Keeps offers whose basePlanId equals the period id and whose tags contain none of
     * ignoreTags. Among them, the first with a non-empty offerId is preferred. In Play Billing the
     * base plan itself has a null offerId, so a matching offer wins over the plain base plan.
     * Returns null when objects is null or nothing matches.
     */
    fun getFirstOffer(
        objects: List<SubscriptionOfferDetails>?,
        subscriptionPeriod: SubscriptionPeriod
    ): SubscriptionOfferDetails? {
        val menu = objects?.filter { it.basePlanId == subscriptionPeriod.id }?.filter {
            if (it.offerTags.isNotEmpty()) {
                !it.offerTags.any { tag -> subscriptionPeriod.ignoreTags.contains(tag) }
            } else true
        }
        val withId = menu?.filter { !it.offerId.isNullOrEmpty() } ?: emptyList()
        val off = if (withId.isNotEmpty()) withId.first() else menu?.firstOrNull()

        return off
    }

    /**
     * Casts response.data to String as the job id; both callers here call this only after that
     * field is non-null.
     */
    fun checkJobStatus(isRestore: Boolean, response: ResponseWrapper<*>) {
        JobRepository.instance().checkJobStatus(response.data as String, 3000L, object :
            BaseRepository.APIResponse<JobStatusWrapper> {
            override fun onResponse(responseWrapper: ResponseWrapper<JobStatusWrapper>) {
                // Looks for credentials in a fixed order: first in the data map, where both keys
                // must be present and a missing value becomes "", then in the top-level username
                // and password fields, and only then treats the result as a job error.
                responseWrapper.data?.let {
                    it.data?.let { data: Map<String, String> ->
                        if (data.containsKey("username") && data.containsKey("password")) {
                            if (isRestore) {
                                restore.value =
                                    Pair(data["username"] ?: "", data["password"] ?: "")
                            } else {
                                this@PurchaseViewModel.data.value =
                                    Pair(true, Pair(data["username"] ?: "", data["password"] ?: ""))
                            }
                            // The let lambdas are inline, so this return leaves onResponse and
                            // skips every later branch.
                            return
                        }
                    }

                    it.username?.let { username ->
                        it.password?.let { password ->
                            if (isRestore)
                                restore.value = Pair(username, password)
                            else
                                this@PurchaseViewModel.data.value = Pair(true, Pair(username, password))

                            return
                        }
                    }

                    if (isRestore) {
                        handleRestoreJobStatus(it)
                    } else {
                        handlePurchaseJobStatus(it)
                    }
                } ?: run {
                    responseWrapper.error?.let { error ->
                        if (forbiddenError(error)) {
                            forbiddenError.value = true
                            return
                        }
                        if (apiError(error)) {
                            apiError.value =
                                true
                            return
                        }
                        if (noNetworkError(error)) {
                            noNetworkError.value = true
                            return
                        }
                        if (internalError(error)) {
                            if (isRestore) {
                                restoreRequestError.value = error
                            } else {
                                purchaseRequestError.value = error
                            }

                            return
                        }

                        unknownError.value = error
                    }

                }

            }
        })
    }

    /**
     * Maps error type and code pairs to messages: (1,1) means a receipt problem and (2,6) a
     * payment problem, each using the server message when present. Any other error type gets the
     * generic string resource. Without an error type, the purchase is reported as complete with no
     * credentials.
     */
    fun handlePurchaseJobStatus(jobStatusWrapper: JobStatusWrapper) {
        if (jobStatusWrapper.errorType != null) {
            val errorType: Int? = jobStatusWrapper.errorType
            val errorCode: Int? = jobStatusWrapper.errorCode
            val message: String? = jobStatusWrapper.errorMessage
            if (errorType == 1 && errorCode == 1) {
                purchaseRequestError.setValue(
                    InternalError(
                        message ?: "There has been an error with you receipt. Please contact support",
                        HttpURLConnection.HTTP_BAD_REQUEST
                    )
                )
                return
            }
            if (errorType == 2 && errorCode == 6) {
                purchaseRequestError.setValue(
                    InternalError(
                        message ?: "There has been an error with the payment, please try again later.",
                        HttpURLConnection.HTTP_BAD_REQUEST
                    )
                )
                return
            }
            purchaseRequestError.setValue(
                InternalError(
                    MyApplication.get()
                        .getString(R.string.Message_CreateUserUnableToProcessError),
                    HttpURLConnection.HTTP_BAD_REQUEST
                )
            )
            return
        }
        if (jobStatusWrapper.code != HttpURLConnection.HTTP_OK) {
            data.setValue(Pair(true, null))
            return
        }
        data.setValue(Pair(true, null))
    }

    /**
     * Without an error type nothing is posted, so the observers get no signal for that restore
     * job. The pairs (1,1), (2,6) and (2,7) post messages, (3,7) opens the restore modal, and any
     * other pair gets the generic resource string.
     */
    fun handleRestoreJobStatus(wrapper: JobStatusWrapper) {
        if (wrapper.errorType == null) {
            return
        }
        val errorType: Int? = wrapper.errorType
        val errorCode: Int? = wrapper.errorCode
        val backoffError: String? = wrapper.errorMessage
        if (errorType == 1 && errorCode == 1) {
            restoreRequestError.setValue(
                InternalError(
                    backoffError ?: "There has been an error with you receipt. Please contact support",
                    HttpURLConnection.HTTP_BAD_REQUEST
                )
            )
            return
        }
        if (errorType == 2 && errorCode == 6) {
            restoreRequestError.setValue(
                InternalError(
                    backoffError ?: "There has been an error with the payment, please try again later.",
                    HttpURLConnection.HTTP_BAD_REQUEST
                )
            )
            return
        }
        if (errorType == 2 && errorCode == 7) {
            restoreRequestError.setValue(
                InternalError(
                    backoffError ?: "You have to restore account over member center.",
                    HttpURLConnection.HTTP_BAD_REQUEST
                )
            )
            return
        }
        if (errorType == 3 && errorCode == 7) {
            // This local data hides the class's data LiveData inside this branch.
            val data: Map<String, String>? = wrapper.data
            openRestorePurchaseModal.setValue(data?.get("username") ?: "")
            return
        }
        restoreRequestError.setValue(
            InternalError(
                MyApplication.get()
                    .getString(R.string.Message_CreateUserUnableToProcessError),
                HttpURLConnection.HTTP_BAD_REQUEST
            )
        )
    }

    /**
     * The optional password is passed straight to the repository. Internal errors go to
     * restoreRequestError, and the other error kinds use the same order as checkJobStatus.
     */
    fun restorePurchase(purchase: Purchase, password: String? = null) {
        RestoreRepository.instance().restorePurchase(purchase, password, object : BaseRepository.APIResponse<String> {
            override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                responseWrapper.data?.let {
                    currentJobId = responseWrapper.data
                    checkJobStatus(true, responseWrapper)
                    return
                }

                responseWrapper.error?.let { error ->
                    if (forbiddenError(error)) {
                        forbiddenError.value = true
                        return
                    }
                    if (apiError(error)) {
                        apiError.value = true
                        return
                    }
                    if (noNetworkError(error)) {
                        noNetworkError.value = true
                        return
                    }
                    if (internalError(error)) {
                        restoreRequestError.value = error
                        return
                    }

                    unknownError.value = error
                }

            }

        })

    }

    fun submitPurchase(purchase: Purchase) {
        // The purchase is recorded in AppState before the request and cleared only once a job id
        // comes back, so on every error path the record stays.
        AppState.submittingPurchase(purchase)
        PurchaseRepository.instance().submit(purchase, object: BaseRepository.APIResponse<String> {
            override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                responseWrapper.data?.let {
                    AppState.clearSubmittingPurchase()
                    currentJobId = responseWrapper.data
                    checkJobStatus(false, responseWrapper)
                    return
                }

                responseWrapper.error?.let { error ->
                    if (forbiddenError(error)) {
                        forbiddenError.value = true
                        return
                    }
                    if (apiError(error)) {
                        apiError.value = true
                        return
                    }
                    if (noNetworkError(error)) {
                        noNetworkError.value = true
                        return
                    }
                    if (internalError(error)) {
                        purchaseRequestError.value = error
                        return
                    }

                    unknownError.value = error
                }

            }

        })
    }

}
