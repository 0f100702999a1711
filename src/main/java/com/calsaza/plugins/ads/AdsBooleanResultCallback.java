/*
 * Carries a rewarded ad's outcome back from Ads as one boolean.
 */
package com.calsaza.plugins.ads;

public interface AdsBooleanResultCallback {
    void result(boolean status);
}
