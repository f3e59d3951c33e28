/*
 * Wraps the Play Billing client to connect, query owned subscriptions and product details, launch
 * subscription purchases and acknowledge verified ones. Constructing it starts the connection, and
 * the setup callback sets isBound, which gates getInventory and getItemDetails; while unbound they
 * call their failure callbacks at once. buyItem chains getInventory, getItemDetails and
 * launchBillingFlow, and stores buyListener so the later onPurchasesUpdated callback, which this
 * class receives as the client's listener, can report through handlePurchase. Query results reach
 * listeners on the main dispatcher through AppScope. A purchase being acknowledged stays in
 * AppState until an OK result clears it, and each finished setup retries it.
 */
package com.android.vpn.utils

import android.annotation.SuppressLint
import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import io.sentry.SentryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor listener is not stored, so it hears only the outcome of the connection started
 * in init.
 */
class SubscriptionUtil(listener: BillingServiceListener) : PurchasesUpdatedListener {
    /**
     * Becomes null after unbind, and every use goes through a safe call, so later requests
     * silently do nothing.
     */
    private var billingClient: BillingClient? = null
    /**
     * Set by buyItem, read by handlePurchase and onPurchasesUpdated, and cleared by unbind.
     */
    private var buyListener: BuyListener? = null
    
    /**
     * Flag indicate if BillingService is bound
     */
    private var isBound = false

    init {
        // Queries made before the setup callback sets isBound fail straight away, even though the
        // client already exists.
        connectBillingClient(listener)
    }

    companion object {
        /**
         * Only an OK response clears the stored purchase; any other code leaves it in AppState, so
         * the next finished setup in connectBillingClient sends it again.
         */
        private fun onAcknowledgeResult(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                AppState.clearAcknowledgingPurchase()
            }
            AppLogger.i("SubscriptionUtil", "Acknowledge purchase response ${billingResult.responseCode}")
        }

        private fun onPurchasesQueried(
            listener: InventoryListener,
            response: BillingResult,
            purchasesList: List<Purchase>
        ) {
            // Listeners are invoked on the main dispatcher, so their callbacks may touch UI.
            AppScope.get().launch(Dispatchers.Main) {
                try {
                    if (response.responseCode == BillingClient.BillingResponseCode.OK) {
                        // An OK response with an empty list means no owned subscriptions, which
                        // sends buyItem down its plain purchase path.
                        if (purchasesList.isEmpty()) {
                            AppLogger.i("SubscriptionUtil", "query result empty")
                            listener.onNoData()
                            return@launch
                        }
                        val validSubscriptions: MutableList<Purchase> = ArrayList()
                        for (purchase in purchasesList) {
                            // Each purchase's original JSON is checked against its signature with
                            // this public key, and purchases that fail are left out.
                            val base64Key: String = BillingSecurityUtil.constructPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlF8yT27cvvLRfuBeViJ2N4IQj502v1Jiw")
                            val signedData = purchase.originalJson
                            val signature = purchase.signature
                            if (BillingSecurityUtil.verifyPurchase(base64Key, signedData, signature)) {
                                validSubscriptions.add(purchase)
                            }
                            // This check runs after each purchase, so the first verified purchase
                            // ends the loop. The negated purchaseTime difference sorts newest
                            // first, which buyItem relies on when it reads purchasedItems[0].
                            if (validSubscriptions.size > 0) {
                                AppLogger.i("SubscriptionUtil", "Inventory fetched")
                                listener.onInventoryFetched(validSubscriptions.sortedWith { sub1, sub2 ->
                                    -((sub1.purchaseTime - sub2.purchaseTime).toInt()) })
                                return@launch
                            }
                            // Reached when this purchase failed verification; the loop moves on to
                            // the next one.
                            AppLogger.i("SubscriptionUtil", "Inventory not fetched")
                        }
                    }
                    // Reached on a non-OK response or when no purchase passed verification.
                    listener.onNoData()
                    AppLogger.i("SubscriptionUtil", "query result error")
                } catch (e: Exception) {
                    // An exception here is reported and logged, and the listener gets neither
                    // callback.
                    CustomSentryManager.reportEvent(
                        null,
                        "Exception occurred while trying to get inventory",
                        null,
                        SentryLevel.ERROR,
                        SentryType.GLOBAL,
                        e
                    )
                    AppLogger.i(
                        "getInventory",
                        "Exception occurred while trying to get inventory ${e.localizedMessage}"
                    )
                }
            }
        }

        private fun onProductDetailsQueried(
            listener: ItemDetailListener?,
            billingResult: BillingResult,
            productDetailsResult: QueryProductDetailsResult
        ) {
            AppScope.get().launch(Dispatchers.Main) {
                val responseCode = billingResult.responseCode

                // Success needs both an OK code and a non-empty list; any other code or an empty
                // list falls through to the failure callback.
                when (responseCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        val productDetailsList = productDetailsResult.productDetailsList
                        if (productDetailsList.isNotEmpty()) {
                            // Only the first product details are delivered even if several ids
                            // were queried; buyItem queries a single id.
                            listener?.onItemDetailsFetched(productDetailsList.first())
                            AppLogger.i("SubscriptionUtil", "Item details fetched")
                            return@launch
                        }
                    }
                }

                listener?.onItemDetailFetchFailed()
                AppLogger.i("SubscriptionUtil", "Item details not fetched")
            }
        }

        /**
         * Builds a map of the form {"receipt-data": {...}}. A null orderId becomes an empty
         * string, and only the first product id is kept, or an empty string when there are none.
         */
        fun createJSONPurchaseMap(purchase: Purchase): java.util.HashMap<String, Any> {
            val purchaseMap = java.util.HashMap<String, Any>()
            val receipt = java.util.HashMap<String, Any>()

            receipt["orderId"] = purchase.orderId ?: ""
            receipt["packageName"] = purchase.packageName
            receipt["productId"] = if (purchase.products.isNotEmpty()) purchase.products[0] else ""
            receipt["purchaseTime"] = purchase.purchaseTime
            receipt["purchaseState"] = purchase.purchaseState
            receipt["purchaseToken"] = purchase.purchaseToken
            receipt["autoRenewing"] = purchase.isAutoRenewing

            purchaseMap["receipt-data"] = receipt
            return purchaseMap
        }
    }

    /**
     * Buy a subscription with given id, using the offer whose token matches deprecatedId
     *
     * @param activity     Activity
     * @param productId    Subscribe id
     * @param deprecatedId Offer token to buy
     * @param buyListener  Buy callback
     */
    fun buyItem(
        activity: Activity,
        productId: String,
        deprecatedId: String?,
        buyListener: BuyListener
    ) {
        AppLogger.i("SubscriptionUtil", "Buy item called with id $productId")
        // Stored because the purchase result arrives later through onPurchasesUpdated rather than
        // from launchBillingFlow.
        this.buyListener = buyListener
        // Owned subscriptions choose the path: when a verified one exists it is replaced through a
        // subscription update, otherwise a plain purchase is launched.
        getInventory(object : InventoryListener {
            override fun onInventoryFetched(purchasedItems: List<Purchase>) {
                // The connection may have dropped between starting the query and this callback.
                if (isBound) {
                    try {
                        getItemDetails(object : ItemDetailListener {
                            override fun onItemDetailsFetched(productDetails: ProductDetails?) {
                                // The offer token sent is the one in subscriptionOfferDetails that
                                // equals deprecatedId; a null deprecatedId or an empty offer list
                                // goes straight to onPurchaseFail.
                                if (productDetails?.subscriptionOfferDetails?.isNotEmpty() == true && deprecatedId != null) {
                                    val productDetailsParamsList = listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(productDetails.subscriptionOfferDetails?.first { it.offerToken == deprecatedId }!!.offerToken)
                                            .build()
                                    )

                                    // The old token comes from purchasedItems[0], the newest
                                    // verified subscription, so the flow replaces it rather than
                                    // adding a second subscription.
                                    val replaceSubscriptionParams =
                                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldPurchaseToken(purchasedItems[0].purchaseToken)
                                            .build()

                                    val builder =
                                        BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .setSubscriptionUpdateParams(replaceSubscriptionParams)
                                    AppState.getUser().uuid?.let {
                                        builder.setObfuscatedAccountId(it)
                                    }

                                    // The flow's outcome arrives later in onPurchasesUpdated; a
                                    // null billingClient launches nothing and reports nothing.
                                    billingClient?.launchBillingFlow(activity, builder.build())
                                    AppLogger.i("SubscriptionUtil", "Launching billing flow")
                                    return
                                }
                                this@SubscriptionUtil.buyListener?.onPurchaseFail()
                                AppLogger.i("SubscriptionUtil", "Purchase failed")
                            }

                            // A failed detail fetch is only logged; buyListener gets no callback.
                            override fun onItemDetailFetchFailed() {
                                AppLogger.i("SubscriptionUtil", "onItemDetailFetchFailed")
                            }
                        }, arrayListOf(productId))
                    } catch (e: Exception) {
                        CustomSentryManager.reportEvent(
                            null,
                            "Exception occurred while trying to purchase subscription",
                            null,
                            SentryLevel.ERROR,
                            SentryType.GLOBAL,
                            e
                        )
                        AppLogger.i(
                            "SubscriptionUtil",
                            "Exception occurred while trying to purchase subscription ${e.localizedMessage}"
                        )
                    }
                } else {
                    // Losing the connection before inventory came back counts as a failed
                    // purchase.
                    this@SubscriptionUtil.buyListener?.onPurchaseFail()
                    AppLogger.i("SubscriptionUtil", "Purchase failed mBound")
                }
            }

            // onNoData also arrives when getInventory ran unbound, the query failed or no purchase
            // verified, so each of these leads to a plain purchase.
            override fun onNoData() {
                // This branch has no else, so when unbound here buyListener gets no callback.
                if (isBound) {
                    try {
                        AppLogger.i("SubscriptionUtil", "Simple buy subscription")
                        getItemDetails(object : ItemDetailListener {
                            override fun onItemDetailsFetched(productDetails: ProductDetails?) {
                                // Same offer selection as the replacement path, but without
                                // SubscriptionUpdateParams, since there is nothing to replace.
                                if (productDetails?.subscriptionOfferDetails?.isNotEmpty() == true && deprecatedId != null) {
                                    val productDetailsParamsList = listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .setOfferToken(productDetails.subscriptionOfferDetails?.first { it.offerToken == deprecatedId }!!.offerToken)
                                            .build()
                                    )

                                    val builder = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(productDetailsParamsList)
                                    AppState.getUser().uuid?.let {
                                        builder.setObfuscatedAccountId(it)
                                    }

                                    billingClient?.launchBillingFlow(activity, builder.build())
                                    AppLogger.i("SubscriptionUtil", "Launching billing flow")
                                    return
                                }
                                this@SubscriptionUtil.buyListener?.onPurchaseFail()
                                AppLogger.i("SubscriptionUtil", "Purchase failed onNoData")
                            }

                            override fun onItemDetailFetchFailed() {
                                AppLogger.i("SubscriptionUtil", "Purchase failed onItemDetailFetchFailed")
                            }
                        }, arrayListOf(productId))
                    } catch (e: Exception) {
                        CustomSentryManager.reportEvent(
                            null,
                            "Exception occurred while trying to purchase subscription",
                            null,
                            SentryLevel.ERROR,
                            SentryType.GLOBAL,
                            e
                        )
                        AppLogger.i(
                            "SubscriptionUtil",
                            "Exception occurred while trying to purchase subscription ${e.localizedMessage}"
                        )
                    }
                }
            }
        })
    }

    /**
     * Acknowledge an item
     *
     * @param purchase Purchase
     */
    fun acknowledgePurchase(purchase: Purchase) {
        // Acknowledgement is keyed only by the purchase token.
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // Recorded before the request, so a request that fails or never completes is sent again
        // after the next setup, until onAcknowledgeResult clears it on OK.
        AppState.acknowledgingPurchase(purchase)
        // When billingClient is null nothing is sent, and the purchase stays stored in AppState.
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            onAcknowledgeResult(billingResult)
        }
    }

    /**
     * Initialize billingClient instance
     */
    fun connectBillingClient(listener: BillingServiceListener?) {
        // The billing client builder requires pending purchases to be enabled; only one-time
        // products are enabled here.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build()

        // Each call replaces billingClient with a new client whose purchases listener is this
        // object, so billing flow results reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(MyApplication.get())
            .setListener(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()

        AppLogger.i("SubscriptionUtil", "Starting connection to billing client")
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Set before the response code is checked, so a non-OK setup still marks the
                // client as bound.
                isBound = true
                // Sends any acknowledgement left pending in AppState from an earlier
                // acknowledgePurchase call.
                if (AppState.getAcknowledgingPurchase() != null) {
                    acknowledgePurchase(AppState.getAcknowledgingPurchase()!!)
                }

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    listener?.onServiceConnected()
                    AppLogger.i("SubscriptionUtil", "Connection established")
                } else {
                    listener?.onNotSupported()
                    AppLogger.i("SubscriptionUtil", "Connection not supported")
                }
            }

            override fun onBillingServiceDisconnected() {
                isBound = false
                AppLogger.i("SubscriptionUtil", "Billing service disconnected")
            }
        })
    }

    /**
     * Handles the purchase
     *
     * @param purchase Purchase
     */
    fun handlePurchase(purchase: Purchase) {
        val base64Key: String = BillingSecurityUtil.constructPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlF8yT27cvvLRfuBeViJ2N4IQj502v1Jiw")
        val signedData = purchase.originalJson
        val signature = purchase.signature

        if (BillingSecurityUtil.verifyPurchase(base64Key, signedData, signature)) {
            // Play Billing refunds purchases that stay unacknowledged, so a purchase is
            // acknowledged here unless that is already done.
            if (!purchase.isAcknowledged) {
                acknowledgePurchase(purchase)
            }
            // Success is reported as soon as the acknowledgement is requested, not when it
            // completes.
            buyListener?.onPurchaseSuccess(purchase)
        } else {
            // A failed signature check is reported at DEBUG level and handled as a failed
            // purchase.
            CustomSentryManager.reportEvent(
                null,
                "Security check failed.",
                null,
                SentryLevel.DEBUG,
                SentryType.GLOBAL,
                null
            )
            AppLogger.i("SubscriptionUtil", "Security check failed")
            buyListener?.onPurchaseFail()
        }
    }

    /**
     * Query purchased subscriptions
     *
     * @param listener Inventory listener
     */
    fun getInventory(listener: InventoryListener) {
        if (isBound) {
            AppLogger.i("SubscriptionUtil", "query purchases")
            val queryPurchasesParams =
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                    .build()
            // Only subscription purchases are queried; the result goes through signature filtering
            // in onPurchasesQueried.
            billingClient?.queryPurchasesAsync(queryPurchasesParams) { billingResult, list ->
                onPurchasesQueried(listener, billingResult, list)
            }
        } else {
            // While unbound, onNoData is called synchronously on the caller's thread instead of on
            // the main dispatcher.
            listener.onNoData()
            AppLogger.i("SubscriptionUtil", "Inventory not bound")
        }
    }

    /**
     * Get details of the item for sale
     *
     * @param listener Item detail listener
     * @param itemIds  Items list
     */
    @SuppressLint("StaticFieldLeak")
    fun getItemDetails(listener: ItemDetailListener?, itemIds: java.util.ArrayList<String>) {
        AppLogger.i("SubscriptionUtil", "Getting item details")
        if (isBound) {
            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            // Every id is queried as a subscription product; an empty list still sends a query.
            for (string in itemIds) {
                val product = QueryProductDetailsParams.Product.newBuilder().setProductId(string)
                    .setProductType(BillingClient.ProductType.SUBS).build()
                productList.add(product)
            }
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
                onProductDetailsQueried(listener, billingResult, productDetailsResult)
            }
        } else {
            // While unbound, the failure is reported synchronously on the caller's thread.
            listener?.onItemDetailFetchFailed()
            AppLogger.i("SubscriptionUtil", "Item details not fetched, not bound")
        }
    }

    /**
     * onPurchasesUpdated
     *
     * @param billingResult BillingResult
     * @param purchases     List
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK result with a null or empty list, and any non-OK code such as a user cancellation,
        // counts as a failed purchase.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.isNotEmpty()) {
            val purchase = purchases[0]
            // Only the first purchase is handled; a purchase that is not PURCHASED, such as a
            // pending one, is only logged, and buyListener hears neither success nor failure.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                handlePurchase(purchases[0])
            }
            AppLogger.i("SubscriptionUtil", "onPurchasesUpdated, Buy result")
        } else {
            buyListener?.onPurchaseFail()
            AppLogger.i("SubscriptionUtil", "onPurchasesUpdated, failed")
        }
    }

    /**
     * Unbind billingClient
     */
    fun unbind() {
        // Does nothing while unbound, so after a disconnect the client is neither ended nor
        // released.
        if (isBound) {
            try {
                // Cleared first so results that arrive later reach no caller.
                buyListener = null
                isBound = false
                billingClient?.endConnection()
                billingClient = null
            } catch (e: IllegalArgumentException) {
                CustomSentryManager.reportEvent(
                    null,
                    e.message ?: "",
                    null,
                    SentryLevel.DEBUG,
                    SentryType.GLOBAL,
                    e
                )
            }
        }
    }

    /**
     * Interface for purchased subscriptions callback
     */
    interface InventoryListener {
        /**
         * Receives a non-empty list of verified purchases, newest first.
         */
        fun onInventoryFetched(purchasedItems: List<Purchase>)
        /**
         * Called when unbound, on an empty result, on a query error, or when no purchase passed
         * verification.
         */
        fun onNoData()
    }

    /**
     * Interface for item details callback
     */
    interface ItemDetailListener {
        /**
         * Receives only the first product details from the query.
         */
        fun onItemDetailsFetched(productDetails: ProductDetails?)
        fun onItemDetailFetchFailed()
    }

    /**
     * Interface for buy callback
     */
    interface BuyListener {
        /**
         * Called after signature verification, possibly before the acknowledgement completes.
         */
        fun onPurchaseSuccess(purchase: Purchase)
        fun onPurchaseFail()
    }

    /**
     * Interface for connection to billing client callback
     */
    interface BillingServiceListener {
        fun onServiceConnected()
        /**
         * Called when setup finishes with any non-OK response code.
         */
        fun onNotSupported()
    }
}
