/*
 * Sets up the game process when Android creates it, then acts as a shared hub: its static fields
 * hold tunable economy, ad and feature settings, along with shared UI, typeface and cipher objects
 * that other classes read and write directly. onCreate runs once per process and does nothing in
 * any process other than the main one. In the main process it registers lifecycle hooks, loads or
 * creates a stored AES key, builds two web portals and records first-launch timestamps in the
 * default SharedPreferences. It then starts analytics, ad SDKs, remote config and sound. Instance
 * methods handle consent through the User Messaging Platform and stored IAB strings, ad and app
 * event logging, session time totals, and a daily reward gate that depends on a network time
 * check, which runs again only after the app has been in the background.
 */
package com.zalrilor.onehundredpicsquiz;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.capacitorjs.plugins.storage.StoragePlugin;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.Rewarded;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;

import io.ionic.portals.PortalManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class App extends Application {

    public static String FlurryKey;
    /**
     * Set in onCreate from the PackageManager lookup of the app's own package; it stays null if
     * that lookup fails.
     */
    public static String PackageName;
    public static String TenKCoinPrice;
    public static String flashSalePrice;
    public static int flashSaleMinutes = 0;
    public static boolean audioAdActive = false;
    public static ShapeableImageView adLeaderboardBanner;
    public static TextView adTimerTV;
    public static ProgressBar adTimerPB;
    public static MaxInterstitialAd maxInterstitialAd;
    public static JSONObject adRevs;
    public static String adLink;
    public static String adId;
    public static File adFile;
    public static int audioAdType;
    /**
     * Replaced with a fresh AdConfig on every onCreate that reaches full setup.
     */
    public static AdConfig adConfig;
    public static int maxInterstitialRetryAttempt;
    public static int noAdsPopupInterval = 3;
    public static Boolean noAdsDisabled = true;
    public static int adsStartSeconds = 60;
    public static int adsShowAfterPicsCount = 99;
    public static int adsPicsCountPackReset = 0;
    public static int adMaxVideoPerDay = 99;
    public static int adMaxVideoPerSession = 99;
    public static int hintPromptIncorrectCount = 0;
    public static int hintPromptInterval = 0;
    public static String abTest;
    public static int packCompleteTokenEnable = 0;
    public static int packCompleteCoinsEnable = 100;
    public static int packTokenEnable = 0;
    public static int packSlotEnable = 0;
    public static int packCoinsOverride = 0;
    public static int videoRewardCoins = 0;
    public static int videoRewardAvailableCount = 0;
    /**
     * 86400 seconds, which is one day; the hints period below uses the same default.
     */
    public static int videoRewardAvailablePeriodSeconds = 60 * 60 * 24;
    public static int videoRewardHintsAvailableCount = 0;
    public static int videoRewardHintsAvailablePeriodSeconds = 60 * 60 * 24;
    public static int videoRewardHintsAvailableCountPayer = 0;
    public static int videoRewardHintsAvailableAfterHoursCount = 0;
    public static Boolean videoRewardHintsFallbackToNonRewarded = true;
    public static int videoHintShowAdText = 0;
    public static int inviteRewardCoins = 0;
    public static int reviewRewardCoins = 0;
    public static int addHintCoins = 30;
    public static int deleteHintCoins = 45;
    public static int skipHintCoins = 150;

    /**
     * The fields from here down are initial values, and any of them may be overwritten at runtime
     * because they are public and static.
     */
    public static int packAutoUpdateEnabled = 1;
    public static String hintNotificationTime = "21:00";
    public static int shareTWHintCoins = 0;
    public static int shareFBHintCoins = 0;
    public static int shareHintMinutes = 0;
    public static int wsBonusTimerInterval = 20;
    public static int xBonusCoinsSeconds = -1;
    public static int xBonusCoins = 50;
    public static int xBonusCoinsIncrement = 50;
    public static int xNoAdsCollectCount = 0;
    public static int xNoAdsMode = 0;
    public static int tvGameTimerInterval = 75;
    public static int tvAdMinimumIntervalSeconds = 300;
    public static int tvBoardKnockDownCount = 2;
    public static Boolean tvAdEnable = false;
    public static Boolean oguryEnable = false;
    public static Boolean oguryPostEnable = false;
    public static Boolean oguryVideoEnable = false;
    public static Boolean mbTopEnable = false;
    public static Boolean mbRallyTopEnable = false;
    public static int mbRallyInterval = 0;
    public static Boolean logAdEventsFlurry = false;
    public static Boolean logAdEventsGA = false;
    public static Boolean logAdEventsFB = false;
    public static int adMinSecondsBetweenVideo = 0;
    public static int mediabrixRescuePosition = 0;
    public static int popadsVariation = 0;
    public static int amazonTAM = 0;
    public static int amazonTAMBannerRefresh = 30;
    public static int consentOnVideoHint = 0;
    public static Boolean showPrivacyOption = false;
    public static int fullConsent = 0;
    public static int recommendedPacks = 0;
    public static int adsDay = 0;
    public static int dailyRewardEnabled = 0;
    public static int freePackControl;
    /**
     * -1 means no system has been chosen. requestAds acts only when staticSystem is 1, or
     * rewardedSystem is 1 or 3, so with these defaults it requests nothing.
     */
    public static int bannerSystem = -1;
    public static int staticSystem = -1;
    public static int rewardedSystem = -1;
	public static String[] rewardedEventValuesArray;
	public static String[] ltvEventValuesArray;
	public static String[] daysEventValuesArray;
    /**
     * Obtained from SoundPlayer.getInstance and initialised at the end of onCreate, so it is null
     * until full setup finishes.
     */
    public static SoundPlayer sp;
    public static HashMap<String, Pack> packData = new HashMap<>();
    private static String TAG = "App";
    /**
     * Written only by updateNetworkTime's callback. showDailyRewardPopup skips all of its work
     * while this is null, so the daily reward waits for the first network time reply.
     */
    public static Date appResumedDate;
    public static int storeTopMargin = 0;
    public static Boolean iapHelperReady;
    public static int audioAdRewardType;
    public static Map<String, Object> initialCurrencyConfig;
    /*
    Parameterized Configs
     */
    public static List<iapConfigObject> iapConfigList;
    public static List<Float> decoyLettersConfigList;
    public static int decoyLettersSystem = 0;
    public static List<dailyRewardConfigObject> dailyRewardConfigList;
    public static List<dailyRewardConfigObject> dailyRewardConfigProbOrderList;
    public static int celebPrizeDrawRunning = 1;
    /*
    Encryption Related Variables
     */
    public static Key key;
    public static Cipher encipher;
    public static Cipher decipher;
    /*
    Static Instance Variables & Misc
     */
    public static long firstLoadTS = 0;
    /**
     * Assigned in the constructor, so getContext and getInstance return this object as soon as
     * Android constructs the Application, before onCreate runs.
     */
    private static App instance;
    static Configuration appConfig;  // Current configuration
    static DisplayMetrics displayMetrics;  // DisplayMetrics Object
    BackendHandler backendHandler;
    /**
     * Default SharedPreferences, assigned only in onCreate after the process check. Instance
     * methods that read it, such as pauseActivity or checkIABConsentForNetwork, need full setup to
     * have run in this process.
     */
    SharedPreferences appPreferences;
    /**
     * Registered with registerComponentCallbacks in onCreate, so it receives the same memory and
     * configuration callbacks as the Application.
     */
    MemoryBoss mMemoryBoss;
    /**
     * Holds the last IABTCF_AddtlConsent value that readACConsentString read.
     */
    private String acString;
    public static Typeface boldTF;
    public static Typeface regularTF;
    public static Typeface promptBoldTF;
    public static Typeface boldSpecialTF;
    /**
     * Null until updateUMPConsentInformation runs. The getters below return false or 0 while it is
     * null, but showUMPForm needs it to be set.
     */
    private ConsentInformation consentInformation;
    /**
     * Set by loadUMPForm's success callback and loaded again after each dismissal. showUMPForm
     * does nothing while this is null.
     */
    private ConsentForm consentForm;
    /**
     * A status worked out from the additional-consent string rather than reported by UMP. It stays
     * UNKNOWN until readACConsentString parses a string without throwing.
     */
    private int mInferredConsentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
    /**
     * Set true in onCreate when no firstadloadtimestamp was stored, which marks the very first
     * launch.
     */
    public static boolean firstLaunchSendEvent = false;
    public static boolean configReceived = false;
    public static boolean fbDeepLinkReceivied = false;
    public static boolean gowAdsEnabled = true;
    public static boolean gowAdsControl = false;
    public static int leaderboardEnabled = 0;
    public static int leaderboardShowDayStart = 1;
    public static int leaderboardShowDayEnd = 3;
    /**
     * The three values are copied into the leaderboard portal's initial context as prize1 to
     * prize3 during onCreate, so only the values present at that moment go into it.
     */
    public static String[] competitionPrizes = {"1000", "500", "250"};
    public static int boardPromoPeriod = 0;
    public static int consentPopupPosition = 0;
    public static boolean useHybridRewardedWaterfall = false;
    public static boolean mpEnabled = false;
    public static boolean mpShowing = false;
    public static boolean mpDebug = false;
    public static boolean mpShownInSession = false;
    public static boolean xpromoEnabled = false;
    public static boolean thumbnailEnabled = false;
    public static boolean gameNotificationsEnabled = false;
    public static int skipButtonMode = 0;
    public static int[] skipButtonCoinAmounts = {90, 60, 30, 0};
    public static int letterHintMode = 0;
    public static boolean progressRewardEnabled = false;
    public static boolean highRewardedVideoPlacementEnabled = false;
    public static boolean isRTL = false;
    public static boolean isMENAInterface = false;
    public static String shareChosenComponentName = "";
    /**
     * True once a network time reply has arrived since the app last went to the background. Both
     * the process onStop observer and onTrimMemory(TRIM_MEMORY_UI_HIDDEN) clear it, which lets
     * updateNetworkTime query again.
     */
    public static boolean timeCheckSinceBackground = false;
    public static boolean showingDailyRewardPopup = false;
    public static int pushRequestPosition = 0;
    public static int x2OfferMultiplier = 2;
    public static int x2OfferSeconds = 120;
    public static int x2OfferState = 0;
    public static int audioAdPlayingState = 0;
    public static Boolean specialOfferChecked = false;
    public static Boolean storeInitialised = false;
    public static int audioAdMaxPerSession = 20;
    /**
     * Set true in onCreate on API level 21 and above; otherwise it keeps false.
     */
    public static Boolean lollipop = false;
    /**
     * Gates logAppEvent; while it is false no log files are created or written.
     */
    public static boolean logAppEvents = false;
	public static boolean incrementalPackUnlock = false;
	public static int incrementalPackUnlockCoins = 5;
	public static int videoHintButtonMode = 0;
    public static Boolean exitToStore = false;
    public static boolean logTutorialSS = true;

    public App() {
        instance = this;
    }

    /**
     * Returns the Application object itself as a Context. It works from construction onward, but
     * Context calls need the base context that attachBaseContext supplies.
     */
    public static Context getContext() {
        return instance;
    }

    public static synchronized App getInstance() {
        return instance;
    }

    /**
     * Counts calendar days from the stored first-load time to now. The first time a higher day
     * count is seen, it zeroes the per-day ad counter and sends an App_Retention Flurry event
     * carrying that day number. Example: first load three days ago with LastRetentionDay at 2
     * gives retentionDays 3, so dayadcount becomes 0 and LastRetentionDay becomes 3. A second call
     * on the same day finds 3 not greater than 3 and changes nothing.
     */
    public static void updateRetentionEvent() {
        // This is a static method with no Activity at hand, so it loads defaults and preferences
        // through the static instance, which must already exist.
        PreferenceManager.setDefaultValues(instance, R.xml.preferences, false);
        SharedPreferences tempAppPreferences = PreferenceManager.getDefaultSharedPreferences(instance);

        Date now = new Date();
        // The value is stored in seconds, hence the multiplication by 1000 for Date. If no value
        // has been stored yet, the default 0 puts the first day at the epoch and the day count
        // becomes very large.
        long firstLoadTS = tempAppPreferences.getLong("firstloadtimestamp", 0);
        Date first = new Date(firstLoadTS * 1000);

        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);

        Calendar nowCalendar = Calendar.getInstance();
        int retentionDays = daysBetween(firstCalendar, nowCalendar);

        Crashlytics.log(Log.INFO, TAG, "updateRetentionEvent | Retention Day: " + retentionDays);
        // Because the check is strictly greater-than, a clock set backward never lowers the stored
        // day and never resets the ad count a second time for the same day.
        if ( retentionDays > tempAppPreferences.getInt("LastRetentionDay", 0)) {
            Crashlytics.log(Log.INFO, TAG, "updateRetentionEvent | New Retention Day: " + retentionDays);
            // reset day ad count
            SharedPreferences.Editor editor = tempAppPreferences.edit();
            editor.putInt("dayadcount", 0);

            // Flurry event
            try {
                // Any failure in the analytics call is swallowed, so the preference edits below
                // are still applied.
                Map<String, String> params = new HashMap<>();
                String dayValueString = String.valueOf(retentionDays);
                params.put("Day", dayValueString);
                FlurryAgent.logEvent("App_Retention", params);
            } catch (Exception ex) {
                // do nothing
            }

            // set last retention day
            editor.putInt("LastRetentionDay", retentionDays);
            // Both keys are saved together through a single editor; apply writes them to disk
            // asynchronously.
            editor.apply();
        }

        // Runs on every call, not only when a new retention day is recorded.
        instance.processDaysEvents();
    }

    /**
     * Lists the Google-type accounts the AccountManager returns and takes the first one. It
     * returns the text before the first @, for example "player" from player@host, or "player"
     * again from player@a@b. It returns Anonymous when there is no such account or the first name
     * contains no @.
     */
    public String getUsername() {
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");

            if (parts.length > 1)
                return parts[0];
            else
                return "Anonymous";
        } else
            return "Anonymous";
    }

    /**
     * MultiDex.install runs here, before onCreate and before any code that may load classes from
     * secondary dex files. On platform versions with built-in multidex support it does nothing.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Android calls this once for each process it starts for the app. The steps run in a fixed
     * order: preferences are read before anything uses them, loadKey runs before the portals and
     * SDKs, and both first-load timestamps are stored before the user property is set and remote
     * config is loaded. The sound player is set up last.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Stays empty when the lookup below fails or finds no matching process, and an empty name
        // lets full setup run.
        String processName = "";

        try {
            int pid = android.os.Process.myPid();

            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            // getRunningAppProcesses can return null. The resulting exception is caught together
            // with any other one and leaves the name empty.
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    break;
                }
            }
        }
        catch (Exception ex) {
            // do nothing
        }

        Log.d(TAG, "onCreate | Current Process Name: " + processName);

        // Any process whose name is known and differs from the app_bundleid string returns here
        // without setup. In such a process the static fields keep their initial values and
        // appPreferences stays null.
        if (!processName.equals("") && !processName.equals(getString(R.string.app_bundleid)))
            return;

        createNotificationChannel();
        mMemoryBoss = new MemoryBoss();
        registerComponentCallbacks(mMemoryBoss);
        // Reports main-thread stalls longer than 2500 ms to Crashlytics as non-fatal exceptions;
        // the app keeps running.
        new ANRWatchDog(2500).setReportMainThreadOnly().setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                Log.d(TAG, "ANRWatchDog | onAppNotResponding");
                Crashlytics.logException(error);
            }
        }).start();

        Locale currentLocale = Locale.getDefault();
        // Decided from the default locale by isRTL below. The package-name check that follows
        // overrides it and also turns on the MENA interface, which changes the fonts chosen later
        // and the rewarded request in requestAds.
        isRTL = App.isRTL(currentLocale);


        if(getContext().getPackageName().equals("com.nine66.hundredpics")) {
            isRTL = true;
            isMENAInterface = true;
        }

        // Observes the whole process rather than one activity. onStop fires when the app as a
        // whole leaves the foreground, and clearing the flag there makes the next
        // updateNetworkTime fetch the time again.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStart(owner);
                Log.d(TAG, "onCreate | DefaultLifecycleObserver | Start");
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onStop(owner);
                Log.d(TAG, "onCreate | DefaultLifecycleObserver | Stop");
                timeCheckSinceBackground = false;
            }
        });

        displayMetrics = getResources().getDisplayMetrics();  // Extract current display metrics from the app's resources and store it
        appConfig = getResources().getConfiguration();  // Extract current configuration from the app's resources and store it

        // Passing false means stored values are never overwritten; only keys missing from the
        // preferences receive the XML defaults.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);  // Set the default values for the app's preferences
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "onCreate | OS >= LOLLIPOP");
            lollipop = true;
        }

        PlatformHelper.getInstance().getGoogleAdID();
        PlatformHelper.getInstance().initOnesignal();
        PlatformHelper.getInstance().audioMob_getAdAvailabilty();

        HTMLFileManager.getInstance();

        // Must come before any code that uses App.key, encipher or decipher.
        loadKey();

        // Each portal serves its content from its own subfolder under the app cache directory's
        // webapp folder.
        File webAppDir = new File(getCacheDir(), "webapp");

        PortalManager.register("YOUR_PORTALS_KEY");

        File mPSPortalDir = new File(webAppDir, "MP_PORTAL");
        // MP Service Portal
        PortalManager.newPortal("MP_PORTAL")
                .addPlugin(MPPluginPlugin.class)
                .addPlugin(StoragePlugin.class)
                .setStartDir(mPSPortalDir.getAbsolutePath())
                .create();

        // Initial context for the leaderboard portal: localized strings plus the three prize
        // values as they stand here, read before loadRemoteConfig is even called.
        Map<String, Object> context = new HashMap<>();
        context.put("appid","YOUR_APP_ID");
        context.put("userid", "xyz");
        context.put("title", getString(R.string.competitions_title));
        context.put("prize1", competitionPrizes[0]);
        context.put("prize2", competitionPrizes[1]);
        context.put("prize3", competitionPrizes[2]);
        context.put("sharetitle", getString(R.string.competitions_share));
        context.put("timerprefix", getString(R.string.competitions_timerprefix));
        context.put("edittext", getString(R.string.rank_updateprofileedit));
        context.put("updateprofiletext", getString(R.string.rank_updateprofile));
        context.put("isnotext", getString(R.string.competitions_isno));
        context.put("needsplaytext", getString(R.string.competitions_needplay));

        File commPortalDir = new File(webAppDir, "RANK_PORTAL");
        // Leaderboard Service Portal
        PortalManager.newPortal("RANK_PORTAL")
                .setInitialContext(context)
                .addPlugin(LBPlugin.class)
                .setStartDir(commPortalDir.getAbsolutePath())
                .create();

        // update tutorial step - new event
        if (appPreferences.contains("tutorialstep")) {
            // Any install that already has a tutorialstep key is set to step 6 with both intro
            // flags on, and this repeats on every launch. Installs without the key are left
            // untouched.
            final SharedPreferences.Editor editor = appPreferences.edit();
            editor.putInt("tutorialstep", 6);
            editor.putBoolean("showstoreintro", true);
            editor.putBoolean("showsstopintro", true);
            editor.apply();
        }

        // The stored preference replaces the field's initial value and falls back to the same
        // "21:00".
        hintNotificationTime = appPreferences.getString("hintnotificationtime", "21:00");
        celebPrizeDrawRunning = appPreferences.getInt("celebprizedraw", 1);

        backendHandler = BackendHandler.getInstance();

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");

        // This timestamp and the ones below are whole seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        long firstAdLoadTS = appPreferences.getLong("firstadloadtimestamp", 0);

        // No stored value means first launch. The code stores the current time, raises
        // firstLaunchSendEvent and leaves adsDay at 0 for today.
        if (firstAdLoadTS == 0) {
            firstAdLoadTS = now;
            final SharedPreferences.Editor editor = appPreferences.edit();
            editor.putLong("firstadloadtimestamp", now);
            editor.apply();

            firstLaunchSendEvent = true;
        }
        else {
            Log.d(TAG, "onCreate | Not First Load");

            // On later launches, popads_installdatets is created with the value 0 only if it is
            // missing; an existing value is never changed.
            if (!appPreferences.contains("popads_installdatets")) {
                Log.d(TAG, "onCreate | Not First Load - Tell PopAds");
                final SharedPreferences.Editor editor = appPreferences.edit();
                editor.putLong("popads_installdatets", 0);
                editor.apply();
            }
        }

        Date first = new Date(firstAdLoadTS * 1000);
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTime(first);
        Calendar nowCalendar = Calendar.getInstance();
        // Calendar-day distance from the day of the first ad load; for example, a first ad load
        // yesterday gives 1, whatever the hour.
        adsDay = daysBetween(firstCalendar, nowCalendar);

        PlatformHelper.setupSDKs(this);

        FlurryKey = "YOUR_FLURRY_API_KEY";

        boldTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");
        regularTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Regular.ttf");
        promptBoldTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Prompt-Bold.ttf");
        boldSpecialTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/OpenSans-Bold.ttf");

        if(getContext().getPackageName().equals("com.nine66.hundredpics")) {
            boldTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BalooBhaijaan2-Bold.ttf");
            regularTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BalooBhaijaan2-Regular.ttf");
            promptBoldTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BalooBhaijaan2-Bold.ttf");
            boldSpecialTF = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/BalooBhaijaan2-Bold-Special.ttf");
        }

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            PackageName = pInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The second key, firstloadtimestamp, is handled in the same way but independently. An
        // install that has one key but not the other gets only the missing one set to now.
        now = System.currentTimeMillis() / 1000;
        firstLoadTS = appPreferences.getLong("firstloadtimestamp", 0);

        // Set 'Day 1 Retention' related firstload timestamp
        if (firstLoadTS == 0) {
            firstLoadTS = now;
            final SharedPreferences.Editor editor = appPreferences.edit();
            editor.putLong("firstloadtimestamp", now);
            editor.apply();
        }

        Date firstLoadDate = new Date(firstLoadTS * 1000);
        Log.d(TAG, "App-onCreate | Set 'custom_first_open_time': " + firstLoadTS + " ["+ firstLoadDate.toString() + "]");
        // Sent as a string of seconds since the epoch.
        PlatformHelper.getInstance().setUserProperty("custom_first_open_time", String.valueOf(firstLoadTS));


        // Because of the early return above, this point is reached only when processName is empty
        // or equals app_bundleid. The remote config load is therefore skipped only when the
        // process name is this literal.
        if(!processName.equals("com.zalrilor.onehundredpicsquizriddles"))
            backendHandler.loadRemoteConfig();

        adConfig = new AdConfig();

        // Each economy value comes from preferences with its own fallback. PackCoinsOverride falls
        // back to -1, not the field's 0, so after onCreate a value of -1 means nothing was stored.
        packCoinsOverride = appPreferences.getInt("PackCoinsOverride", -1);
        packCompleteCoinsEnable = appPreferences.getInt("PackCompleteCoinsEnable", 100);
        packCompleteTokenEnable = appPreferences.getInt("PackCompleteTokenEnable", 0);
        packSlotEnable = appPreferences.getInt("PackSlotEnable", 0);
        packTokenEnable = appPreferences.getInt("PackTokenEnable", 0);
        abTest = appPreferences.getString("EconomyTestCode", "-");

        Crashlytics.log(Log.INFO, "App-onCreate", "PackCoinOverride: " + packCoinsOverride + " / PackCompleteCoinsEnable:" + packCompleteCoinsEnable + " / PackCompleteTokenEnable:" + packCompleteTokenEnable + " / PackSlotEnable:" + packSlotEnable + " / PackTokenEnable:" + packTokenEnable );
        // Attaches the same values to crash reports as custom keys, so reports can be grouped by
        // economy settings and test code.
        BackendHandler.crashlytics.setCustomKey("PackCoinsOverride", packCoinsOverride);
        BackendHandler.crashlytics.setCustomKey("PackCompleteCoinsEnable", packCompleteCoinsEnable);
        BackendHandler.crashlytics.setCustomKey("PackCompleteTokenEnable", packCompleteTokenEnable);
        BackendHandler.crashlytics.setCustomKey("PackSlotEnable", packSlotEnable);
        BackendHandler.crashlytics.setCustomKey("PackTokenEnable", packTokenEnable);
        BackendHandler.crashlytics.setCustomKey("ABTest", abTest);
        Crashlytics.log(Log.INFO, "App-onCreate", "A/B Test Type: " + abTest );

        freePackControl = appPreferences.getInt("FreePackControl", 1);

        // Initialise Sound Player
        Crashlytics.log(Log.INFO, TAG, "onCreate | Initialise Sound Player");
        // Sound defaults to off when the sounds key is missing. controlSound applies the stored
        // choice only after the player has been initialised.
        Boolean soundsActive = appPreferences.getBoolean("sounds", false);
        sp = SoundPlayer.getInstance();
        sp.initalizeSoundPlayer(this);
        sp.controlSound(soundsActive); // Set sounds based on the stored preference
    }

    /**
     * Loads the AES key that was serialised into pics.dat in the app's private files directory, or
     * on first run generates a key and writes it there. It then builds one encrypting and one
     * decrypting AES/ECB/PKCS5Padding cipher in the static fields. Keeping the key in that file is
     * what lets later launches read data written earlier; if the file is removed, the next launch
     * generates a different key.
     */
    private void loadKey() {
        String filePath = getContext().getFilesDir().getAbsolutePath() + "/pics.dat";
        File file = new File(filePath);

        if (!file.exists()) {
            Log.d(TAG, "loadKey | Key does not exist");
            KeyGenerator keyGenerator = null;

            try {
                keyGenerator = KeyGenerator.getInstance("AES");
            }
            catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }

            SecretKey secretKey = keyGenerator.generateKey();

            Log.d(TAG,"loadKey | Key: " + secretKey);

            App.key = secretKey;

            ObjectOutputStream ostream;

            try {
                // MODE_PRIVATE keeps the file readable only by this app's user id.
                FileOutputStream fos = App.getContext().openFileOutput("pics.dat", Context.MODE_PRIVATE);
                ostream = new ObjectOutputStream(fos);
                ostream.writeObject(secretKey);
                ostream.close();
                fos.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        else {
            Log.d(TAG, "loadKey | Key already exists");
            ObjectInputStream istream;

            try {
                // A read or class failure is only printed, which leaves App.key at its earlier
                // value; in a fresh process that value is null.
                FileInputStream fis = getContext().openFileInput("pics.dat");
                istream = new ObjectInputStream(fis);
                try {
                    App.key = (Key) istream.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                istream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Both directions use the same transformation and the same key, so output from encipher
        // can be decrypted by decipher.
        try {
            encipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            decipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        try {
            encipher.init(Cipher.ENCRYPT_MODE, key);
            decipher.init(Cipher.DECRYPT_MODE, key);
        }
        catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns numeric type and event codes into names. For Fill (1) and Shown (3) only, it sends
     * Ad_<type>_<event>_Event with the network name to PlatformHelper and to the Facebook app
     * events logger; Request and NoFill are only logged locally. Example: type 3 with event 3
     * gives Ad_Rewarded_Shown_Event. An unknown code becomes an empty name, so type 7 with event 1
     * gives Ad__Fill_Event.
     */
    public void logAdEvent(int adType, int adEventType, String adNetwork, String adPlacement) {
        String adTypeAsString = "";
        String adEventTypeAsString = "";

        switch (adType) {
            case 0:
                adTypeAsString = "Banner";
                break;
            case 1:
                adTypeAsString = "Static";
                break;
            case 2:
                adTypeAsString = "Video";
                break;
            case 3:
                adTypeAsString = "Rewarded";
                break;
        }

        switch (adEventType) {
            case 0:
                adEventTypeAsString = "Request";
                break;
            case 1:
                adEventTypeAsString = "Fill";
                break;
            case 2:
                adEventTypeAsString = "NoFill";
                break;
            case 3:
                adEventTypeAsString = "Shown";
                break;
        }

        Log.d(TAG, "logAdEvent | AdType: " + adTypeAsString + " | EventType: " + adEventTypeAsString + " | Network: " + adNetwork);

		// Analytics and Facebook tracking for fill and shown events
        if (adEventType == 1 || adEventType == 3) {
			// Each destination has its own try block, so a failure in one does not stop the other
			// from being sent.
			try {
                Bundle params = new Bundle();
                params.putString("adnetwork", adNetwork);
                String eventString = "Ad_" + adTypeAsString + "_" + adEventTypeAsString + "_Event";
                PlatformHelper.getInstance().sendEvents(eventString, params);
			}
			catch (Exception ex) {
				// do nothing
			}

            try {
                AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
                Bundle params = new Bundle();
                params.putString("adnetwork", adNetwork);
                String eventString = "Ad_" + adTypeAsString + "_" + adEventTypeAsString + "_Event";
                appEventsLogger.logEvent(eventString, params);
            }
            catch (Exception ex) {
                // do nothing
            }
        }
    }

    /**
     * While logAppEvents is on, appends a timestamped line to the file named after the tag in the
     * cache logs folder. Once that file grows past 131072 bytes (128 KiB), it is renamed to the
     * .1.log name, replacing any earlier archive, and a fresh file is started. This keeps at most
     * two files of history for each tag.
     */
    public void logAppEvent(String tag, String entry) {
        if(!logAppEvents)
            return;

        File cacheDirectory = getContext().getCacheDir();
        File logDir = new File(cacheDirectory, "logs");
        if (!logDir.exists()) {
            logDir.mkdir();
        }

        File logFile = new File(logDir, tag + ".log");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            }
            catch (IOException e) {
                // nothing
            }
        }
        else {
            // check size & archive
            if (logFile.length() > 131072L) {
                File logFile1 = new File(logDir, tag + ".1.log");

                if (logFile1.exists())
                    logFile1.delete();

                // The rename has to happen before createNewFile, because the same path is reused
                // for the new, empty log.
                logFile.renameTo(logFile1);

                try {
                    logFile.createNewFile();
                }
                catch (IOException e) {
                    // nothing
                }
            }
        }

        try {
            String dateTime = DateFormat.getDateTimeInstance().format(new Date());
            String record = (dateTime + " | " + entry);
            // Append mode (true) keeps earlier lines. A new writer is opened and closed for each
            // entry.
            BufferedWriter fw = new BufferedWriter(new FileWriter(logFile, true));
            fw.append(record);
            fw.newLine();
            fw.close();
        }
        catch (IOException e) {
            Log.d(TAG , "logAppEvent | Exception: " + e.getMessage());
        }
    }

    /**
     * Returns false when there is no active network. A network that is still connecting already
     * counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void processDaysEvents() {

    }

    /**
     * Asks UMP to refresh the consent state for the given activity. On success it preloads the
     * form when one is available. On success or failure alike it re-reads the additional-consent
     * string, so mInferredConsentStatus is refreshed either way. It must run before showUMPForm,
     * which depends on consentInformation being set.
     */
    public void updateUMPConsentInformation(Activity activity) {
        Log.d(TAG, "updateUMPConsentInformation");

        // The request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.d(TAG, "updateUMPConsentInformation | onConsentInfoUpdateSuccess | Consent Status: " + consentInformation.getConsentStatus() + " | Consent Form Available: " + consentInformation.isConsentFormAvailable());

                        if (consentInformation.isConsentFormAvailable())
                            loadUMPForm();

                        readACConsentString();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                        Log.d(TAG, "updateUMPConsentInformation | onConsentInfoUpdateFailure: " + formError.getMessage());
                        readACConsentString();
                    }
                });
    }

    /**
     * Loads the form in the background and keeps it in consentForm for showUMPForm. A failed load
     * is only logged and leaves any earlier form reference in place.
     */
    public void loadUMPForm() {
        Log.d(TAG, "loadUMPForm");
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(
                            ConsentForm consentForm) {
                        Log.d(TAG, "loadUMPForm | onConsentFormLoadSuccess");
                        App.this.consentForm = consentForm;
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.d(TAG, "loadUMPForm | onConsentFormLoadFailure: " + formError.getMessage());
                    }
                });
    }

    /**
     * Shows the preloaded form when UMP reports consent as REQUIRED, or whenever force is true. If
     * no form has been loaded, nothing is shown and the listener is never called. After dismissal
     * it re-reads the additional-consent string, passes UMP's new status to the listener when one
     * is given, and then loads a fresh form for the next time.
     */
    public void showUMPForm(Activity activity, boolean force, @Nullable final ConsentListener listener) {
        Log.d(TAG, "showUMPForm | Force: " + force);
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || force) {
            if (consentForm != null) {
                consentForm.show(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                Log.d(TAG, "showUMPForm | onConsentFormDismissed");

                                readACConsentString();

                                if (listener != null)
                                    listener.onConsentFinished(consentInformation.getConsentStatus());

                                // Handle dismissal by reloading form.
                                loadUMPForm();
                            }
                        });
            }
        }
    }

    /**
     * Returns false until consent info exists, and otherwise true only for the REQUIRED status.
     */
    public boolean getUMPIsConsentRequired() {
        if (consentInformation == null)
            return false;

        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns true for every status except NOT_REQUIRED, so UNKNOWN and OBTAINED both count as
     * available. It returns false while consent info is missing.
     */
    public boolean getUMPIsConsentAvailable() {
        if (consentInformation == null)
            return false;

        if (consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Reads IABTCF_VendorConsents, a string of '0' and '1' characters in which position n, counted
     * from 1, holds vendor n's consent; networkId must therefore be at least 1. Example: with
     * "0101", id 2 reads charAt(1), which is '1', and returns true; id 5 lies past the end and
     * returns false. With no stored string, the default "0" returns false for every id from 1
     * upward.
     */
    public boolean checkIABConsentForNetwork(int networkId) {
        Log.d(TAG, "checkIABConsentForNetwork | ID: " + networkId);
        String vendorConsents = appPreferences.getString("IABTCF_VendorConsents", "0");
        char currentId;

        if (vendorConsents.length() < networkId) {
            currentId = '0';
        }
        else {
            currentId = vendorConsents.charAt(networkId - 1);
        }
        return currentId == '1';
    }

    /**
     * Reads the stored additional-consent string, in the form version~id.id.id. It sets
     * mInferredConsentStatus to REQUIRED when at least one id follows the tilde, and to
     * NOT_REQUIRED otherwise. Example: "2~1.35" gives two ids and REQUIRED. "1~" splits into a
     * single part because split drops trailing empty strings, so the list is empty and the result
     * is NOT_REQUIRED. The default "0~0" yields the single id 0 and therefore REQUIRED.
     */
    private void readACConsentString() {
        acString = appPreferences.getString("IABTCF_AddtlConsent", "0~0");
        Log.d(TAG, "readACConsentString | ACString: " + acString);

        Integer[] nonIabIDs;
        try {
            String[] splitString = acString.split("~");
            String vendorString;
            List<String> vendorList = new ArrayList<>();
            if (splitString.length == 2) {
                vendorString = splitString[1];
                vendorList = Arrays.asList(vendorString.split("\\."));
            }

            nonIabIDs = new Integer[vendorList.size()];
            for (String entry : vendorList) {
                nonIabIDs[0] = Integer.parseInt(entry);
                Log.d(TAG, "readACConsentString | NonIABID: " + nonIabIDs[0]);
            }

            Log.d(TAG, "readACConsentString | AC Vendor List Size: " + vendorList.size());

            if (vendorList.size() > 0) {
                mInferredConsentStatus = ConsentInformation.ConsentStatus.REQUIRED;
            }
            else {
                mInferredConsentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
            }
        }
        catch (Exception ex) {
            Log.d(TAG, "readACConsentString | Exception: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Returns UNKNOWN until readACConsentString has parsed a string, and afterwards its latest
     * result.
     */
    public int getInferredConsentStatus() {
        return mInferredConsentStatus;
    }

    /**
     * Returns 0, the value of ConsentStatus.UNKNOWN, while consent info has not been requested;
     * otherwise it returns UMP's current status.
     */
    public int getUMPConsentStatus() {
        if (consentInformation == null)
            return 0;

        return consentInformation.getConsentStatus();
    }

    /**
     * Callback for showUMPForm. It receives UMP's consent status after the form closes.
     */
    public interface ConsentListener {
        void onConsentFinished(int consentStatus);
    }

    public static String getP1() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA6v2JnG";
    }

    public static String getP1AZ() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuBmTVVmPdv9fO+veYS/eaCgMwKXRMNt6jzw/7WExhBGIDmO4+6LxCciYKVmnTMER36BoGnGmyOMw";
    }

    public static String getP1WS() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoclc8FW1vmD4DHI94GgstwyKXx5LIABRlIdoDgvMlzocuKcW2MCDNyiaTb1zLhdR7OX4J7M2hldOg3p2l";
    }

    public static String getPicData() {
        return "oRe3ZZD7hTr2wEJ6pRT4gqTKk5XfoGvNAZ2R9fwFSaeI5JBbxo1lZJglLuDnD/d6p3cRry2lPgTsti209sqWSTcIuUysuxwemCfY/QEe3y+1BR/GRdssj9KsRpOLaIz/UKeK70jCyeUsIknZv77S+Zu3IU3Y6IcMZGVsW8if8/XYtf5hx3DxgAWifLYn2MyDi5p5vHawIDAQAB";
    }

    public static String getPicDataAZ() {
        return "hGzwVevUaRXb9Xi7CEbSFk+T2QIDAQAB";
    }

    public static String getPicDataWS() {
        return "zrPoTI2s0SwIDAQAB";
    }

    /**
     * Judges text direction only from the first character of the locale's display name, as written
     * in the default locale. A name starting with a Hebrew letter gives RIGHT_TO_LEFT and one
     * starting with an Arabic letter gives RIGHT_TO_LEFT_ARABIC; both return true.
     */
    public static boolean isRTL(Locale locale) {
        final int directionality = Character.getDirectionality(locale.getDisplayName().charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    /**
     * Decides whether a new daily reward day has arrived by counting whole days from the midnight
     * of first launch to the midnight of the network-confirmed resume date, and records that day
     * in dailyrewardshownday. It returns false only when every precondition holds, the day count
     * has not passed the stored day and force is off. When a precondition fails (feature off
     * without force, a popup already showing, no network date, or no config lists), nothing is
     * checked or stored and it returns true.
     */
    public boolean showDailyRewardPopup(Activity activity, boolean force) {
        Crashlytics.log(Log.DEBUG, TAG, "showDailyRewardPopup | DR Enabled: " + dailyRewardEnabled + " | App resumed date: " + appResumedDate + " | DR Config List: " + dailyRewardConfigList);

        if ((dailyRewardEnabled != 0 || force) && !showingDailyRewardPopup && appResumedDate != null
                && dailyRewardConfigList != null && dailyRewardConfigProbOrderList != null) {
            // Midnight of the first load day
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTimeInMillis(firstLoadTS * 1000);
            // Setting HOUR to 0 with AM_PM set to AM puts the 12-hour clock at midnight.
            startCalendar.set(Calendar.HOUR, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            startCalendar.set(Calendar.AM_PM, Calendar.AM);

            // Midnight of the network-resumed day
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(appResumedDate);
            endCalendar.set(Calendar.HOUR, 0);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);
            endCalendar.set(Calendar.AM_PM, Calendar.AM);

            Log.d(TAG, "showDailyRewardPopup | Start: " + startCalendar.getTime() + " | End: " + endCalendar.getTime());

            long diffMillis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            // Rounded to whole days, so a day that is 23 or 25 hours long because of daylight
            // saving still counts as one.
            long daysSinceInstall = Math.round((double) diffMillis / TimeUnit.DAYS.toMillis(1));
            // Example: first launch one afternoon and a resume two days later in the morning put
            // the two midnights two days apart, so daysSinceInstall is 2. With shownDay at 1, it
            // stores 2 and returns true; a second call that day finds 2 <= 2 and returns false.
            int shownDay = appPreferences.getInt("dailyrewardshownday", 0);

            Log.d(TAG, "showDailyRewardPopup | Days since install: " + daysSinceInstall + " | Shown Day: " + shownDay);

            // force skips this check, so a forced call stores the current day even if that day was
            // already recorded.
            if (daysSinceInstall <= shownDay && !force) {
                showingDailyRewardPopup = false;
                return false;
            }

            showingDailyRewardPopup = true;
            final SharedPreferences.Editor editor = appPreferences.edit();
            editor.putInt("dailyrewardshownday", (int) daysSinceInstall);
            editor.apply();
            showingDailyRewardPopup = false;
        }

        return true;
    }

    public String getPopID() {
        return "";
    }

    /**
     * Counts calendar days between two dates by day of year, ignoring the time of day, and always
     * returns a non-negative value whatever the argument order. Across years it swaps the dates so
     * dayOne is the later one, steps dayOne back one year at a time while adding each year's
     * length, and then corrects for the positions within the two years. Example: day 364 of a
     * 365-day year and day 2 of the next year give 365 - 364 + 2 = 3. The clones keep the callers'
     * calendars unchanged.
     */
    public static int daysBetween(Calendar day1, Calendar day2) {
        Calendar dayOne = (Calendar) day1.clone(), dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
            if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
            int extraDays = 0;

            int dayOneOriginalYearDays = dayOne.get(Calendar.DAY_OF_YEAR);

            // Each pass moves dayOne back a year and adds that year's actual length, 365 or 366.
            while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
                dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            // extraDays now covers whole years starting from dayTwo's year, so subtracting
            // dayTwo's position and adding dayOne's original position leaves the exact gap.
            return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOneOriginalYearDays;
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // Notifications posted on API 26 and above must use this channel id. Creating a
            // channel again with an existing id does not add a second channel.
            String channelId = "notify_pics";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void addDailyRewardNotification() {

    }

    public void processEvents() {

    }

    /**
     * Passes the type and value straight to PlatformHelper with no change.
     */
    public void processValueEvent(int eventType, String eventValue) {
        PlatformHelper.getInstance().sendRevValueEvent(eventType, eventValue);
    }

    /**
     * Adds the seconds elapsed since the last sessiontimestamp to totalapptime and moves the stamp
     * to now, so repeated pauses never count the same span twice. Example: resumeActivity at 1000
     * and a pause at 1300 add 300. It relies on resumeActivity, or an earlier pause, to have
     * stamped the start; with no stamp, the default 0 adds the whole time since the epoch.
     */
    public void pauseActivity() {

        long now = System.currentTimeMillis() / 1000;
        long sessionTS = appPreferences.getLong("sessiontimestamp", 0);
        long totalAppTime = appPreferences.getLong("totalapptime", 0);

        long activityLength = now - sessionTS;
        totalAppTime = totalAppTime + activityLength;
        Crashlytics.log(Log.INFO, TAG, "pauseActivity | Total App Time: " + totalAppTime + " | Activity Length: " + activityLength);

        final SharedPreferences.Editor editor = appPreferences.edit();
        editor.putLong("sessiontimestamp", now);
        editor.putLong("totalapptime", totalAppTime);
        editor.apply();
    }

    /**
     * Only stamps the start of the session; the elapsed time is added at the next pauseActivity.
     */
    public void resumeActivity() {

        long totalAppTime = appPreferences.getLong("totalapptime", 0);
        Crashlytics.log(Log.INFO, TAG, "resumeActivity | Total App Time: " + totalAppTime);

        long now = System.currentTimeMillis() / 1000;
        final SharedPreferences.Editor editor = appPreferences.edit();
        editor.putLong("sessiontimestamp", now);
        editor.apply();
    }

    /**
     * Preloads ads according to the two system values. staticSystem 1 requests a FairBid
     * interstitial placement; otherwise, rewardedSystem 3 loads an IronSource interstitial.
     * Separately, rewardedSystem 1 requests a FairBid rewarded placement, a second time when
     * isMENAInterface is set. Any other values request nothing.
     */
    public static void requestAds() {
        Log.d(TAG, "requestAds | Static System: " + App.staticSystem);
        if(App.staticSystem == 1) {
            Interstitial.request("300918");
        }
        else if(App.rewardedSystem == 3) {
            IronSource.loadInterstitial();
        }

        Log.d(TAG, "requestAds | Rewarded System: " + App.rewardedSystem);
        if(App.rewardedSystem == 1) {
            Rewarded.request("300917");
            if(isMENAInterface)
                Rewarded.request("300917");
        }
	}

    /**
     * Fetches the time over SNTP at most once for each stay in the foreground, skipping the
     * request while timeCheckSinceBackground is true. The reply sets the flag, stores parsedDate
     * in appResumedDate for showDailyRewardPopup, and sends the network-timeupdate-complete local
     * broadcast.
     */
    public void updateNetworkTime() {
        Log.d(TAG, "updateNetworkTime");

        if (!timeCheckSinceBackground) {
            Log.d(TAG, "updateNetworkTime | Been to BG since last check");
            SNTPClient.getDate(Calendar.getInstance().getTimeZone(), new SNTPClient.Listener() {
                @Override
                public void onTimeResponse(String rawDate, Date parsedDate, Exception exception) {
                    timeCheckSinceBackground = true;

                    appResumedDate = parsedDate;
                    Log.d(TAG, "updateNetworkTime | onTimeResponse | " + appResumedDate);

                    // An exception is only logged. The flag, the date and the broadcast below are
                    // handled the same way, so the broadcast alone does not tell a receiver
                    // whether the time was fetched successfully.
                    if(exception != null) {
                        Log.d(TAG, "updateNetworkTime | onTimeResponse | Exception: " + exception.getLocalizedMessage());
                    }

                    Intent resultIntent = new Intent("network-timeupdate-complete");
                    LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(resultIntent);
                }
            });

        }
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden, so this clears the flag in
     * the same way as the process onStop observer. Other levels are only passed to the superclass.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if(level == TRIM_MEMORY_UI_HIDDEN) {
            Log.d(TAG, "onTrimMemory | Gone to Background");
            timeCheckSinceBackground = false;
        }
    }
}
