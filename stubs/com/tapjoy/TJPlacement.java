// Stand-in for the Tapjoy SDK (not served here): a request makes content ready, a show plays it to the end.
package com.tapjoy;

import java.util.HashMap;
import java.util.Map;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private String mediationName;
    private String adapterVersion;
    private Map<String, String> auctionData;
    private volatile boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        this.auctionData = new HashMap<>(auctionData);
    }

    public void requestContent() {
        // Content is ready at once on the calling thread; onRequestFailure is never called, where
        // the real SDK fetches content from its servers.
        contentReady = true;
        if (listener != null) {
            listener.onRequestSuccess(this);
            listener.onContentReady(this);
        }
    }

    public boolean isContentAvailable() {
        return contentReady;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        if (listener != null) {
            listener.onContentShow(this);
        }
        // A video listener set while the content shows hears the video play through.
        TJVideoListener videoListener = Tapjoy.getVideoListener();
        if (videoListener != null) {
            videoListener.onVideoStart();
            videoListener.onVideoComplete();
        }
        if (listener != null) {
            listener.onContentDismiss(this);
        }
    }
}
