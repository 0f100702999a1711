// Stand-in for the FairBid SDK (not served here): what is known about one impression, as given at construction.
package com.fyber.fairbid.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {

    public enum PriceAccuracy {
        UNDISCLOSED,
        PREDICTED,
        PROGRAMMATIC
    }

    private final PlacementType placementType;
    private final double netPayout;
    private final PriceAccuracy priceAccuracy;
    private final String networkInstanceId;
    private final String demandSource;
    private final String creativeId;
    private final String impressionId;
    private final String advertiserDomain;
    private final String campaignId;
    private final String renderingSdk;
    private final String renderingSdkVersion;

    public ImpressionData(
            PlacementType placementType,
            double netPayout,
            PriceAccuracy priceAccuracy,
            String networkInstanceId,
            String demandSource,
            String creativeId,
            String impressionId,
            String advertiserDomain,
            String campaignId,
            String renderingSdk,
            String renderingSdkVersion) {
        this.placementType = placementType;
        this.netPayout = netPayout;
        this.priceAccuracy = priceAccuracy;
        this.networkInstanceId = networkInstanceId;
        this.demandSource = demandSource;
        this.creativeId = creativeId;
        this.impressionId = impressionId;
        this.advertiserDomain = advertiserDomain;
        this.campaignId = campaignId;
        this.renderingSdk = renderingSdk;
        this.renderingSdkVersion = renderingSdkVersion;
    }

    /** An impression of the given type about which nothing else is known: no payout, price undisclosed. */
    public ImpressionData(PlacementType placementType) {
        this(placementType, 0, PriceAccuracy.UNDISCLOSED, null, null, null, null, null, null, null, null);
    }

    public PlacementType getPlacementType() {
        return placementType;
    }

    public double getNetPayout() {
        return netPayout;
    }

    public PriceAccuracy getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getNetworkInstanceId() {
        return networkInstanceId;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getAdvertiserDomain() {
        return advertiserDomain;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getRenderingSdk() {
        return renderingSdk;
    }

    public String getRenderingSdkVersion() {
        return renderingSdkVersion;
    }

    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("placement_type", placementType);
            json.put("net_payout", netPayout);
            json.put("price_accuracy", priceAccuracy);
            json.put("network_instance_id", networkInstanceId);
            json.put("demand_source", demandSource);
            json.put("creative_id", creativeId);
            json.put("impression_id", impressionId);
            json.put("advertiser_domain", advertiserDomain);
            json.put("campaign_id", campaignId);
            json.put("rendering_sdk", renderingSdk);
            json.put("rendering_sdk_version", renderingSdkVersion);
        } catch (JSONException e) {
            // Only a non-finite payout can be refused; the other fields are still there.
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return getJsonString();
    }
}
