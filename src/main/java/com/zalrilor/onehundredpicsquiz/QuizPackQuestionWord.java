/*
 * Gson-bound record that pairs a word ID and a pack ID with a language ID string and the word
 * text. @SerializedName maps each lowercase JSON key onto its capitalised field, and any key
 * missing from the JSON leaves 0 or null.
 */
package com.zalrilor.onehundredpicsquiz;

import com.google.gson.annotations.SerializedName;

public class QuizPackQuestionWord {
    public int getWordId() {
        return WordId;
    }

    public void setWordId(int wordId) {
        WordId = wordId;
    }

    @SerializedName("wordid")
    int WordId;

    public int getPackId() {
        return PackId;
    }

    public void setPackId(int packId) {
        PackId = packId;
    }
    @SerializedName("packid")
    int PackId;

    public String getLanguageId() {
        return LanguageId;
    }

    public void setLanguageId(String languageId) {
        LanguageId = languageId;
    }
    @SerializedName("languageid")
    String LanguageId;

    public String getWord() {
        return Word;
    }

    public void setWord(String word) {
        Word = word;
    }
    @SerializedName("word")
    String Word;
}
