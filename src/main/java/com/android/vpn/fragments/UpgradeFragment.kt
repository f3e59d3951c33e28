package com.android.vpn.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.ContactSupportActivity
import com.android.vpn.adapters.WalkthroughPagerAdapter
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.databinding.FragmentUpgradeBinding
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.ServersViewModel
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [UpgradeFragment] lets the user upgrade their account to a paid plan, either monthly
 * or annual, through in-app subscriptions.
 *
 * [FREE_RENEWAL] and [ACCOUNT_UPGRADE] are the values of [UpgradeType].
 */
class UpgradeFragment : BaseFragment<FragmentUpgradeBinding>() {

    /**
     * [UpgradeType] defines which upgrade process for the [UpgradeFragment]
     */
    @IntDef(FREE_RENEWAL, ACCOUNT_UPGRADE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class UpgradeType

    /**
     * submittingPurchase lives on the companion, so it is shared by every UpgradeFragment
     * instance. handlePurchase sets it, and only showError and resetSession clear it.
     */
    companion object {
        /** Boolean on whether or not we are currently submitting a purchase */
        var submittingPurchase: Boolean = false

        /**
         * These are the only values accepted where UpgradeType is used.
         */
        const val FREE_RENEWAL = 0x0
        const val ACCOUNT_UPGRADE = 0x1
    }

    /** Utility class handling In-App-Subscriptions purchases */
    private var subscriptionUtil: SubscriptionUtil? = null
    /** [itemOneId] SKU id of the monthly subscription plan */
    private var itemOneId = ""
    /** [itemTwoId] SKU id of the yearly subscription plan */
    private var itemTwoId = ""
    /** [PurchaseViewModel] handles purchase's data submission to the server */
    private var purchaseViewModel: PurchaseViewModel? = null

    /** [ItemDetailListener] gets called after item details are fetched */
    private var detailListener: SubscriptionUtil.ItemDetailListener? =
        object : SubscriptionUtil.ItemDetailListener {
            // Each returned SKU is matched against both plan ids, and any SKU matching neither is
            // ignored. If both ids are the same, one entry fills both buttons.
            override fun onItemDetailsFetched(items: List<SkuDetails>?) {
                val yearSubscriptionId = itemTwoId
                val monthlySubscriptionId = itemOneId
                val skuDetails = items ?: emptyList()

                // A plan's button only becomes visible, priced and clickable once its own SKU
                // comes back. A plan missing from the result keeps its earlier visibility and gets
                // no click action.
                for (details in skuDetails) {
                    if (TextUtils.equals(details.sku, monthlySubscriptionId)) {
                        binding?.topButtonLayout?.visibility = View.VISIBLE
                        binding?.upgradeButtonTop?.setText(details.price)
                        binding?.upgradeButtonTop?.setOnClickAction(View.OnClickListener {
                            buyMonthly(monthlySubscriptionId)
                        })
                    }

                    if (TextUtils.equals(details.sku, yearSubscriptionId)) {
                        binding?.bottomButtonLayout?.visibility = View.VISIBLE
                        binding?.upgradeButtonBottom?.setText(details.price)
                        binding?.upgradeButtonBottom
                            ?.setOnClickAction(View.OnClickListener { buyYearly(yearSubscriptionId) })
                    }
                }

                // A null or empty result shows N/A on both buttons, including any already hidden
                // by setItemIds.
                if (items.isNullOrEmpty()) {
                    // Show N/A when no item details are available
                    binding?.upgradeButtonTop?.setText(getString(R.string.UpgradePage_na))
                    binding?.upgradeButtonBottom?.setText(getString(R.string.UpgradePage_na))
                }

                // Progress is hidden on every path through this callback, whether or not any SKU
                // matched.
                binding?.upgradeButtonTop?.hideProgress()
                binding?.upgradeButtonBottom?.hideProgress()
            }

            override fun onItemDetailFetchFailed() {
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUpgradeBinding.inflate(inflater, container, false)
        // The action bar views sit inside this fragment's own layout, so they are bound from the
        // same root.
        actionBar = ActionBarBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared before unbinding so that a billing connection arriving after the view is gone
        // hands getItemDetails null rather than a listener that writes to this view's binding.
        detailListener = null

        subscriptionUtil?.unbind()
        subscriptionUtil = null

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Labels are reapplied on every resume, not only when the view is created.
        updateActionBarLabels()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)

        setupTutorialPager()
        setItemIds(AppState.getUser().itemOneId(), AppState.getUser().itemTwoId())

        actionBar?.backButton?.setOnClickListener { onBackClicked(it) }

        observeData()
        observeRequestError()
    }

    override fun showError(msg: String, showQuit: Boolean) {
        submittingPurchase = false

        // The activity check keeps requireContext from throwing when the fragment is already
        // detached.
        this.activity?.let {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ContactSupportPage_Title)) { d, _ ->
                    onContactSupportClicked(this, d)
                }
                .setNegativeButton(getString(R.string.Common_Cancel)) { d, _ -> d.dismiss() }
                .show()
        }
    }

    /**
     * [handlePurchase] performs the purchase data rest-call to the server
     * if in-app-purchase was a success
     * @param purchase [Purchase] data of the purchase that was performed
     */
    private fun handlePurchase(purchase: Purchase) {
        // The flag is raised before the server call, so it already holds while the submission is
        // in flight.
        submittingPurchase = true

        purchaseViewModel?.submitPurchase(purchase)
        AppLogger.i("UpgradeFragment", "Purchase success ${purchase.orderId}")
    }

    /**
     * [setItemIds] sets the plan ids to be used for the in-app-purchase upgrades
     * initiates [SubscriptionUtil] and fetches item details
     * @param itemOneId [String] subscription id of the item to be bought: 1 month plan
     * @param itemTwoId [String] subscription id of the item to be bought: 12 months plan
     */
    private fun setItemIds(itemOneId: String, itemTwoId: String) {
        this.itemOneId = itemOneId
        this.itemTwoId = itemTwoId

        val itemIds: ArrayList<String> = arrayListOf()

        // "n/a" in any letter case marks a plan as unavailable. Its button is hidden and its id is
        // left out of the fetch. For example, ("N/A", "yearly") hides the top button and queries
        // only ["yearly"].
        if (TextUtils.equals("n/a", itemOneId.lowercase())) {
            hideTopButton()
        } else {
            itemIds.add(itemOneId)
        }

        if (TextUtils.equals("n/a", itemTwoId.lowercase())) {
            hideBottomButton()
        } else {
            itemIds.add(itemTwoId)
        }

        // When both ids are "n/a", this list is empty and the billing connection still starts.
        initSubscription(itemIds)
    }

    /**
     * [setupTutorialPager] sets initial tutorial view pager: a set of images and texts to be
     * represented when the [UpgradeFragment] gets opened
     */
    private fun setupTutorialPager() {
        val pages: ArrayList<Fragment> = arrayListOf()
        pages.add(
            WalkthroughFragment.newInstance(
                image = R.drawable.upgrade_server,
                title = R.string.UpgradePage_Title_1,
                description = R.string.UpgradePage_Text_1
            )
        )

        pages.add(
            WalkthroughFragment.newInstance(
                image = R.drawable.upgrade_no_logs,
                title = R.string.UpgradePage_Title_2,
                description = R.string.UpgradePage_Text_2
            )
        )

        pages.add(
            WalkthroughFragment.newInstance(
                image = R.drawable.upgrade_fast,
                title = R.string.UpgradePage_Title_3,
                description = R.string.UpgradePage_Text_3
            )
        )

        pages.add(
            WalkthroughFragment.newInstance(
                image = R.drawable.upgrade_unlimited,
                title = R.string.UpgradePage_Title_4,
                description = R.string.UpgradePage_Text_4
            )
        )

        binding?.tutorialViewPager?.adapter = WalkthroughPagerAdapter(childFragmentManager, pages)
        // A limit equal to the page count, which is 4 here, keeps every walkthrough page alive
        // instead of recreating pages while swiping.
        binding?.tutorialViewPager?.offscreenPageLimit = pages.size
        binding?.pagerIndicator?.setViewPager(binding?.tutorialViewPager)
    }

    /**
     * [resetSession] clears the cached session data once the account's data got updated
     * and finishes the current activity after a short delay
     */
    private fun resetSession() {
        // Clearing the hash, the HTTP cache and the cached server list makes the next screen load
        // fresh account data for the upgraded plan.
        AppState.getUser().hash = null
        submittingPurchase = false

        CacheModule.clearCache()
        ServersViewModel.servers.value = null

        // The 400 ms wait runs in lifecycleScope, so it is cancelled if the fragment is destroyed
        // first. The finish call itself runs on the main thread.
        lifecycleScope.launch {
            delay(400)
            withContext(Dispatchers.Main) {
                this@UpgradeFragment.activity?.finish()
            }
        }
    }

    /**
     * [updateActionBarLabels] sets up the labels texts
     */
    private fun updateActionBarLabels() {
        actionBar?.title?.setText(R.string.Action_Upgrade)
        binding?.plansLabel?.setText(R.string.Plans_Title)
        binding?.buttonLabelTop?.setText(R.string.Purchase_Plan1m)
        binding?.buttonLabelBottom?.setText(R.string.Purchase_Plan12m)
    }

    /** [finishActivity] simply finishes current activity */
    private fun finishActivity() {
        this.activity?.finish()
    }

    /** [hideTopButton] sets [FragmentUpgradeBinding.topButtonLayout] gone not to be visible */
    private fun hideTopButton() {
        binding?.topButtonLayout?.visibility = View.GONE
    }

    /** [hideBottomButton] sets [FragmentUpgradeBinding.bottomButtonLayout] gone not to be visible */
    private fun hideBottomButton() {
        binding?.bottomButtonLayout?.visibility = View.GONE
    }

    /**
     * [initSubscription] initiates class of type [SubscriptionUtil] which handles in-app-purchases
     * and other subscriptions related to the client.
     * @param itemIds [ArrayList] type of String representing all SKU ids whose details
     * are fetched once the billing service is connected
     */
    private fun initSubscription(itemIds: ArrayList<String>) {
        subscriptionUtil = SubscriptionUtil(
            object : SubscriptionUtil.BillingServiceListener {
                override fun onNotSupported() {
                    binding?.upgradeButtonTop?.hideProgress()
                    binding?.upgradeButtonBottom?.hideProgress()
                }

                override fun onServiceConnected() {
                    subscriptionUtil?.getItemDetails(
                        detailListener,
                        itemIds
                    )
                }
            }
        )
    }

    /** [buyMonthly] represents [binding].[upgradeButtonTop]'s on-click action */
    private fun buyMonthly(itemId: String) {
        // A missing user uuid is sent as an empty string rather than stopping the purchase.
        subscriptionUtil?.buyItem(
            requireActivity(),
            itemId,
            AppState.getUser().uuid ?: "",
            object : SubscriptionUtil.BuyListener {
                override fun onPurchaseSuccess(purchase: Purchase) {
                    handlePurchase(purchase)
                }

                override fun onPurchaseFail() {
                    AppLogger.i("UpgradeFragment", "Purchase failed in onActivityResult")
                }
            }
        )
    }

    /** [buyYearly] represents [binding].[upgradeButtonBottom]'s on-click action */
    private fun buyYearly(itemId: String) {
        subscriptionUtil?.buyItem(
            requireActivity(),
            itemId,
            AppState.getUser().uuid ?: "",
            object : SubscriptionUtil.BuyListener {
                override fun onPurchaseSuccess(purchase: Purchase) {
                    handlePurchase(purchase)
                }

                override fun onPurchaseFail() {
                    AppLogger.i("UpgradeFragment", "Purchase failed in onActivityResult")
                }
            }
        )
    }

    /** [observeData] observes data that is backed by [LiveData] in our [ViewModel] */
    private fun observeData() {
        // Any emission resets the session, whatever its value. Because data lives on the
        // PurchaseViewModel companion rather than this instance, it can also carry a value
        // produced elsewhere.
        PurchaseViewModel.data.observe(this, Observer {
            // Reset the session once the submitted purchase data arrives
            resetSession()
        })
    }

    /** [observeRequestError] observes purchase submission request error ([PurchaseViewModel]) */
    private fun observeRequestError() {
        PurchaseViewModel.purchaseRequestError.observe(this, Observer {
            // Only request errors that carry a non-null message open the dialog. Others are
            // dropped silently.
            it?.let { reqError ->
                reqError.error?.let { error ->
                    showError(error)
                }
            }
        })
    }

    /** [onBackClicked] represents [ActionBarBinding.backButton]'s on-click action */
    private fun onBackClicked(v: View) {
        finishActivity()
    }

    /** [onContactSupportClicked] is triggered whenever [showError] dialog's 'accept' is clicked */
    private fun onContactSupportClicked(fragment: UpgradeFragment, d: DialogInterface) {
        d.dismiss()

        // Append the submission's job id to the support page text
        val jobId: String = fragment.purchaseViewModel?.currentJobId ?: ""
        // With no current job id, the support page opens with empty text instead of "Job ID ".
        val text = if (!TextUtils.isEmpty(jobId)) "Job ID $jobId" else ""

        fragment.startActivity(ContactSupportActivity.buildIntent(fragment.requireActivity(), text))
    }
}
