/*
 * Checks that each sound method of the app's SoundPlayer plays exactly one clip, the expected raw
 * resource, and that none of them plays once sound is switched off. It reads the player's private
 * SoundPool by reflection and works through Robolectric's shadow of that pool, which records each
 * playback by resource id.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest extends AppTestBase {

    @Test
    public void eachPlayMethodPlaysItsOwnClipOnlyWhileSoundIsOn() throws Exception {
        RuntimeEnvironment.getApplication();
        SoundPlayer player = App.sp; // App.onCreate loaded the clips and turned sound on from the "sounds" preference
        // Reflection on the private field named sounds: if that field is renamed, getDeclaredField
        // throws NoSuchFieldException and the test fails before any sound is checked.
        Field pool = SoundPlayer.class.getDeclaredField("sounds");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(player));

        // Keys are method references and lambdas, and each is a distinct object, so two entries
        // may share a clip. For example, playCoinWon(7) is expected to reuse the clip of
        // playCoinWon(4), sfx_pointsup_05. The linked map keeps this order, so the first failing
        // call is the one reported.
        Map<Runnable, Integer> plays = new LinkedHashMap<>();
        plays.put(player::playTap, R.raw.hpws_select);
        plays.put(player::playBackToPackList, R.raw.hpws_select_back);
        plays.put(player::playLetterReturn, R.raw.sfx_removeletter);
        plays.put(player::playSmash, R.raw.bling);
        plays.put(player::playLetterSelected, R.raw.sfx_ingame_select);
        plays.put(player::playRevealPuzzlePart, R.raw.sfx_ingame_removesegment);
        plays.put(player::playWordCorrect, R.raw.sfx_puzzlecorrect);
        plays.put(player::playLevelComplete1, R.raw.hpq_sfx_boardscreen_numbersanimate1);
        plays.put(player::playLevelComplete2, R.raw.hpq_sfx_boardscreen_numbersanimate2);
        plays.put(() -> player.playCoinWon(0), R.raw.sfx_pointsup_01);
        plays.put(() -> player.playCoinWon(1), R.raw.sfx_pointsup_02);
        plays.put(() -> player.playCoinWon(2), R.raw.sfx_pointsup_03);
        plays.put(() -> player.playCoinWon(3), R.raw.sfx_pointsup_04);
        plays.put(() -> player.playCoinWon(4), R.raw.sfx_pointsup_05);
        plays.put(() -> player.playCoinWon(7), R.raw.sfx_pointsup_05);
        plays.put(player::playWordWrong, R.raw.game_over);
        plays.put(player::playSlideIn, R.raw.hpws_navigationmenu_in);
        plays.put(player::playSlideOut, R.raw.hpws_navigationmenu_out);
        plays.put(player::playStartGame, R.raw.hpws_select_startgame);
        plays.put(player::playTransitionMenuToGame, R.raw.hpws_transition_menutogame);
        plays.put(player::playTransitionGameToMenu, R.raw.hpws_transition_gametomenu);
        plays.put(player::playHintAppear, R.raw.hpws_hint_appear);
        plays.put(player::playLevelComplete, R.raw.success_elegant);
        // The no-argument playCoinWon overload is expected to have its own clip, separate from the
        // indexed ones above.
        plays.put(player::playCoinWon, R.raw.one_coin_win);
        plays.put(player::playWheelSpin, R.raw.wheelspin);
        plays.put(player::playWheelLoop, R.raw.wheel_loop);
        plays.put(player::playWhistleUp, R.raw.whistleup);
        plays.put(player::playWhistleDown, R.raw.whistledown);
        plays.put(player::playTada, R.raw.tada);
        for (Map.Entry<Runnable, Integer> play : plays.entrySet()) {
            // Clearing before each call makes the count below belong to this call alone. The
            // resource's entry name is the assertion message, so a failure names the clip.
            sounds.clearPlayed();
            play.getKey().run();
            String clip = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(play.getValue());
            assertEquals(clip, 1, sounds.getResourcePlaybacks(play.getValue()).size());
        }

        // With sound off, the playback history is cleared only once, so a play from any call in
        // the loop below fails the test.
        player.controlSound(false);
        sounds.clearPlayed();
        for (Map.Entry<Runnable, Integer> play : plays.entrySet()) {
            play.getKey().run();
            assertFalse(sounds.wasResourcePlayed(play.getValue()));
        }
    }
}
