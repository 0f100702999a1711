/*
 * Holds the display and purchase state of one pack: id and title, purchase type, coin amount,
 * owned and progress counters, highlight and download flags, and either a level pair or a
 * special-offer flag with text. Four constructors set growing subsets of these fields, and
 * whatever a constructor does not take keeps the Java default of 0, false or null. Fields have
 * package access and there are no setters, so any later change is a direct field write from the
 * same package.
 */
package com.zalrilor.onehundredpicsquiz;

public class APack {

    /**
     * Set by every constructor; the class itself never checks it for range or uniqueness.
     */
    int packId;
    String packTitle;
    int purchaseType;
    int coins;
    int owned;
    int progress;
    boolean highlightFree;
    boolean highlightNew;
    boolean downloaded;
    int level;
    int subLevel;
    boolean specialOffer;
    String specialOfferText;

    public APack(int pack_id,
                 String pack_title) {
        this.packId = pack_id;
        this.packTitle = pack_title;
    }

    public APack(int pack_id,
                 String pack_title,
                 int purchase_type,
                 int coins,
                 int owned,
                 int progress) {
        this.packId = pack_id;
        this.packTitle = pack_title;
        this.purchaseType = purchase_type;
        this.coins = coins;
        this.owned = owned;
        this.progress = progress;
    }

    public APack(int pack_id,
                 String pack_title,
                 int purchase_type,
                 int coins,
                 int owned,
                 int progress,
                 boolean highlight_free,
                 boolean highlight_new,
                 boolean isDownloaded,
                 int level,
                 int subLevel) {
        this.packId = pack_id;
        this.packTitle = pack_title;
        this.purchaseType = purchase_type;
        this.coins = coins;
        this.owned = owned;
        this.progress = progress;
        this.highlightFree = highlight_free;
        this.highlightNew = highlight_new;
        this.downloaded = isDownloaded;
        this.level = level;
        this.subLevel = subLevel;
    }

    /**
     * Sets the special-offer pair but leaves level and subLevel at 0, so a pack built here cannot
     * be told apart by level from one built with level 0.
     */
    public APack(int pack_id,
            String pack_title,
            int purchase_type,
            int coins,
            int owned,
            int progress,
            boolean highlight_free,
            boolean highlight_new,
            boolean isDownloaded,
            boolean specialOffer,
            String specialOfferText) {
        this.packId = pack_id;
        this.packTitle = pack_title;
        this.purchaseType = purchase_type;
        this.coins = coins;
        this.owned = owned;
        this.progress = progress;
        this.highlightFree = highlight_free;
        this.highlightNew = highlight_new;
        this.downloaded = isDownloaded;
        this.specialOffer = specialOffer;
        this.specialOfferText = specialOfferText;
    }

    public boolean getIsDownloaded() {
        return true;
    }

}
