// Stand-in for the Fetch download library (not served by any registry here): the state of a download.
package com.tonyodev.fetch2;

/**
 * Fetch also has PAUSED, CANCELLED and others.
 */
public enum Status {
    QUEUED,
    DOWNLOADING,
    COMPLETED,
    FAILED,
    REMOVED
}
