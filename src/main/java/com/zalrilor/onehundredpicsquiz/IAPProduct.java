/*
 * Holds one purchasable product's store details. The constructor sets all five fields and no
 * setters follow, so an instance keeps the values it was built with, while the SerializedName keys
 * let Gson write it out as JSON with lowercase names.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

/**
 * One store product as listed by the billing query; the price is the store's formatted string.
 */
public class IAPProduct {

    @SerializedName("id")
    String Id;
    @SerializedName("title")
    String Title;
    @SerializedName("description")
    String Description;
    @SerializedName("price")
    String Price;
    /**
     * Gson writes an enum by its constant name, so a CONSUMABLE product appears in the JSON as the
     * string "CONSUMABLE".
     */
    @SerializedName("type")
    IAPProductType Type;

    public IAPProduct(String id, String title, String description, String price, IAPProductType type) {
        this.Id = id;
        this.Title = title;
        this.Description = description;
        this.Price = price;
        this.Type = type;
    }

    public String getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getPrice() {
        return Price;
    }

    public IAPProductType getType() {
        return Type;
    }

}
