package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one friend's progress in one pack, a row of the friendpacks table.
 */
public class FriendPack {

    @SerializedName("fid")
    String Fid;
    @SerializedName("packid")
    int PackId;
    @SerializedName("level")
    int Level;
    @SerializedName("sublevel")
    int SubLevel;

    public void setFid(String fid) {
        Fid = fid;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }

    public void setLevel(int level) {
        Level = level;
    }

    public void setSubLevel(int subLevel) {
        SubLevel = subLevel;
    }

}
