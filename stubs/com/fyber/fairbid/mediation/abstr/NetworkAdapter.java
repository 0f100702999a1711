// Stand-in for the FairBid SDK internals (not served here): the base of a mediated network's adapter.
package com.fyber.fairbid.mediation.abstr;

import android.content.Context;
import android.text.TextUtils;

import com.fyber.fairbid.MainThreadExecutor;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.ActivityProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public abstract class NetworkAdapter {
    protected final Context context;
    protected final ActivityProvider activityProvider;
    protected final MainThreadExecutor uiThreadExecutorService = new MainThreadExecutor();

    public boolean isAdvertisingIdDisabled;
    public PlacementsHandler placementsHandler;

    private AdapterConfiguration configuration = new AdapterConfiguration(Collections.emptyMap());
    private volatile boolean adapterStarted;
    private volatile Exception startFailure;

    public NetworkAdapter(Context context, ActivityProvider activityProvider) {
        this.context = context;
        this.activityProvider = activityProvider;
    }

    public abstract Network getNetwork();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract String getMinimumSupportedVersion();

    public abstract String getMarketingVersion();

    public abstract int getIconResource();

    public abstract int getInstanceNameResource();

    public abstract boolean isOnBoard();

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getCredentialsInfo();

    public abstract List<String> getActivities();

    public abstract List<String> getPermissions();

    public abstract boolean isAdapterStartAsync();

    public abstract void onInit() throws AdapterException;

    public abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract void muteAdsOnStart(boolean muteAdsOnStart);

    public abstract void onStart();

    public abstract void setGdprConsent(int gdprConsent);

    public abstract void setCcpaString(String ccpaString);

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(AdapterConfiguration configuration) {
        this.configuration = configuration;
    }

    public boolean isConfigEmpty(String key) {
        return TextUtils.isEmpty(configuration.getValue(key));
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public boolean isMRECSupported() {
        return false;
    }

    protected void setAdapterStarted() {
        adapterStarted = true;
    }

    protected void setAdapterFailedToStart(Exception failure) {
        startFailure = failure;
    }

    public boolean isAdapterStarted() {
        return adapterStarted;
    }

    /** Null unless the adapter reported that it failed to start. */
    public Exception getStartFailure() {
        return startFailure;
    }
}
