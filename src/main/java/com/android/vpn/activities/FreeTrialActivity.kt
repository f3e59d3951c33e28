/*
 * Shows a free-trial offer screen whose day count comes from the billing library. onCreate
 * inflates the binding, wires the buttons and creates a SubscriptionUtil. When the billing service
 * connects, it asks for details of the current AppState subscription. The listener then picks the
 * first offer for that subscription's month through PurchaseViewModel and writes its free-trial
 * period into the days text. A companion VolatileLiveData close event lets other code finish any
 * live instance, and onDestroy drops the listener and unbinds the billing helper.
 */
package com.android.vpn.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.ProductDetails
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityFreeTrialBinding
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.VolatileLiveData

class FreeTrialActivity : BaseActivity<ActivityFreeTrialBinding>() {
    private var purchaseViewModel: PurchaseViewModel? = null
    private var subscriptionUtil: SubscriptionUtil? = null

    private var itemDetailListener: SubscriptionUtil.ItemDetailListener? = object : SubscriptionUtil.ItemDetailListener {
        override fun onItemDetailsFetched(productDetails: ProductDetails?) {
            val month = AppState.getSubscription().month
            // The text changes only when getFirstOffer returns an offer; if getFreeTrialPeriod
            // gives null, the view shows 0.
            purchaseViewModel?.getFirstOffer(productDetails?.subscriptionOfferDetails, month)?.let {
                binding?.numberOfDaysTextView?.text = (purchaseViewModel?.getFreeTrialPeriod(it)
                        ?: 0).toString()
            }
        }

        override fun onItemDetailFetchFailed() {

        }
    }
    //region observe close dialog event
    private fun finishOnClose(aSelf: FreeTrialActivity, clicked: Boolean) {
        // Finishes whatever value was posted, so true and false both close the screen.
        aSelf.finish()
    }
    //endregion

    //region subscriptions
    private fun connectSubscriptionUtil() {
        // The callback reads subscriptionUtil, which is assigned by this same statement, so the
        // details request can only run after construction returns and the service reports a
        // connection.
        subscriptionUtil = SubscriptionUtil(object : SubscriptionUtil.BillingServiceListener {
            override fun onServiceConnected() {
                // Requests details for exactly one product id, the subscription currently held in
                // AppState.
                subscriptionUtil?.getItemDetails(itemDetailListener, arrayListOf(AppState.getSubscription().id))
            }

            override fun onNotSupported() {
            }

        })
    }
    //endregion
    //region buttons
    private fun setupButtons() {
        binding?.let {
            // Both day labels get the same black shadow: radius 1 with an offset of 3 right and 8
            // down.
            it.numberOfDaysTextView.setShadowLayer(1F, 3F, 8F, Color.BLACK)
            it.daysFreeTrialTextView.setShadowLayer(1F, 3F, 8F, Color.BLACK)

            it.freeTrialButton.setOnClickListener { v ->
                run {
                    // Passing true as the second argument to SecondUpgradeActivity.openUpgrade.
                    onUpgradeClicked(this, v)
                }
            }
            it.closeButton.setOnClickListener { v -> onCloseClicked(this, v) }
            it.privacyPolicyButton.setOnClickListener { v -> onPrivacyPolicyClicked(this, v) }
            it.termsServiceButton.setOnClickListener { v -> onTermsClicked(this, v) }
        }
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //region get reference
        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        //endregion

        //region binding
        binding = ActivityFreeTrialBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        val root: RelativeLayout = binding!!.root
        bindViews(root)
        //endregion

        setupButtons()
        // Started after the binding exists, because the asynchronous details callback writes into
        // numberOfDaysTextView.
        connectSubscriptionUtil()

        // close lives in the companion and is shared by every instance; observing with this ties
        // the subscription to this activity's lifecycle.
        close.observe(this) {
            finishOnClose(this, it)
        }
    }

    override fun onDestroy() {
        // Cleared before unbinding so the activity stops referencing the details callback once it
        // is destroyed.
        itemDetailListener = null
        subscriptionUtil?.unbind()
        subscriptionUtil = null

        super.onDestroy()
    }

    companion object {
        private val closeEvent = VolatileLiveData<Boolean>()
        val close: VolatileLiveData<Boolean>
            get() = closeEvent

        private fun onUpgradeClicked(aSelf: FreeTrialActivity, view: View) {
            SecondUpgradeActivity.openUpgrade(aSelf, true)
        }

        private fun onCloseClicked(aSelf: FreeTrialActivity, view: View) {
            aSelf.finish()
        }

        private fun onPrivacyPolicyClicked(aSelf: FreeTrialActivity, view: View) {
            val url: String = aSelf.getString(R.string.privacy_policy_url)
            val title: String = aSelf.getString(R.string.Settings_PrivacyPolicyTitle)
            aSelf.startActivity(WebViewActivity.buildIntent(aSelf, url, title))
        }

        private fun onTermsClicked(aSelf: FreeTrialActivity, view: View) {
            val url: String = aSelf.getString(R.string.legal_url)
            val title: String = aSelf.getString(R.string.SettingsPage_TermsOfService)
            aSelf.startActivity(WebViewActivity.buildIntent(aSelf, url, title))
        }
    }
}
