package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric makes a new App for each test, but singletons live on in the JVM: they are dropped after
 * each test so that the next App.onCreate builds them again on its own data dirs. The server settings
 * that a test changed go back to the closed loopback ports the pom gives.
 */
public abstract class AppTestBase {

    /**
     * Each name must load, or Class.forName throws and every test's teardown fails. Only static
     * fields of the class's own type are cleared.
     */
    private static final String[] SINGLETONS = {
        "com.zalrilor.onehundredpicsquiz.DatabaseHandler", "com.zalrilor.onehundredpicsquiz.BackendHandler",
        "com.zalrilor.onehundredpicsquiz.PlatformHelper", "com.zalrilor.onehundredpicsquiz.SoundPlayer",
        "com.zalrilor.onehundredpicsquiz.PopScoreManager", "com.zalrilor.onehundredpicsquiz.AdsHelper",
        "com.zalrilor.onehundredpicsquiz.MPManager", "com.zalrilor.onehundredpicsquiz.HTMLFileManager",
        "com.zalrilor.onehundredpicsquiz.AdsHandler", "com.google.firebase.database.FirebaseDatabase",
        "com.google.firebase.auth.FirebaseAuth", "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
        "com.google.firebase.firestore.FirebaseFirestore", "com.google.firebase.storage.FirebaseStorage",
        "com.amazon.device.ads.AdRegistration", "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    /**
     * Key and value pairs that are written back before the singletons are dropped.
     */
    private static final String[][] SERVERS = {
        {"scoremanager.url", "http://127.0.0.1:9/scoremanager/"}, {"liveupdate.url", "http://127.0.0.1:9/"},
        {"wshost", "http://127.0.0.1:9"}, {"sntp.host", "127.0.0.1"}, {"sntp.port", "0"},
    };

    /** Starts the app from its launcher, as a user does; gives the intent of the screen it opens. */
    static Intent launch() {
        // setup() runs the splash activity's full lifecycle. The result is null if it started no
        // activity.
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
    }

    @After
    public void dropSingletons() throws Exception {
        // Subclass @After methods run before this one, so whatever a test cleared or set ends up
        // back at these values.
        for (String[] server : SERVERS) {
            System.setProperty(server[0], server[1]);
        }
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // A static field typed as its own class is taken as the cached instance. Static
                // fields of other types keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // Needed because the instance fields can be private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
