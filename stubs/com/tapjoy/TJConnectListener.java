// Stand-in for the Tapjoy SDK (not served here): told how connecting went.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
