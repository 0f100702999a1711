/*
 * Bridges the web game to native multiplayer, rewarded-ad and analytics services through a
 * Capacitor plugin. Backend JSON from BackendHandler is parsed by Gson into maps, and a fixed set
 * of named fields is copied into JSObjects for JavaScript. Some methods resolve with that data,
 * such as getUserDetails and getQuestion. connectUser instead resolves at once and delivers its
 * games later as "mpGameChange" events. The save methods run the other way: they rebuild
 * JavaScript objects as plain Java maps and lists holding only a few value types, then hand them
 * to BackendHandler. Ad state reaches JavaScript as "mpAdEvent" events, but only after
 * connectAdsListener has installed the rewarded listener.
 */
package com.zalrilor.onehundredpicsquiz;

import android.os.Bundle;
import android.util.Log;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "MPPlugin")
public class MPPluginPlugin extends Plugin {

    private static String TAG = "MPPlugin";

    private MPPlugin implementation = new MPPlugin();

    /**
     * Resolves with six user fields, taken by name from the backend's user JSON.
     */
    @PluginMethod
    public void getUserDetails(PluginCall call) {

        Log.d(TAG, "getUserDetails");

        // The call is resolved only inside this success callback, so JavaScript waits for the
        // backend's reply.
        BackendHandler.getInstance().getUserData(new BackendHandler.DataRequestListener() {
            @Override
            public void onDataRequestSuccess(String json) {

                Log.d(TAG, json);

                com.google.gson.Gson gson = new com.google.gson.Gson();

                // Gson's untyped map parsing turns every JSON number into a Double, so a stored
                // coins value of 150 reaches JavaScript as 150.0.
                Map<String, Object> myMap = gson.fromJson(json, Map.class);

                JSObject ret = new JSObject();
                ret.put("userid", myMap.get("userid"));
                ret.put("name", myMap.get("name"));
                ret.put("picture", myMap.get("picture"));
                ret.put("coins", myMap.get("coins"));
                ret.put("osuserid", myMap.get("osuserid"));
                ret.put("debug", myMap.get("debug"));

                call.resolve(ret);

            }
        });
    }

    /**
     * Resolves the call straight away and later pushes the user's games as one "mpGameChange"
     * event. The event payload is {games, username, userpicurl}.
     */
    @PluginMethod
    public void connectUser(PluginCall call) {

        Log.d(TAG, "connectUser");

       BackendHandler.getInstance().connectMPUser(new BackendHandler.DataRequestListener() {
            @Override
            public void onDataRequestSuccess(String data) {

                Log.d(TAG, "connectUser");
                Log.d(TAG, data);

                com.google.gson.Gson gson = new com.google.gson.Gson();

                // With the raw List type, Gson yields a list of maps for JSON objects and lists
                // for JSON arrays; the casts to List and Map further down rely on this shape.
                java.util.List<Map<String, Object>> gameList = gson.fromJson(data, java.util.List.class);

                JSArray games = new JSArray();

                // Each game copies a fixed set of top-level fields. The nested log, sequence,
                // players and playerids parts are converted only when their key exists, so a game
                // without them reaches JavaScript without those keys.
                for(java.util.Map<String, Object> game : gameList) {

                    Log.d(TAG, "connectUser | Game: " + game);

                    JSObject jsGame = new JSObject();

                    jsGame.put("gameid", game.get("gameid"));
                    jsGame.put("type", game.get("type"));
                    jsGame.put("created", game.get("created"));
                    jsGame.put("updated", game.get("updated"));
                    jsGame.put("expires", game.get("expires"));

                    jsGame.put("globalupdate", game.get("globalupdate"));
                    jsGame.put("status", game.get("status"));
                    jsGame.put("playercount", game.get("playercount"));
                    jsGame.put("playerturn", game.get("playerturn"));
                    jsGame.put("sequencenumber", game.get("sequencenumber"));
                    jsGame.put("playerturnsequence", game.get("playerturnsequence"));
                    jsGame.put("playerwin", game.get("playerwin"));



                    // Each log entry keeps only text, type and imageData; any other fields in an
                    // entry are dropped.
                    if (game.containsKey("log")) {

                        java.util.List<Map<String, Object>> myLog = (java.util.List<Map<String, Object>>) game.get("log");

                        Log.d(TAG, "connectUser | Log Item: " + myLog);

                        JSArray log = new JSArray();

                        for (java.util.Map<String, Object> logItem : myLog) {

                            JSObject jsLog = new JSObject();

                            jsLog.put("text", logItem.get("text"));
                            jsLog.put("type", logItem.get("type"));
                            jsLog.put("imageData", logItem.get("imageData"));
                            log.put(jsLog);
                        }

                        jsGame.put("log", log);

                    }


                    // Each sequence step keeps the seven move fields listed below; numbers arrive
                    // as Doubles through Gson.
                    if (game.containsKey("sequence")) {

                        java.util.List<Map<String, Object>> mySequence = (java.util.List<Map<String, Object>>) game.get("sequence");

                        Log.d(TAG, "connectUser | Sequence Item: " + mySequence);

                        JSArray sequence = new JSArray();

                        for (java.util.Map<String, Object> sequenceItem : mySequence) {

                            JSObject jsSequence = new JSObject();

                            jsSequence.put("bonuscoins", sequenceItem.get("bonuscoins"));
                            jsSequence.put("startpos", sequenceItem.get("startpos"));
                            jsSequence.put("moves", sequenceItem.get("moves"));
                            jsSequence.put("endpos", sequenceItem.get("endpos"));
                            jsSequence.put("playerindex", sequenceItem.get("playerindex"));
                            jsSequence.put("knockbackplayerindex", sequenceItem.get("knockbackplayerindex"));
                            jsSequence.put("knockbackplayerendpos", sequenceItem.get("knockbackplayerendpos"));

                            sequence.put(jsSequence);
                        }

                        jsGame.put("sequence", sequence);

                    }

                    // players is an object keyed by player id rather than a list. Each value is
                    // converted on its own under the same key, so JavaScript reads
                    // players[playerId].
                    if (game.containsKey("players")) {

                        java.util.Map<String, Object> players = (java.util.Map<String, Object>) game.get("players");

                        Log.d(TAG, "connectUser | Players Item: " + players);

                        JSObject jsPlayers = new JSObject();

                        for (String playerId : players.keySet()) {

                            java.util.Map<String, Object> player = (java.util.Map<String, Object>) players.get(playerId);

                            JSObject jsPlayer = new JSObject();

                            jsPlayer.put("name", player.get("name"));
                            jsPlayer.put("userid", player.get("userid"));
                            jsPlayer.put("userprofilepicurl", player.get("userprofilepicurl"));
                            jsPlayer.put("level", player.get("level"));
                            jsPlayer.put("sequencenumber", player.get("sequencenumber"));
                            jsPlayer.put("rounds", player.get("rounds"));
                            jsPlayer.put("coinswoncurrentround", player.get("coinswoncurrentround"));
                            jsPlayer.put("coinswon", player.get("coinswon"));
                            jsPlayer.put("topic1packid", player.get("topic1packid"));
                            jsPlayer.put("topic1word", player.get("topic1word"));
                            jsPlayer.put("topic1wordurl", player.get("topic1wordurl"));
                            jsPlayer.put("topic2packid", player.get("topic2packid"));
                            jsPlayer.put("topic2word", player.get("topic2word"));
                            jsPlayer.put("topic2wordurl", player.get("topic2wordurl"));
                            jsPlayer.put("topic3packid", player.get("topic3packid"));
                            jsPlayer.put("topic3word", player.get("topic3word"));
                            jsPlayer.put("topic3wordurl", player.get("topic3wordurl"));
                            jsPlayer.put("osuserid", player.get("osuserid"));

                            jsPlayers.put(playerId, jsPlayer);
                        }

                        jsGame.put("players", jsPlayers);

                    }


                    // playerids is a list of id strings, and it is copied as-is into a JSArray.
                    if (game.containsKey("playerids")) {

                        java.util.List<String> playerIds = (java.util.List<String>) game.get("playerids");

                        Log.d(TAG, "connectUser | Player IDs Item: " + playerIds);

                        JSArray jsPlayerIds = new JSArray();

                        for (String playerId : playerIds) {

                           jsPlayerIds.put(playerId);
                        }

                        jsGame.put("playerids", jsPlayerIds);

                    }


                    games.put(jsGame);
                }

                JSObject ret = new JSObject();
                ret.put("games", games);
                // The user name and picture URL come from BackendHandler's own state, not from the
                // game data.
                ret.put("username", BackendHandler.getInstance().getUsername());
                ret.put("userpicurl", BackendHandler.getInstance().getUserPhotoUrl());

                Log.d(TAG, "connectUser | Games: " + ret.toString());

                // JavaScript receives the games only through this event, not through the resolved
                // call.
                notifyListeners("mpGameChange", ret);

            }
        });

        // Runs before the backend answers, so the resolved call carries no data.
        call.resolve();

    }

    /**
     * Reads packid and questionindex from the call. Resolves with {word, imageUrl}, or rejects
     * when the backend hands back null.
     */
    @PluginMethod
    public void getQuestion(PluginCall call) {

        int packId = call.getInt("packid");
        int questionIndex = call.getInt("questionindex");

        Log.d(TAG, "getQuestion | PackID: " + packId + " | Question Index: " + questionIndex);

        BackendHandler.getInstance().getMPQuestion(packId,questionIndex, new BackendHandler.DataRequestListener() {
            @Override
            public void onDataRequestSuccess(String data) {

                Log.d(TAG, "getQuestion | Data: " + data);

                // null: the question could not be read
                if (data == null) {
                    call.reject("Question not available");
                    return;
                }

                com.google.gson.Gson gson = new com.google.gson.Gson();

                java.util.Map<String, Object> myMap = gson.fromJson(data, java.util.Map.class);

                JSObject ret = new JSObject();
                ret.put("word", myMap.get("word"));
                ret.put("imageUrl", myMap.get("imageUrl"));

                call.resolve(ret);

            }
        });
    }

    /**
     * Converts the JavaScript user object into a flat map and passes it to the backend. For
     * example, {"name":"x","coins":150,"ratio":0.5} is saved as {name:"x", coins:150}.
     */
    @PluginMethod
    public void saveUserData(PluginCall call) {

        // Only String and Integer values are copied into the map; doubles, booleans and nested
        // objects are skipped.
        JSObject jsUser = call.getObject("user");

        java.util.Map<String, Object> user = new java.util.HashMap<>();

        // Each key is checked on its own, so an exception on one key is printed and the loop goes
        // on with the rest.
        java.util.Iterator<String> iterator = jsUser.keys();
        while (iterator.hasNext()) {

            String copyKey = iterator.next();

            Log.d(TAG, "saveUserData | Copy Key: " + copyKey);

            try {
                // The two checks are separate ifs, but a value is never both types, so at most one
                // put happens per key.
                if (jsUser.get(copyKey) instanceof String) {
                    Log.d(TAG, "saveUserData | String | " + jsUser.getString(copyKey));
                    user.put(copyKey, jsUser.getString(copyKey));
                }
                if (jsUser.get(copyKey) instanceof Integer) {
                    Log.d(TAG, "saveUserData | Integer | " + jsUser.getInteger(copyKey));
                    user.put(copyKey, jsUser.getInteger(copyKey));
                }

            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "saveUserData | User: " + user);

        // The call resolves as soon as the map is handed on; it does not wait for the save to
        // finish.
        BackendHandler.getInstance().saveUserData(user);
        call.resolve();
    }

    /**
     * Rebuilds the JavaScript game object as plain Java maps and lists before handing it to the
     * backend; the call is resolved once the game is handed on.
     */
    @PluginMethod
    public void saveGameData(PluginCall call) {

        // The game id travels beside the game object, not inside it, and is passed to saveMPGame
        // as its own argument.
        String gameId = call.getString("gameid");

        java.util.Map<String, Object> game = new java.util.HashMap<>();

        JSObject jsGame = call.getObject("game");

        java.util.Iterator<String> iterator = jsGame.keys();
        while (iterator.hasNext()) {

            String copyKey = iterator.next();

            // players is a JSON object keyed by player id whose values are player objects. Each
            // player is rebuilt as a map holding only its String and Integer fields.
            if (copyKey.equals("players")) {

                try {

                    Log.d(TAG, "saveGameData | Players Data: " + jsGame.get("players"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This has its own try. If players is not an object, the whole players key is left
                // out, while the outer loop goes on with the other keys.
                try {
                    JSONObject jsPlayersObject = (JSONObject) jsGame.get("players");

                    Log.d(TAG, "saveGameData | PlayerObject: " + jsPlayersObject);

                    java.util.Map<String, Object> players = new java.util.HashMap<>();

                    java.util.Iterator<String> playerKeys = jsPlayersObject.keys();
                    while (playerKeys.hasNext()) {

                        String key = playerKeys.next();

                        // The cast assumes every player value is an object. If one is not, the
                        // exception skips all remaining players for this game.
                        JSONObject playerObject = (JSONObject) jsPlayersObject.get(key);

                        java.util.Map<String, Object> player = new java.util.HashMap<>();

                        java.util.Iterator<String> iter = playerObject.keys();
                        while (iter.hasNext()) {

                            String copykey = iter.next();

                            Log.d(TAG, "saveGameData | Player | Copy: " + copykey + " / Type: " + playerObject.get(copykey).getClass());

                            try {
                                if (playerObject.get(copykey) instanceof String) {
                                    Log.d(TAG, "saveGameData | Player | String");
                                    player.put(copykey, playerObject.getString(copykey));
                                }
                                if (playerObject.get(copykey) instanceof Integer) {
                                    Log.d(TAG, "saveGameData | Player | Integer");
                                    player.put(copykey, playerObject.getInt(copykey));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        players.put(key, player);

                    }

                    game.put("players", players);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

             else if (copyKey.equals("sequence")) {

                try {

                    JSONArray jsSeqArray = (JSONArray) jsGame.get("sequence");

                    Log.d(TAG, "saveGameData | SeqObject: " + jsSeqArray);

                    java.util.List<Map<String, Object>> seqList = new ArrayList<>();

                    for (int index = 0; index < jsSeqArray.length(); index++) {

                        JSONObject jsSeq = (JSONObject) jsSeqArray.get(index);

                        java.util.Map<String, Object> seq = new java.util.HashMap<>();

                        java.util.Iterator<String> iter = jsSeq.keys();
                        while (iter.hasNext()) {

                            String copy = iter.next();

                            Log.d(TAG, "saveGameData | Seq | Copy Type: " + copy);

                            try {
                                if (jsSeq.get(copy) instanceof String) {
                                    Log.d(TAG, "saveGameData | Seq | String");
                                    seq.put(copy, jsSeq.getString(copy));
                                }
                                if (jsSeq.get(copy) instanceof Integer) {
                                    Log.d(TAG, "saveGameData | Seq | Integer");
                                    seq.put(copy, jsSeq.getInt(copy));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        seqList.add(seq);

                    }

                    game.put("sequence", seqList);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            else if (copyKey.equals("log")) {

                // log is an array of objects, and every value in them is stored as text.
                try {

                    JSONArray jsLogArray = (JSONArray) jsGame.get("log");

                    Log.d(TAG, "saveGameData | LogObject: " + jsLogArray);

                    java.util.List<Map<String, Object>> gameLog = new ArrayList<>();

                    for (int index = 0; index < jsLogArray.length(); index++) {

                        JSONObject jsLogItem = (JSONObject) jsLogArray.get(index);

                        java.util.Map<String, Object> logObject = new java.util.HashMap<>();

                        java.util.Iterator<String> jsLogKeys = jsLogItem.keys();
                        while (jsLogKeys.hasNext()) {

                            String logkey = jsLogKeys.next();

                            // org.json's getString turns numbers into text, so a log value of 2 is
                            // saved as "2".
                            logObject.put(logkey,jsLogItem.getString(logkey));

                        }

                        gameLog.add(logObject);

                    }

                    game.put("log", gameLog);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            else if (copyKey.equals("playerids")) {

                try {

                    JSONArray jsPlayerIdsArray = (JSONArray) jsGame.get("playerids");

                    Log.d(TAG, "saveGameData | PlayerIdsObject: " + jsPlayerIdsArray);

                    java.util.List<String> playerIds = new ArrayList<>();

                    for (int index = 0; index < jsPlayerIdsArray.length(); index++) {
                        playerIds.add(jsPlayerIdsArray.getString(index));
                    }

                    game.put("playerids", playerIds);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {

                Log.d(TAG, "saveGameData | Copy Type: " + copyKey);

                try {
                    if (jsGame.get(copyKey) instanceof String) {
                        Log.d(TAG, "saveGameData | String");
                        game.put(copyKey, jsGame.getString(copyKey));
                    }
                    if (jsGame.get(copyKey) instanceof Integer) {
                        Log.d(TAG, "saveGameData | Integer");
                        game.put(copyKey, jsGame.getInteger(copyKey));
                    }
                    if (jsGame.get(copyKey) instanceof Long) {
                        Log.d(TAG, "saveGameData | Long");
                        game.put(copyKey, jsGame.getLong(copyKey));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        Log.d(TAG, "saveGameData | GameID: " + gameId + " | Game Data: " +  game);

        // Resolves once the game is handed to saveMPGame, without waiting for the backend to
        // finish.
        BackendHandler.getInstance().saveMPGame(gameId,game);
        call.resolve();

    }

    /**
     * Only the timestamp and message fields are forwarded, both read as strings.
     */
    @PluginMethod
    public void saveLogData(PluginCall call) {

        JSObject jsLog = call.getObject("log");

        java.util.Map<String, Object> log = new java.util.HashMap<>();

        log.put("timestamp", jsLog.getString("timestamp"));
        log.put("message", jsLog.getString("message"));

        Log.d(TAG, "saveLogData: " + log);

        BackendHandler.getInstance().saveMPLog(log);
        call.resolve();

    }

    /**
     * Ends the activity the plugin runs in.
     */
    @PluginMethod
    public void exitGame(PluginCall call) {

        Log.d(TAG, "exitGame");

        getActivity().finish();

    }

    /**
     * Only logs the request.
     */
    @PluginMethod
    public void handleInvite(PluginCall call) {

        Log.d(TAG, "handleInvite");

    }

    /**
     * Installs the rewarded-ad listener through the static Rewarded API. Three ad events are
     * forwarded to JavaScript as "mpAdEvent": shown gives type "show", hidden gives "closed", and
     * available gives "loaded". The other callbacks only log. JavaScript has to call this before
     * playRewardedVideo to hear about the ad's progress.
     */
    @PluginMethod
    public void connectAdsListener(PluginCall call) {

        Log.d(TAG, "connectAdsListener");

        Rewarded.setRewardedListener(new RewardedListener() {
            @Override
            public void onShow(String placementId, ImpressionData impressionData) {
                Log.d(TAG, "RewardedListener | onShow | PlacementID: " + placementId + " | Impression Data: " + impressionData.toString());

                JSObject data = new JSObject();
                data.put("type","show");
                Log.d(TAG, "RewardedListener | Event: " + data.toString());
                notifyListeners("mpAdEvent",data);

            }

            @Override
            public void onClick(String placementId) {

                Log.d(TAG, "RewardedListener | onClick | PlacementID: " + placementId);
            }

            @Override
            public void onHide(String placementId) {
                Log.d(TAG, "RewardedListener | onHide | PlacementID: " + placementId);

                JSObject data = new JSObject();
                data.put("type","closed");
                Log.d(TAG, "RewardedListener | Event: " + data.toString());
                notifyListeners("mpAdEvent",data);

            }

            @Override
            public void onShowFailure(String placementId, ImpressionData impressionData) {


                Log.d(TAG, "RewardedListener | onShowFailure | PlacementID: " + placementId + " | Impression Data: " + impressionData.toString());


            }

            @Override
            public void onAvailable(String placementId) {

                Log.d(TAG, "RewardedListener | onAvailable | PlacementID: " + placementId);

                JSObject data = new JSObject();
                data.put("type","loaded");
                Log.d(TAG, "RewardedListener | Event: " + data.toString());
                notifyListeners("mpAdEvent",data);

            }

            @Override
            public void onUnavailable(String placementId) {

                Log.d(TAG, "RewardedListener | onUnavailable | PlacementID: " + placementId);


            }

            @Override
            public void onCompletion(String placementId, boolean userRewarded) {

                Log.d(TAG, "RewardedListener | onCompletion | PlacementID: " + placementId + " | Rewarded: " + userRewarded);


            }

            @Override
            public void onRequestStart(String placementId, String requestId) {
                Log.d(TAG, "onRequestStart | PlacementID: " + placementId);
            }
        });
        call.resolve();


    }

    /**
     * Shows the rewarded ad for this placement on the current activity. Its progress is reported
     * only through the mpAdEvent events set up by connectAdsListener.
     */
    @PluginMethod
    public void playRewardedVideo(PluginCall call) {
        Log.d(TAG, "playRewardedVideo");
        Rewarded.show("300917",getActivity());
    }

    @PluginMethod
    public void checkRewardedVideo(PluginCall call) {
        Log.d(TAG, "checkRewardedVideo");

        // Uses the same placement string as playRewardedVideo, so the answer tells whether that
        // exact ad can be shown now.
        boolean ready = Rewarded.isAvailable("300917");

        Log.d(TAG, "checkRewardedVideo | Is Ready: " + ready);

        JSObject ret = new JSObject();
        ret.put("value", ready);

        Log.d(TAG, "checkRewardedVideo | Return Object: " + ret);

        call.resolve(ret);
    }


    /**
     * Only logs the "configuration" string.
     */
    @PluginMethod
    public void sendNotification(PluginCall call) {

        String notification = call.getString("configuration");

        Log.d(TAG, "sendNotification: " + notification);

    }

    /**
     * Copies the data object's String, Integer, Long and Double values into a Bundle and sends it
     * as a named analytics event. For example, {"level":3,"score":2.5,"done":true} sends level as
     * an int and score as a double, and drops done.
     */
    @PluginMethod
    public void sendEvent(PluginCall call) {

        Log.d(TAG, "sendEvent");

        String name = call.getString("name");
        JSObject jsData = call.getObject("data");

        Bundle bundle = new Bundle();

        java.util.Iterator<String> iterator = jsData.keys();
        while (iterator.hasNext()) {

            String key = iterator.next();

            // A JSONException on one key is swallowed and that key is left out of the Bundle; the
            // rest are still copied.
            try {
                if (jsData.get(key) instanceof String) {
                    bundle.putString(key,jsData.getString(key));
                }
                if (jsData.get(key) instanceof Integer) {
                    bundle.putInt(key, jsData.getInteger(key));
                }
                if (jsData.get(key) instanceof Long) {
                    bundle.putLong(key,jsData.getLong(key));
                }
                if (jsData.get(key) instanceof Double) {
                    bundle.putDouble(key,jsData.getDouble(key));
                }



            } catch (JSONException e) {
            }
        }

        PlatformHelper.getInstance().sendEvents(name,bundle);
        call.resolve();

    }

    /**
     * Passes the name and value strings straight to PlatformHelper, then resolves.
     */
    @PluginMethod
    public void sendUserProperty(PluginCall call) {

        String name = call.getString("name");

        String value = call.getString("value");

        Log.d(TAG, "sendUserProperty | Name: " + name + " | Value: " + value);

        PlatformHelper.getInstance().setUserProperty(name,value);
        call.resolve();

    }

}
