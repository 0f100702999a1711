/*
 * Holds one advert entry parsed from JSON by Gson. Each @SerializedName maps a lowercase JSON key
 * to a field, and Gson fills the fields directly through reflection, so the getters and setters
 * serve only code that reads or edits an entry after parsing.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class Advert {
    @SerializedName("id")
    int Id;
    @SerializedName("number")
    int Number;
    @SerializedName("androidlink")
    String AndroidLink;
    @SerializedName("androidappid")
    String AndroidAppId;
    @SerializedName("seqnum")
    int SeqNumber;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public String getAndroidLink() {
        return AndroidLink;
    }

    public void setAndroidLink(String androidLink) {
        AndroidLink = androidLink;
    }

    public String getAndroidAppId() {
        return AndroidAppId;
    }

    public void setAndroidAppId(String androidAppId) {
        AndroidAppId = androidAppId;
    }

    public int getSeqNumber() {
        return SeqNumber;
    }

    public void setSeqNumber(int seqNumber) {
        SeqNumber = seqNumber;
    }
}
