/*
 * Checks two parts of App in Robolectric: the consent flow of Google's User Messaging Platform,
 * read back through IAB strings kept in default shared preferences, and how ad callbacks become
 * analytics events. The consent test is one ordered sequence on a single App and activity. Each
 * step starts from the status the step before left, and each asynchronous call is followed by
 * running the main looper so its callbacks have landed before the asserts. The logging test
 * compares, line by line, what two analytics log tags received.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentInformation.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppAdsTest extends AppTestBase {

    @Test
    public void umpConsentUpdateFormStatusAndIabStrings() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Before any update the status is UNKNOWN, and consent is neither required nor available.
        assertEquals(ConsentStatus.UNKNOWN, app.getUMPConsentStatus());
        assertFalse(app.getUMPIsConsentRequired());
        assertFalse(app.getUMPIsConsentAvailable());

        // What the UMP SDK keeps from an earlier consent: vendor 2 and 4 agreed, two additional-consent vendors.
        prefs.edit().putString("IABTCF_VendorConsents", "0101").putString("IABTCF_AddtlConsent", "1~7.12").apply();
        app.updateUMPConsentInformation(activity);
        // The update's result comes through the main looper, so the looper is run here before the
        // asserts read it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConsentStatus.REQUIRED, app.getUMPConsentStatus());
        assertTrue(app.getUMPIsConsentRequired());
        assertTrue(app.getUMPIsConsentAvailable());
        assertEquals(ConsentStatus.REQUIRED, app.getInferredConsentStatus());
        // With "0101", networks 2 and 4 fall on a '1' and network 1 on a '0'. Network 5 lies past
        // the end of the string and gives false.
        assertFalse(app.checkIABConsentForNetwork(1));
        assertTrue(app.checkIABConsentForNetwork(2));
        assertTrue(app.checkIABConsentForNetwork(4));
        assertFalse(app.checkIABConsentForNetwork(5));

        List<Integer> finished = new ArrayList<>();
        // An empty list after the tilde makes the inferred status NOT_REQUIRED once the form is
        // dismissed.
        prefs.edit().putString("IABTCF_AddtlConsent", "1~").apply();
        // This call is not forced. The form shows because consent is still required at this point,
        // and the callback gets OBTAINED.
        app.showUMPForm(activity, false, finished::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ConsentStatus.OBTAINED), finished);
        assertEquals(ConsentStatus.NOT_REQUIRED, app.getInferredConsentStatus());
        assertFalse(app.getUMPIsConsentRequired());
        assertTrue(app.getUMPIsConsentAvailable());

        // Consent is no longer required: only a forced call shows the form, which was loaded again after dismissal.
        app.showUMPForm(activity, false, finished::add);
        shadowOf(Looper.getMainLooper()).idle();
        // The unforced call finished no form, so finished still holds one status.
        assertEquals(1, finished.size());
        prefs.edit().putString("IABTCF_AddtlConsent", "1~x").apply();
        // Passing true forces the form to show even though consent is not required.
        app.showUMPForm(activity, true, finished::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, finished.size());
        assertEquals(ConsentStatus.NOT_REQUIRED, app.getInferredConsentStatus()); // a bad string keeps the last status
    }

    @Test
    public void logAdEventSendsFillAndShownEventsOnly() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Clearing drops the log lines written while the App was set up, so only these five calls
        // are compared.
        ShadowLog.clear();

        // Only calls whose second argument is 1 or 3 are logged, as a fill or a shown event. The
        // calls with 0 and 2 leave no line.
        app.logAdEvent(1, 1, "fairbid", "300918");
        app.logAdEvent(2, 3, "ironsource", "video");
        app.logAdEvent(0, 0, "fairbid", "760955");
        app.logAdEvent(3, 2, "fairbid", "300917");
        // An unrecognised first argument leaves the type part of the name empty, which gives
        // Ad__Shown_Event.
        app.logAdEvent(9, 3, "other", "x");

        assertEquals(List.of("logEvent Ad_Static_Fill_Event {adnetwork=fairbid}",
                "logEvent Ad_Video_Shown_Event {adnetwork=ironsource}", "logEvent Ad__Shown_Event {adnetwork=other}"),
                messages("FirebaseAnalytics"));
        assertEquals(List.of("logEvent | Ad_Static_Fill_Event | adnetwork=fairbid",
                "logEvent | Ad_Video_Shown_Event | adnetwork=ironsource", "logEvent | Ad__Shown_Event | adnetwork=other"),
                messages("AppEventsLogger"));
    }

    /**
     * Collects the message text of each entry ShadowLog holds for one tag, in its stored order.
     */
    private static List<String> messages(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }
}
