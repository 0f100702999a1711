package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilor.onehundredpicsquiz.databinding.ActivitySplashBinding;

/**
 * Launcher: shows the splash, creates the default player on a fresh install and opens the game screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is not kept, because nothing on the splash is changed later.
        setContentView(ActivitySplashBinding.inflate(getLayoutInflater()).getRoot());
        // A fresh install has no player row yet: create the default player and import the bundled packs
        DatabaseHandler db = DatabaseHandler.getInstance(this);
        if (db.getPlayer().getId() == 0) db.removeAllPlayerData();
        startActivity(new Intent(this, HTMLGameActivity.class));
        // finish() takes the splash off the back stack, so Back from the game screen does not
        // return to it.
        finish();
    }
}
