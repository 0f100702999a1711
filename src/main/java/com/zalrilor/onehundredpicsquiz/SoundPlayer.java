/*
 * Plays short sound effects from one shared, lazily created instance. initalizeSoundPlayer must
 * run first: it builds a SoundPool, loads each raw sample and keeps the returned IDs in the int
 * fields. Each play method checks soundEnabled, which only controlSound sets, and plays its sample
 * once at full volume. Most play at normal rate; the last group plays at 1.5 times speed.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the
     * loaded pool and the enabled flag.
     */
    private static SoundPlayer instance;
    private SoundPool sounds;
    /**
     * Each s-prefixed int holds the sound ID returned by SoundPool.load, not a resource ID, and
     * play expects that ID.
     */
    private int sLetterSelected;
    private int sTap;
    private int sBackToPackList;
    private int sSmash;
    private int sWordCorrect;
    private int sLevelComplete1;
    private int sLevelComplete2;
    private int sCoinWon1;
    private int sCoinWon2;
    private int sCoinWon3;
    private int sCoinWon4;
    private int sCoinWon5;
    private int sLetterReturned;
    private int sWordWrong;
    private int sRevealPuzzlePart;
    private int sSlideIn;
    private int sSlideOut;
    private int sStartGame;
    private int sTransitionMenuToGame;
    private int sTransitionGameToMenu;
    private int sHintAppear;
    private int sLevelComplete;
    private int sWheelSpin;
    private int sWheelLoop;
    private int sCoinWon;
    private int sWhistleUp;
    private int sWhistleDown;
    private int sTada;
    /**
     * Starts false, so every play method stays silent until controlSound(true) is called.
     */
    private boolean soundEnabled;


    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * The pool allows up to 10 streams at once on the music stream. load returns immediately and
     * decodes in the background, so a play made before a sample is ready may be silent. Calling
     * this again replaces the pool and every ID.
     */
    public void initalizeSoundPlayer(Context context) {
        sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        sTap = sounds.load(context, R.raw.hpws_select, 1);
        sBackToPackList = sounds.load(context, R.raw.hpws_select_back, 1);
        sLetterReturned = sounds.load(context, R.raw.sfx_removeletter, 1);
        sSmash =  sounds.load(context, R.raw.bling, 1);
        sLetterSelected =  sounds.load(context, R.raw.sfx_ingame_select, 1);
        sRevealPuzzlePart =  sounds.load(context, R.raw.sfx_ingame_removesegment, 1);
        sWordCorrect =  sounds.load(context, R.raw.sfx_puzzlecorrect, 1);
        sLevelComplete1 =  sounds.load(context, R.raw.hpq_sfx_boardscreen_numbersanimate1, 1);
        sLevelComplete2 =  sounds.load(context, R.raw.hpq_sfx_boardscreen_numbersanimate2, 1);
        sCoinWon1 =  sounds.load(context, R.raw.sfx_pointsup_01, 1);
        sCoinWon2 =  sounds.load(context, R.raw.sfx_pointsup_02, 1);
        sCoinWon3 =  sounds.load(context, R.raw.sfx_pointsup_03, 1);
        sCoinWon4 =  sounds.load(context, R.raw.sfx_pointsup_04, 1);
        sCoinWon5 =  sounds.load(context, R.raw.sfx_pointsup_05, 1);
        sWordWrong =  sounds.load(context, R.raw.sfx_resetletters, 1);
        sSlideIn =  sounds.load(context, R.raw.hpws_navigationmenu_in, 1);
        sSlideOut =  sounds.load(context, R.raw.hpws_navigationmenu_out, 1);
        sStartGame =  sounds.load(context, R.raw.hpws_select_startgame, 1);
        sTransitionMenuToGame = sounds.load(context, R.raw.hpws_transition_menutogame, 1);
        sTransitionGameToMenu = sounds.load(context, R.raw.hpws_transition_gametomenu, 1);
        sHintAppear = sounds.load(context, R.raw.hpws_hint_appear, 1);
        sLevelComplete = sounds.load(context, R.raw.success_elegant, 1);
        sCoinWon = sounds.load(context, R.raw.one_coin_win, 1);
        sWordWrong = sounds.load(context, R.raw.game_over, 1);
        sWheelSpin = sounds.load(context, R.raw.wheelspin, 1);
        sWhistleUp = sounds.load(context, R.raw.whistleup, 1);
        sWhistleDown = sounds.load(context, R.raw.whistledown, 1);
        sWheelLoop = sounds.load(context, R.raw.wheel_loop, 1);
        sTada = sounds.load(context, R.raw.tada, 1);

    }

    /**
     * The play arguments are: sound ID, left and right volume at 1 (full), priority 0, loop 0
     * (play once) and rate 1 (normal speed). The returned stream ID is not kept, so a started
     * sound runs to its end.
     */
    public void playBackToPackList() {
        if (soundEnabled)
            sounds.play(sBackToPackList, 1, 1, 0, 0, 1);
    }

    public void playTap() {
        if (soundEnabled)
        sounds.play(sTap, 1, 1, 0, 0, 1);
    }

    public void playSmash() {
        if (soundEnabled)
        sounds.play(sSmash, 1, 1, 0, 0, 1);
    }

    public void playRevealPuzzlePart() {
        if (soundEnabled)
        sounds.play(sRevealPuzzlePart, 1, 1, 0, 0, 1);
    }

    public void playLetterSelected() {
        if (soundEnabled)
        sounds.play(sLetterSelected, 1, 1, 0, 0, 1);
    }

    public void playLetterReturn() {
        if (soundEnabled)
        sounds.play(sLetterReturned, 1, 1, 0, 0, 1);
    }

    public void playWordCorrect() {
        if (soundEnabled)
            sounds.play(sWordCorrect, 1, 1, 0, 0, 1);
    }

    public void playLevelComplete1() {
        if (soundEnabled)
        sounds.play(sLevelComplete1, 1, 1, 0, 0, 1);
    }

    public void playLevelComplete2() {
        if (soundEnabled)
        sounds.play(sLevelComplete2, 1, 1, 0, 0, 1);
    }

    /**
     * Index 0 to 4 selects sCoinWon1 to sCoinWon5, and any other value reuses sCoinWon5. For
     * example, coinIndex 2 plays sCoinWon3 and coinIndex 7 plays sCoinWon5.
     */
    public void playCoinWon(int coinIndex) {
        int sound;

        switch (coinIndex) {
            case 0:
                sound = sCoinWon1;
                break;
            case 1:
                sound = sCoinWon2;
                break;
            case 2:
                sound = sCoinWon3;
                break;
            case 3:
                sound = sCoinWon4;
                break;
            case 4:
                sound = sCoinWon5;
                break;
            default:
                sound = sCoinWon5;
                break;
        }
        if (soundEnabled)
        sounds.play(sound, 1, 1, 0, 0, 1);
    }

    public void playWordWrong() {
        if (soundEnabled)
        sounds.play(sWordWrong, 1, 1, 0, 0, 1);
    }

    public void playSlideIn() {
        if (soundEnabled)
            sounds.play(sSlideIn, 1, 1, 0, 0,  1);
    }

    public void playSlideOut() {
        if (soundEnabled)
        sounds.play(sSlideOut, 1, 1, 0, 0, 1);
    }

    public void playStartGame() {
        if (soundEnabled)
        sounds.play(sStartGame, 1, 1, 0, 0, 1);
    }

    public void playTransitionMenuToGame() {
        if (soundEnabled)
            sounds.play(sTransitionMenuToGame, 1, 1, 0, 0, 1);
    }

    public void playTransitionGameToMenu() {
        if (soundEnabled)
            sounds.play(sTransitionGameToMenu, 1, 1, 0, 0, 1);
    }

    public void playHintAppear() {
        if (soundEnabled)
            sounds.play(sHintAppear, 1, 1, 0, 0, 1);
    }

    /**
     * Rate 1.5 plays the sample one and a half times faster, which raises its pitch and shortens
     * it. Every play method from here down uses this rate.
     */
    public void playLevelComplete() {
        if (soundEnabled)
            sounds.play(sLevelComplete, 1, 1, 0, 0, (float) 1.5);
    }

    /**
     * This overload takes no index and plays its own sample instead of one of the five indexed
     * coin sounds.
     */
    public void playCoinWon() {
        if (soundEnabled)
            sounds.play(sCoinWon, 1, 1, 0, 0, (float) 1.5);
    }

    public void playWheelSpin() {
        if (soundEnabled)
            sounds.play(sWheelSpin, 1, 1, 0, 0, (float) 1.5);
    }

    public void playWhistleUp() {
        if (soundEnabled)
            sounds.play(sWhistleUp, 1, 1, 0, 0, (float) 1.5);
    }

    public void playWhistleDown() {
        if (soundEnabled)
            sounds.play(sWhistleDown, 1, 1, 0, 0, (float) 1.5);
    }


    public void playWheelLoop() {
        if (soundEnabled)
            sounds.play(sWheelLoop, 1, 1, 0, 0, (float) 1.5);
    }

    public void playTada() {
        if (soundEnabled)
            sounds.play(sTada, 1, 1, 0, 0, (float) 1.5);
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException. The new value only affects later play calls, not sounds already
     * playing.
     */
    public void controlSound(Boolean flag) {
        soundEnabled = flag;
    }
}
