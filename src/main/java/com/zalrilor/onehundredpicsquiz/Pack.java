/*
 * Holds one pack record as plain fields that Gson fills from JSON, each field bound by the key in
 * its @SerializedName annotation. Every getter returns its field and every setter assigns it, with
 * no checks, conversion or side effects, so an instance holds whatever the JSON or the last setter
 * gave it. The class has an implicit no-argument constructor and no shared or static state.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

/**
 * Field names do not need to match the JSON: Gson looks up each field by its annotation key, so a
 * Java field can be renamed freely, but changing a key string stops that value from being read or
 * written.
 */
public class Pack {

    @SerializedName("id")
    int Id;
    @SerializedName("name")
    String Name;
    @SerializedName("title")
    String Title;
    @SerializedName("navtitle")
    String NavTitle;
    @SerializedName("description")
    String Description;
    @SerializedName("category_id")
    int CategoryID;
    @SerializedName("categoryname")
    String CategoryName;
    /**
     * Primitive int, so a key that is missing or JSON null leaves 0, which cannot be told apart
     * from an explicit 0 in the feed; the same holds for the other int fields.
     */
    @SerializedName("purchasetype")
    int PurchaseType;
    @SerializedName("coins")
    int Coins;
    @SerializedName("group")
    int Group;
    @SerializedName("highlight")
    int Highlight;
    /**
     * Boxed Double, unlike the int fields, so a missing or null "iapprice" leaves null here rather
     * than 0.
     */
    @SerializedName("iapprice")
    Double IAPPrice;
    @SerializedName("iapproductidentifier")
    String IAPProductIdentifier;
    @SerializedName("keywords")
    String Keywords;
    @SerializedName("priority")
    int Priority;
    @SerializedName("publish")
    int Publish;
    @SerializedName("publishv2")
    int PublishV2;
    @SerializedName("visible")
    int Visible;
    @SerializedName("version")
    int Version;
    /**
     * Bound to the key "packfilePop", whose spelling differs from the field name; the value is
     * kept as plain text and not parsed or checked as a URL.
     */
    @SerializedName("packfilePop")
    String PackFileURL;
    @SerializedName("packPreviewImagePop")
    String PackPreviewImagePopURL;
    @SerializedName("recommendations")
    String Recommendations;
    @SerializedName("promourl")
    String PromoUrl;
    @SerializedName("promourlimage")
    String PromoUrlImage;

    public int getId() {
        return Id;
    }

    /**
     * Any int is stored as given, including 0 or a negative value; nothing here enforces
     * uniqueness or range.
     */
    public void setId(int id) {
        this.Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNavTitle() {
        return NavTitle;
    }

    public void setNavTitle(String navTitle) {
        NavTitle = navTitle;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(int categoryID) {
        CategoryID = categoryID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public int getPurchaseType() {
        return PurchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        PurchaseType = purchaseType;
    }

    public int getCoins() {
        return Coins;
    }

    public void setCoins(int coins) {
        Coins = coins;
    }

    public int getGroup() {
        return Group;
    }

    public void setGroup(int group) {
        Group = group;
    }

    public int getHighlight() {
        return Highlight;
    }

    public void setHighlight(int highlight) {
        Highlight = highlight;
    }

    /**
     * May return null, as set from JSON or by setIAPPrice(null); a caller that unboxes to double
     * must check for null first or get a NullPointerException.
     */
    public Double getIAPPrice() {
        return IAPPrice;
    }

    public void setIAPPrice(Double IAPPrice) {
        this.IAPPrice = IAPPrice;
    }

    public String getIAPProductIdentifier() {
        return IAPProductIdentifier;
    }

    public void setIAPProductIdentifier(String IAPProductIdentifier) {
        this.IAPProductIdentifier = IAPProductIdentifier;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        this.Keywords = keywords;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        this.Priority = priority;
    }

    public int getPublish() {
        return Publish;
    }

    public void setPublish(int publish) {
        Publish = publish;
    }

    public int getPublishV2() {
        return PublishV2;
    }

    public void setPublishV2(int publishV2) {
        PublishV2 = publishV2;
    }

    public int getVisible() {
        return Visible;
    }

    public void setVisible(int visible) {
        Visible = visible;
    }

    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }

    /**
     * Returns the stored text unchanged; any URL parsing or validation is up to the caller.
     */
    public String getPackFileURL() {
        return PackFileURL;
    }

    public void setPackFileURL(String packFileURL) {
        PackFileURL = packFileURL;
    }

    public String getPackPreviewImagePopURL() {
        return PackPreviewImagePopURL;
    }

    public void setPackPreviewImagePopURL(String packPreviewImagePopURL) {
        PackPreviewImagePopURL = packPreviewImagePopURL;
    }

    public String getRecommendations() {
        return Recommendations;
    }

    public void setRecommendations(String recommendations) {
        Recommendations = recommendations;
    }

    public String getPromoUrl() {
        return PromoUrl;
    }

    public void setPromoUrl(String promoUrl) {
        PromoUrl = promoUrl;
    }

    public String getPromoUrlImage() {
        return PromoUrlImage;
    }

    /**
     * Stored as given, including null or empty text, like the other String setters.
     */
    public void setPromoUrlImage(String promoUrlImage) {
        PromoUrlImage = promoUrlImage;
    }

}
