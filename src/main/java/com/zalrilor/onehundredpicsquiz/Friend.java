/*
 * Holds one friend record that Gson reads from or writes to JSON, each capitalised field bound to
 * a lowercase key by its SerializedName annotation, while the getters and setters only read and
 * write those fields.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one row of the friends table, keyed by the friend's fid.
 */
public class Friend {

    @SerializedName("fid")
    String Fid;
    @SerializedName("name")
    String Name;
    @SerializedName("firstname")
    String FirstName;
    @SerializedName("lastname")
    String LastName;
    /**
     * Score is a primitive int, so a JSON record without a score key leaves it at 0 rather than
     * null.
     */
    @SerializedName("score")
    int Score;
    /**
     * This field has only a getter, so apart from Gson it can be set only by direct field access
     * within the package; otherwise it stays null.
     */
    @SerializedName("parseobjectid")
    String ParseObjectId;

    public String getFid() {
        return Fid;
    }

    public void setFid(String fid) {
        Fid = fid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public int getScore() {
        return Score;
    }

    public void setScore(int score) {
        Score = score;
    }

    public String getParseObjectId() {
        return ParseObjectId;
    }

}
