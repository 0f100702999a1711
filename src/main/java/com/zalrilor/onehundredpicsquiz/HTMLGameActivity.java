package com.zalrilor.onehundredpicsquiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrilor.onehundredpicsquiz.databinding.ActivityHtmlgameBinding;

/**
 * The game screen: its PortalView shows WEBGAME_PORTAL, the web game, with the PQ and Ads plugins. It applies a
 * staged web update before the portal is set up, and checks for the next one.
 */
public class HTMLGameActivity extends AppCompatActivity {

    private ActivityHtmlgameBinding binding;

    /**
     * This is registered in onCreate only after binding is set, so binding is never null when the
     * broadcast arrives.
     */
    private final BroadcastReceiver webGameReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            binding.splashViewHolder.setVisibility(View.GONE);
        }
    };

    /**
     * The broadcast follows the updateNetworkTime call made in onResume, so the daily reward popup
     * can show on every resume.
     */
    private final BroadcastReceiver networkTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            App.getInstance().showDailyRewardPopup(HTMLGameActivity.this, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An update that an earlier check staged goes live before the portal serves the web files
        HTMLFileManager fileManager = HTMLFileManager.getInstance();
        fileManager.updateCode();
        // The portals are set up before inflating, because the layout holds the webgameportal
        // PortalView.
        PlatformHelper.getInstance().setupWebPortals();
        binding = ActivityHtmlgameBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Both receivers are registered after setContentView, so a broadcast that comes at once
        // still finds the splash holder inflated.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(webGameReadyReceiver, new IntentFilter("web-game-ready"));
        broadcastManager.registerReceiver(networkTimeReceiver, new IntentFilter("network-timeupdate-complete"));

        App.updateRetentionEvent();
        AdsHandler.getInstance().initialiseAds(this);
        // The live-update check makes blocking HTTP calls
        new Thread(fileManager::checkForUpdatesV3).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().resumeActivity();
        App.getInstance().updateNetworkTime();
        AdsHandler.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().pauseActivity();
        AdsHandler.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate. LocalBroadcastManager keeps registered
        // receivers, and with them this activity, until they are removed.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(webGameReadyReceiver);
        broadcastManager.unregisterReceiver(networkTimeReceiver);
        super.onDestroy();
    }
}
