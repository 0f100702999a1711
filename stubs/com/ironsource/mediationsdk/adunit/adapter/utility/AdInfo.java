// Stand-in for the ironSource LevelPlay SDK's ad info (not reachable here): holds plain values.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adUnit;
    private final String adNetwork;
    private final String precision;
    private final double revenue;

    public AdInfo(String adUnit) {
        // Network and precision stay null and revenue zero, since no ad was really served.
        this(adUnit, null, null, 0);
    }

    public AdInfo(String adUnit, String adNetwork, String precision, double revenue) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.precision = precision;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getPrecision() {
        return precision;
    }

    public double getRevenue() {
        return revenue;
    }
}
