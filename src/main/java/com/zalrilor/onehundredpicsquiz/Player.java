/*
 * Holds one player record as plain fields that Gson fills from JSON, each bound by its
 * @SerializedName key rather than by the Java field name. The getters and setters only read and
 * assign fields, with no validation or derived values, so counts such as coins, XP and hint totals
 * are whatever was parsed or last set. The class has no shared or static state.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class Player {

    @SerializedName("id")
    int Id;
    /**
     * Kept as text under its own "fid" key, independent of the int Id; nothing here relates or
     * converts one to the other.
     */
    @SerializedName("fid")
    String Fid;
    @SerializedName("name")
    String Name;
    @SerializedName("firstname")
    String FirstName;
    @SerializedName("lastname")
    String LastName;
    @SerializedName("gender")
    String Gender;
    /**
     * Primitive int: a missing or JSON null "coins" key leaves 0, the same as an explicit 0; this
     * applies to every int field in the class.
     */
    @SerializedName("coins")
    int Coins;
    @SerializedName("active")
    int Active;
    @SerializedName("packslots")
    int PackSlots;
    @SerializedName("score")
    int Score;
    @SerializedName("packtokens")
    int PackTokens;
    @SerializedName("packtokensv2")
    int PackTokensV2;
    @SerializedName("xp")
    int Xp;
    /**
     * Stored separately from Xp; no code here copies Xp into it or keeps the two in step, so the
     * caller must set both.
     */
    @SerializedName("previousxp")
    int PreviousXp;
    @SerializedName("hammers")
    int Hammers;
    @SerializedName("addfirsthints")
    int AddFirstHints;
    @SerializedName("addrandomhints")
    int AddRandomHints;
    @SerializedName("removeletterhints")
    int RemoveLetterHints;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getFid() {
        return Fid;
    }

    public void setFid(String fid) {
        this.Fid = fid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public int getCoins() {
        return Coins;
    }

    /**
     * No lower bound: a negative amount, such as 5 minus 10 computed by a caller, is stored as -5.
     */
    public void setCoins(int coins) {
        Coins = coins;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public int getActive() {
        return Active;
    }

    public void setActive(int active) {
        Active = active;
    }

    public int getPackSlots() {
        return PackSlots;
    }

    public void setPackSlots(int packSlots) {
        PackSlots = packSlots;
    }

    public int getPackTokens() {
        return PackTokens;
    }

    public void setPackTokens(int packTokens) {
        // Separate from PackTokensV2, which has its own "packtokensv2" key; setting one leaves the
        // other unchanged.
        PackTokens = packTokens;
    }

    public int getPackTokensV2() {
        return PackTokensV2;
    }

    public void setPackTokensV2(int packTokensV2) {
        PackTokensV2 = packTokensV2;
    }

    public int getXp() {
        return Xp;
    }

    public void setXp(int xp) {
        Xp = xp;
    }

    public int getPreviousXP() {
        return PreviousXp;
    }

    public void setPreviousXp(int previousXp) {
        PreviousXp = previousXp;
    }

    public int getHammers() {
        return Hammers;
    }

    public void setHammers(int hammers) {
        Hammers = hammers;
    }

    public int getAddFirstHints() {
        return AddFirstHints;
    }

    public void setAddFirstHints(int addFirstHints) {
        AddFirstHints = addFirstHints;
    }

    public int getAddRandomHints() {
        return AddRandomHints;
    }

    public void setAddRandomHints(int addRandomHints) {
        AddRandomHints = addRandomHints;
    }

    public int getRemoveLetterHints() {
        return RemoveLetterHints;
    }

    /**
     * Like the other setters, assigns only this field and does not touch the other hint counts.
     */
    public void setRemoveLetterHints(int removeLetterHints) {
        RemoveLetterHints = removeLetterHints;
    }

}
