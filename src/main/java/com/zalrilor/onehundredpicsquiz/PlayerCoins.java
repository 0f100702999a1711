/*
 * Holds one coin record as a player id and two int amounts, bound by Gson through the keys
 * playerid, purchaseamount and amount, with plain getters and setters.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class PlayerCoins {

    @SerializedName("playerid")
    int PlayerId;
    @SerializedName("purchaseamount")
    int PurchaseAmount;
    /**
     * Separate from PurchaseAmount; no code here relates or sums the two.
     */
    @SerializedName("amount")
    int Amount;

    public int getPlayerId() {
        return PlayerId;
    }

    public void setPlayerId(int playerId) {
        PlayerId = playerId;
    }

    public int getPurchaseAmount() {
        return PurchaseAmount;
    }

    public void setPurchaseAmount(int purchaseAmount) {
        PurchaseAmount = purchaseAmount;
    }

    public int getAmount() {
        return Amount;
    }

    public void setAmount(int amount) {
        Amount = amount;
    }

}
