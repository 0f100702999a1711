/*
 * Tests App's time handling under UTC: the SNTP network time fetched once per foreground period,
 * the daily reward check built on it, retention days, time spent in activities and calendar day
 * counts. A UDP server on the loopback address answers the app's SNTP queries, and its host and
 * port reach the app through system properties. App's static fields and the JVM default zone
 * outlive the App that Robolectric builds for each test. For that reason the @After step restores
 * the zone, closes the socket and resets those statics.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppTimeTest extends AppTestBase {

    private static final long DAY = 86400L;
    private TimeZone zone;
    private DatagramSocket server;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Closing the socket makes the blocked receive throw, which ends the reply thread through
        // its catch.
        if (server != null) server.close();
        // JUnit runs this step before AppTestBase's @After, which then sets both properties back
        // to its loopback values.
        System.clearProperty("sntp.host");
        System.clearProperty("sntp.port");
        App.timeCheckSinceBackground = false;
        App.appResumedDate = null;
        App.dailyRewardEnabled = 0;
        App.dailyRewardConfigList = null;
        App.dailyRewardConfigProbOrderList = null;
    }

    /** A local SNTP server: replies to each request with the next of the given {stratum, seconds since 1970}. */
    private void serveSntp(long[]... replies) throws Exception {
        server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("sntp.host", "127.0.0.1");
        System.setProperty("sntp.port", String.valueOf(server.getLocalPort()));
        // Answers requests one at a time, each with the next reply, and stops after the last one.
        new Thread(() -> {
            try {
                for (long[] reply : replies) {
                    DatagramPacket request = new DatagramPacket(new byte[48], 48);
                    server.receive(request);
                    byte[] data = new byte[48];
                    data[0] = 0x24; // version 4, mode 4 (server)
                    // The second byte is the stratum. A stratum of 0 is what the test uses as a
                    // bad reply.
                    data[1] = (byte) reply[0];
                    // NTP counts seconds from 1900, so the offset to the 1970 epoch, 2208988800
                    // seconds, is added.
                    long seconds = reply[1] + 2208988800L;
                    // Bytes 40 to 43 take the transmit seconds high byte first, with shifts of 24,
                    // 16, 8 and 0.
                    for (int i = 0; i < 4; i++) data[40 + i] = (byte) (seconds >>> (24 - 8 * i));
                    server.send(new DatagramPacket(data, 48, request.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
    }

    /**
     * Runs the main looper every 10 ms until the count reaches expected or 10 seconds pass. The
     * exact-count assert then also fails if more broadcasts arrived than expected.
     */
    private static void waitFor(AtomicInteger count, int expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (count.get() < expected && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, count.get());
    }

    @Test
    public void networkTimeOncePerForegroundAndTheDailyRewardCheck() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Three days after the first load, so the reward check below records day 3.
        long serverTime = App.firstLoadTS + 3 * DAY;
        // The first reply is valid, with stratum 1. The second, with stratum 0, answers the query
        // made after the background step.
        serveSntp(new long[] {1, serverTime}, new long[] {0, serverTime});
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter("network-timeupdate-complete"));

        App.dailyRewardEnabled = 1;
        App.dailyRewardConfigList = new ArrayList<>();
        App.dailyRewardConfigProbOrderList = new ArrayList<>();
        // Without a network time the check returns true but writes no shown day.
        assertTrue(app.showDailyRewardPopup(activity, false)); // no network time yet: nothing recorded
        assertFalse(prefs.contains("dailyrewardshownday"));

        app.updateNetworkTime();
        waitFor(broadcasts, 1);
        assertEquals(serverTime * 1000, App.appResumedDate.getTime());
        assertTrue(app.showDailyRewardPopup(activity, false));
        assertEquals(3, prefs.getInt("dailyrewardshownday", 0));
        // The same day again gives false unless the second argument forces it, as the next line
        // does.
        assertFalse(app.showDailyRewardPopup(activity, false));
        assertTrue(app.showDailyRewardPopup(activity, true));

        app.updateNetworkTime(); // still in the foreground: no new query
        // The pause gives any stray query time to finish, so a second broadcast would be counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.get());

        // Back from the background the time is asked again; a bad reply (stratum 0) still ends in the broadcast.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // onTrimMemory with UI_HIDDEN marks the app as gone to the background, so this call
        // queries again.
        app.updateNetworkTime();
        waitFor(broadcasts, 2);
        // The stratum-0 answer leaves no date at all rather than keeping the earlier one.
        assertNull(App.appResumedDate);
        assertTrue(App.timeCheckSinceBackground);
    }

    @Test
    public void retentionDayResetsTheDailyAdCountOncePerDay() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // First load five days ago, last retention day 2, and seven ads counted today.
        prefs.edit().putLong("firstloadtimestamp", System.currentTimeMillis() / 1000 - 5 * DAY)
                .putInt("LastRetentionDay", 2).putInt("dayadcount", 7).apply();

        App.updateRetentionEvent();
        // The retention day moves from 2 to 5, and that change resets the day's ad count to 0.
        assertEquals(5, prefs.getInt("LastRetentionDay", 0));
        assertEquals(0, prefs.getInt("dayadcount", -1));

        prefs.edit().putInt("dayadcount", 3).apply();
        App.updateRetentionEvent();
        assertEquals(3, prefs.getInt("dayadcount", -1));
    }

    @Test
    public void sessionTimeAddsUpFromResumeToPause() {
        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putLong("totalapptime", 50).apply();

        app.resumeActivity();
        long resumed = prefs.getLong("sessiontimestamp", 0);
        assertEquals(System.currentTimeMillis() / 1000, resumed, 1);
        prefs.edit().putLong("sessiontimestamp", resumed - 100).apply(); // 100 s in the activity
        app.pauseActivity();
        // The stored 50 plus the 100 s since the backdated resume gives 150, within one second.
        assertEquals(150, prefs.getLong("totalapptime", 0), 1);
        assertEquals(resumed, prefs.getLong("sessiontimestamp", 0), 1);
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossYears() {
        // Putting the later date first still gives a positive count. February 2023 has 28 days.
        assertEquals(28, App.daysBetween(new GregorianCalendar(2023, Calendar.MARCH, 1), new GregorianCalendar(2023, Calendar.FEBRUARY, 1)));
        // Only 74 hours apart, yet four calendar days lie between 30 December and 3 January.
        assertEquals(4, App.daysBetween(new GregorianCalendar(2023, Calendar.DECEMBER, 30, 23, 0), new GregorianCalendar(2024, Calendar.JANUARY, 3, 1, 0)));
        assertEquals(4, App.daysBetween(new GregorianCalendar(2024, Calendar.JANUARY, 3), new GregorianCalendar(2023, Calendar.DECEMBER, 30)));
        // 2024 is a leap year, so the next line's span is 365 + 366 = 731.
        assertEquals(366, App.daysBetween(new GregorianCalendar(2023, Calendar.DECEMBER, 31), new GregorianCalendar(2024, Calendar.DECEMBER, 31)));
        assertEquals(731, App.daysBetween(new GregorianCalendar(2023, Calendar.JANUARY, 1), new GregorianCalendar(2025, Calendar.JANUARY, 1)));
    }
}
