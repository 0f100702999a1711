package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;
import com.fyber.fairbid.adapters.APSAdapter;

/**
* <h1>Amazon APS</h1>
* Singleton that implements the Amazon APS slot loader class
 */

public class AmazonAPS implements APSAdapter.SlotLoader {

    //Create singleton instance
    private static final AmazonAPS INSTANCE = new AmazonAPS();

    private AmazonAPS() {}

    //Intialise the Amazon APS SDK and assiciate instance with APSAdapter class
    public static void start(String APSAppID, Context context) {
        // The slot loader is registered only when APS has not yet been initialised. If another
        // path, such as AdsHelper.initialise, initialises APS first, this call does nothing and
        // APSAdapter is never given this loader.
        if (!AdRegistration.isInitialized()) {
            AdRegistration.getInstance(APSAppID, context);
            APSAdapter.setSlotLoader(INSTANCE);
        }
    }

    //Implement loadAPSBannerSlot method
    @Override
    public void loadAPSBannerSlot(String slotUUID, int width, int height){
        Log.d("APS","loadAPSBannerSlot");

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize(width, height, slotUUID)); //width and height set by caller

        //In the loadAd callback, associate the Amazon APS winning bid prices and bid info with the slot id
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // A failed bid is only logged. Nothing is handed to APSAdapter for this slot.
                Log.d("APS","onFailure: Amazon APS error: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d("APS","onSuccess: " + slotUUID);
                // The price point and bid info from the winning APS bid are stored against this
                // slot ID, so the adapter can include them when it runs its auction.
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                String bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                APSAdapter.setBidInfo(slotUUID, pricePoint, bidInfo);
            }
        });
    }

    //Implement loadAPSInterstitialSlot method
    @Override
    public void loadAPSInterstitialSlot(String slotUUID){
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(new DTBAdSize.DTBInterstitialAdSize(slotUUID));

        //In the loadAd callback, associate the Amazon APS winning bid prices and bid info with the slot id
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.d("APS","onFailure: Amazon APS error: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d("APS","onSuccess: " + slotUUID);
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                String bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                APSAdapter.setBidInfo(slotUUID, pricePoint, bidInfo);
            }
        });
    }

    //Implement loadAPSRewardedSlot method
    @Override
    public void loadAPSRewardedSlot(String slotUUID){
        DTBAdRequest adLoader = new DTBAdRequest();
        // The rewarded slot always asks for a 320 by 480 video size, whatever the size of the
        // placement.
        adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, slotUUID));

        //In the loadAd callback, associate the Amazon APS winning bid prices and bid info with the slot id
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                Log.d("APS","onFailure: Amazon APS error: " + adError.getMessage());
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                Log.d("APS","onSuccess: " + slotUUID);
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                String bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);
                APSAdapter.setBidInfo(slotUUID, pricePoint, bidInfo);
            }
        });
    }
}
