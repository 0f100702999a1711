/*
 * Keeps one lazily created instance that opens the default shared preferences and counts
 * multiplayer games in which it is the current user's turn. initialiseMPManager asks
 * BackendHandler for the user's games and recomputes mpNotificationsCount from the JSON reply. It
 * then sends a local mp-update broadcast, after which listeners can read the new count.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class MPManager {

    private static String TAG = "MPManager";

    /**
     * volatile lets the unsynchronised first check in getInstance see a fully built instance.
     */
    private static volatile MPManager sInstance = null;
    private Context context;
    SharedPreferences appPreferences;

    public int mpNotificationsCount;

    private MPManager() {
        // Guards against building a second instance outside getInstance.
        if (sInstance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        Log.d(TAG, "MPManager init");
        this.context = App.getContext();

        // With readAgain false, defaults from the preferences XML are applied only the first time,
        // leaving saved values alone.
        PreferenceManager.setDefaultValues(App.getContext(), R.xml.preferences, false);
        this.appPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
    }

    public static MPManager getInstance() {
        if (sInstance == null) {
            synchronized (BackendHandler.class) {
                if (sInstance == null) {
                    sInstance = new MPManager();
                }
            }
        }
        return sInstance;
    }

    public void initialiseMPManager() {
        Log.d(TAG, "initialiseMPManager");

        //Check MP Games
        BackendHandler.getInstance().connectMPUser(new BackendHandler.DataRequestListener() {
            @Override
            public void onDataRequestSuccess(String rawJSON) {
                Log.d(TAG, "initialiseMPManager | onDataRequestSuccess[MP] " + rawJSON);

                Gson gson = new Gson();
                // Gson parses the reply into untyped maps and lists, turning every JSON number
                // into a Double.
                List<Map> data = gson.fromJson(rawJSON, List.class);

                // The count restarts from zero on every reply, so it reflects only the latest game
                // list.
                mpNotificationsCount = 0;
                for (Map gameData : data) {
                    try {
                        Crashlytics.log(Log.INFO, TAG, "initialiseMPManager | onDataRequestSuccess[MP] | GameID: " + gameData.get("gameid"));

                        double playerturn = (double) gameData.get("playerturn");
                        Log.d(TAG, "initialiseMPManager | onDataRequestSuccess[MP] | Playerturn: " + playerturn);
                        Map players = (Map) gameData.get("players");
                        Log.d(TAG, "initialiseMPManager | onDataRequestSuccess[MP] | Players: " + players);
                        // The turn number is used as a string key into players: playerturn 2.0
                        // becomes "2", and that player's userid is compared with the current user
                        // id.
                        boolean isMyTurn = ((Map) players.get(String.valueOf((int)playerturn))).get("userid").equals(BackendHandler.getInstance().getUserID());
                        if (isMyTurn) mpNotificationsCount++;
                    } catch (Exception e) {
                        // A malformed game is reported and skipped; the count from the other games
                        // still stands.
                        Crashlytics.logException(e);
                    }
                }
                Log.d(TAG, "initialiseMPManager | onDataRequestSuccess[MP] | My Turn Count: " + mpNotificationsCount);

                //Broadcast event
                Intent newNotificationsIntent = new Intent("mp-update");
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(newNotificationsIntent);
            }
        });
    }

    public void updateUserNameForMPGames() {
    }
}
