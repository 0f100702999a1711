/*
 * Sends explicit broadcasts to each receiver and idles the main looper so onReceive runs. Each
 * test then checks App's static flags and the messages logged under the receiver's tag. The flags
 * are static and shared across tests, so resetFlags restores them after each one. The class also
 * calls the application's onTrimMemory directly, and binds SyncService to start a sync the way the
 * system's sync manager would.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.zalrilor.onehundredpicsquiz.sync.SyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends AppTestBase {

    @After
    public void resetFlags() {
        App.gowAdsEnabled = true;
        App.shareChosenComponentName = "";
        App.specialOfferChecked = false;
        App.timeCheckSinceBackground = false;
    }

    private static void send(Class<?> receiver, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Naming the component makes the broadcast explicit, so only that receiver gets it; the
        // idle then runs its onReceive.
        app.sendBroadcast(intent.setComponent(new ComponentName(app, receiver)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        // Only the message texts, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void ltvReceiverStoresAndSendsOnlyAChangedAdsFlag() {
        // Lets the app's own start-up finish first, so its log lines are cleared and only the
        // receiver's events remain.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        send(LTVBroadcastReceiver.class, new Intent().putExtra("adsEnabled", false));
        assertFalse(App.gowAdsEnabled);
        // A second false is not logged again; the intent without the extra reads as enabled, so it
        // logs Status=1.
        send(LTVBroadcastReceiver.class, new Intent().putExtra("adsEnabled", false));
        send(LTVBroadcastReceiver.class, new Intent()); // no extra counts as enabled
        assertTrue(App.gowAdsEnabled);
        assertEquals(List.of("logEvent GOWAdsStatusUpdate {Status=0}", "logEvent GOWAdsStatusUpdate {Status=1}"),
                messages("FirebaseAnalytics"));
    }

    @Test
    public void oneSignalReceiverReadsTheNotificationAndSurvivesAMissingOne() {
        ShadowLog.clear();
        Bundle data = new Bundle();
        data.putString("alert", "New pack!");
        data.putString("title", "Pics");
        data.putBoolean("isActive", true);
        data.putString("custom", "{\"refreshstore\":{\"pack\":12}}");
        send(OneSignalBroadcastReceiver.class, new Intent().putExtra("data", data));
        // An intent with no data bundle logs nothing and throws nothing.
        send(OneSignalBroadcastReceiver.class, new Intent());
        data.putString("custom", "not json");
        // Custom text that is not JSON still logs the content, title and active lines, but no
        // additionalData line.
        send(OneSignalBroadcastReceiver.class, new Intent().putExtra("data", data));
        assertEquals(List.of("Notification content: New pack!", "Notification title: Pics", "Is Your App Active: true",
                "additionalData: {\"pack\":12}", "Notification content: New pack!", "Notification title: Pics",
                "Is Your App Active: true"), messages("OneSignalBroadcastRec"));
    }

    @Test
    public void shareReceiverKeepsTheChosenPackage() {
        send(ShareBroadcastReceiver.class, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.chat", "com.example.chat.Share")));
        // Only the package of the chosen component is kept, not its class name.
        assertEquals("com.example.chat", App.shareChosenComponentName);
    }

    @Test
    public void memoryBossClearsTheSessionFlagsWhenTheUiIsHidden() {
        Application app = RuntimeEnvironment.getApplication();
        App.specialOfferChecked = true;
        App.timeCheckSinceBackground = true;
        // RUNNING_LOW leaves both flags set; only UI_HIDDEN clears them.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(App.specialOfferChecked);
        assertTrue(App.timeCheckSinceBackground);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(App.specialOfferChecked);
        assertFalse(App.timeCheckSinceBackground);
    }

    @Test
    public void syncServiceRunsTheAdaptersSync() throws Exception {
        String authority = "com.zalrilor.onehundredpicsquiz";
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Binding with the SyncAdapter action returns the adapter's binder, used through its
        // interface as the sync manager would use it.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        CompletableFuture<SyncResult> finished = new CompletableFuture<>();
        Bundle extras = new Bundle();
        extras.putString("pack", "12");
        ShadowLog.clear();

        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // only the system's sync manager may start a sync
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult result) { finished.complete(result); }
        }, authority, new Account("player", authority), extras);

        // Waits up to ten seconds for onFinished, since the sync reports back through the
        // context's callback and not as a return value.
        assertFalse(finished.get(10, TimeUnit.SECONDS).hasError());
        // The adapter logs the account name, then each extra as key[value] followed by a space.
        assertEquals(List.of("onPerformSync for account[player]. Extras: pack[12] "), messages("SyncAdapter"));
    }
}
