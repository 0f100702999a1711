/*
 * Wraps the app's Firebase services in one lazily built singleton: authentication, Firestore user
 * and game documents, the Realtime Database store version, Cloud Storage pack and image files,
 * Remote Config, Analytics, Crashlytics and callable Functions. The constructor creates each
 * client and registers an auth listener that keeps the static firebaseUser current, signs in
 * anonymously when nobody is signed in, and then creates or syncs the users/<uid> document. Many
 * methods start an asynchronous Firebase task and report back through a listener interface or
 * through local broadcasts with fixed action names such as pack-download-success or
 * store-refresh-complete. Remote Config values are copied into static fields on App.
 * SharedPreferences hold the versions and timestamps that decide whether packs, the store list and
 * pack images are downloaded again.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * One instance serves the whole process. The Firebase handles are static, so other classes can
 * reach them directly, but they stay null until getInstance has run the private constructor once.
 */
public class BackendHandler {
    private static String TAG = "BackendHandler";
    Context context;

    /**
     * Store version of a pack, written by checkPackVersion from the file's custom metadata.
     * downloadPack saves this value as packversion after a validated import, so whatever
     * checkPackVersion last set, or 0 if it never ran, is what gets stored.
     */
    int mPackVersion = 0;

    /**
     * Together with packImagesProcessed this tracks one image batch: getFirebasePackImages sets
     * the total and zeroes the count, each finished request adds one, and
     * checkImagesProcessedForSuccess treats equality as completion.
     */
    private int totalPackImagesToDownload = 0;
    private int packImagesProcessed = 0;
    public int leaderboard_weekly_rank = -1;

    /**
     * Coins read from the competitioncoins field of the user document by updateUserDatabase;
     * removeClaimedCompetitionCoins sets this back to 0 and deletes the field remotely.
     */
    public int competitionCoinsPending = 0;

    /**
     * Assigned in the private constructor. firebaseUser is reassigned by the auth listener and by
     * both credential sign-in methods, and many methods below call getUid on it without a null
     * check.
     */
    static public FirebaseDatabase firebaseDatabase;
    static public FirebaseFirestore firebaseFSDatabase;
    static public FirebaseAuth firebaseAuth;
    static public FirebaseUser firebaseUser;
    static public FirebaseRemoteConfig firebaseConfig;
    static public FirebaseAnalytics firebaseAnalytics;
    static public FirebaseStorage firebaseStorage;
    static public StorageReference firebaseStorageRef;
    static public FirebaseCrashlytics crashlytics;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Registration of the live users/<uid> listener. setupFirebaseUserListener removes the
     * previous registration before adding a new one, so repeated sign-ins do not stack listeners.
     */
    private ListenerRegistration userListener;

    private static FirebaseFunctions firebaseFunctions;
    /**
     * Firestore collection holding multiplayer games; connectMPUser queries it and saveMPGame
     * writes into it.
     */
    private String mpGameCollection = "mpgames_v2";

    SharedPreferences appPreferences;
    DatabaseHandler db;

    /**
     * volatile makes the fully constructed object visible to other threads as soon as it is
     * assigned, which the unsynchronised first null check in getInstance depends on.
     */
    private static volatile BackendHandler sInstance;

    /**
     * Private constructor reached only through getInstance. It reads preferences, opens the local
     * database, creates each Firebase client, points Storage at the project bucket and registers
     * the auth listener, in that order.
     */
    private BackendHandler() {
        // Rejects a second construction once the singleton exists, for example one attempted
        // through reflection, instead of silently creating a parallel set of clients.
        if (sInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        } else {
            Log.d(TAG,"Initialise");
            context = App.getContext();

            // With readAgain set to false the XML defaults are applied only the first time, so
            // values the user or the app has already changed are not reset on later launches.
            PreferenceManager
                    .setDefaultValues(App.getContext(),
                            R.xml.preferences, false);

            // Default shared preferences hold the markers used across this class, such as
            // packversion, storeversion, storeimagetimestamp, picsuid, isCurrentVersion and
            // showads.
            appPreferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            db = DatabaseHandler.getInstance(App.getContext());

            firebaseDatabase = FirebaseDatabase.getInstance();

            firebaseFSDatabase = FirebaseFirestore.getInstance();

            // Firestore accepts settings only before its first other use, so this runs straight
            // after getInstance. With persistence enabled, reads and writes go through a local
            // cache and still work while offline.
            firebaseFSDatabase.setFirestoreSettings(new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build());

            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            crashlytics = FirebaseCrashlytics.getInstance();

            firebaseStorage = FirebaseStorage.getInstance();
            // Root reference in the project bucket. Each Storage path in this class, except the
            // profile picture upload, is resolved from it: packs, preview images, store, pack
            // images, logs, the web manifest and quiz images.
            firebaseStorageRef = firebaseStorage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com");

            firebaseFunctions = FirebaseFunctions.getInstance();

            // The listener runs when registered and again on each sign-in or sign-out. With a user
            // present it syncs the user document; with none it starts an anonymous sign-in.
            // Success of that sign-in raises this listener again and also calls updateUserDatabase
            // directly below, so the document sync can run twice for one anonymous sign-in.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    if (firebaseAuth != null) {
                        try {
                            firebaseUser = firebaseAuth.getCurrentUser();

                            if (firebaseUser != null) {
                                // User is signed in
                                Crashlytics.log(Log.INFO, TAG, "onAuthStateChanged:signed_in:" + firebaseUser.getUid());

                                // Collects the provider id of each sign-in method linked to the
                                // current user, which decides below whether the live document
                                // listener is attached.
                                List<String> auth_providers = new ArrayList<String>();

                                for (UserInfo profile : firebaseUser.getProviderData()) {
                                    // User auth providers
                                    String providerId = profile.getProviderId();

                                    Crashlytics.log(Log.INFO, TAG, "onAuthStateChanged:signed_in:ProviderID: " + providerId);

                                    auth_providers.add(providerId);
                                }

                                // Update / create user profile
                                Crashlytics.log(Log.INFO, TAG, "onAuthStateChanged:updateUserDatabase");
                                // Runs for any signed-in user, anonymous or social, each time the
                                // listener reports one, so profile defaults and the user document
                                // are checked on every auth change.
                                updateUserDatabase();

                                // User is signed in with Facebook
                                if (auth_providers.contains("facebook.com")) {
                                    Crashlytics.log(Log.INFO, TAG, "onAuthStateChanged:setupFirebaseUserListener");
                                    setupFirebaseUserListener();
                                }
                            } else {
                                // User is signed out
                                Crashlytics.log(Log.INFO, TAG, "onAuthStateChanged:signed_out");
                                // Anonymous sign-in gives firebaseUser a uid, which the
                                // users/<uid> document, the multiplayer logs and other uid-keyed
                                // paths need.
                                firebaseAuth
                                        .signInAnonymously()
                                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                Crashlytics.log(Log.INFO, TAG, "signInAnonymously:onComplete:" + task.isSuccessful());

                                                // A failed anonymous sign-in is only reported;
                                                // firebaseUser stays null until a later auth change
                                                // succeeds.
                                                if (!task.isSuccessful()) {
                                                    Crashlytics.log(Log.INFO, TAG, "signInAnonymously");
                                                    Crashlytics.logException(task.getException());
                                                } else {
                                                    // get or create user data object on backend
                                                    updateUserDatabase();
                                                }

                                            }
                                        });
                            }
                        } catch (Exception e) {
                            // Any exception in the listener body is reported to Crashlytics and
                            // swallowed, so a failed sync does not propagate out of the auth
                            // callback.
                            Crashlytics.logException(e);
                        }
                    }
                }
            };
            firebaseAuth = FirebaseAuth.getInstance();
            // Registered after Firestore, Storage and Functions are set up, since the callback
            // calls updateUserDatabase, which uses firebaseFSDatabase.
            firebaseAuth.addAuthStateListener(mAuthListener);

            // Only the instance is obtained here; settings, defaults and fetching happen in
            // loadRemoteConfig and getRemoteConfig.
            firebaseConfig = FirebaseRemoteConfig.getInstance();
        }
    }

    /**
     * Returns the process-wide instance, constructing it on first use; all later calls return the
     * same object.
     */
    public static BackendHandler getInstance() {
        // Double-checked locking
        if (sInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // constructing an instance, which the constructor would reject with an exception.
            synchronized (BackendHandler.class) {
                if (sInstance == null) sInstance = new BackendHandler();
            }
        }
        return sInstance;
    }

    /**
     * Fetches Remote Config at most once an hour and, whether or not the fetch succeeds, copies
     * the active or default values into App fields and announces readiness. Receivers of
     * firebase-config-received can therefore rely on App settings being filled, though possibly
     * only from the XML defaults.
     */
    public void loadRemoteConfig() {

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // Fetch once per hour
                .build();
        firebaseConfig.setConfigSettingsAsync(configSettings);
        // Keys missing from both the fetched config and these defaults read as 0, false or an
        // empty string in readFirebaseConfig.
        firebaseConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        firebaseConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Firebase Remote Config | Fetch Successful");
                        } else {
                            Log.d(TAG, "Firebase Remote Config | Fetch Failed");
                        }
                        // Runs on both success and failure so the app always gets settings; after
                        // a failed fetch the last activated values or the defaults are used.
                        readFirebaseConfig();
                        App.configReceived = true;
                        Log.d(TAG, "Firebase Remote Config | Config Ready");

                        // Sent after the App fields are filled, so receivers see the new values.
                        Intent intent = new Intent("firebase-config-received");
                        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                        // configReceived was just set to true, so this clears the first-launch
                        // flag only when a deep link has also arrived and the flag is still set.
                        if (App.fbDeepLinkReceivied && App.configReceived && App.firstLaunchSendEvent) {
                            App.firstLaunchSendEvent = false;
                        }
                    }
                });
    }

    /**
     * Downloads packs/<id>.zip from Storage into a temporary cache file, imports it through
     * DatabaseHandler and reports only by local broadcast: pack-download-success after a validated
     * import, pack-download-failure in every other case. checkPackVersion calls it after setting
     * mPackVersion, which is stored as packversion on success.
     */
    public void downloadPack(int packID, Player player) {

        Log.d(TAG, "downloadPack | PackID: " + packID);

        final Context context = App.getContext();

        // Checking local storage first
        File internal = App.getContext().getDir("packs", Context.MODE_PRIVATE);
        Log.d(TAG, "downloadFirebasePack | Internal free space: " + internal.getFreeSpace());
        // Needs more than 15 × 1024 × 1024 = 15,728,640 bytes free internally before starting.
        // This is a first guard only; free space is checked again against the real archive size
        // once it has downloaded.
        if (internal.getFreeSpace() > 15 * 1024 * 1024) {

            // Create a reference with an initial file path and name
            final String packLocation = "packs/" + String.valueOf(packID) + ".zip";
            Log.d(TAG, "downloadPack | Pack Location: " + packLocation);

            final StorageReference packRef = firebaseStorageRef.child(packLocation);

            try {
                // Temporary file in the cache directory with prefix pack and suffix zip; it is
                // deleted once the import step has returned, whatever the outcome.
                final File packFile = File.createTempFile("pack", "zip", context.getCacheDir());

                Log.d(TAG, "downloadFirebasePack | Local file: " + packFile.getAbsolutePath());

                packRef.getFile(packFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Boolean downloadSuccess = false;
                        Boolean storageAvailable = true;
                        // Set once the pack has been imported to external storage
                        Boolean externalUsed = false;

                        DatabaseHandler db = DatabaseHandler.getInstance(context);

                        Log.d(TAG, "downloadPack | Pack File Size: " + packFile.length());

                        // External storage is tried first and used when it is mounted and its free
                        // space exceeds the archive size; otherwise the pack goes to internal
                        // storage.
                        if (isExternalStorageWritable() == true) {
                            Log.d(TAG, "downloadPack | External available + writable");

                            // The app's own external files directory; mkdir does nothing if the
                            // packs folder already exists.
                            final File extDirectory = context.getExternalFilesDir( null );

                            File files_External = new File(extDirectory, "packs");
                            files_External.mkdir();

                            Log.d(TAG, "downloadPack | External free space: " + files_External.getFreeSpace());
                            if (files_External.getFreeSpace() > packFile.length()) {
                                // Compared with downloadPackAsync, the fifth argument is true here
                                // and false there, and the last is fixed true here but comes from
                                // the caller there. The seventh is true exactly when the target
                                // directory is the external one.
                                downloadSuccess = db.importPack(packFile, context, packID, player.Id, true, files_External, true, true);
                                Log.d(TAG, "downloadPack | External");
                                // Set even when the import returns false, so a failed external
                                // import is reported as an import error and is not retried on
                                // internal storage.
                                externalUsed = true;
                            }

                        }

                        if (externalUsed == false) {
                            // Internal fallback directory, created by getDir if missing; it must
                            // have more free space than the archive or the attempt is reported as
                            // a storage error.
                            File files = context.getDir("packs", Context.MODE_PRIVATE);
                            Log.d(TAG, "downloadPack | Internal free space: " + files.getFreeSpace());
                            if (files.getFreeSpace() > packFile.length()) {
                                downloadSuccess = db.importPack(packFile, context, packID, player.Id, true, files, false, true);
                            } else {
                                // Neither location had room, which is reported before and
                                // separately from an import failure.
                                storageAvailable = false;
                            }
                        }

                        // The archive is no longer needed once importPack has returned, whether or
                        // not the import succeeded.
                        packFile.delete();

                        if (storageAvailable == false) {
                            Log.d(TAG, "downloadPack | Storage Error");

                            // Notify fragments that pack download has failed
                            Intent intent = new Intent("pack-download-failure");
                            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                        } else if (downloadSuccess == false) {
                            Log.d(TAG, "downloadPack | Import Error");

                            // Notify fragments that failure has occurred
                            Intent intent = new Intent("pack-download-failure");
                            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                        } else {

                            Log.d(TAG, "downloadPack | Pack Download & Import OK");

                            // A successful import must still pass validatePack before the version
                            // is recorded. An incomplete pack leaves packversion unchanged, so the
                            // next checkPackVersion sees the remote version as newer and downloads
                            // again.
                            if (db.validatePack(packID, 0)) {
                                // Update locally stored package version
                                SharedPreferences.Editor editor = appPreferences.edit();
                                // Stored as a long; checkPackVersion reads it back with getLong
                                // and narrows it to int.
                                editor.putLong("packversion", mPackVersion);
                                editor.apply();

                                // Notify fragments that pack has downloaded
                                Intent intent = new Intent("pack-download-success");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                            } else {
                                // Notify fragments that the imported pack is incomplete
                                Intent intent = new Intent("pack-download-failure");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.d(TAG, "downloadPack | onFailure");
                        if (e != null) {
                            Log.d(TAG, "downloadPack | onFailure: " + e.getMessage());
                        }

                        // Notify fragments that pack download has failed
                        Intent intent = new Intent("pack-download-failure");
                        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Getting download progress
                        final double total_progress = taskSnapshot.getBytesTransferred();
                        final double file_size = taskSnapshot.getTotalByteCount();
                    }
                });
            } catch (IOException e1) {

                // Notify fragments that pack download has failed
                Intent intent = new Intent("pack-download-failure");
                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
            }

        } else {
            // Notify fragments that pack download has failed
            Intent intent = new Intent("pack-download-failure");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or any other state returns
        // false and sends packs to internal storage.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Callback for downloadPackAsync. Each call ends in exactly one of onPackDownloadSuccess or
     * onPackDownloadFailure, with zero or more progress reports before that, given as a percentage
     * of bytes transferred.
     */
    public interface PackDownloadListener {
        void onPackDownloadSuccess();
        void onPackDownloadProgress(final double progress);
        void onPackDownloadFailure(String error);
    }

    /**
     * Same download and import flow as downloadPack, but it reports through the listener instead
     * of broadcasts, forwards download progress, lets the caller decide createPlayerPack, and
     * records no pack version and runs no validatePack step.
     */
    public void downloadPackAsync(final int packID, final Player player, final Boolean createPlayerPack, final Boolean isAnimated, final PackDownloadListener packDownloadListener) {

        Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | PackID: " + packID);
        App.getInstance().logAppEvent("product", "downloadPackAsync | PackID: " + packID + " | Create Player Record: " + createPlayerPack);

        // Checking local storage first
        File internal = context.getDir("packs", Context.MODE_PRIVATE);
        Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Internal free space: " + internal.getFreeSpace());
        App.getInstance().logAppEvent("product", "downlodownloadPackAsyncadFirebasePack | Internal free space: " + internal.getFreeSpace());
        // Same 15 MiB pre-check as downloadPack; failing it reports Not enough storage without any
        // network request.
        if (internal.getFreeSpace() > 15 * 1024 * 1024) {

            // Create a reference with an initial file path and name
            final String packLocation = "packs/" + String.valueOf(packID) + ".zip";
            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Pack Location: " + packLocation);
            App.getInstance().logAppEvent("product", "downloadPackAsync | Pack Location: " + packLocation);

            final StorageReference pathReference = firebaseStorageRef.child(packLocation);

            try {
                final File packFile = File.createTempFile("pack", "zip", context.getCacheDir());

                Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Local file: " + packFile.getAbsolutePath());

                pathReference.getFile(packFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Boolean downloadSuccess = false;
                        Boolean storageAvailable = true;
                        // Set once the pack has been imported to external storage
                        Boolean externalUsed = false;

                        App.getInstance().logAppEvent("product","downloadPackAsync | Pack Downloaded");

                        DatabaseHandler db = DatabaseHandler.getInstance(context);

                        Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Pack File Size: " + packFile.length());

                        if (isExternalStorageWritable() == true) {
                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | External available + writable");

                            final File extDirectory = context.getExternalFilesDir( null );

                            File files_External = new File(extDirectory, "packs");
                            files_External.mkdir();

                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | External free space: " + files_External.getFreeSpace());
                            if (files_External.getFreeSpace() > packFile.length()) {
                                // createPlayerPack is passed through as the last argument, so the
                                // caller controls it, unlike downloadPack where it is fixed true.
                                downloadSuccess = db.importPack(packFile, context, packID, player.Id, false, files_External, true, createPlayerPack);
                                Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | External");
                                externalUsed = true;
                            }

                        }

                        if (externalUsed == false) {
                            File files = context.getDir("packs", Context.MODE_PRIVATE);
                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Internal free space: " + files.getFreeSpace());
                            if (files.getFreeSpace() > packFile.length()) {
                                downloadSuccess = db.importPack(packFile, context, packID, player.Id, false, files, false, createPlayerPack);
                            } else {
                                storageAvailable = false;
                            }
                        }

                        packFile.delete();

                        // Failure messages separate storage shortage, import failure, download
                        // failure and temp-file failure, so a caller can show a specific reason.
                        if (storageAvailable == false) {
                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Storage Error");
                            packDownloadListener.onPackDownloadFailure("Not enough storage");

                        } else if (downloadSuccess == false) {
                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Import Error");
                            packDownloadListener.onPackDownloadFailure("Import Error");

                        } else {

                            Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | Pack Download & Import OK");

                            App.getInstance().logAppEvent("product", "downloadPackAsync | Pack Imported");

                            // Notify fragments that pack download completed
                            packDownloadListener.onPackDownloadSuccess();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Any download failure, including a pack file absent from Storage, is
                        // reported as Network Error.
                        Crashlytics.log(Log.INFO, TAG, "downloadPackAsync | onFailure: " + e.getMessage());

                        // Notify fragments that pack download has failed
                        packDownloadListener.onPackDownloadFailure("Network Error");

                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Getting download progress
                        final double total_progress = taskSnapshot.getBytesTransferred();
                        final double file_size = taskSnapshot.getTotalByteCount();

                        // Bytes so far over total bytes, times 100. Example: 2,500,000 of
                        // 10,000,000 bytes gives 25.0.
                        final double percentage = total_progress*100/file_size;
                        packDownloadListener.onPackDownloadProgress(percentage);
                    }
                });
            } catch (IOException e1) {
                // createTempFile threw, so no download was started.
                App.getInstance().logAppEvent("product","downloadPackAsync | Download Exception | " + e1.getMessage());
                // Notify fragments that pack download has failed
                packDownloadListener.onPackDownloadFailure("File creation Error");
            }

        } else {
            packDownloadListener.onPackDownloadFailure("Not enough storage");
        }
    }

    /**
     * Compares the version custom metadata of packs/<id>.zip with the locally stored packversion
     * and downloads only when the remote one is newer. Every other outcome, including being
     * offline, missing or non-numeric metadata, and a failed metadata request, broadcasts
     * pack-download-success so receivers continue with the local pack.
     */
    public void checkPackVersion(final int packID) {

        Log.d(TAG, "checkPackVersion | PackID: " + packID);

        if (App.getInstance().isOnline()) {
            // Limits Storage retries to 10 seconds so the version check gives up instead of
            // waiting long on a poor connection. The setting lives on the shared FirebaseStorage
            // instance, so it also applies to later operations.
            firebaseStorage.setMaxOperationRetryTimeMillis(10000);

            // Create a reference with an initial file path and name
            final String packLocation = "packs/" + String.valueOf(packID) + ".zip";
            Log.d(TAG, "checkPackVersion | Pack Location: " + packLocation);

            final StorageReference pathReference = firebaseStorageRef.child(packLocation);
            pathReference.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata metaData) {
                    mPackVersion = 0;
                    // A missing or non-numeric version leaves mPackVersion at 0, which the check
                    // below treats as no remote version.
                    try {
                        mPackVersion = Integer.parseInt(metaData.getCustomMetadata("version"));
                    } catch (Exception e) {

                    }

                    // 0 means no pack version has been recorded on this device yet.
                    int localVersion = (int) appPreferences.getLong("packversion", 0);

                    Log.d(TAG, "checkPackVersion | Store Pack Version: " + mPackVersion + " / Local Pack Version: " + localVersion);
                    // Example: remote 5 and local 3 downloads; remote 5 and local 5, or remote 0,
                    // broadcasts success at once.
                    if (mPackVersion > 0 && localVersion < mPackVersion) {
                        // The download is for the player returned by the local database;
                        // downloadPack reads player.Id during the import.
                        Player player = db.getPlayer();
                        downloadPack(packID, player);
                    } else {
                        // Notify fragments pack is up to date
                        Intent intent = new Intent("pack-download-success");
                        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Version check failed: let fragments continue with the local pack
                    Intent intent = new Intent("pack-download-success");
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                }
            });
        } else {
            // Offline: let fragments continue with the local pack
            Intent intent = new Intent("pack-download-success");
            LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
        }

    }

    public void setupParseUser(final Activity context) {

    }

    public void updateFacebookUserData() {

    }

    public void refreshMyPacks(Player player, Activity context) {

    }

    public void getProductPreview(final int productId, final GifImageView gifImageView) {
        // The preview path always ends in .jpg and is loaded through Glide straight into the view.
        StorageReference gifRef = firebaseStorageRef.child(("packpreviewimages/" + productId + ".jpg"));
        Glide.with(App.getContext()).load(gifRef).into(gifImageView);
    }

    /**
     * Looks up the trimmed code as a document id in the promocodes collection and applies each
     * reward field present: skip, coins, noads and pack. Input that is empty after trimming does
     * nothing, and a missing document or failed lookup is only logged.
     */
    public void processPromoCode(String promoCode) {
        String promoCodeTrimmed = promoCode.trim();
        Log.d(TAG, "processPromoCode: " + promoCodeTrimmed);
        if (promoCodeTrimmed.equals("") == false) {
            // The trimmed code is used directly as the document id, so codes are case sensitive.
            final DocumentReference docRef = firebaseFSDatabase.collection("promocodes").document(promoCodeTrimmed);
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            Log.d(TAG, "processPromoCode | DocumentSnapshot data: " + document.getData());
                            // skip is a remaining-use count. One use broadcasts trigger-skip if
                            // the count is positive, then decrements it and writes it back,
                            // deleting the code once it reaches zero. Example: 3 becomes 2 and is
                            // saved; 1 becomes 0 and the document is deleted; 0 triggers nothing
                            // and becomes -1, which also deletes it.
                            if (document.contains("skip")) {
                                long skip = document.getLong("skip");
                                Log.d(TAG, "processPromoCode | Retrieved " + skip + " skips");
                                if (skip > 0) {
                                    // Broadcast skip trigger
                                    Intent intent = new Intent("trigger-skip");
                                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                                }

                                skip--;
                                if (skip < 1) {
                                    docRef.delete();
                                } else {
                                    docRef.update("skip", skip);
                                }

                            }
                            // coins, noads and pack codes are single use: after the reward is
                            // applied the whole promo document is deleted. A document holding
                            // several fields grants every reward in this order, and a skip count
                            // written back above is then removed by the later delete.
                            if (document.contains("coins")) {
                                long coins = document.getLong("coins");
                                Log.d(TAG, "processPromoCode | Retrieved " + coins + " coins");
                                // Firebase stores longs but we only need ints
                                Player player = db.getPlayer();
                                // The stored long is narrowed to int before it is added to the
                                // local balance.
                                db.incrementPlayerCoins(player.getId(), (int) coins);

                                // Broadcast coin update
                                Intent intent = new Intent("iap-purchase-complete");
                                // Reuses the iap-purchase-complete action to announce the new coin
                                // balance.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                docRef.delete();
                            }

                            if (document.contains("noads")) {
                                Log.d(TAG, "processPromoCode | Retrieved noads promo code");
                                // User SharePreferences to apply "no ads" feature
                                SharedPreferences.Editor editor = appPreferences.edit();
                                // commit writes synchronously, so showads is false on disk before
                                // the promo document is deleted.
                                editor.putBoolean("showads", false);
                                editor.commit();

                                docRef.delete();
                            }

                            if (document.contains("pack")) {
                                Log.d(TAG, "processPromoCode | Retrieved pack promo code");
                                // Broadcast pack download trigger
                                Intent intent = new Intent("trigger-pack-download");
                                // The pack field's value is not read; only its presence matters,
                                // and the receiver of trigger-pack-download handles the rest.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                docRef.delete();
                            }

                        } else {
                            Log.d(TAG, "processPromoCode | No such promo code");
                        }
                    } else {
                        Log.d(TAG, "processPromoCode | Promo code lookup failed with ", task.getException());
                    }
                }
            });
        }
    }

    /**
     * Copies each Remote Config value the app uses into static App fields and mirrors most of them
     * as Crashlytics custom keys, so crash reports carry the active settings. Long values are
     * narrowed to int. It also builds the ad configuration from AdControl_Android, resets adRevs,
     * and persists the hint notification time and prize draw flag to SharedPreferences.
     */
    private void readFirebaseConfig() {
        App.reviewRewardCoins = (int)firebaseConfig.getLong("ReviewReward_Android");
        crashlytics.setCustomKey("ReviewReward", App.reviewRewardCoins);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Review rewards coins: " + App.reviewRewardCoins);

        App.videoRewardCoins = (int)firebaseConfig.getLong("VideoRewardCoins_Android");
        App.videoRewardAvailableCount = (int)firebaseConfig.getLong("VideoRewardAvailableCount_Android");
        App.videoRewardAvailablePeriodSeconds = (int)firebaseConfig.getLong("VideoRewardAvailablePeriodSeconds_Android");
        crashlytics.setCustomKey("VideoRewardCoins", App.videoRewardCoins);
        crashlytics.setCustomKey("VideoRewardAvailableCount", App.videoRewardAvailableCount);
        crashlytics.setCustomKey("VideoRewardAvailablePeriodSeconds", App.videoRewardAvailablePeriodSeconds);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Video reward coins: " + App.videoRewardCoins + " | VideoRewardAvailableCount: " + App.videoRewardAvailableCount + "VideoRewardAvailablePeriodSeconds" + App.videoRewardAvailablePeriodSeconds);

        App.videoRewardHintsAvailableCount = (int)firebaseConfig.getLong("FreeHintsAvailable_Android");
        App.videoRewardHintsAvailablePeriodSeconds = (int)firebaseConfig.getLong("FreeHintsAvailablePeriodSeconds_Android");
        App.videoRewardHintsAvailableCountPayer = (int)firebaseConfig.getLong("FreeHintsAvailableForPayer_Android");
        App.videoRewardHintsAvailableAfterHoursCount = (int)firebaseConfig.getLong("FreeHintsAvailableAfterHoursCount_Android");
        // The remote FreeHintsAvailableAfterHoursCount value is replaced by 0 immediately, so App
        // and the Crashlytics key both end up with 0.
        App.videoRewardHintsAvailableAfterHoursCount = 0;
        App.videoRewardHintsFallbackToNonRewarded = firebaseConfig.getBoolean("FreeHintsFallbackToNonrewarded_Android");
        App.videoHintShowAdText = (int)firebaseConfig.getLong("ShowAdHintText_Android");

        crashlytics.setCustomKey("FreeHintsAvailable", App.videoRewardHintsAvailableCount);
        crashlytics.setCustomKey("FreeHintsAvailablePeriodSeconds", App.videoRewardHintsAvailablePeriodSeconds);
        crashlytics.setCustomKey("FreeHintsAvailableForPayer", App.videoRewardHintsAvailableCountPayer);
        crashlytics.setCustomKey("FreeHintsAvailableAfterHoursCount", App.videoRewardHintsAvailableAfterHoursCount);
        crashlytics.setCustomKey("FreeHintsFallbackToNonrewarded", App.videoRewardHintsFallbackToNonRewarded);

        Crashlytics.log(Log.INFO, TAG,
                "readFirebaseConfig | VideoRewardHintsAvailable: " + App.videoRewardHintsAvailableCount +
                        " | VideoRewardHintsAvailablePeriodSeconds: " + App.videoRewardHintsAvailablePeriodSeconds +
                        " | FreeHintsAvailableForPayer: " + App.videoRewardHintsAvailableCountPayer +
                        " | FreeHintsAvailableAfterHoursCount: " + App.videoRewardHintsAvailableAfterHoursCount +
                        " | FreeHintsFallbackToNonrewarded: " + App.videoRewardHintsFallbackToNonRewarded + " | ShowHintAdText: " + App.videoHintShowAdText);

        App.addHintCoins = (int)firebaseConfig.getLong("AddLetterCoins_Android");
        App.deleteHintCoins = (int)firebaseConfig.getLong("DeleteLettersCoins_Android");
        crashlytics.setCustomKey("AddLetterCoins", App.addHintCoins);
        crashlytics.setCustomKey("DeleteLettersCoins", App.deleteHintCoins);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Add Letter Hint Coins: " + App.addHintCoins + " | Delete Letters Hint Coins: " + App.deleteHintCoins);

        App.inviteRewardCoins = (int)firebaseConfig.getLong("FBInviteCoins_Android");
        crashlytics.setCustomKey("FBInviteCoins", App.inviteRewardCoins);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Invite reward coins: " + App.inviteRewardCoins);

        App.packCompleteCoinsEnable = (int)firebaseConfig.getLong("PackCompleteCoins_Android");
        crashlytics.setCustomKey("PackCompleteCoins", App.packCompleteCoinsEnable);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Pack complete coins: " + App.packCompleteCoinsEnable);

        App.hintPromptIncorrectCount = (int)firebaseConfig.getLong("HintPromptIncorrectCount_Android");
        App.hintPromptInterval = (int)firebaseConfig.getLong("HintPromptInterval_Android");
        crashlytics.setCustomKey("HintPromptIncorrectCount", App.hintPromptIncorrectCount);
        crashlytics.setCustomKey("HintPromptInterval", App.hintPromptInterval);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Hint Prompt Incorrect Count: " + App.hintPromptIncorrectCount + " | Hint Prompt Interval: " + App.hintPromptInterval);

        App.shareTWHintCoins = (int)firebaseConfig.getLong("ShareTWHintCoins_Android");
        crashlytics.setCustomKey("ShareTWHintCoins", App.shareTWHintCoins);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | TW Share incent coins: " + App.shareTWHintCoins);

        App.shareFBHintCoins = (int)firebaseConfig.getLong("ShareFBHintCoins_Android");
        crashlytics.setCustomKey("ShareFBHintCoins", App.shareFBHintCoins);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | FB Share incent coins: " + App.shareFBHintCoins);

        App.shareHintMinutes = (int)firebaseConfig.getLong("ShareHintMinutes_Android");
        crashlytics.setCustomKey("ShareHintMinutes", App.shareHintMinutes);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Share incent minutes: " + App.shareHintMinutes);

        App.noAdsPopupInterval = (int)firebaseConfig.getLong("NoAdsPopupInterval_Android");
        crashlytics.setCustomKey("NoAdsPopupInterval", App.noAdsPopupInterval);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | No ads popup interval: " + App.noAdsPopupInterval);

        App.noAdsDisabled = firebaseConfig.getBoolean("NoAdsDisabled_Android");
        crashlytics.setCustomKey("NoAdsDisabled", App.noAdsDisabled);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | No ads disabled: " + App.noAdsDisabled);

        App.adsStartSeconds = (int)firebaseConfig.getLong("AdStartSeconds_Android");
        crashlytics.setCustomKey("AdStartSeconds", App.adsStartSeconds);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Ads Start Seconds: " + App.adsStartSeconds);

        App.adMinSecondsBetweenVideo = (int)firebaseConfig.getLong("AdMinSecondsBetweenVideo_Android");
        crashlytics.setCustomKey("AdMinSecondsBetweenVideo", App.adMinSecondsBetweenVideo);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | AdMinSecondsBetweenVideo: " + App.adMinSecondsBetweenVideo);

        App.adsShowAfterPicsCount = (int)firebaseConfig.getLong("AdsShowAfterPicsCount_Android");
        App.adsPicsCountPackReset = (int)firebaseConfig.getLong("AdsPicsCountPackReset_Android");
        crashlytics.setCustomKey("AdsShowAfterPicsCount", App.adsShowAfterPicsCount);
        crashlytics.setCustomKey("AdsPicsCountPackReset", App.adsPicsCountPackReset);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | AdsShowAfterPicsCount: " + App.adsShowAfterPicsCount + " | AdsPicsCountPackReset: " + App.adsPicsCountPackReset);

        App.adMaxVideoPerDay = (int)firebaseConfig.getLong("AdMaxVideoPerDay_Android");
        App.adMaxVideoPerSession = (int)firebaseConfig.getLong("AdMaxVideoPerSession_Android");
        crashlytics.setCustomKey("AdMaxVideoPerDay", App.adMaxVideoPerDay);
        crashlytics.setCustomKey("AdMaxVideoPerSession", App.adMaxVideoPerSession);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | AdMaxVideoPerDay: " + App.adMaxVideoPerDay + " | AdMaxVideoPerSession: " + App.adMaxVideoPerSession);

        App.oguryEnable = firebaseConfig.getBoolean("OguryEnable_Android");
        App.oguryPostEnable = firebaseConfig.getBoolean("OguryPostEnable_Android");
        App.oguryVideoEnable = firebaseConfig.getBoolean("OguryVideoEnable_Android");
        crashlytics.setCustomKey("OguryEnable", App.oguryEnable);
        crashlytics.setCustomKey("OguryPostEnable", App.oguryPostEnable);
        crashlytics.setCustomKey("OguryVideoEnable", App.oguryVideoEnable);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Ogury Enable: " + App.oguryEnable + " | Ogury Post Enable: " + App.oguryPostEnable + " | Ogury Video Enable: " + App.oguryVideoEnable);

        App.mbRallyTopEnable = firebaseConfig.getBoolean("Mediabrix_Rally_Top_Android");
        App.mbTopEnable = firebaseConfig.getBoolean("Mediabrix_Top_Android");
        App.mbRallyInterval = (int)firebaseConfig.getLong("Mediabrix_Rally_Interval_Android");
        App.mediabrixRescuePosition = (int)firebaseConfig.getLong("MediabrixRescuePosition_Android");
        crashlytics.setCustomKey("Mediabrix_Rally_Top_Android", App.mbRallyTopEnable);
        crashlytics.setCustomKey("Mediabrix_Top_Android", App.mbTopEnable);
        crashlytics.setCustomKey("Mediabrix_Rally_Interval_Android", App.mbRallyInterval);
        crashlytics.setCustomKey("MediabrixRescuePosition_Android", App.mediabrixRescuePosition);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Mediabrix Top Enable: " + App.mbTopEnable + " | Mediabrix Rally Top Enable: " + App.mbRallyTopEnable + " | Mediabrix Rally Interval: " + App.mbRallyInterval + " | Mediabrix Rescue Position: " + App.mediabrixRescuePosition);

        App.logAdEventsFlurry = firebaseConfig.getBoolean("FlurryAdLogging");
        App.logAdEventsGA = firebaseConfig.getBoolean("GAAdLogging");
        App.logAdEventsFB = firebaseConfig.getBoolean("FBAdLogging");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Flurry Ad Logging: " + App.logAdEventsFlurry + " | GA Ad Logging: " + App.logAdEventsGA + " | FB Ad Logging: " + App.logAdEventsFB);

        App.tvGameTimerInterval = (int)firebaseConfig.getLong("TVFamilyGameTimerInterval_Android");
        crashlytics.setCustomKey("TVFamilyGameTimerInterval", App.tvGameTimerInterval);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | TV Family Game Timer Interval: " + App.tvGameTimerInterval);

        App.tvBoardKnockDownCount = (int)firebaseConfig.getLong("TVFamilyBoardKnockDownCount_Android");
        crashlytics.setCustomKey("TVFamilyBoardKnockDownCount", App.tvBoardKnockDownCount);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | TV Family Board Knock Down Count: " + App.tvBoardKnockDownCount);

        App.tvAdEnable = firebaseConfig.getBoolean("TVAdsEnable");
        crashlytics.setCustomKey("TVAdsEnable", App.tvAdEnable);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | TV Ads Enable: " + App.tvAdEnable);

        App.tvAdMinimumIntervalSeconds = (int)firebaseConfig.getLong("TVAdMinimumIntervalSeconds");
        crashlytics.setCustomKey("TVAdMinimumIntervalSeconds", App.tvAdMinimumIntervalSeconds);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | TV Ad Minimum Interval Seconds: " + App.tvAdMinimumIntervalSeconds);

        // AdControl_Android holds day entries separated by |, each a comma list whose first item
        // is the install day it applies from. Example: with adsDay 4 and entries for days 0, 3 and
        // 7, day 0 settings are applied, then day 3 overwrites them, and day 7 is skipped.
        String adConfigString = firebaseConfig.getString("AdControl_Android");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Ad config string: " + adConfigString);
        // split takes a regular expression, so | is escaped. An empty config string yields one
        // empty entry, whose day parse throws and ends the loop with no day applied.
        String[] adConfigArray = adConfigString.split("\\|");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Ad config array items: " + adConfigArray.length);

        try {

            // Update config based on days since install
            // Use day based config until day with config > day since install is found
            Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Day since install [ads update]: " + App.adsDay);

            // A stored adsdayoverride can only raise adsDay: override 10 with adsDay 4 gives 10,
            // while override 2 leaves 4.
            int overrideDay = appPreferences.getInt("adsdayoverride", 0);
            if (overrideDay > App.adsDay) {
                App.adsDay = overrideDay;
                Log.d(TAG, "readFirebaseConfig | Ads day overridden: " + overrideDay);
            }

            // Entries are applied in string order, not sorted by day, so a lower day listed after
            // a higher one overwrites it.
            for (int i = 0; i < adConfigArray.length; i++) {
                Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | " + adConfigArray[i]);
                String[] daysConfigArray = adConfigArray[i].split("\\,");
                Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Items: " + daysConfigArray.length);

                // Apply each day's config up to the current day; later days override earlier ones
                int configDay = Integer.valueOf(daysConfigArray[0]);
                if (configDay <= App.adsDay) {
                    // Entries with 20 or more fields set everything up to the minimum ad interval
                    // at index 19; shorter ones set only the fields up to pic5 at index 12, and
                    // untouched settings keep earlier values. An entry with fewer than 13 fields,
                    // or a non-number, throws and ends the whole loop through the catch below.
                    if (daysConfigArray.length > 19) {
                        App.adConfig.setDay(configDay);
                        App.adConfig.setBanners(Integer.valueOf(daysConfigArray[1]));
                        App.adConfig.setFreePackVideo(Integer.valueOf(daysConfigArray[2]));
                        App.adConfig.setPaidPackVideo(Integer.valueOf(daysConfigArray[3]));
                        App.adConfig.setNewSessionAd(Integer.valueOf(daysConfigArray[4]));
                        App.adConfig.setLoadGameAd(Integer.valueOf(daysConfigArray[5]));
                        App.adConfig.setReturnFromGameAd(Integer.valueOf(daysConfigArray[6]));
                        App.adConfig.setReturnFromPPAd(Integer.valueOf(daysConfigArray[7]));
                        App.adConfig.setPic1(Integer.valueOf(daysConfigArray[8]));
                        App.adConfig.setPic2(Integer.valueOf(daysConfigArray[9]));
                        App.adConfig.setPic3(Integer.valueOf(daysConfigArray[10]));
                        App.adConfig.setPic4(Integer.valueOf(daysConfigArray[11]));
                        App.adConfig.setPic5(Integer.valueOf(daysConfigArray[12]));
                        App.adConfig.setPic6(Integer.valueOf(daysConfigArray[13]));
                        App.adConfig.setPic7(Integer.valueOf(daysConfigArray[14]));
                        App.adConfig.setPic8(Integer.valueOf(daysConfigArray[15]));
                        App.adConfig.setPic9(Integer.valueOf(daysConfigArray[16]));
                        App.adConfig.setPic10(Integer.valueOf(daysConfigArray[17]));
                        App.adConfig.setNextLevel(Integer.valueOf(daysConfigArray[18]));
                        App.adConfig.setMinAdIntervalSeconds(Integer.valueOf(daysConfigArray[19]));
                    } else {
                        App.adConfig.setDay(configDay);
                        App.adConfig.setBanners(Integer.valueOf(daysConfigArray[1]));
                        App.adConfig.setFreePackVideo(Integer.valueOf(daysConfigArray[2]));
                        App.adConfig.setPaidPackVideo(Integer.valueOf(daysConfigArray[3]));
                        App.adConfig.setNewSessionAd(Integer.valueOf(daysConfigArray[4]));
                        App.adConfig.setLoadGameAd(Integer.valueOf(daysConfigArray[5]));
                        App.adConfig.setReturnFromGameAd(Integer.valueOf(daysConfigArray[6]));
                        App.adConfig.setReturnFromPPAd(Integer.valueOf(daysConfigArray[7]));
                        App.adConfig.setPic1(Integer.valueOf(daysConfigArray[8]));
                        App.adConfig.setPic2(Integer.valueOf(daysConfigArray[9]));
                        App.adConfig.setPic3(Integer.valueOf(daysConfigArray[10]));
                        App.adConfig.setPic4(Integer.valueOf(daysConfigArray[11]));
                        App.adConfig.setPic5(Integer.valueOf(daysConfigArray[12]));
                    }
                }
            }

            // After the loop pic5 is set to 3 and paidPackVideo to 1 whatever the entries held; if
            // the loop threw, these two lines are skipped as well.
            App.adConfig.setPic5(3);
            App.adConfig.paidPackVideo = 1;

            Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Current Ad Config: " + App.adConfig.getConfig());

        } catch (Exception e) {

        }

        // adRevs starts as an empty object on each config read.
        App.adRevs = new JSONObject();

        App.popadsVariation = (int)firebaseConfig.getLong("PopAdsVariation_Android");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | PopAds Variation: " + App.popadsVariation);

        App.amazonTAM = (int)firebaseConfig.getLong("UseAmazonTAM_Android");
        App.amazonTAMBannerRefresh = (int)firebaseConfig.getLong("AmazonTAMRefresh_GP");
        crashlytics.setCustomKey("UseAmazonTAM", App.amazonTAM);
        crashlytics.setCustomKey("AmazonTAMRefresh", App.amazonTAMBannerRefresh);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | UseAmazonTAM: " + App.amazonTAM + " | Refresh: " + App.amazonTAMBannerRefresh);

        App.consentOnVideoHint = (int)firebaseConfig.getLong("GDPRConsentOnVideoHint_Android");
        crashlytics.setCustomKey("GDPRConsentOnVideoHint", App.consentOnVideoHint);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | GDPRConsentOnVideoHint: " + App.consentOnVideoHint);

        App.showPrivacyOption = firebaseConfig.getBoolean("GDPRShowPrivacyOption_Android");
        crashlytics.setCustomKey("GDPRShowPrivacyOption", App.showPrivacyOption);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | GDPRShowPrivacyOption: " + App.showPrivacyOption);

        App.fullConsent = (int)firebaseConfig.getLong("FullConsentRequest_GP");
        crashlytics.setCustomKey("FullConsentRequest", App.fullConsent);
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | FullConsentRequest: " +App.fullConsent);

        String testCode = firebaseConfig.getString("TestCode_Android");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Test Code: " +testCode);

        App.celebPrizeDrawRunning = (int)firebaseConfig.getLong("CelebComp2018");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | CelebComp2018: " +App.celebPrizeDrawRunning);

        App.packAutoUpdateEnabled = (int)firebaseConfig.getLong("AutoPackUpdateEnabled_GP_Celeb");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Pack Auto Update: " +App.packAutoUpdateEnabled);

        App.hintNotificationTime = firebaseConfig.getString("HintNotificationTime_GP_Celeb");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Hint Notification Time: " +App.hintNotificationTime);

        // Ensure that notification and prize draw changes are shared
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString("hintnotificationtime", App.hintNotificationTime);
        editor.putInt("celebprizedraw", App.celebPrizeDrawRunning);
        editor.commit();

        String ltvString = firebaseConfig.getString("LTV_Value_Events");
        // Splitting an empty string yields one empty element, not an empty array, so an empty
        // config value gives arrays of length 1; the same holds for the rewarded and days arrays
        // below.
        App.ltvEventValuesArray = ltvString.split(",");

        String rewardedString = firebaseConfig.getString("Rewarded_Count_Events");
        App.rewardedEventValuesArray = rewardedString.split(",");

        String daysString = firebaseConfig.getString("Days_Value_Events");
        App.daysEventValuesArray = daysString.split(",");

        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | LTV Value Events: " + ltvString + " | Rewarded Value Events: " + rewardedString + " | Day Value Events: " + daysString);

        App.gowAdsControl = firebaseConfig.getBoolean("GOWAdControl_GP");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | GOW Ad Control: " + App.gowAdsControl);

        App.recommendedPacks = (int)firebaseConfig.getLong("RecommendedPacks_GP");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Recommended Packs: " + App.recommendedPacks);
        // Recommended packs, banner system and consent position are also set as Analytics user
        // properties, as strings, so analytics can be segmented by them.
        firebaseAnalytics.setUserProperty("recommendedpacks", String.valueOf(App.recommendedPacks));

        App.bannerSystem = (int)firebaseConfig.getLong("BannerSystem_GP");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Banner System: " + App.bannerSystem);

        firebaseAnalytics.setUserProperty("bannersystem", String.valueOf(App.bannerSystem));

        App.leaderboardEnabled = (int)firebaseConfig.getLong("LeaderboardEnabled_GP");
        // The leaderboard is forced off below API level 21 whatever the remote value.
        if (Build.VERSION.SDK_INT < 21) {
            App.leaderboardEnabled = 0;
        }

        App.leaderboardShowDayStart = (int)firebaseConfig.getLong("LeaderboardShowFirstSessionDayStart_GP");
        App.leaderboardShowDayEnd = (int)firebaseConfig.getLong("LeaderboardShowFirstSessionDayEnd_GP");

        App.competitionPrizes = firebaseConfig.getString("LeaderboardPrizes").split(",");

        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | LeaderboardEnabled: " + App.leaderboardEnabled + " [PopupDays: " + App.leaderboardShowDayStart + " -> " + App.leaderboardShowDayEnd + "] | LeaderboardPrizes: " + App.competitionPrizes);

        App.consentPopupPosition = (int)firebaseConfig.getLong("ConsentShow_GP");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Consent Show: " + App.consentPopupPosition);
        firebaseAnalytics.setUserProperty("consentshow", String.valueOf(App.consentPopupPosition));

        App.useHybridRewardedWaterfall = firebaseConfig.getBoolean("HybridWaterfallMode_GP");
        Crashlytics.log(Log.INFO, TAG, "readFirebaseConfig | Use Hybrid Rewarded Waterfall: " + App.useHybridRewardedWaterfall);
    }

    /**
     * Syncs the current user's profile and users document with no requested changes, so only a
     * missing name or photo gets filled in.
     */
    public void updateUserDatabase() {
        updateUserDatabase(null, null);
    }

    /**
     * Fills in the signed-in user's profile, then reads or creates users/<uid>. A given username
     * or picture URL is applied; otherwise an empty display name gets a generated one and a
     * missing photo gets a random avatar URL. firebaseUser must be non-null, since the profile
     * checks run outside any try block.
     */
    public void updateUserDatabase(String username, String pictureURL) {

        // Update user profile if needed
        UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();

        Boolean doProfileUpdate = false;
        if (username != null) {
            profileUpdates.setDisplayName(username);
            doProfileUpdate = true;
        } else if (firebaseUser.getDisplayName() == null || firebaseUser.getDisplayName().equals("")){
            // Create a unique username
            String uniqueUsername = "Anonymous";

            try {
                // If the generator throws, the name stays Anonymous.
                NameGenerator generator = new NameGenerator(context);
                uniqueUsername = generator.compose(3);
                // Print out a potential name
                Log.d(TAG, "updateUserDatabase | NameGen | Name: " + uniqueUsername);
            } catch (Exception e) {

                Log.d(TAG, "updateUserDatabase | NameGen | Error: " + e.getLocalizedMessage());
            }

            profileUpdates.setDisplayName(uniqueUsername);
            doProfileUpdate = true;
        }

        if (pictureURL != null) {
            profileUpdates.setPhotoUri(Uri.parse(pictureURL));
            doProfileUpdate = true;
        } else if (firebaseUser.getPhotoUrl() == null) {
            Random rand = new Random();

            // nextInt as provided by Random is exclusive of the top value so you need to add 1
            int randomNum = rand.nextInt((99 - 1) + 1) + 1;
            profileUpdates.setPhotoUri(Uri.parse("https://cdn.example/images/avatars/" + randomNum +".png"));
            doProfileUpdate = true;
        }


        // One updateProfile call carries both changes; on success the resulting name and photo URL
        // are also passed to PopScoreManager.
        if (doProfileUpdate == true) {
            Log.d(TAG, "updateUserDatabase | Firebase User profile needs updating: " + profileUpdates.toString());
            firebaseUser.updateProfile(profileUpdates.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "updateUserDatabase | Firebase User profile updated. | Username: " + firebaseUser.getDisplayName() + " | PhotoURL: " + firebaseUser.getPhotoUrl().toString());
                        PopScoreManager.getInstance().updateProfile(firebaseUser.getDisplayName(), firebaseUser.getPhotoUrl().toString());
                    }
                }
            });
        }

        try {
            // The document read starts straight away and does not wait for the profile update
            // above; the two tasks are independent.
            DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {

                        DocumentSnapshot document = task.getResult();
                        // A missing document is created once with language, country, 100 starting
                        // coins and the local pack list; if reading the local pack list throws,
                        // only language and country are written.
                        if (document.exists() == false) {
                            Log.d(TAG, "updateUserDatabase | Create User Data Record");

                            Map<String, Object> user = new HashMap<>();
                            // Store user language & country in user data
                            user.put("language", Locale.getDefault().getLanguage());
                            user.put("country", Locale.getDefault().getCountry());
                            try {
                                Player player = db.getPlayer();
                                String pl = db.getPackListForParse(0);
                                user.put("coins", 100);
                                user.put("packs", pl);
                            } catch (Exception e) {
                                // If new user then they won't have a local player profile
                            }

                            // set without merge writes exactly these fields, and it only runs when
                            // no document existed.
                            firebaseFSDatabase.collection("users").document(firebaseUser.getUid()).set(user);
                        } else {
                            Log.d(TAG, "updateUserDatabase | User Data: " + document.getData());
                            // For an existing document the stored packs string is handed to
                            // updatePlayerPacksFromString when a local player exists, and
                            // fb-login-complete is broadcast even when no local player exists.
                            if (document.contains("packs")) {
                                // Update local player packs from the stored pack list
                                String userPacks = document.getString("packs");
                                Log.d(TAG, "updateUserDatabase | User Packs: " + userPacks);
                                Player player = db.getPlayer();
                                if (player != null && userPacks != null) {
                                    db.updatePlayerPacksFromString(player.getId(), userPacks);
                                }

                                // Broadcast facebook login complete
                                Intent intent = new Intent("fb-login-complete");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                            }

                            if (document.contains("competitioncoins")) {
                                // Kept in competitionCoinsPending until
                                // removeClaimedCompetitionCoins clears both the field and the
                                // remote value.
                                competitionCoinsPending = document.getLong("competitioncoins").intValue();
                                Log.d(TAG, "updateUserDatabase | User Competition Coins: " + competitionCoinsPending);
                            }
                        }
                    } else {
                        Log.d(TAG, "updateUserDatabase | User data get failed with ", task.getException());
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Writes coins and pack list into the existing users/<uid> document. Firestore update fails
     * when the document does not exist, and that failure is only logged; the Map overload of
     * saveUserData merges instead and creates the document if needed.
     */
    public void saveUserData(int userCoins, String userPacks) {
        Log.d(TAG, "updateUserDatabase | Coins: " + userCoins + " | Packs: " + userPacks);

        try {
            DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
            // update takes alternating field names and values: coins, then packs.
            docRef.update("coins", userCoins, "packs", userPacks)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "saveUserCoins | Updated");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "saveUserCoins | Error", e);
                        }
                    });
        } catch (Exception e) {

        }

        try {
            Player player = db.getPlayer();
            int packScore = db.getPlayerScore(player.getId());
            int packCount = db.getPlayerPackCount(player.getId());
        } catch (Exception e) {

        }
    }

    /**
     * Attaches a live listener to users/<uid> that applies pack lists coming from the server.
     * Snapshots with pending local writes are tagged Local and ignored for packs, so this device's
     * own writes do not feed back into its local database.
     */
    public void setupFirebaseUserListener() {
        try {
            DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
            // One live listener at a time: the one set up at an earlier sign-in is removed first
            if (userListener != null) userListener.remove();
            userListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                    if (e != null) {
                        Crashlytics.log(Log.ERROR, TAG, "setupFirebaseUserListener | Listen failed: " + e.getMessage());
                        return;
                    }

                    // hasPendingWrites is true for snapshots raised by this device's own writes
                    // that the server has not yet acknowledged.
                    String source = snapshot != null && snapshot.getMetadata().hasPendingWrites()
                            ? "Local" : "Server";

                    // A missing or deleted document only logs a warning and changes nothing
                    // locally.
                    if (snapshot != null && snapshot.exists()) {
                        Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseUserListener | " + source + " data: " + snapshot.getData());
                        if (snapshot.contains("packs") && source.equals("Server")) {
                            // Update local player packs from the stored pack list
                            String userPacks = snapshot.getString("packs");
                            Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseUserListener | User Packs: " + userPacks);
                            Player player = db.getPlayer();
                            if (player != null && userPacks != null) {
                                db.updatePlayerPacksFromString(player.getId(), userPacks);
                                // Broadcast facebook login complete
                                Intent intent = new Intent("fb-login-complete");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
                            }
                        }
                    } else {
                        Crashlytics.log(Log.WARN, TAG, "setupFirebaseUserListener | " + source + " data: null");
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Listens to storeversion in the Realtime Database and, on the first read and each change,
     * downloads store/store.json, turns each pack entry into a map with defaults for missing
     * fields, saves the list with addStorePacks and downloads pack images that are missing or
     * outdated. It ends with store-refresh-complete, either directly or after the image batch.
     */
    public void setupFirebaseStore() {
        firebaseDatabase.getReference("storeversion").addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError e) {
                Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onCancelled | Error: " + e.toException());
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                final int storeVersion = snapshot.child("sv").getValue(Integer.class);
                Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Store Version: " + storeVersion);

                appPreferences.getLong("storeversion", 0);
                // Any positive sv starts the download; the value read from storeversion above
                // plays no part in the decision, so each change to the node refreshes the store.
                if (0 < storeVersion) {

                    StorageReference storeRef = firebaseStorageRef.child("store/store.json");

                    final long ONE_MEGABYTE = 1024 * 1024;
                    // getBytes fails when the file is larger than the limit, here 1 MiB, and that
                    // failure is only logged.
                    storeRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Store File Size: " + bytes.length);

                            List<HashMap<String,Object>> storeArray = new ArrayList<HashMap<String, Object>>() {};

                            try {
                                JSONObject store = new JSONObject(new String(bytes));

                                String lang = Locale.getDefault().getLanguage();
                                String variant = Locale.getDefault().getVariant();
                                // The lowercased country, language and app version code are passed
                                // to addStorePacks with the list.
                                String country = Locale.getDefault().getCountry().toLowerCase();

                                // Localised fields use keys prefixed with the device language, for
                                // example fr_name, fr_title and fr_description for French, and are
                                // copied only when present.
                                String lang_name_key = lang + "_name";
                                String lang_title_key = lang + "_title";
                                String lang_description_key = lang + "_description";

                                // versionCode stays 1 if the package lookup throws.
                                int versionCode = 1;
                                try {
                                    PackageManager manager = context.getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(
                                            context.getPackageName(), 0);
                                    versionCode = info.versionCode;
                                } catch (Exception e) {

                                }

                                // Pack images live in the private packimages directory as
                                // <packId>.png, and animated ones as <packId>.gif.
                                File images = context.getDir("packimages", Context.MODE_PRIVATE);
                                List<Integer> imageRequired = new ArrayList<Integer>();

                                // Timestamp of the newest pack image already fetched; a fixed
                                // default applies until the first completed image batch stores
                                // one.
                                Long localImageVersion = appPreferences.getLong("storeimagetimestamp", 1550663960);
                                Long latestImageVersion = (long) 0;

                                Iterator<String> iterator = store.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();

                                    HashMap<String,Object> bItem = new HashMap<String,Object>();

                                    // Keys must be numeric pack ids; a non-numeric key throws,
                                    // which abandons the whole update before addStorePacks, so
                                    // nothing is saved and no broadcast is sent.
                                    int packId = Integer.parseInt(key);

                                    bItem.put("packId", packId);

                                    // packAvailable starts false, becomes colNum != 0, and rowNum
                                    // or languageAvailable can only turn it false. Example: colNum
                                    // 4, rowNum 5 and languageAvailable en give true; colNum 4
                                    // with rowNum missing, or with an empty languageAvailable,
                                    // gives false.
                                    boolean packAvailable = false;

                                    // Each value must be a JSON object; any other type makes the
                                    // cast throw and ends the update through the catch.
                                    JSONObject bundleInfo = (JSONObject) store.get(key);

                                    if (bundleInfo.has("title")) {
                                        bItem.put("title", bundleInfo.getString("title"));
                                    } else {
                                        bItem.put("title", "");
                                    }
                                    if (bundleInfo.has("name")) {
                                        bItem.put("name", bundleInfo.getString("name"));
                                    } else {
                                        bItem.put("name", "");
                                    }
                                    if (bundleInfo.has("description")) {
                                        bItem.put("description", bundleInfo.getString("description"));
                                    } else {
                                        bItem.put("description", "");
                                    }
                                    // Missing purchaseType defaults to 1 and missing coins to 100.
                                    if (bundleInfo.has("purchaseType")) {
                                        bItem.put("purchaseType", bundleInfo.getInt("purchaseType"));
                                    } else {
                                        bItem.put("purchaseType", 1);
                                    }
                                    if (bundleInfo.has("coins")) {
                                        bItem.put("coins", bundleInfo.getInt("coins"));
                                    } else {
                                        bItem.put("coins", 100); // 100 coin pack price
                                    }

                                    // Pack is only available with non-zero grid dimensions
                                    if (bundleInfo.has("colNum")) {
                                        int colNum = bundleInfo.getInt("colNum");
                                        bItem.put("colNum", colNum);
                                        packAvailable = (colNum != 0);
                                    } else {
                                        bItem.put("colNum", 0);
                                    }
                                    if (bundleInfo.has("rowNum")) {
                                        int rowNum = bundleInfo.getInt("rowNum");
                                        bItem.put("rowNum", rowNum);
                                        packAvailable = (rowNum == 0) ? false : packAvailable;
                                    } else {
                                        bItem.put("rowNum", 0);
                                        packAvailable = false;
                                    }

                                    // Region available app publish restriction
                                    if (bundleInfo.has("regionPublishAvailable")) {
                                        bItem.put("regionPublishAvailable", bundleInfo.getString("regionPublishAvailable"));
                                    } else {
                                        bItem.put("regionPublishAvailable", "");
                                    }

                                    // Region denied app publish restriction
                                    if (bundleInfo.has("regionPublishDenied")) {
                                        bItem.put("regionPublishDenied", bundleInfo.getString("regionPublishDenied"));
                                    } else {
                                        bItem.put("regionPublishDenied", "");
                                    }

                                    // Region available by IP country
                                    if (bundleInfo.has("regionAvailable")) {
                                        bItem.put("regionAvailable", bundleInfo.getString("regionAvailable"));
                                    } else {
                                        bItem.put("regionAvailable", "");
                                    }

                                    // Region denied by IP country
                                    if (bundleInfo.has("regionDenied")) {
                                        bItem.put("regionDenied", bundleInfo.getString("regionDenied"));
                                    } else {
                                        bItem.put("regionDenied", "");
                                    }

                                    // Language available
                                    if (bundleInfo.has("languageAvailable")) {
                                        String languageAvailable = bundleInfo.getString("languageAvailable");
                                        bItem.put("languageAvailable", languageAvailable);
                                        // An empty languageAvailable makes the pack unavailable,
                                        // while a missing key leaves the flag as it was.
                                        packAvailable = (languageAvailable.equals("")) ? false : packAvailable;
                                    } else {
                                        bItem.put("languageAvailable", "");
                                    }

                                    if (bundleInfo.has(lang_name_key)) {
                                        bItem.put(lang_name_key, bundleInfo.getString(lang_name_key));
                                    }

                                    if (bundleInfo.has(lang_title_key)) {
                                        bItem.put(lang_title_key, bundleInfo.getString(lang_title_key));
                                    }

                                    if (bundleInfo.has(lang_description_key)) {
                                        bItem.put(lang_description_key, bundleInfo.getString(lang_description_key));
                                    }

                                    if (bundleInfo.has("gachievementid")) {
                                        bItem.put("gachievementid", bundleInfo.getString("gachievementid"));
                                    } else {
                                        bItem.put("gachievementid", "");
                                    }

                                    // Missing version defaults to 1.
                                    if (bundleInfo.has("version")) {
                                        bItem.put("version", bundleInfo.getInt("version"));
                                    } else {
                                        bItem.put("version", 1);
                                    }

                                    if (bundleInfo.has("recommendations")) {
                                        bItem.put("recommendations", bundleInfo.getString("recommendations"));
                                    } else {
                                        bItem.put("recommendations", "");
                                    }

                                    // Promo attributes
                                    if (bundleInfo.has("promourl") && bundleInfo.has("promourlimage")) {
                                        bItem.put("promourl", bundleInfo.getString("promourl"));
                                        bItem.put("promourlimage", bundleInfo.getString("promourlimage"));
                                    }

                                    // The item joins the store list whether or not the pack is
                                    // available; availability only controls the image download.
                                    storeArray.add(bItem);

                                    // Check if pack image needs updating
                                    File file = new File(images, key + ".png");

                                    // A pack without imagets gets timestamp 0, so its image is
                                    // fetched only when the file is missing.
                                    Long imageTS = (long)0;
                                    if (bundleInfo.has("imagets")) {
                                        imageTS = bundleInfo.getLong("imagets");
                                    }

                                    // Update pack image if remote version is newer or image
                                    // file is not already downloaded and pack is available
                                    if (   imageTS > localImageVersion
                                            || file.exists() == false ) {

                                        // Unavailable packs get no image download, even when the
                                        // file is missing.
                                        if (packAvailable == true) {
                                            Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Image Needed: " + imageTS + " > " + localImageVersion + " | Exists: " + file.exists() + " | Available: " + packAvailable);
                                            imageRequired.add(packId);

                                            // Add animated version for specific packs
                                            if (packId == 265) {
                                                // Pack 265 also requests its animated image, encoded
                                                // as 265 + 100000 = 100265; getFirebasePackImages
                                                // maps ids above 100000 back to a .gif path.
                                                imageRequired.add(packId + 100000);
                                            }
                                        }
                                    }

                                    // Store new image timestamp
                                    if (imageTS > latestImageVersion) {
                                        // latestImageVersion ends as the largest imagets over all
                                        // entries, available or not, and becomes the stored
                                        // timestamp once the image batch completes.
                                        latestImageVersion = imageTS;
                                    }
                                }

                                // The store list is saved before any image is fetched, so store
                                // data is current even if some image downloads fail.
                                db.addStorePacks(storeArray, country, lang, versionCode);

                                SharedPreferences.Editor editor = appPreferences.edit();
                                editor.putLong("storeversion", storeVersion);
                                editor.commit();

                                Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Pack Image Needed Count: " + imageRequired.size());

                                Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Pack Image New Update Timestamp: " + latestImageVersion);

                                // With no images needed, store-refresh-complete is sent now and
                                // the stored image timestamp stays as it was; otherwise the
                                // broadcast waits for the batch.
                                if (imageRequired.size() > 0) {
                                    getFirebasePackImages(imageRequired, latestImageVersion);
                                } else {
                                    // Broadcast store refresh Success
                                    Intent intent = new Intent("store-refresh-complete");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                            } catch (Exception e) {
                                Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | JsonError: " + e.getLocalizedMessage());
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Handle any errors
                            Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | StoreFileDownloadError: " + exception.getLocalizedMessage());
                        }
                    });
                } else {
                    Crashlytics.log(Log.DEBUG, TAG, "setupFirebaseStore | onDataChange | Store up to date");
                }
            }
        });
    }

    /**
     * Starts one Storage download per id into the private packimages directory, all running in
     * parallel. Success and failure both count toward completion, so the batch finishes once each
     * request has ended, and checkImagesProcessedForSuccess then saves newImageTS and broadcasts.
     * The counters are fields, so a new call before a batch ends resets the count for both.
     */
    private void getFirebasePackImages(List<Integer> packList, Long newImageTS) {
        File images = context.getDir("packimages", Context.MODE_PRIVATE);

        packImagesProcessed = 0;
        totalPackImagesToDownload = packList.size();

        for (int i = 0; i < packList.size(); i ++) {

            final int packId = packList.get(i);
            StorageReference imageRef = firebaseStorageRef.child("packimages/" + String.valueOf(packId) + ".png");
            File localFile = new File(images, String.valueOf(packId) + ".png");

            // Animated packs
            if (packId > 100000) {
                // Example: id 100265 downloads packimages/265.gif into 265.gif, while a plain id
                // such as 42 downloads packimages/42.png into 42.png.
                imageRef = firebaseStorageRef.child("packimages/" + String.valueOf(packId - 100000) + ".gif");
                localFile = new File(images, String.valueOf(packId - 100000) + ".gif");
            }

            Log.d(TAG, "getFirebasePackImage | PackID: " + packId);

            // Listeners added without an executor run on the main thread, so the counter
            // increments below do not run concurrently.
            imageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    packImagesProcessed = packImagesProcessed + 1;
                    Crashlytics.log(Log.DEBUG, TAG, "getFirebasePackImages | onSuccess | PackID: " + packId + " | Progress: " + packImagesProcessed);
                    checkImagesProcessedForSuccess(newImageTS, "onSuccess");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    packImagesProcessed = packImagesProcessed + 1;
                    Crashlytics.log(Log.DEBUG, TAG, "getFirebasePackImages | onFailure | PackID: " + packId + " | Progress: " + packImagesProcessed);
                    checkImagesProcessedForSuccess(newImageTS, "onFailure");
                }
            });
        }
    }

    private void checkImagesProcessedForSuccess(Long newImageTS, String source) {
        // Completion is an exact equality test, so it fires once, on the callback that brings the
        // processed count up to the total.
        if (packImagesProcessed == totalPackImagesToDownload) {
            Crashlytics.log(Log.DEBUG, TAG, "getFirebasePackImages | " + source + " | Download complete");

            SharedPreferences.Editor editor = appPreferences.edit();
            // The new timestamp is saved even when some downloads in the batch failed, since
            // failures count as processed.
            editor.putLong("storeimagetimestamp", newImageTS);
            editor.commit();

            // Broadcast store refresh complete
            Intent intent = new Intent("store-refresh-complete");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public void userSignOut() {
        // Signing out makes the auth listener start a fresh anonymous sign-in, which gets a new
        // anonymous uid.
        firebaseAuth.signOut();
    }

    /**
     * Reads users/<uid> once and, if it holds promocoins, adds them to the local player,
     * broadcasts iap-purchase-complete and deletes the field so the same coins are not granted
     * twice. With no signed-in user the exception from getUid is swallowed by the catch.
     */
    public void checkForUserPromoCoins() {
        try {
            final DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
            docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null && document.exists()) {
                            Log.d(TAG, "onCreate | User DocumentSnapshot data: " + document.getData());
                            if (document.contains("promocoins")) {
                                long coins = document.getLong("promocoins");
                                Log.d(TAG, "onCreate | Retrieved " + coins + " promo coins");
                                // Firebase stores longs but we only need ints
                                Player player = db.getPlayer();
                                // The stored long is narrowed to int before it is added to the
                                // local balance.
                                db.incrementPlayerCoins(player.getId(), (int) coins);

                                // Broadcast coin update
                                Intent intent = new Intent("iap-purchase-complete");
                                LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                                // Remove promo coins
                                docRef.update("promocoins", FieldValue.delete());
                            }
                        } else {
                            Log.d(TAG, "onCreate | No such user document");
                        }
                    } else {
                        Log.d(TAG, "onCreate | User document lookup failed with ", task.getException());
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Zips the files in cache/logs into cache/logs.zip and uploads it to
     * logs/<userId>/<timestamp>-logs.zip, where the timestamp has the form yyyyMMddHHmmss in the
     * device time zone. Nothing happens when the logs folder does not exist, and upload results
     * are only logged.
     */
    public void uploadDebugLogs() {
        Log.d(TAG, "uploadDebugLogs | UserID: " + getUserID());

        File logFolder = App.getContext().getCacheDir();
        logFolder = new File(logFolder, "logs");
        if (logFolder.exists()) {

            File logZipFile = null;

            File[] allFiles = logFolder.listFiles();
            Log.d(TAG, "uploadDebugLogs | LogFilesSize: " + allFiles.length);
            for (int i = 0; i < allFiles.length; i++) {
                Log.d(TAG, "uploadDebugLogs | LogFiles | " + allFiles[i].getName() + " | " + allFiles[i].length());
            }

            // The archive is written next to the logs folder, not inside it, so it is not included
            // in its own contents.
            logZipFile = new File(App.getContext().getCacheDir(), "logs.zip");
            zipFolder(logFolder.getAbsolutePath(),logZipFile.getAbsolutePath());

            Date currentTime = Calendar.getInstance().getTime();
            DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String formattedDate = df.format(currentTime);

            // Uri.fromFile gives a file URI whose last segment is logs.zip, which becomes the end
            // of the object name.
            Uri logFileUri = Uri.fromFile(logZipFile);
            StorageReference storageRef = firebaseStorageRef.child("logs/" + getUserID() + "/" + formattedDate + "-" + logFileUri.getLastPathSegment());

            UploadTask uploadTask = storageRef.putFile(logFileUri);

            // Register observers to listen for when the upload is done or if it fails
            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle unsuccessful uploads
                    Log.d(TAG, "uploadDebugLogs | onFailure: " + exception);
                }
            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Log.d(TAG, "uploadDebugLogs | onSuccess");
                }
            });
        }


    }

    /**
     * Writes each direct child of srcFolder as a flat entry named by its file name, copying
     * through a 1 KB buffer. Subfolders are not recursed into: opening one as an input file
     * throws, which ends zipping through the catch. Any IOException is logged and both streams are
     * closed in finally.
     */
    private static void zipFolder(String srcFolder, String destZipFile) {
        ZipOutputStream zip = null;
        FileOutputStream fileWriter = null;

        try {
            fileWriter = new FileOutputStream(destZipFile);
            zip = new ZipOutputStream(fileWriter);

            File folder = new File(srcFolder);
            File[] files = folder.listFiles();
            Log.d(TAG, "zipFolder | Zip directory: " + folder.getName());
            for (int i=0; i<files.length; i++) {

                Log.d(TAG, "zipFolder | Adding file: "+ files[i].getName());
                byte[] buffer = new byte[1024];
                // try-with-resources closes each input file even when writing to the archive
                // throws.
                try (FileInputStream fis = new FileInputStream(files[i])) {
                    zip.putNextEntry(new ZipEntry(files[i].getName()));
                    int length;
                    while((length = fis.read(buffer)) > 0) {
                        zip.write(buffer, 0, length);
                    }

                    zip.closeEntry();
                }
            }

            // close writes the archive's central directory; the second close in finally then does
            // nothing further.
            zip.close();

        } catch(IOException ioe) {
            Log.e("", ioe.getMessage());
        } finally {
            try {
                if (zip != null) zip.close();
                if (fileWriter != null) fileWriter.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Signs in to Firebase with a Facebook access token. On success it refreshes firebaseUser,
     * syncs the users document, resets sm_lastscore to 0 and passes the player read before sign-in
     * to makeMeRequest; success and failure each send an event through PlatformHelper. The
     * listener is scoped to the activity, so it is dropped if the activity stops first.
     */
    public void handleFacebookAccessToken(final Activity activity, AccessToken token) {
        Crashlytics.log(Log.INFO, TAG, "handleFacebookAccessToken | User: " + token.getUserId());

        // Read before sign-in starts; the same object is used inside the callback.
        final Player player = db.getPlayer();

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Bundle param = new Bundle();
                            PlatformHelper.getInstance().sendEvents("SocialLoginSuccess", param);

                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            Crashlytics.log(Log.INFO, TAG, "handleFacebookAccessToken | signInWithCredential | Success | Firebase UserID: " + user.getUid());

                            // Update global user object
                            firebaseUser = firebaseAuth.getCurrentUser();

                            // Update user data in Firebase
                            updateUserDatabase();

                            // Clear last score to enable player record to be updated
                            SharedPreferences.Editor editor = appPreferences.edit();
                            editor.putInt("sm_lastscore",0);
                            editor.apply();

                            // Update player data
                            db.makeMeRequest(player, activity);
                        } else {
                            Bundle param = new Bundle();
                            PlatformHelper.getInstance().sendEvents("ReloginFBFailure", param);

                            Crashlytics.log(Log.ERROR, TAG, "handleFacebookAccessToken | signInWithCredential | Failure: " + task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Signs in to Firebase with the Google account's ID token. On success it copies the account's
     * display name and id into the local player, stores the id under gplus, refreshes firebaseUser
     * and syncs the users document; failure only sends an event and logs.
     */
    public void firebaseAuthWithGoogle(final Activity activity, final GoogleSignInAccount acct) {
        Crashlytics.log(Log.INFO, TAG, "firebaseAuthWithGoogle:" + acct.getId());

        final Player player = db.getPlayer();

        // The second argument is an access token, which is not needed when an ID token is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Bundle param = new Bundle();
                            PlatformHelper.getInstance().sendEvents("ReloginGoogleSuccess", param);

                            Crashlytics.log(Log.INFO, TAG, "firebaseAuthWithGoogle | signInWithCredential | Success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            Crashlytics.log(Log.INFO, TAG, "firebaseAuthWithGoogle | signInWithCredential | Success | Firebase UserID: " + user.getUid() + " | GPS UserID: " + acct.getId());

                            // Update player record
                            player.setName(acct.getDisplayName());
                            player.setFid(acct.getId());
                            db.updatePlayer(player);

                            // Store user preferences
                            SharedPreferences.Editor editor = appPreferences.edit();
                            editor.putString("gplus", acct.getId());
                            editor.commit();

                            // Update global user object
                            firebaseUser = firebaseAuth.getCurrentUser();

                            // Update user data in Firebase
                            updateUserDatabase();

                        } else {
                            Bundle param = new Bundle();
                            PlatformHelper.getInstance().sendEvents("ReloginGoogleFailure", param);

                            Crashlytics.log(Log.ERROR, TAG, "firebaseAuthWithGoogle | signInWithCredential | Failure: " + task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the Firebase uid when signed in; otherwise a random UUID stored under picsuid, saved
     * on the first signed-out call so later calls return the same id. A new UUID is built as the
     * getString default on each signed-out call but is discarded once picsuid exists.
     */
    public String getUserID(){
        String uid;
        if (firebaseUser == null) {
            uid = appPreferences.getString("picsuid", UUID.randomUUID().toString());
            if (appPreferences.contains("picsuid") == false) {
                // Save generated ID to sharedPreferences
                SharedPreferences.Editor editor = appPreferences.edit();
                editor.putString("picsuid", uid);
                editor.apply();
            }
        } else {
            // Firebase stored ID
            uid = firebaseUser.getUid();
        }

        return uid;
    }
    /**
     * null when signed out or when the user has no photo.
     */
    public Uri getUserPhotoUrl(){
        Uri photoUrl = null;
        if (firebaseUser != null) {
            photoUrl = firebaseUser.getPhotoUrl();
        }

        return photoUrl;
    }

    /**
     * firebaseUser must be non-null here; the list holds one provider id per linked sign-in
     * method.
     */
    public List<String> getAuthProviders(){
        List<String> auth_providers = new ArrayList<String>();
        for (UserInfo profile : firebaseUser.getProviderData()) {
            auth_providers.add(profile.getProviderId());
        }
        return auth_providers;
    }

    public interface GetWebAppManifestInterface {
        void callback(JSONObject data);
    }

    /**
     * Fetches the web app manifest JSON from pqwebapp/ in Storage and calls back exactly once:
     * with the parsed object, or with null when offline, when the download fails or when the bytes
     * are not valid JSON. The webproductioncode preference, true by default, picks
     * manifest_production.json; false picks manifest_development.json.
     */
    public void getWebAppManifest(final GetWebAppManifestInterface manifestInterface) {

        Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest");

        // Get connectivity needed for network requests
        Boolean networkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still connecting, so the request
        // can start before the link is fully up.
        networkAvailable = (networkInfo != null && networkInfo.isConnectedOrConnecting());

        if (networkAvailable == true) {
            String manifestName = "manifest_production.json";
            boolean appProduction = appPreferences.getBoolean("webproductioncode", true);
            if (!appProduction) {
                manifestName = "manifest_development.json";
            }

            Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest | Manifest: " + manifestName);

            StorageReference manifestRef = firebaseStorageRef.child("pqwebapp/" + manifestName);

            // Manifests larger than 1 MiB fail the download and produce a null callback.
            final long ONE_MEGABYTE = 1024 * 1024;
            manifestRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest | onSuccess | Manifest File Size: " + bytes.length);

                    try {
                        // new String(bytes) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        JSONObject manifest = new JSONObject(new String(bytes));
                        manifestInterface.callback(manifest);
                    } catch (Exception e) {
                        Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest | onSuccess | Manifest JSON Exception: " + e.getLocalizedMessage());
                        manifestInterface.callback(null);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Handle any errors
                    Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest | onFailure | Exception: " + exception.getLocalizedMessage());
                    manifestInterface.callback(null);
                }
            });
        } else {
            Crashlytics.log(Log.DEBUG, TAG, "getWebAppManifest | No network");
            manifestInterface.callback(null);
        }
    }

    public interface DataRequestListener {
        void onDataRequestSuccess(String data);
    }

    /**
     * Reads users/<uid> once and returns its fields as a Gson-made JSON string, or null when the
     * document is missing or the read fails; the same callback carries both outcomes, so null
     * signals failure. firebaseUser must be non-null, as getUid runs outside any try block.
     */
    public void getUserData(final DataRequestListener dataRequestListener) {

        Log.d(TAG, "getUserData");

        DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Map<String, Object> doc = document.getData();
                        Log.d(TAG, "getUserData | DocumentSnapshot data: " + doc);

                        // Convert map item to json string
                        Gson gson = new Gson();
                        // Gson serialises the map by reflection, turning nested maps and lists
                        // into JSON objects and arrays.
                        String json = gson.toJson(doc);
                        dataRequestListener.onDataRequestSuccess(json);

                    } else {
                        Log.d(TAG, "getUserData | No such document");
                        dataRequestListener.onDataRequestSuccess(null);
                    }
                } else {
                    Log.d(TAG, "getUserData | Get failed with ", task.getException());
                    dataRequestListener.onDataRequestSuccess(null);
                }
            }
        });
    }

    /**
     * Merges the given fields into users/<uid> with an added updated server timestamp; that put
     * modifies the caller's map. Merging creates the document when needed and keeps fields not in
     * the map.
     */
    public void saveUserData(Map<String, Object> userData) {

        userData.put("updated", FieldValue.serverTimestamp());

        Log.d(TAG, "saveUserData | Data: " + userData);

        try {
            firebaseFSDatabase.collection("users").document(firebaseUser.getUid()).set(userData, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "updateUserDatabase | DocumentSnapshot successfully written!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "updateUserDatabase | Error writing document", e);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the whole users/<uid> document; with no signed-in user the exception is swallowed.
     */
    public void clearUserData() {
        Log.d(TAG, "clearUserData");
        try {
            firebaseFSDatabase.collection("users").document(firebaseUser.getUid()).delete();
        } catch (Exception e) {

        }
    }

    /**
     * Returns the progress field of users/<uid> as JSON, or null when the document or field is
     * missing or the read fails. If progress is not a map the cast throws and the empty map is
     * kept, giving {}; a null progress value gives the string null from Gson.
     */
    public void getPackProgress(final DataRequestListener dataRequestListener) {
        Log.d(TAG, "getPackProgress");

        DocumentReference docRef = firebaseFSDatabase.collection("users").document(firebaseUser.getUid());
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "getPackProgress | DocumentSnapshot data: " + document.getData());

                        if (document.contains("progress")) {

                            Map<String, Object> doc = new HashMap<String,Object>();
                            try {
                                doc = (Map<String, Object>)document.get("progress");
                            } catch (Exception e) {

                            }

                            // Convert map item to json string
                            Gson gson = new Gson();
                            String json = gson.toJson(doc);
                            dataRequestListener.onDataRequestSuccess(json);
                        } else {
                            Log.d(TAG, "getPackProgress | No progress field");
                            dataRequestListener.onDataRequestSuccess(null);
                        }
                    } else {
                        Log.d(TAG, "getPackProgress | No such document");
                        dataRequestListener.onDataRequestSuccess(null);
                    }
                } else {
                    Log.d(TAG, "getPackProgress | Get failed with ", task.getException());
                    dataRequestListener.onDataRequestSuccess(null);
                }
            }
        });
    }

    /**
     * Shorter than the 3600 seconds used by loadRemoteConfig; both methods set the interval on the
     * same config instance, so each overwrites the other's setting for later fetches.
     */
    private static final long CACHE_EXPIRATION_SECONDS = 900; // 15 minutes
    /**
     * Fetches and activates Remote Config, then returns each key starting with PQWeb_ as a JSON
     * string, numeric values as numbers and others as strings, plus PQWeb_CurrentVersion; a failed
     * fetch returns null. Activation here also changes what readFirebaseConfig reads afterwards.
     */
    public void getRemoteConfig(final DataRequestListener dataRequestListener) {

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(CACHE_EXPIRATION_SECONDS).build();
        firebaseConfig.setConfigSettingsAsync(configSettings);

        firebaseConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Firebase Remote Config | Fetch & Activate Successful");

                            JSONObject jsonObject = new JSONObject();

                            try {

                                Map<String, FirebaseRemoteConfigValue> config = firebaseConfig.getAll();

                                // Copy all web app keys into the JSON result
                                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : config.entrySet()) {
                                    String key = entry.getKey();
                                    if (key.startsWith("PQWeb_")) {
                                        String value = entry.getValue().asString();
                                        try {
                                            // Example: "30" is stored as the number 30, while
                                            // "abc" or "1.5" falls back to the string.
                                            jsonObject.put(key, Long.parseLong(value));
                                        } catch (Exception e) {
                                            jsonObject.put(key, value);
                                        }
                                        Log.d(TAG, "PQ: getConfig | Key: " + key + " | Value: " + value);

                                        // Tag analytics user with the test id
                                        if (key.equals("PQWeb_TestID") && value.equals("") == false) {
                                            BackendHandler.getInstance().setUserPropery("majortestid", value);
                                        }
                                    }
                                }


                                // isCurrentVersion is sticky: this method only ever sets it to 1,
                                // and the build comparison runs only while it is still 0.
                                int isUserCurrentVersion = appPreferences.getInt("isCurrentVersion", 0);
                                jsonObject.put("PQWeb_CurrentVersion", isUserCurrentVersion);

                                final String key = "PQWeb_LiveBuildNumber_GP";

                                if (isUserCurrentVersion == 0 && config.containsKey(key)) {

                                    long liveVersionNumber = config.get(key).asLong();
                                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                    int buildVersionCode = pInfo.versionCode;

                                    Log.d(TAG, "getRemoteConfig | Config Version: " + liveVersionNumber + " / Build Version: " + buildVersionCode);

                                    // Example: a live build number of 120 with installed
                                    // versionCode 118 or 120 sets the flag; 117 leaves it 0, and
                                    // the check repeats on the next call.
                                    if (liveVersionNumber >= buildVersionCode) {
                                        // Set shared preference
                                        SharedPreferences.Editor editor = appPreferences.edit();
                                        editor.putInt("isCurrentVersion", 1);
                                        editor.apply();

                                        // Overwrite with current info
                                        jsonObject.put("PQWeb_CurrentVersion", 1);
                                    }
                                }

                            } catch (Exception e) {

                            }

                            // The JSON is returned even after an exception above, holding whatever
                            // keys were added before it.
                            dataRequestListener.onDataRequestSuccess(jsonObject.toString());

                        } else {
                            Log.d(TAG, "Firebase Remote Config | Fetch & Activate Failed");
                            dataRequestListener.onDataRequestSuccess(null);
                        }
                    }
                });
    }

    public void setUserPropery(String key, String value) {
        Log.d(TAG, "setUserPropery | Key: " + key + " / Value: " + value);
        firebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Changes only the given fields of the Firebase profile; with both arguments null nothing is
     * sent. On success the resulting name and photo go to PopScoreManager and
     * profile-update-complete is broadcast.
     */
    public void updateUserProfile(String username, String pictureURL) {
        // Update user profile if needed
        Log.d(TAG, "updateUserProfile | Username: "+ username + " / Picture: " + pictureURL);

        UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();

        Boolean doProfileUpdate = false;
        if (username != null) {
            profileUpdates.setDisplayName(username);
            doProfileUpdate = true;
        }

        if (pictureURL != null) {
            profileUpdates.setPhotoUri(Uri.parse(pictureURL));
            doProfileUpdate = true;
        }

        if (doProfileUpdate == true) {
            Log.d(TAG, "updateUserProfile | Firebase User profile needs updating: " + profileUpdates.toString());
            firebaseUser.updateProfile(profileUpdates.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "updateUserProfile | Firebase User profile updated. | Username: " + firebaseUser.getDisplayName() + " | PhotoURL: " + firebaseUser.getPhotoUrl().toString());
                        PopScoreManager.getInstance().updateProfile(firebaseUser.getDisplayName(), firebaseUser.getPhotoUrl().toString());

                        // Broadcast profile-update-complete
                        Intent intent = new Intent("profile-update-complete");
                        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);

                    }
                }
            });
        }
    }

    /**
     * Center-crops the bitmap to a square, scales it to 120 × 120, uploads it as JPEG to
     * userprofile/<PopScoreManager user id>/profilepic.jpg, then puts the download URL on both the
     * Firebase profile and the multiplayer profile. A failed upload or URL lookup is only logged.
     */
    public void updateUserProfilePic(Bitmap profileBitmap) {

        Log.d(TAG, "updateUserProfilePic | Profile Picture Dims | W: " + profileBitmap.getWidth() + " / H: " + profileBitmap.getHeight());

        // The shorter side sets the crop size.
        int dim = Math.min(profileBitmap.getWidth(), profileBitmap.getHeight());

        Log.d(TAG, "updateUserProfilePic | Profile Picture Dims | W/H: " + dim);

        Bitmap output = Bitmap.createBitmap(dim,
                dim, Bitmap.Config.ARGB_8888);

        // Centered square crop
        int x = (profileBitmap.getWidth() - dim) / 2;
        int y = (profileBitmap.getHeight() - dim) / 2;

        Rect srcRect = new Rect(x, y, x +dim, y + dim);
        Rect dstRect = new Rect(0, 0, dim, dim);

        Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;

        // The black fill lies under the drawn bitmap, so transparent areas come out black in the
        // JPEG, which has no alpha channel.
        canvas.drawColor(color);
        canvas.drawBitmap(profileBitmap, srcRect, dstRect, null);

        //Scale down the image
        profileBitmap = Bitmap.createScaledBitmap(output, 120, 120, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        profileBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        // Create a storage reference from our app
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The default bucket root is taken here instead of firebaseStorageRef.
        StorageReference storageRef = storage.getReference();

        // Create a reference to the user's profile picture
        final StorageReference profilePicRef = storageRef.child("userprofile/" + PopScoreManager.getInstance().getUserId() +"/profilepic.jpg");

        UploadTask uploadTask = profilePicRef.putBytes(data);

        // continueWithTask chains the download URL request after the upload; rethrowing makes an
        // upload failure reach the final listener as an unsuccessful task.
        Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return profilePicRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    Log.d(TAG, "updateUserProfilePic | Download URL: " + downloadUri.toString());
                    updateUserProfile(null, downloadUri.toString());
                    // The username passed is the current Firebase display name, read through the
                    // singleton, which is this same object.
                    BackendHandler.getInstance().updateMPUserProfile(BackendHandler.getInstance().getUsername(), downloadUri.toString());
                } else {
                    Log.d(TAG, "updateUserProfilePic | Upload Failure");
                }
            }
        });
    }

    /**
     * Calls the updateUsername callable Function with username and userpicurl and returns a Task
     * whose result is the function's returned data cast to String.
     */
    public Task<String> updateMPUserProfile(String username, String user_pic_url) {
        Log.d(TAG, "updateMPUsername | New Username: " + username + " | New Pic URL: " + user_pic_url);

        // Create the arguments to the callable function.
        Map<String, Object> update = new HashMap<>();
        update.put("username", username);
        update.put("userpicurl", user_pic_url);

        return firebaseFunctions
                .getHttpsCallable("updateUsername")
                .call(update)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        return (String) task.getResult().getData();
                    }
                });
    }

    /**
     * Empty string when signed out; a signed-in user without a display name gives null.
     */
    public String getUsername() {
        String username = "";
        if (firebaseUser != null) {
            username = firebaseUser.getDisplayName();
        }

        return username;
    }

    /**
     * Subscribes to each game in mpgames_v2 whose playerids array contains the current uid. Each
     * snapshot, the first and every later change, sends the full current list as a JSON array of
     * document maps to the same callback, which can therefore run many times; a listen error only
     * logs and sends nothing. firebaseUser must be non-null.
     */
    public void connectMPUser(final DataRequestListener dataRequestListener) {
        Log.d(TAG, "connectMPUser");

        firebaseFSDatabase.collection(mpGameCollection).whereArrayContains("playerids", firebaseUser.getUid())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.d(TAG, "connectMPUser | Listen failed: " + e.getMessage());
                            return;
                        }
                        List<Map<String, Object>> items = new ArrayList<>();
                        Log.d(TAG, "connectMPUser | QuerySnapshot data: " + snapshots);
                        for (QueryDocumentSnapshot doc : snapshots) {
                            Map<String, Object> item = doc.getData();

                            Set<String> keys = item.keySet();
                            for (String key : keys) {
                                Log.d(TAG, "connectMPUser | Key: " + key);
                            }

                            items.add(item);
                        }

                        Gson gson = new Gson();
                        String json = gson.toJson(items);
                        Log.d(TAG, "connectMPUser | JSON: " + json);

                        dataRequestListener.onDataRequestSuccess(json);
                    }
                });
    }

    /**
     * Builds a question from the Storage object quizimages2/<packID>/<questionNumber>: the en
     * custom metadata gives the word and the download URL gives the image. Example: pack 7,
     * question 3 reads quizimages2/7/3. The callback gets a JSON string with word and imageUrl, or
     * null if either request fails.
     */
    public void getMPQuestion(final int packID, final int questionNumber, final DataRequestListener dataRequestListener) {
        Log.d(TAG, "getQuestion | PackID: " + packID + " | Question Index: " + questionNumber);

        final StorageReference imagesRef = firebaseStorageRef.child("quizimages2/" + packID + "/" + questionNumber);

        imagesRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata metaData) {
                Log.d(TAG, "getQuestion | Metadata: " + metaData);
                final String phrase = metaData.getCustomMetadata("en");
                imagesRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        Log.d(TAG, "getQuestion | URL: " + uri);
                        JSONObject qObject = new JSONObject();
                        try {
                            // If the en metadata is missing, org.json drops the word key instead
                            // of storing null.
                            qObject.put("word", phrase);
                            qObject.put("imageUrl", uri.toString());
                        } catch (Exception e) {

                        }
                        dataRequestListener.onDataRequestSuccess(qObject.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        dataRequestListener.onDataRequestSuccess(null);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                dataRequestListener.onDataRequestSuccess(null);
            }
        });
    }

    /**
     * Merges the game map into mpgames_v2/<gameId>, creating the document if needed and keeping
     * fields not in the map; results are only logged.
     */
    public void saveMPGame(String gameId, Map<String,Object> game) {
        Log.d(TAG, "saveMPGame | GameID: " + gameId);

        firebaseFSDatabase.collection(mpGameCollection).document(gameId)
                .set(game, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "saveMPGame | DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "saveMPGame | Error updating document", e);
                    }
                });
    }

    /**
     * Wraps a message with a timestamp in the pattern yyyy-MM-dd'T'HH:mm:ss'Z' and hands the pair
     * to saveMPLog.
     */
    public void saveMPLogNative(String message) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // TimeZone falls back to GMT for ids it does not recognise, so the timestamp is in GMT
        // whether or not the lowercase id matches.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));

        final String iso8601Date = sdf.format(new Date());

        Log.d(TAG, "saveMPLogNative | Datetime: " + iso8601Date + " : Message: " + message);

        Map<String,Object> item = new HashMap<String,Object>() {{
            put("timestamp", iso8601Date);
            put("message", message);
        }};

        saveMPLog(item);
    }

    public void saveMPLog(Map<String,Object> logItem) {

        if (firebaseUser == null) {
            return;
        }

        firebaseFSDatabase.collection("mplogs").document(firebaseUser.getUid()).collection("log")
                .add(logItem)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "saveMPLog | DocumentSnapshot written with ID: " + documentReference.getId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "saveMPLog | Error adding document", e);
                    }
                });
    }

    public void clearScreenshot() {

    }

    public void loadDRDefaults() {

    }

    public void takeScreenshot(Activity context) {

    }

    public void processStoreJSON(String json) {

    }

    public void refreshMyParsePacks(){

    }

    /**
     * Writes celebrityentries/<fid> with only a server timestamp; set without merge replaces any
     * earlier entry, so one document per fid holds the latest submission time.
     */
    public void submitPrizeDrawEntry(String fid) {
        Map<String, Object> user = new HashMap<>();
        user.put("timestamp", FieldValue.serverTimestamp());

        firebaseFSDatabase.collection("celebrityentries").document(fid).set(user);
    }

    /**
     * The local pending count is cleared before the remote delete and regardless of its outcome;
     * update fails if users/<uid> does not exist, and firebaseUser must be non-null.
     */
    public void removeClaimedCompetitionCoins() {
        competitionCoinsPending = 0;

        Map<String, Object> deleteValue = new HashMap<>();
        deleteValue.put("competitioncoins", FieldValue.delete());
        firebaseFSDatabase.collection("users").document(firebaseUser.getUid()).update(deleteValue);
    }
}
