/*
 * Inflates the splash and game layouts through their generated view-binding classes under
 * Robolectric, and checks that each binding field points at the view with the matching id and at
 * its expected place in the view tree.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.zalrilor.onehundredpicsquiz.databinding.ActivityHtmlgameBinding;
import com.zalrilor.onehundredpicsquiz.databinding.ActivitySplashBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest extends AppTestBase {

    @Test
    public void bindingsInflateAndBindTheLayouts() {
        // Robolectric's application context supplies the inflater, so the layouts inflate from
        // real resources without a device.
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

        ActivitySplashBinding splash = ActivitySplashBinding.inflate(inflater);
        assertEquals(R.id.logo, splash.logo.getId());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Passing the parent with true attaches the inflated root to it, which makes the root the
        // parent's first child, as the next assertion checks.
        ActivityHtmlgameBinding game = ActivityHtmlgameBinding.inflate(inflater, parent, true);
        assertSame(game.getRoot(), parent.getChildAt(0));
        assertSame(game.activitylayout, game.getRoot());
        assertEquals(R.id.webgameportal, game.webgameportal.getId());
        assertSame(game.webViewHolder, game.webgameportal.getParent());
        assertEquals(R.id.splashViewHolder, game.splashViewHolder.getId());
    }
}
