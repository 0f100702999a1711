// Stand-in for the Tapjoy SDK (not served here): an action a placement asks the app for.
package com.tapjoy;

public interface TJActionRequest {
}
