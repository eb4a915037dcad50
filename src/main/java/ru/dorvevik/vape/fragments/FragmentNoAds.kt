/*
 * Sells the single in-app product "ads_off" as soon as the fragment is created. onCreate connects
 * a billing client that reports purchases to this fragment, a successful setup queries the product
 * details, and the first returned details launch the purchase flow. When purchases come back, the
 * first one is consumed: a successful consume marks the full version in preferences and refreshes
 * the app, while no purchase or a failed consume asks MainActivity to switch to fragment number 0.
 * Every step shares the billingClient field, which sale() sets before anything else touches it.
 */
package ru.dorvevik.vape.fragments

import android.os.Bundle
import android.support.v4.app.Fragment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import ru.dorvevik.vape.MainActivity
import ru.dorvevik.vape.refreshApp
import ru.dorvevik.vape.helpers.AppSharedPreferences

class FragmentNoAds : Fragment(), PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sale()
    }

    private fun sale(){
        // context!! relies on the fragment being attached, which holds during onCreate;
        // setListener(this) routes purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context!!).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            // A disconnect is ignored; loadBye checks isReady before querying.
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    loadBye()
                }
            }
        })
    }

    private fun initProductAdapter(skuDetailsList: List<SkuDetails>) {
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsList[0]).build()
        // The flow starts only while an activity is attached; otherwise the details are dropped.
        activity?.let { billingClient.launchBillingFlow(it, params) }
    }

    fun loadBye() {

        // Public, so it may be called before the connection is ready, in which case it returns
        // without querying.
        if (!billingClient.isReady)
        return

        val skuList = listOf("ads_off")
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        // Only an OK response goes on to launch the purchase flow.
        billingClient.querySkuDetailsAsync(params) {
                responseCode, skuDetailsList ->
            if (responseCode == BillingClient.BillingResponse.OK)
                initProductAdapter(skuDetailsList)
        }
    }

    companion object {
        fun newInstance() = FragmentNoAds()
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        allowMultiplePurchases(purchases)
    }

    private fun allowMultiplePurchases(purchases: MutableList<Purchase>?) {
        // Only the first purchase of the update is handled.
        val purchase = purchases?.first()
        if (purchase != null) {
            // Consuming the in-app product lets it be bought again, and the full-version flag is
            // set only after the consume succeeds.
            billingClient.consumeAsync(purchase.purchaseToken) { responseCode, purchaseToken ->
                if (responseCode == BillingClient.BillingResponse.OK && purchaseToken != null)
                    setAdsOff()
                else
                    closeFrag()
            }
        }else{
            closeFrag()
        }
    }

    private fun setAdsOff(){
        val ctx = context!!
        // FragmentRecipes.isShowVideo reads this flag and skips the rewarded video when it is
        // true.
        AppSharedPreferences(ctx).fullVersion = true
        refreshApp(ctx)
    }

    /**
     * The cast assumes the host activity is MainActivity.
     */
    private fun closeFrag(){
        (activity as MainActivity).changeMainFragmentNumber(0)
    }
}
