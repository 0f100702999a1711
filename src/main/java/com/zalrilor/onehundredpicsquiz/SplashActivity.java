package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilor.onehundredpicsquiz.databinding.ActivitySplashBinding;

/**
 * Launcher: shows the splash and opens the game screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivitySplashBinding.inflate(getLayoutInflater()).getRoot());
        startActivity(new Intent(this, HTMLGameActivity.class));
        finish();
    }
}
