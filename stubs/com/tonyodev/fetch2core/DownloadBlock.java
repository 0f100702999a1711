// Stand-in for the Fetch download library (not served here): one piece of a download (none are reported).
package com.tonyodev.fetch2core;

/**
 * Empty here, unlike Fetch's, which has getters.
 */
public interface DownloadBlock {
}
