/*
 * Holds one question record as Gson-bound fields. Each capitalised field carries @SerializedName
 * with an all-lowercase JSON key, so Gson reads and writes the field directly by reflection, while
 * app code uses the plain getters and setters. A key missing from the JSON leaves an int at 0 and
 * a String at null. No rule links one field to another, and the setters accept any value.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class QuizPackQuestion {

    public int getPackId() {
        return PackId;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }

    /**
     * JSON key "packid". The Java name differs in case, so without this annotation Gson would look
     * for "PackId" and leave the field at 0.
     */
    @SerializedName("packid")
    int PackId;

    public int getWordId() {
        return WordId;
    }

    public void setWordId(int wordId) {
        WordId = wordId;
    }

    @SerializedName("wordid")
    int WordId;

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        Level = level;
    }

    @SerializedName("level")
    int Level;

    public String getImageFile() {
        return ImageFile;
    }

    public void setImageFile(String imageFile) {
        ImageFile = imageFile;
    }

    @SerializedName("imagefile")
    String ImageFile;


    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }

    @SerializedName("word")
    String Word;

    public int getColumns() {
        return Columns;
    }

    public void setColumns(int columns) {
        Columns = columns;
    }

    @SerializedName("columns")
    int Columns;

    public int getRows() {
        return Rows;
    }

    public void setRows(int rows) {
        Rows = rows;
    }

    @SerializedName("rows")
    int Rows;

    public int getAnswered() {
        return Answered;
    }

    public void setAnswered(int answered) {
        Answered = answered;
    }

    /**
     * Stored as an int rather than a boolean, so the JSON must supply a number for this key.
     */
    @SerializedName("answered")
    int Answered;

    public String getProductLink() {
        return ProductLink;
    }

    public void setProductLink(String productLink) {
        ProductLink = productLink;
    }

    /**
     * The four productlink strings are set independently of each other, and each stays null when
     * its key is absent.
     */
    @SerializedName("productlink")
    String ProductLink;

    public String getProductLinkDescription() {
        return ProductLinkDescription;
    }

    public void setProductLinkDescription(String productLinkDescription) {
        ProductLinkDescription = productLinkDescription;
    }

    @SerializedName("productlinkdescription")
    String ProductLinkDescription;


    public String getProductLinkImageURL() {
        return ProductLinkImageURL;
    }

    public void setProductLinkImageURL(String productLinkImageURL) {
        ProductLinkImageURL = productLinkImageURL;
    }

    @SerializedName("productlinkimageurl")
    String ProductLinkImageURL;

    public String getProductLinkCaption() {
        return ProductLinkCaption;
    }

    public void setProductLinkCaption(String productLinkCaption) {
        ProductLinkCaption = productLinkCaption;
    }

    @SerializedName("productlinkcaption")
    String ProductLinkCaption;

    public String getProductLinkStoreImageURL() {
        return ProductLinkStoreImageURL;
    }

    public void setProductLinkStoreImageURL(String productLinkStoreImageURL) {
        ProductLinkStoreImageURL = productLinkStoreImageURL;
    }

    @SerializedName("productlinkstoreimageurl")
    String ProductLinkStoreImageURL;


}
