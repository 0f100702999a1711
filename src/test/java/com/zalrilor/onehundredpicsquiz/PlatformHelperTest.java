/*
 * Exercises the PlatformHelper singleton under Robolectric, judging most calls by the lines they
 * leave in the captured log under tags such as FirebaseAnalytics, AchievementsClient and
 * LeaderboardsClient. Analytics tests compare exact event lines, including the arithmetic behind
 * revenue and impression values. Billing tests register products with addProduct and record the
 * IAPListener's callbacks as strings in reports. Sign-in tests feed activity results into the
 * helper and check the backend, preferences and games clients that follow. setUp clears the log
 * before each test, and signOut resets the Google account and App.adId that tests change.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.PlacementType;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest extends AppTestBase {

    private App app;
    private PlatformHelper helper;
    private Activity activity;
    /**
     * Listener callbacks as strings in arrival order: "data <status>" for product data and
     * "<status> <sku> <token>" for purchases.
     */
    private final List<String> reports = new ArrayList<>();
    /**
     * Product map from the latest data callback; held by reference so a second setup can be
     * checked for the same map.
     */
    private Map<String, IAPProduct> products;


    @Before
    public void setUp() {
        // Idling after fetching the application runs work queued while the app started, before the
        // helper is used.
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Shared instance; its IAP setup and kept payouts last across calls within a test.
        helper = PlatformHelper.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared last, so start-up logging does not count in tests that compare the whole log.
        ShadowLog.clear();
    }

    @After
    public void signOut() {
        // Signs out so a Google account signed in by one test is not seen by the next; adId is
        // static and the advertising-id test sets it.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        App.adId = null;
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Most recent message for the tag, or null when nothing was logged.
     */
    private static String lastLog(String tag) {
        List<String> messages = logs(tag);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void analyticsEventsAndUserProperties() {
        Bundle params = new Bundle();
        params.putInt("pack", 12);
        helper.sendEvents("LevelUp");
        helper.sendEvents("PackOpen", params);
        helper.setUserProperty("WebPackageCode", "42");
        // The ad status flag is logged as Status=1 for true and Status=0 for false; an event sent
        // without a Bundle shows {}.
        helper.sendAdEnabledStatusUpdatedEvent(true);
        helper.sendAdEnabledStatusUpdatedEvent(false);

        assertEquals(List.of("logEvent LevelUp {}", "logEvent PackOpen {pack=12}", "setUserProperty WebPackageCode=42",
                "logEvent GOWAdsStatusUpdate {Status=1}", "logEvent GOWAdsStatusUpdate {Status=0}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void revValueEventKeepsTheUnsentFractionOfCents() {
        // The logged value is the input divided by 100000: 2500 → 0.025 dollars, which is 2.5
        // cents, so 2 whole cents go out and 0.5 cent is kept in app_unsentcents.
        helper.sendRevValueEvent(2500, "fyber");
        assertEquals("logEvent RevGenerated_Dollars {currency=USD, value=0.025}", lastLog("FirebaseAnalytics"));
        assertEquals(0.5, prefs().getFloat("app_unsentcents", -1), 1e-6);

        // 0.5 kept + 3.75 new: the whole cents are taken off, 0.25 is kept
        helper.sendRevValueEvent(3750, "fyber");
        assertEquals("logEvent RevGenerated_Dollars {currency=USD, value=0.0375}", lastLog("FirebaseAnalytics"));
        assertEquals(0.25, prefs().getFloat("app_unsentcents", -1), 1e-6);
    }

    private static android.content.SharedPreferences prefs() {
        // Default shared preferences of the application, where the helper keeps the unsent cents
        // and the Google id.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void adViewEventsReportTheImpression() {
        // Parameters pass through as given, with USD added as currency; keys appear sorted by
        // name.
        helper.sendAdViewEventV2("Ironsource", "Rewarded", "unit7", "vungle", 0.0125, "BID");
        assertEquals("logEvent ad_impression {ad_format=Rewarded, ad_platform=Ironsource, ad_source=vungle, ad_unit_name=unit7, "
                + "currency=USD, precision=BID, value=0.0125}", lastLog("FirebaseAnalytics"));

        // An exact payout is kept per placement and stands in for a later undisclosed one
        helper.sendFyberAdViewEvent(new ImpressionData(PlacementType.REWARDED, 0.02, ImpressionData.PriceAccuracy.PROGRAMMATIC,
                null, null, "cr1", "imp1", null, null, null, null));
        // With no instance id, ad_unit_name falls back to a fixed id for rewarded placements; with
        // no demand source, ad_source and demandsource are both fyber.
        assertEquals("logEvent ad_impression {ad_format=Rewarded Ad, ad_platform=Fyber, ad_source=fyber, ad_unit_name=300917, "
                + "creativeid=cr1, currency=USD, demandsource=fyber, impressionid=imp1, precision=exact, value=0.02}",
                lastLog("FirebaseAnalytics"));
        // No price given: the value 0.02 is the exact payout kept from the rewarded impression
        // above, now marked estimated, and missing ids are logged as empty.
        helper.sendFyberAdViewEvent(new ImpressionData(PlacementType.REWARDED));
        assertEquals("logEvent ad_impression {ad_format=Rewarded Ad, ad_platform=Fyber, ad_source=fyber, ad_unit_name=300917, "
                + "creativeid=, currency=USD, demandsource=fyber, impressionid=, precision=estimated, value=0.02}",
                lastLog("FirebaseAnalytics"));
        // Nothing kept for interstitials: an undisclosed payout stays as given
        helper.sendFyberAdViewEvent(new ImpressionData(PlacementType.INTERSTITIAL, 0.004, ImpressionData.PriceAccuracy.UNDISCLOSED,
                "inst5", "AdMob", null, null, null, null, null, null));
        // Here ad_source is the demand source lowercased, while demandsource keeps its case;
        // interstitials are reported as Fullscreen.
        assertEquals("logEvent ad_impression {ad_format=Fullscreen, ad_platform=Fyber, ad_source=admob, ad_unit_name=inst5, "
                + "creativeid=, currency=USD, demandsource=AdMob, impressionid=, precision=estimated, value=0.004}",
                lastLog("FirebaseAnalytics"));
    }

    @Test
    public void bannerImpressionEventNamesKnownNetworksAndKeepsThePayout() {
        // A known network's name, lowercased, becomes ad_source, and the exact 0.001 is kept for
        // later banners.
        helper.sendFyberBannerAdViewEvent(new ImpressionData(PlacementType.BANNER, 0.001, ImpressionData.PriceAccuracy.PROGRAMMATIC,
                null, "Meta Audience Network Bidder", "cr9", "imp9", "adv.example", "camp3", "sdk", "1.0"));
        assertEquals("logEvent ad_impression {ad_format=Banner, ad_platform=Fyber, ad_source=meta audience network bidder, "
                + "ad_unit_name=760955, creativeid=cr9, currency=USD, demandsource=Meta Audience Network Bidder, impressionid=imp9, "
                + "precision=exact, value=0.001}", lastLog("FirebaseAnalytics"));

        // An unknown network gives ad_source fyber, and the undisclosed zero price becomes the
        // kept 0.001.
        helper.sendFyberBannerAdViewEvent(new ImpressionData(PlacementType.BANNER, 0, ImpressionData.PriceAccuracy.UNDISCLOSED,
                "inst2", "SomeNet", null, null, null, null, null, null));
        assertEquals("logEvent ad_impression {ad_format=Banner, ad_platform=Fyber, ad_source=fyber, ad_unit_name=inst2, "
                + "creativeid=null, currency=USD, demandsource=SomeNet, impressionid=null, precision=estimated, value=0.001}",
                lastLog("FirebaseAnalytics"));

        // PREDICTED accuracy is logged as publisher_defined with its own 0.003; with no instance
        // id, ad_unit_name is Default.
        helper.sendFyberBannerAdViewEvent(new ImpressionData(PlacementType.BANNER, 0.003, ImpressionData.PriceAccuracy.PREDICTED,
                null, null, null, null, null, null, null, null));
        assertEquals("logEvent ad_impression {ad_format=Banner, ad_platform=Fyber, ad_source=fyber, ad_unit_name=Default, "
                + "creativeid=null, currency=USD, demandsource=fyber, impressionid=null, precision=publisher_defined, value=0.003}",
                lastLog("FirebaseAnalytics"));
    }

    /**
     * Records each callback in reports and keeps the latest product map; of a purchase only
     * status, product id and token are recorded.
     */
    private final PlatformHelper.IAPListener iapListener = new PlatformHelper.IAPListener() {
        @Override
        public void onIAPProductDataRequest(String status, Map<String, IAPProduct> skuList) {
            reports.add("data " + status);
            products = skuList;
        }

        @Override
        public void onIAPProductPurchase(String status, String productId, String purchaseToken, String developerPayload, String orderId) {
            reports.add(status + " " + productId + " " + purchaseToken);
        }
    };

    /**
     * Registers an in-app product with the billing client; price_amount_micros is the price ×
     * 1,000,000, e.g. $2.99 → 2990000.
     */
    private static void addProduct(String sku, String price, long micros) throws Exception {
        BillingClient.addTestProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"title\":\"Title " + sku
                + "\",\"description\":\"About " + sku + "\",\"price\":\"" + price + "\",\"price_currency_code\":\"USD\","
                + "\"price_amount_micros\":" + micros + "}"));
    }

    @Test
    public void billingSetupHandsTheListedProductsToTheListener() throws Exception {
        addProduct("dayhintunlock", "$1.99", 1990000);
        addProduct("unlistedsku", "$9.99", 9990000);
        // Before setup, even a registered product cannot be bought.
        assertFalse(helper.purchaseIAP(activity, "dayhintunlock"));

        helper.setIAPListener(iapListener);
        helper.setupIAP(activity);
        // Idled so the setup callbacks have run before the state, log and listener are checked.
        idle();
        assertEquals(0, helper.getIAPSetupState());
        assertEquals(List.of("logEvent IAP_SetupFinished {ResponseCode=0}"), logs("FirebaseAnalytics"));
        assertEquals(List.of("data SUCCESSFUL"), reports);
        IAPProduct product = products.get("dayhintunlock");
        assertEquals("Title dayhintunlock", product.getTitle());
        assertEquals("About dayhintunlock", product.getDescription());
        // Only SKUs the helper knows are handed on: a product registered with the billing client
        // but not among them is left out and cannot be bought.
        assertFalse(products.containsKey("unlistedsku"));
        assertFalse(helper.purchaseIAP(activity, "unlistedsku"));

        // Set up once: the next call hands on the same products without connecting again
        Map<String, IAPProduct> first = products;
        helper.setupIAP(activity);
        idle();
        assertEquals(List.of("data SUCCESSFUL", "data SUCCESSFUL"), reports);
        assertSame(first, products);
        // Still one analytics line, since the second setup logged no new IAP_SetupFinished.
        assertEquals(1, logs("FirebaseAnalytics").size());
    }

    @Test
    public void purchaseIsReportedOnlyWhenGrantedAndAnOwnedOneAgainUntilConsumed() throws Exception {
        addProduct("weekhintunlock", "$2.99", 2990000);
        helper.setIAPListener(iapListener);
        helper.setupIAP(activity);
        idle();
        reports.clear();

        // True means the purchase flow was started, not that anything was bought; without a
        // granted purchase the listener hears USER_CANCELED with no product or token.
        assertTrue(helper.purchaseIAP(activity, "weekhintunlock"));
        idle();
        assertEquals(List.of("USER_CANCELED null null"), reports);

        // Once granted, the purchase succeeds and its token is cut from the report for consuming
        // later.
        BillingClient.grantTestPurchase("weekhintunlock");
        assertTrue(helper.purchaseIAP(activity, "weekhintunlock"));
        idle();
        assertTrue(reports.get(1).startsWith("SUCCESSFUL weekhintunlock "));
        String token = reports.get(1).substring("SUCCESSFUL weekhintunlock ".length());

        // Not consumed: the store answers ITEM_ALREADY_OWNED and the owned purchase is reported again
        ShadowLog.clear();
        helper.purchaseIAP(activity, "weekhintunlock");
        idle();
        // Earlier reports are skipped, and the repeat must carry the same token as the first
        // success.
        assertTrue(reports.subList(2, reports.size()).contains("SUCCESSFUL weekhintunlock " + token));
        assertTrue(logs("FirebaseAnalytics").contains("logEvent IAP_PurchaseUpdated {ResponseCode=7}"));
        // The fulfilled event takes the amount from price_amount_micros: 2990000 / 1,000,000 =
        // 2.99.
        assertTrue(logs("FirebaseAnalytics").contains("logEvent IAP_Purchase_Fulfilled {ResponseCode=0, amount=2.99, currency=USD}"));

        helper.consumeIAP(token, "weekhintunlock");
        idle();
        assertEquals("logEvent IAP_ConsumeComplete {ResponseCode=0}", lastLog("FirebaseAnalytics"));
        // A second consume of the same token is logged with a non-zero response code, 8.
        helper.consumeIAP(token, "weekhintunlock");
        idle();
        assertEquals("logEvent IAP_ConsumeComplete {ResponseCode=8}", lastLog("FirebaseAnalytics"));
    }

    /**
     * Result intent carrying a Google account id and a token derived from it.
     */
    private static Intent signInResult(String id) {
        Intent result = new Intent();
        result.putExtra(GoogleSignIn.EXTRA_ID, id);
        result.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "token-" + id);
        return result;
    }

    @Test
    public void playGamesSignInGoesOnToTheBackend() {
        helper.intialiseGPGS();
        helper.signinGPGS(activity);
        // The helper starts Google sign-in for a result; its request code is the one a result must
        // carry to count.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());

        // A cancelled sign-in, and the results of other requests, sign no one in
        helper.handleGPGSSigninActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, new Intent());
        helper.handleGPGSSigninActivityResult(activity, started.requestCode + 1, Activity.RESULT_OK, signInResult("g-1"));
        idle();
        // Only the cancelled result is logged as a sign-in result; the one with another request
        // code is ignored.
        assertEquals(List.of("handleSignInResult | signInResult:failed code=" + GoogleSignIn.SIGN_IN_CANCELLED), logs("PlatformHelper")
                .stream().filter(m -> m.startsWith("handleSignInResult")).collect(java.util.stream.Collectors.toList()));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));

        helper.handleGPGSSigninActivityResult(activity, started.requestCode, Activity.RESULT_OK, signInResult("g-1"));
        idle();
        assertTrue(logs("FirebaseAnalytics").contains("logEvent ReloginGoogleSuccess {}"));
        // After a good result the Google id is stored under gplus and the Firebase user gains a
        // google.com provider.
        assertEquals("g-1", prefs().getString("gplus", null));
        assertEquals("google.com", FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(0).getProviderId());

        helper.signoutGPGS();
        // Signing out clears the last signed-in account.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void leaderboardAndAchievementsNeedAGoogleSignIn() {
        // Without a Google sign-in neither call reaches the games clients, whose logs stay empty.
        helper.updateLeaderboard();
        helper.updateAchievements();
        assertEquals(List.of(), logs("LeaderboardsClient"));
        assertEquals(List.of(), logs("AchievementsClient"));

        helper.intialiseGPGS();
        // The sign-in result is handed in directly with request code 9001, without starting the
        // flow first.
        helper.handleGPGSSigninActivityResult(activity, 9001, Activity.RESULT_OK, signInResult("g-2"));
        idle();
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        int playerId = db.getPlayer().getId();
        List<HashMap<String, Object>> packs = new ArrayList<>();
        // Five packs, ids 2 to 6, each at level 21 and sublevel 0, stored for the local player.
        for (int packId = 2; packId <= 6; packId++) {
            HashMap<String, Object> pack = new HashMap<>();
            pack.put("packId", packId);
            pack.put("level", 21);
            pack.put("sublevel", 0);
            pack.put("updatedate", new java.util.Date());
            packs.add(pack);
        }
        db.updatePlayerPacks(playerId, packs);

        helper.updateAchievements();
        // This progress unlocks exactly two achievements, in this order, for the signed-in player.
        assertEquals(List.of("unlock | CgkInt3skNkOEAIQAQ | player g-2", "unlock | CgkInt3skNkOEAIQAg | player g-2"),
                logs("AchievementsClient"));
        helper.updateLeaderboard();
        // The leaderboard receives the player's score as the database computes it.
        assertEquals(List.of("submitScore | CgkInt3skNkOEAIQBg = " + db.getPlayerScore(playerId) + " | player g-2"),
                logs("LeaderboardsClient"));

        helper.showLeaderboard(activity);
        helper.showAchievements(activity);
        idle();
        Map<String, ShadowActivity.IntentForResult> started = new HashMap<>();
        // Drains every activity started for a result, keyed by intent action.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started.put(next.intent.getAction(), next);
        }
        ShadowActivity.IntentForResult leaderboard = started.get(LeaderboardsClient.ACTION_SHOW_LEADERBOARD);
        ShadowActivity.IntentForResult achievements = started.get(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS);
        assertEquals("CgkInt3skNkOEAIQBg", leaderboard.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // The two screens are started with different request codes.
        assertNotEquals(leaderboard.requestCode, achievements.requestCode);
    }

    @Test
    public void profilePictureFromCameraOrPickerIsUploaded() throws Exception {
        // Upload target in the app's files directory, under the score manager's user id.
        File uploaded = new File(app.getFilesDir(), "firebase-storage/userprofile/" + PopScoreManager.getInstance().getUserId()
                + "/profilepic.jpg");
        Intent photo = new Intent();
        photo.putExtra("data", Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // A cancelled result and a request code other than 11001 upload nothing.
        helper.handleProfilePicActivityResult(activity, 11001, Activity.RESULT_CANCELED, photo);
        helper.handleProfilePicActivityResult(activity, 9001, Activity.RESULT_OK, photo);
        assertFalse(uploaded.exists());
        // Request code 11001 with a bitmap under "data" uploads it as profilepic.jpg.
        helper.handleProfilePicActivityResult(activity, 11001, Activity.RESULT_OK, photo);
        idle();
        assertTrue(uploaded.length() > 0);
        assertTrue(uploaded.delete());

        // A picked picture that can't be opened
        Intent missing = new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "missing.png")));
        // Request code 11002 carries a picked file's URI; a file that cannot be opened shows a
        // toast and uploads nothing.
        helper.handleProfilePicActivityResult(activity, 11002, Activity.RESULT_OK, missing);
        assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
        assertFalse(uploaded.exists());

        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes an 80 × 60 PNG for the picker case to open.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        helper.handleProfilePicActivityResult(activity, 11002, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertTrue(uploaded.length() > 0);
    }

    @Test
    public void advertisingIdIsLeftAsItWasWithoutPlayServices() throws Exception {
        App.adId = "kept";
        // Snapshot of running threads, so any thread started by getGoogleAdID can be found and
        // joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        helper.getGoogleAdID();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Each new thread gets up to 5 s to finish before the check.
                thread.join(5000);
            }
        }
        // Without Play Services the lookup leaves the earlier value in place.
        assertEquals("kept", App.adId);
    }
}
