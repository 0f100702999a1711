/*
 * Runs the app's start path under Robolectric and prints what happens instead of asserting
 * anything. It resolves the launcher activity from the manifest and builds it, then builds
 * whichever activity the launcher started, using that same intent. It prints the visible view tree
 * and the game portal's bridge, tries a screenshot, and finally opens the portal screen of each
 * service portal. The WebView package is installed first because the Capacitor bridges created
 * along the way need a reported WebView package.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginHandle;

import io.ionic.portals.PortalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start, with Robolectric as the host: launches the manifest's launcher activity, follows it to the
 * game screen and prints what the screen shows, then opens the MP and rank portals' screen. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebPage.installWebView();
        Context app = RuntimeEnvironment.getApplication();
        // Limiting the intent to the app's own package makes resolveActivity pick this app's
        // launcher activity and not one from another installed package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcherClass = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        System.out.println("Launcher: " + launcherClass);
        Activity splash = Robolectric.buildActivity(Class.forName(launcherClass).asSubclass(Activity.class)).setup().get();
        // setup() takes the launcher through create, start and resume, but an activity it starts
        // is only recorded. So that activity is built by hand next, from the recorded intent, so
        // that its extras arrive.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Opens: " + next.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        System.out.println("Screen of " + game.getClass().getSimpleName() + ":");
        print(game.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        PortalView portal = game.findViewById(R.id.webgameportal);
        Bridge bridge = portal.getBridge();
        System.out.println("Portal WEBGAME_PORTAL at " + bridge.getServerBasePath() + ", page " + bridge.getWebView().getUrl());
        printPlugins(bridge, "PQ", "Ads");

        View root = game.getWindow().getDecorView();
        try {
            // Native graphics mode lets the view draw into a real bitmap. A zero width or height,
            // a missing target directory or unavailable native graphics would throw here, and the
            // catch turns any of these into a printed line so the run continues.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No screenshot here: " + e);
        }

        // The service portals' screen, as an intent naming each portal opens it
        for (String[] portalPlugins : new String[][] {{"MP_PORTAL", "MPPlugin", "Storage"}, {"RANK_PORTAL", "LB"}}) {
            // Each row holds a portal id followed by the plugins to check. For {"RANK_PORTAL",
            // "LB"}, copyOfRange yields just ["LB"].
            Intent intent = new Intent(app, PortalActivity.class).putExtra("portal", portalPlugins[0]);
            Activity screen = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
            // The portal screen's PortalView is read as the first child of the content frame.
            PortalView view = (PortalView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("Portal " + portalPlugins[0] + " on " + screen.getClass().getSimpleName() + " at "
                + view.getBridge().getServerBasePath());
            printPlugins(view.getBridge(), Arrays.copyOfRange(portalPlugins, 1, portalPlugins.length));
        }
    }

    private static void printPlugins(Bridge bridge, String... plugins) {
        for (String plugin : plugins) {
            PluginHandle handle = bridge.getPlugin(plugin);
            // Prints "loaded" with the class of the plugin instance when the handle has one, and
            // "not loaded" otherwise.
            System.out.println("  plugin " + plugin + ": " + (handle.getInstance() != null ? "loaded (" + handle.getInstance().getClass().getName() + ")" : "not loaded"));
        }
    }

    /**
     * Dumps the view tree depth first. A view that is not VISIBLE is skipped together with its
     * whole subtree, and each level adds two spaces of indent. A line reads like TextView #title
     * "Play" 200x60: the id part appears only when the view has an id, and the quoted text only
     * for TextView and its subclasses.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
            + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
