/*
 * Holds one player's progress in one pack, keyed by the pair of player id and pack id, as plain
 * fields that Gson fills from JSON through their @SerializedName keys. Level counters are ints,
 * the last-word state is kept as raw strings, and the play time is a long. The accessors only read
 * and assign fields, with no parsing, validation or side effects.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class PlayerPack {

    @SerializedName("playerid")
    int PlayerId;
    /**
     * Together with PlayerId this names the progress record; nothing here prevents duplicate
     * pairs.
     */
    @SerializedName("packid")
    int PackId;
    @SerializedName("level")
    int Level;
    @SerializedName("sublevel")
    int SubLevel;
    @SerializedName("previouslevel")
    int PreviousLevel;
    @SerializedName("lastwordid")
    int LastWordId;
    /**
     * Kept as raw text exactly as received; any structure inside these last-word strings is parsed
     * elsewhere, not in this class.
     */
    @SerializedName("lastrevealed")
    String LastRevealed;
    @SerializedName("lastwordletters")
    String LastWordLetters;
    @SerializedName("lastwordchoices")
    String LastWordChoices;
    @SerializedName("lastwordallchoices")
    String LastWordAllChoices;
    @SerializedName("parseobjectid")
    String ParseObjectId;
    /**
     * A long rather than an int, so values beyond the int range can be read; a missing or null key
     * leaves 0.
     */
    @SerializedName("lastplaytimestamp")
    long LastPlayTimestamp;

    public int getPlayerId() {
        return PlayerId;
    }

    public void setPlayerId(int playerId) {
        PlayerId = playerId;
    }

    public int getPackId() {
        return PackId;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int level) {
        this.Level = level;
    }

    public int getSubLevel() {
        return SubLevel;
    }

    public void setSubLevel(int subLevel) {
        this.SubLevel = subLevel;
    }

    public int getPreviousLevel() {
        return PreviousLevel;
    }

    public void setPreviousLevel(int previousLevel) {
        PreviousLevel = previousLevel;
    }

    public int getLastWordId() {
        return LastWordId;
    }

    public void setLastWordId(int lastWordId) {
        LastWordId = lastWordId;
    }

    public String getLastRevealed() {
        return LastRevealed;
    }

    public void setLastRevealed(String lastRevealed) {
        LastRevealed = lastRevealed;
    }

    public String getLastWordLetters() {
        return LastWordLetters;
    }

    public void setLastWordLetters(String lastWordLetters) {
        LastWordLetters = lastWordLetters;
    }

    public String getLastWordChoices() {
        return LastWordChoices;
    }

    public void setLastWordChoices(String lastWordChoices) {
        LastWordChoices = lastWordChoices;
    }

    public String getLastWordAllChoices() {
        return LastWordAllChoices;
    }

    public void setLastWordAllChoices(String lastWordAllChoices) {
        LastWordAllChoices = lastWordAllChoices;
    }

    public String getParseObjectId() {
        return ParseObjectId;
    }

    public void setParseObjectId(String parseObjectId) {
        ParseObjectId = parseObjectId;
    }

    public long getLastPlayTimestamp() { return LastPlayTimestamp; }

    /**
     * Stores any long as given, with no unit conversion or check that the time is in the past.
     */
    public void setLastPlayTimestamp(long lastPlayTimestamp) { LastPlayTimestamp = lastPlayTimestamp; }

}
