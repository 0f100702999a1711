package com.zalrilor.onehundredpicsquiz;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.ionic.portals.PortalView;

/**
 * The screen of a service portal that App registers (MP_PORTAL, RANK_PORTAL): its content is a PortalView of the
 * portal named by the intent's "portal" extra.
 */
public class PortalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "portal" extra, the portal name passed here is null.
        setContentView(new PortalView(this, getIntent().getStringExtra("portal")));
    }
}
