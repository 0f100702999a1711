package com.zalrilor.onehundredpicsquiz;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.crashlytics.android.Crashlytics;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class DatabaseHandler extends SQLiteOpenHelper {
    private static String TAG = "DatabaseHandler";
    SQLiteDatabase dbWritable = null;

    /**
     * Returns null only when the query itself throws. When no row matches, the pack exists but the
     * read fails, and the partly filled pack is returned after the exception is logged.
     */
    Pack getPack(int packId) {
        Crashlytics.log(3, TAG, "getPack | ID: " + packId);
        Pack sortPack = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("packs", new String[]{"id", "name", "title", "navtitle", "description", "category_id", "categoryname", "purchasetype", "coins", "pgroup", "highlight", "iapprice", "iapproductidentifier", "keywords", "priority", "publish", "publishv2", "visible", "version", "recommendations", "promourl", "promourlimage"}, "id=?", new String[]{String.valueOf(packId)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The pack is created before the columns are read, so an unknown packId returns a Pack
            // with default fields rather than null.
            sortPack = new Pack();
            sortPack.Id = cursor.getInt(0);
            sortPack.Name = cursor.getString(1);
            sortPack.Title = cursor.getString(2);
            sortPack.NavTitle = cursor.getString(3);
            sortPack.Description = cursor.getString(4);
            sortPack.CategoryID = cursor.getInt(5);
            sortPack.CategoryName = cursor.getString(6);
            sortPack.PurchaseType = cursor.getInt(7);
            sortPack.Coins = cursor.getInt(8);
            sortPack.Group = cursor.getInt(9);
            sortPack.Highlight = cursor.getInt(10);
            sortPack.IAPPrice = cursor.getDouble(11);
            sortPack.IAPProductIdentifier = cursor.getString(12);
            sortPack.Keywords = cursor.getString(13);
            sortPack.Priority = cursor.getInt(14);
            sortPack.Publish = cursor.getInt(15);
            sortPack.PublishV2 = cursor.getInt(16);
            sortPack.Visible = cursor.getInt(17);
            sortPack.Version = cursor.getInt(18);
            sortPack.Recommendations = cursor.getString(19);
            sortPack.PromoUrl = cursor.getString(20);
            sortPack.PromoUrlImage = cursor.getString(21);
        } catch (Throwable e) {
            Log.d(TAG, "getPack | Exception");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return sortPack;
    }

    /**
     * language and region take no part in the query.
     */
    public List<Pack> getAllPacks(String language, String region) {
        Crashlytics.log(3, TAG, "getAllPacks");
        List<Pack> packs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows with publishv2=1 are read, sorted by category and then by priority. That
            // order is kept in the returned list.
            cursor = this.dbWritable.rawQuery("SELECT id, name, title, navtitle, category_id, categoryname, purchasetype, coins, pgroup, highlight, iapprice, iapproductidentifier, keywords, priority, publish, publishv2, visible, version FROM packs WHERE publishv2=1 ORDER BY category_id, priority", null);
            if (cursor.moveToFirst()) {
                do {
                    Pack pack = new Pack();
                    // Integer.parseInt throws on a NULL or non-numeric column. The catch then ends
                    // the loop, and the packs read before that row are still returned.
                    pack.setId(Integer.parseInt(cursor.getString(0)));
                    pack.setName(cursor.getString(1));
                    pack.setTitle(cursor.getString(2));
                    pack.setNavTitle(cursor.getString(3));
                    pack.setCategoryID(Integer.parseInt(cursor.getString(4)));
                    pack.setCategoryName(cursor.getString(5));
                    pack.setPurchaseType(Integer.parseInt(cursor.getString(6)));
                    pack.setCoins(Integer.parseInt(cursor.getString(7)));
                    pack.setGroup(Integer.parseInt(cursor.getString(8)));
                    pack.setHighlight(Integer.parseInt(cursor.getString(9)));
                    // Column 10 (iapprice) is selected, but no value from it is set on the pack.
                    pack.setIAPProductIdentifier(cursor.getString(11));
                    pack.setKeywords(cursor.getString(12));
                    pack.setPriority(Integer.parseInt(cursor.getString(13)));
                    pack.setPublish(Integer.parseInt(cursor.getString(14)));
                    pack.setPublishV2(Integer.parseInt(cursor.getString(15)));
                    pack.setVisible(Integer.parseInt(cursor.getString(16)));
                    pack.setVersion(Integer.parseInt(cursor.getString(17)));
                    packs.add(pack);
                    // The cache is keyed by the id as text, so lookups must use the string form of
                    // the id, for example "12". A later row with the same id replaces the earlier
                    // entry.
                    App.packData.put(cursor.getString(0), pack);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Crashlytics.logException(e);
            } catch (Throwable logError) {
                // A failure to log is ignored; the packs read so far are still returned.
            }
        }
        // The cursor is closed after the catch rather than in a finally block. A Throwable raised
        // by the logging call inside the catch is swallowed there, so execution always reaches
        // this close.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return packs;
    }

    void addQuizPacks(ArrayList<QuizPack> quizPacks) {
        Crashlytics.log(3, TAG, "addQuizPacks");
        try {
            this.dbWritable.beginTransaction();
            // Rows are inserted in list order. insert() reports a failed row through its return
            // value rather than by throwing, so a duplicate id can skip that row without reaching
            // the catch.
            for (int i = 0; i <= quizPacks.size() - 1; i++) {
                QuizPack listQuizPack = quizPacks.get(i);
                ContentValues values = new ContentValues();
                values.put("id", Integer.valueOf(listQuizPack.getId()));
                values.put("name", listQuizPack.getName());
                values.put("title", listQuizPack.getTitle());
                values.put("navtitle", listQuizPack.getNavTitle());
                // langid holds keys such as "en" or "pt-br", which getQuizPack matches exactly.
                values.put("langid", listQuizPack.getLangId());
                values.put("version", Integer.valueOf(listQuizPack.getVersion()));
                this.dbWritable.insert("quizpacks", null, values);
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            // The transaction is committed even when an insert failed.
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    /**
     * Stores only id, name, title and navtitle. The langid and version columns are left to their
     * defaults, so getQuizPack's language filter will not match this row.
     */
    void addQuizPack(QuizPack quizPack) {
        Crashlytics.log(3, TAG, "addQuizPack");
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("id", Integer.valueOf(quizPack.getId()));
            values.put("name", quizPack.getName());
            values.put("title", quizPack.getTitle());
            values.put("navtitle", quizPack.getNavTitle());
            this.dbWritable.insert("quizpacks", null, values);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            // A failure in beginTransaction still reaches this code. Calling endTransaction with
            // no open transaction then throws out of the method.
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    // Looks the quiz pack up for "language-region" first, then for the language alone, then for English.
    QuizPack getQuizPack(int quizPackId, String language, String region) {
        String lastChecked;
        Crashlytics.log(3, TAG, "getQuizPack");
        // Id starts at 0, so callers can tell "no row in any language" from a found pack. The
        // other fields stay unset in that case.
        QuizPack quizPack = new QuizPack();
        quizPack.Id = 0;
        Cursor englishCursor = null;
        Cursor regionCursor = null;
        Cursor languageCursor = null;
        try {
            // The regional key is the language, a hyphen and the lowercased region. For "pt" and
            // "BR" the key is "pt-br". A null region throws here, and the pack comes back with Id
            // 0.
            regionCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), language + "-" + region.toLowerCase()}, null, null, null, null);
            if (regionCursor.getCount() > 0) {
                regionCursor.moveToFirst();
                lastChecked = regionCursor.getString(2);
                quizPack.Id = regionCursor.getInt(0);
                quizPack.Name = regionCursor.getString(1);
                quizPack.Title = regionCursor.getString(2);
                quizPack.NavTitle = regionCursor.getString(3);
                quizPack.Version = regionCursor.getInt(4);
            } else {
                lastChecked = "";
            }
            // The language-only lookup runs when no regional row exists or when the regional row's
            // title is an empty string, so a blank regional title falls through to the next step.
            if (regionCursor.getCount() == 0 || lastChecked.equals("")) {
                Log.d(TAG, "getQuizPack | Not found: " + language + "-" + region.toLowerCase());
                languageCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), language}, null, null, null, null);
                if (languageCursor.getCount() > 0) {
                    languageCursor.moveToFirst();
                    lastChecked = languageCursor.getString(2);
                    quizPack.Id = languageCursor.getInt(0);
                    quizPack.Name = languageCursor.getString(1);
                    quizPack.Title = languageCursor.getString(2);
                    quizPack.NavTitle = languageCursor.getString(3);
                    quizPack.Version = languageCursor.getInt(4);
                }
            }
            // The English lookup runs when the language-only query found nothing or its title was
            // empty. If the regional row matched with a title, languageCursor is still null, so
            // this check throws and the catch returns the regional result.
            if (languageCursor.getCount() == 0 || lastChecked.equals("")) {
                Log.d(TAG, "getQuizPack | Not found: " + language);
                englishCursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle", "version"}, "id=? AND langid=?", new String[]{String.valueOf(quizPackId), "en"}, null, null, null, null);
                if (englishCursor != null && englishCursor.getCount() > 0) {
                    englishCursor.moveToFirst();
                    quizPack.Id = englishCursor.getInt(0);
                    quizPack.Name = englishCursor.getString(1);
                    quizPack.Title = englishCursor.getString(2);
                    quizPack.NavTitle = englishCursor.getString(3);
                    quizPack.Version = englishCursor.getInt(4);
                }
            }
        } catch (Throwable e) {
            // Any failure returns the quiz pack as far as it was filled in.
        } finally {
            if (englishCursor != null && !englishCursor.isClosed()) {
                englishCursor.close();
            }
            if (languageCursor != null && !languageCursor.isClosed()) {
                languageCursor.close();
            }
            if (regionCursor != null && !regionCursor.isClosed()) {
                regionCursor.close();
            }
        }
        return quizPack;
    }

    /**
     * Checks the id in any language. It returns false when the query fails.
     */
    Boolean getQuizPackAvailable(int quizPackId) {
        Crashlytics.log(3, TAG, "getQuizPackAvailable");
        Boolean quizPackAvailable = false;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpacks", new String[]{"id", "name", "title", "navtitle"}, "id=?", new String[]{String.valueOf(quizPackId)}, null, null, null, null);
            if (cursor.getCount() > 0) {
                quizPackAvailable = true;
            } else {
                quizPackAvailable = false;
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackAvailable;
    }

    /**
     * Every question goes in under one transaction, so they are written together.
     */
    void addQuizPackQuestions(ArrayList<QuizPackQuestion> quizPackQuestions) {
        Crashlytics.log(3, TAG, "addQuizPackQuestions");
        try {
            this.dbWritable.beginTransaction();
            for (int i = 0; i <= quizPackQuestions.size() - 1; i++) {
                QuizPackQuestion listQuizPackQuestion = quizPackQuestions.get(i);
                ContentValues values = new ContentValues();
                values.put("wordid", Integer.valueOf(listQuizPackQuestion.getWordId()));
                values.put("packid", Integer.valueOf(listQuizPackQuestion.getPackId()));
                values.put("level", Integer.valueOf(listQuizPackQuestion.getLevel()));
                values.put("imagefile", listQuizPackQuestion.getImageFile());
                values.put("word", listQuizPackQuestion.getWord());
                values.put("columns", Integer.valueOf(listQuizPackQuestion.getColumns()));
                values.put("rows", Integer.valueOf(listQuizPackQuestion.getRows()));
                values.put("answered", Integer.valueOf(listQuizPackQuestion.getAnswered()));
                values.put("productlink", listQuizPackQuestion.getProductLink());
                this.dbWritable.insert("quizpackquestions", null, values);
                // The log line is written after each insert, whether or not that insert stored a
                // row.
                Log.d(TAG, "addQuizPackQuestions | Insert: " + listQuizPackQuestion.getWordId() + " | " + listQuizPackQuestion.getPackId() + " | " + listQuizPackQuestion.getLevel() + " | " + listQuizPackQuestion.getImageFile() + " | " + listQuizPackQuestion.getWord());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            this.dbWritable.setTransactionSuccessful();
            this.dbWritable.endTransaction();
        }
    }

    void addQuizPackQuestion(QuizPackQuestion quizPackQuestion) {
        Crashlytics.log(3, TAG, "addQuizPackQuestion");
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("wordid", Integer.valueOf(quizPackQuestion.getWordId()));
            values.put("packid", Integer.valueOf(quizPackQuestion.getPackId()));
            values.put("level", Integer.valueOf(quizPackQuestion.getLevel()));
            values.put("imagefile", quizPackQuestion.getImageFile());
            values.put("word", quizPackQuestion.getWord());
            values.put("columns", Integer.valueOf(quizPackQuestion.getColumns()));
            values.put("rows", Integer.valueOf(quizPackQuestion.getRows()));
            values.put("answered", Integer.valueOf(quizPackQuestion.getAnswered()));
            values.put("productlink", quizPackQuestion.getProductLink());
            this.dbWritable.insert("quizpackquestions", null, values);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            // These calls are skipped when the database is closed, so a closed handle does not
            // throw from the finally block.
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
    }

    // Returns an unanswered question of the level, picked at random when quizMakeRandom is set.
    QuizPackQuestion getQuizPackQuestionForLevel(int packId, int level, boolean quizMakeRandom) {
        Crashlytics.log(3, TAG, "getQuizPackQuestionForLevel");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "packid=? AND level=? AND answered=0", new String[]{String.valueOf(packId), String.valueOf(level)}, null, null, null, null);
            int wordIndex = 0;
            int wordCount = cursor.getCount();
            Crashlytics.log(4, TAG, "getQuizPackQuestionForLevel | Word Count: " + wordCount);
            if (quizMakeRandom) {
                // Random.nextInt needs a positive bound. With no unanswered questions, wordCount
                // is 0, nextInt throws IllegalArgumentException, and the method returns null.
                // Without the random flag it returns null as well, because reading an empty cursor
                // fails.
                wordIndex = new Random().nextInt(wordCount);
            }
            Crashlytics.log(4, TAG, "getQuizPackQuestionForLevel | Word Index: " + wordIndex);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // The cursor stands on row 0 after moveToFirst, so moving by wordIndex lands on row
            // wordIndex. For example, index 3 of 5 rows reaches the fourth row.
            cursor.move(wordIndex);
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * The ids come in the order the query returns them, which is not fixed because there is no
     * ORDER BY. The list is empty when nothing matches or the query fails.
     */
    public List<Integer> getQuizPackQuestionWordIdsForLevel(int packId, int level) {
        Crashlytics.log(3, TAG, "getQuizPackQuestionWordIdsForLevel");
        List<Integer> wordIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid"}, "packid=? AND level=? AND answered=0", new String[]{String.valueOf(packId), String.valueOf(level)}, null, null, null, null);
            // The count is read but not used.
            cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    wordIds.add(Integer.valueOf(cursor.getInt(0)));
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return wordIds;
    }

    /**
     * The result holds default fields when no row has this wordId, because the read fails after
     * the object is created. It is null only when the query throws.
     */
    QuizPackQuestion getQuizPackQuestionForWordId(int wordId) {
        Crashlytics.log(3, TAG, "getQuizPackQuestionForWordId");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "wordid=?", new String[]{String.valueOf(wordId)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * Returns the number of rows marked answered. The result is 0 for an unknown wordId, and also
     * when the update fails.
     */
    public int setPackQuestionAnswered(int wordId) {
        Crashlytics.log(3, TAG, "setPackQuestionAnswered");
        int count = 0;
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("answered", (Integer) 1);
            count = this.dbWritable.update("quizpackquestions", values, "wordid = ?", new String[]{String.valueOf(wordId)});
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
        return count;
    }

    /**
     * The reset matches on level alone, so it clears answers at that level in every pack.
     */
    public int resetPackQuestionAnswered(int level) {
        Crashlytics.log(3, TAG, "resetPackQuestionAnswered");
        int count = 0;
        try {
            this.dbWritable.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("answered", (Integer) 0);
            count = this.dbWritable.update("quizpackquestions", values, "level = ?", new String[]{String.valueOf(level)});
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
        return count;
    }

    /**
     * Takes the first row of the level in any pack, answered or not, in the order the query
     * returns them.
     */
    QuizPackQuestion getQuizPackQuestionForLevel(int level) {
        Crashlytics.log(3, TAG, "getQuizPackQuestionForLevel");
        QuizPackQuestion quizPackQuestion = null;
        Cursor cursor = null;
        try {
            cursor = this.dbWritable.query("quizpackquestions", new String[]{"wordid", "packid", "level", "imagefile", "word", "columns", "rows", "productlink"}, "level=?", new String[]{String.valueOf(level)}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            quizPackQuestion = new QuizPackQuestion();
            quizPackQuestion.WordId = cursor.getInt(0);
            quizPackQuestion.PackId = cursor.getInt(1);
            quizPackQuestion.Level = cursor.getInt(2);
            quizPackQuestion.ImageFile = cursor.getString(3);
            quizPackQuestion.Word = cursor.getString(4);
            quizPackQuestion.Columns = cursor.getInt(5);
            quizPackQuestion.Rows = cursor.getInt(6);
            quizPackQuestion.ProductLink = cursor.getString(7);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quizPackQuestion;
    }

    /**
     * Deletes only questions. The quizpacks row for this id stays.
     */
    void removeAllQuizPackQuestions(int quizPackId) {
        Crashlytics.log(3, TAG, "removeAllQuizPackQuestions");
        try {
            this.dbWritable.beginTransaction();
            // The id is placed straight into the SQL text. An int can only form a number there, so
            // the statement stays well formed.
            this.dbWritable.execSQL("DELETE FROM quizpackquestions WHERE packid=" + quizPackId);
        } catch (Throwable e) {
            Crashlytics.logException(e);
        } finally {
            if (this.dbWritable != null && this.dbWritable.isOpen()) {
                this.dbWritable.setTransactionSuccessful();
                this.dbWritable.endTransaction();
            }
        }
    }
}
