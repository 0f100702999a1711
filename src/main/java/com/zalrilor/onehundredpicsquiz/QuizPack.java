/*
 * Holds one quiz pack's Id, LangId, Name, Title, NavTitle and Version as a plain data object. Gson
 * matches the @SerializedName keys (id, langid, name, title, navtitle, version) in JSON, so
 * renaming a field leaves the format unchanged but changing a key does not. Setters store values
 * unchecked, and absent keys leave ints 0 and strings null.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class QuizPack {

    @SerializedName("id")
    int Id;

    @SerializedName("langid")
    String LangId;

    @SerializedName("name")
    String Name;

    @SerializedName("title")
    String Title;

    @SerializedName("navtitle")
    String NavTitle;

    @SerializedName("version")
    int Version;


    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getLangId() {
        return LangId;
    }

    public void setLangId(String langId) {
        LangId = langId;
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

    public int getVersion() {
        return Version;
    }

    public void setVersion(int version) {
        Version = version;
    }
}
