/*
 * Carries one game log entry as plain fields for Gson, each bound by SerializedName to a lowercase
 * key. Callers fill the type, pack, timestamp, value and three extra strings through setters and
 * read them back through getters, so one object moves unchanged from the code that records an
 * event to the JSON that is written.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one row of the log table; the field names are the keys of the uploaded log.
 * Fid and Coins have no setters, so they stay 0.
 */
public class GameLog {

    /**
     * Type, PackId and Value are primitive ints, so an entry built without calling their setters
     * reports 0 for each.
     */
    @SerializedName("type")
    int Type;
    @SerializedName("fid")
    int Fid;
    @SerializedName("packid")
    int PackId;
    /**
     * Stored as a long, unlike the other numbers, so values past the int limit of 2147483647 still
     * fit; the unit is set by the callers.
     */
    @SerializedName("timestamp")
    long Timestamp;
    @SerializedName("coins")
    int Coins;
    @SerializedName("value")
    int Value;
    /**
     * The three extra values are free-form strings and stay null until set; by default Gson leaves
     * null fields out of the JSON it writes, so an unset extra produces no key at all.
     */
    @SerializedName("extravalue")
    String ExtraValue;
    @SerializedName("extravalue2")
    String ExtraValue2;
    @SerializedName("extravalue3")
    String ExtraValue3;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getFid() {
        return Fid;
    }

    public int getPackId() {
        return PackId;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }

    public long getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(long timestamp) {
        Timestamp = timestamp;
    }

    public int getCoins() {
        return Coins;
    }

    public int getValue() {
        return Value;
    }

    public void setValue(int value) {
        Value = value;
    }

    public String getExtraValue() {
        return ExtraValue;
    }

    public void setExtraValue(String extraValue) {
        ExtraValue = extraValue;
    }

    public String getExtraValue2() {
        return ExtraValue2;
    }

    public void setExtraValue2(String extraValue2) {
        ExtraValue2 = extraValue2;
    }

    public String getExtraValue3() {
        return ExtraValue3;
    }

    public void setExtraValue3(String extraValue3) {
        ExtraValue3 = extraValue3;
    }

}
