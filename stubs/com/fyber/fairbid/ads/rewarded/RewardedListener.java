// Stand-in for the FairBid SDK (not served here): callbacks of rewarded placements, those of interstitials
// and the completion.
package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public interface RewardedListener extends InterstitialListener {
    void onCompletion(String placementId, boolean userRewarded);
}
