// Stand-in for the Fetch download library (not served by any registry here): the networks a request may use.
package com.tonyodev.fetch2;

public enum NetworkType {
    /**
     * Fetch also has WIFI_ONLY and UNMETERED.
     */
    ALL
}
