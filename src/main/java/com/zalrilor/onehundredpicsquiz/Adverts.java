/*
 * Holds the top-level advert settings parsed from JSON by Gson, as four counts and intervals, a
 * display method, and the list of Advert entries. Each field is filled from the JSON key named in
 * its @SerializedName. An int key missing from the JSON leaves its field at 0.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Adverts {
    @SerializedName("adcount")
    int AdCount;
    @SerializedName("firstaddeploy")
    int FirstAdDeploy;
    @SerializedName("minadinterval")
    int MinAdInterval;
    @SerializedName("minadsessions")
    int MinAdSessions;
    @SerializedName("addisplaymethod")
    int AdDisplayMethod;
    /**
     * Filled from the "adverts" JSON array as Advert objects; if that key is absent, the field
     * stays null, so getAdverts can return null rather than an empty list.
     */
    @SerializedName("adverts")
    List<Advert> Adverts;

    public int getAdCount() {
        return AdCount;
    }

    public void setAdCount(int adCount) {
        AdCount = adCount;
    }

    public int getFirstAdDeploy() {
        return FirstAdDeploy;
    }

    public void setFirstAdDeploy(int firstAdDeploy) {
        FirstAdDeploy = firstAdDeploy;
    }

    public int getMinAdInterval() {
        return MinAdInterval;
    }

    public void setMinAdInterval(int minAdInterval) {
        MinAdInterval = minAdInterval;
    }

    public int getMinAdSessions() {
        return MinAdSessions;
    }

    public void setMinAdSessions(int minAdSessions) {
        MinAdSessions = minAdSessions;
    }

    public int getAdDisplayMethod() { return AdDisplayMethod; }

    public void setAdDisplayMethod(int adDisplayMethod) { AdDisplayMethod = adDisplayMethod; }

    public List<Advert> getAdverts() {
        return Adverts;
    }

    public void setAdverts(List<Advert> adverts) {
        Adverts = adverts;
    }
}
