// Stand-in for the Fetch download library (not served here): a request's priority (kept; the queue is FIFO).
package com.tonyodev.fetch2;

/**
 * Fetch also has LOW.
 */
public enum Priority {
    NORMAL,
    HIGH
}
