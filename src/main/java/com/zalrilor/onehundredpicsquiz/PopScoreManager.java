/*
 * Keeps one process-wide client for a leaderboard web service. Each public call builds a list of
 * form fields, always starting with appid and userid, and hands it to sendRequestTask. That task
 * POSTs the fields on the AsyncTask thread pool and passes the response text, or null on failure,
 * back on the main thread. initialise must run first, since every request reads mAppId and
 * mUserId. Profile, location, rank and date fields are filled from getuser and score responses for
 * callers to read later. Default shared preferences keep sm_registered, which picks between
 * registering and fetching the user, and sm_lastscore, from which writeScore derives the score
 * delta.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PopScoreManager {

    /**
     * The single instance; volatile so a thread that sees it non-null in getInstance's unlocked
     * check also sees it fully built.
     */
    private static volatile PopScoreManager sInstance = null;

    private static String TAG = "PopScoreManager";

    // The score server is a setting, so that a run can point it at another host
    private static String serverUrl() {
        // Read on every call, so a changed property applies to the next request. The value must
        // end with a slash, because callers append index.php or indexv2.php directly.
        return System.getProperty("scoremanager.url", "https://ws.quizscores.example/scoremanager/");
    }

    /**
     * Ids come from initialise. Name and picture come from registerPlayer or the getuser response,
     * and updateProfile falls back to them when given null.
     */
    String mAppId;
    String mUserId;
    String mUserName;
    String mUserProfilePicUrl;

    /**
     * Parsed from the getuser response's month and week strings; null until such a response has
     * parsed that far.
     */
    Date currentMonthDate;
    Date currentWeekDate;

    String userLocality;
    String userRegion;
    String userCountry;

    /**
     * Ranks come from getuser and stay 0 until it succeeds; userWorldWeekScore is also refreshed
     * by any score write whose response has global_week_score.
     */
    int userWorldRank;
    public int userWorldWeekRank;
    public int userWorldWeekScore;
    int userCountryRank;
    int userRegionRank;
    int userLocalityRank;
    int userRank;
    int userRankLocation;

    boolean isReady;

    private Context context;

    SharedPreferences appPreferences;

    private PopScoreManager()  {
        // Blocks a second construction once the instance exists, for example one made through
        // reflection.
        if( sInstance != null ) {
            throw new RuntimeException( "Use getInstance() method to get the single instance of this class." );
        }
        Log.d(TAG, "PopScoreManager init");
        context = App.getContext();
        // With readAgain false the defaults from R.xml.preferences are applied only the first
        // time, and values already saved are not overwritten.
        PreferenceManager.setDefaultValues(App.getContext(),R.xml.preferences, false);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static PopScoreManager getInstance( ) {
        // Double-checked: the unlocked check skips locking once the instance is built, and the
        // re-check inside the lock stops two threads that both saw null from each making one.
        if( sInstance == null ) {
            synchronized ( BackendHandler.class ) {
                if ( sInstance == null ) {
                    sInstance = new PopScoreManager();
                }
            }
        }
        return sInstance;
    }




    // Initialise Leaderboard
    // App ID: app identifier
    // User ID: global user unique identifier

    public void initialise(final String appId, final String userId){
        Log.d(TAG, "initialise | AppID: " + appId + " | UserID: " + userId);
        // Must run before any request, since every request sends both ids; a null id makes
        // getQuery throw, so that request returns null.
        mAppId = appId;
        mUserId = userId;
    }


    public void registerPlayer(String userName, String userPicUrl, int initialScore){
        Log.d(TAG, "registerPlayer | Username: "+userName+" | UserPicURL: "+userPicUrl+" | Initial Score: "+initialScore);

    }



    /**
     * Chooses by the stored sm_registered flag. A new player is registered with registerv2, and
     * the callback gets null whatever the outcome. A registered player is fetched with getuser,
     * the response fills the profile, location, rank and date fields, and the callback gets the
     * raw response. initialScore is only logged.
     */
    public void registerPlayer(final String userName, final String userPicUrl, int initialScore, final Callback callback){
        Log.d(TAG, "registerPlayer | Username: "+userName+" | UserPicURL: "+userPicUrl+" | Initial Score: "+initialScore);

        boolean registered = appPreferences.getBoolean("sm_registered",false);

        if(!registered){

            // Cached before the response arrives, so updateProfile can fall back to them even if
            // registration then fails.
            mUserName = userName;
            mUserProfilePicUrl = userPicUrl;

            final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
            localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
            localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
            localPostParams.add(new AbstractMap.SimpleEntry("action","registerv2"));
            localPostParams.add(new AbstractMap.SimpleEntry("username", userName));
            localPostParams.add(new AbstractMap.SimpleEntry("userpicurl", userPicUrl));

            sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
                @Override
                public void result(String result) {
                    Log.d(TAG, "registerPlayer [registerv2] | Complete");
                    // A failed request (null) leaves the player unregistered, to register again.
                    if (result != null) {
                        SharedPreferences.Editor prefsEditor = appPreferences.edit();
                        prefsEditor.putBoolean("sm_registered",true);
                        prefsEditor.apply();
                    }
                    callback.result(null);

                }
            });
            // The URL becomes doInBackground's uri[0]; the thread pool lets this run alongside
            // other requests instead of queuing behind them.
            sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl() + "index.php");

        }else{

            // getuser sends only the ids; userName and userPicUrl are not used on this path.
            final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
            localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
            localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
            localPostParams.add(new AbstractMap.SimpleEntry("action","getuser"));

            sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
                @Override
                public void result(String result) {
                    Log.d(TAG, "registerPlayer [getuser] | Complete: "+result);

                    // Unpack string
                    try {

                        // Fields are set in order, so a missing key or bad value stops at that
                        // step: fields before it keep their new values and those after keep their
                        // old ones. A null response fails here too and is only logged.
                        JSONObject userDataObject = new JSONObject(result);

                        Log.d(TAG, "registerPlayer [getuser] | Complete | JSON Object: "+userDataObject);

                        mUserName = userDataObject.getString("username");
                        mUserProfilePicUrl = userDataObject.getString("userpicurl");

                        userLocality = userDataObject.getString("userlocality");
                        userRegion = userDataObject.getString("userregion");
                        userCountry = userDataObject.getString("usercountry");

                        userWorldRank = userDataObject.getInt("global_rank");
                        userCountryRank = userDataObject.getInt("country_rank");
                        userRegionRank = userDataObject.getInt("region_rank");
                        userLocalityRank = userDataObject.getInt("locality_rank");

                        // "MMyyyy" takes a two-digit month and then the year, so "032024" parses
                        // to 1 March 2024 in the default locale and time zone.
                        DateFormat f = new SimpleDateFormat("MMyyyy");
                        String monthText = userDataObject.getString("month");
                        currentMonthDate = f.parse(monthText);

                        userWorldWeekRank = userDataObject.getInt("global_week_rank");
                        userWorldWeekScore = userDataObject.getInt("global_week_score");

                        // "wwyyyy" reads the week-of-year number and the year; a one-digit week
                        // is padded first. A value such as "22024" gives a date in the second
                        // week of 2024 and "122024" one in the twelfth.
                        f = new SimpleDateFormat("wwyyyy");
                        String weekText = userDataObject.getString("week");
                        currentWeekDate = f.parse(weekText.length() == 5 ? "0" + weekText : weekText);

                        Log.d(TAG, "registerPlayer [getuser] | Complete | Locality: " + userLocality + " | Region: " + userRegion + " | Country: " + userCountry);
                        Log.d(TAG, "registerPlayer [getuser] | Complete | World Rank: " + userWorldRank + " | Country Rank: " + userCountryRank + " | Region Rank: " + userRegionRank + " | Locality Rank: " + userLocalityRank);
                        Log.d(TAG, "registerPlayer [getuser] | Complete | World Rank [Weekly]: " + userWorldWeekRank + " | World Rank [Weekly]: " + userWorldWeekScore);

                        Log.d(TAG, "registerPlayer [getuser] | Complete | Date [Month]: " + currentMonthDate + " | Date [Week]: " + currentWeekDate);

                    }

                    catch (Exception e) {
                        Log.d(TAG, "registerPlayer [getuser] | Complete | JSON Exception: " + e.getLocalizedMessage());
                    }

                    // Called whether or not parsing succeeded, with the unparsed response, which
                    // may be null.
                    callback.result(result);

                }
            });
            sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverUrl() + "index.php");

        }


    }


    /* Version 2 */
    public void registerPlayerV2(final String userName, final String userPicUrl, int initialScore, final Callback callback){
        // Unlike registerPlayer, this ignores the sm_registered flag and always sends registerv2,
        // to indexv2.php. It sets the flag on success, and the callback always gets null.
        Log.d(TAG, "registerPlayerV2 | Username: "+userName+" | UserPicURL: "+userPicUrl+" | Initial Score: "+initialScore);

            mUserName = userName;
            mUserProfilePicUrl = userPicUrl;

            final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
            localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
            localPostParams.add(new AbstractMap.SimpleEntry("userid", mUserId));
            localPostParams.add(new AbstractMap.SimpleEntry("action", "registerv2"));
            localPostParams.add(new AbstractMap.SimpleEntry("username", userName));
            localPostParams.add(new AbstractMap.SimpleEntry("userpicurl", userPicUrl));

            sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
                @Override
                public void result(String result) {
                    Log.d(TAG, "registerPlayerV2 [registerv2] | Complete");
                    if (result != null) {
                        SharedPreferences.Editor prefsEditor = appPreferences.edit();
                        prefsEditor.putBoolean("sm_registered", true);
                        prefsEditor.apply();
                    }
                    callback.result(null);

                }
            });
            sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "indexv2.php");
    }

    public boolean isReady(){
        return isReady;
    }


    public void updateLocation(final String country, final String region, final String locality){

        // The response is only logged and no field here is updated, so userCountry and the others
        // change only on the next getuser.
        Log.d(TAG, "updateLocation | Country: "+country+" | Region: "+region+" | Locality: "+locality);

        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","updatelocation"));
        localPostParams.add(new AbstractMap.SimpleEntry("usercountry",country));
        localPostParams.add(new AbstractMap.SimpleEntry("userregion",region));
        localPostParams.add(new AbstractMap.SimpleEntry("userlocality",locality));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                Log.d(TAG, "updateLocation | Complete: "+result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");
    }


    public void updateProfile(final String userName, final String userPicUrl){

        Log.d(TAG, "updateProfile | Username: "+userName+" | UserPicURL: "+userPicUrl);


        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","updateprofile"));

        // A null argument keeps the cached value, so name or picture can change alone; if the
        // cached value is null too, the request fails in getQuery and only null is logged.
        if(userName == null) localPostParams.add(new AbstractMap.SimpleEntry("username", mUserName));
        else localPostParams.add(new AbstractMap.SimpleEntry("username", userName));
        if(userPicUrl == null) localPostParams.add(new AbstractMap.SimpleEntry("userpicurl", mUserProfilePicUrl));
        else localPostParams.add(new AbstractMap.SimpleEntry("userpicurl", userPicUrl));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                Log.d(TAG, "updateProfile | Complete: "+result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");
    }



    /* Write Score: passes the server response to the callback */
    public void writeScore(final int score, int returnLeaderboard, final Callback callback){

        // Last score whose write got a response; 0 when none is stored yet.
        int lastScore = appPreferences.getInt("sm_lastscore",0);
        int scoreDelta = (score - lastScore);

        // Example: stored 40 and score 55 give delta 15. With nothing stored (0), a score of 30
        // forces the delta to 0 rather than counting the whole total as gained. A score of 0 or 1
        // keeps its plain difference.
        if(lastScore == 0 && score > 1){
            scoreDelta = 0; // no previous score stored
        }

        Log.d(TAG, "writeScore | Score: "+score+" | ScoreDelta: " + scoreDelta +" | Return LB: "+returnLeaderboard);

        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","writescorev2"));
        localPostParams.add(new AbstractMap.SimpleEntry("score", score));
        localPostParams.add(new AbstractMap.SimpleEntry("scoredelta", scoreDelta));
        localPostParams.add(new AbstractMap.SimpleEntry("returnleaderboard", returnLeaderboard));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                Log.d(TAG, "writeScore | Complete: "+result );
                // A failed request (null) keeps the last stored score, so the next delta counts from it.
                if (result != null) {
                    SharedPreferences.Editor prefsEditor = appPreferences.edit();
                    prefsEditor.putInt("sm_lastscore",score);
                    prefsEditor.apply();
                }

                // Failures here, including a null or non-JSON response, are ignored. Only
                // global_week_score is taken, and only when it is present.
                try {

                    JSONObject userDataObject = new JSONObject(result);

                    Log.d(TAG, "writeScore | Complete | JSON Object: "+userDataObject);

                    if(userDataObject.has("global_week_score")){
                        userWorldWeekScore = userDataObject.getInt("global_week_score");
                    }
                }
                catch(Exception e) { }
                // callback must be non-null here, unlike in writeScoreWithDelta.
                callback.result(result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");

    }




    /* Write Score: With Delta Setting */
    public void writeScoreWithDelta(final int score, final int scoreDelta, final Callback callback){

        // Sends the caller's delta as given, to indexv2.php, with returnleaderboard 0. It neither
        // reads nor updates sm_lastscore, so a later writeScore still counts from the score that
        // writeScore last stored.
        Log.d(TAG, "writeScoreWithDelta | Score: "+score+" | ScoreDelta: " + scoreDelta +" | Return LB: 0");


        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","writescorev2"));
        localPostParams.add(new AbstractMap.SimpleEntry("score", score));
        localPostParams.add(new AbstractMap.SimpleEntry("scoredelta", scoreDelta));
        localPostParams.add(new AbstractMap.SimpleEntry("returnleaderboard", 0));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                Log.d(TAG, "writeScoreWithDelta | Complete: "+result );

                try {

                    JSONObject userDataObject = new JSONObject(result);

                    Log.d(TAG, "writeScoreWithDelta | Complete | JSON Object: "+userDataObject);

                    if(userDataObject.has("global_week_score")){
                        userWorldWeekScore = userDataObject.getInt("global_week_score");
                    }
                }
                catch(Exception e) { }

                // callback may be null here.
                if(callback!=null) callback.result(result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "indexv2.php");

    }


    /* Read Leaderboard */
    public void readLeaderboard(final Callback callback){

        // The raw response, or null on failure, goes straight to the callback without parsing.
        Log.d(TAG, "readLeaderboard");

        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","readleaderboard"));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                callback.result(result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");

    }




    public void readLeaderboardForGeo(final String geo, final String timescale, final Callback callback){

        Log.d(TAG, "readLeaderboardForGeo | Geo: "+geo+" | Timescale: "+timescale);

        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","readleaderboard"));
        // geo and timeperiod are sent as given and not checked here; a null makes the request fail
        // with null.
        localPostParams.add(new AbstractMap.SimpleEntry("geo",geo));
        localPostParams.add(new AbstractMap.SimpleEntry("timeperiod",timescale));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                callback.result(result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");

    }


    public void readLeaderboardNextForGeo(final String geo, final String timescale, final int startIndex, final Callback callback){

        Log.d(TAG, "readLeaderboardNextForGeo | Geo: "+geo+" | Timescale: "+timescale + " | StartIndex: "+startIndex);

        final List<AbstractMap.SimpleEntry> localPostParams = new ArrayList<>();
        localPostParams.add(new AbstractMap.SimpleEntry("appid", mAppId));
        localPostParams.add(new AbstractMap.SimpleEntry("userid",mUserId));
        localPostParams.add(new AbstractMap.SimpleEntry("action","readleaderboardnext"));
        localPostParams.add(new AbstractMap.SimpleEntry("geo",geo));
        localPostParams.add(new AbstractMap.SimpleEntry("timeperiod",timescale));
        // The offset for readleaderboardnext is sent as decimal text, so 20 becomes start=20.
        localPostParams.add(new AbstractMap.SimpleEntry("start",startIndex));

        sendRequestTask sendRequest = new sendRequestTask(localPostParams, new Callback() {
            @Override
            public void result(String result) {
                callback.result(result);
            }
        });
        sendRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,  serverUrl() + "index.php");

    }


    /**
     * Runs one POST on the thread pool. The URL is the first execute argument. The delegate is
     * always called: with the response text, or with null on any network or HTTP error.
     */
    private class sendRequestTask extends AsyncTask<String, String, String> {

        /**
         * Called once from onPostExecute without a null check, so it must be non-null.
         */
        public Callback delegate = null;
        /**
         * Form fields written as the request body; every key and value must be non-null.
         */
        public List<AbstractMap.SimpleEntry> mPostParams = null;

        public sendRequestTask(List<AbstractMap.SimpleEntry> postParams, Callback callback) {

            Log.d(TAG, "sendRequestTask | "+postParams);

            this.delegate = callback;
            mPostParams = postParams;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // Only the first argument is used.
                URL url = new URL(uri[0]);
                urlConnection = (HttpURLConnection) url.openConnection();

                // Only connecting has the 5-second limit; reading the response has no timeout set
                // here.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setRequestMethod("POST");
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // getQuery runs inside the try, so a null key or value ends the request here and
                // the task returns null.
                writer.write(getQuery(mPostParams));
                writer.flush();
                writer.close();
                os.close();

                // Read only for the log. An error status still surfaces as an exception from
                // getInputStream below, which makes the result null.
                int responseCode = urlConnection.getResponseCode();

                Log.d(TAG, "Response: "+responseCode);

                InputStream inputStream = urlConnection.getInputStream();

                // Decodes with the platform default charset, which is UTF-8 on Android.
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                StringBuffer buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    // Every line, the last included, gets a newline, so a body of ok comes back as
                    // "ok\n".
                    buffer.append(line + "\n");
                }
                return buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path; reader is still null if the failure came before the response
                // stream was opened.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread; a null result is not logged but is still passed on.
            if(result != null){
                Log.d(TAG, result);
            }
            delegate.result(result);
        }

    }


    /**
     * Builds a form-encoded body: pairs joined by "&", each key and each value's toString encoded
     * with URLEncoder in UTF-8. Example: appid "a b" and score 55 give "appid=a+b&score=55". An
     * empty list gives an empty string.
     */
    private String getQuery(List<AbstractMap.SimpleEntry> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (AbstractMap.SimpleEntry pair : params)
        {
            // "&" goes only between pairs, never before the first.
            if (first)
                first = false;
            else
                result.append("&");

            String key = pair.getKey().toString();
            Log.d(TAG, "getQuery | Key: "+key);

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Receives the response text (null when the request failed) on the main thread, from
     * onPostExecute.
     */
    public interface Callback{

        void result(String result);

    }
}
