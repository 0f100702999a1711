// Stand-in for the Tapjoy SDK (not served here): told how a video goes.
package com.tapjoy;

public interface TJVideoListener {
    void onVideoStart();

    void onVideoError(int statusCode);

    void onVideoComplete();
}
