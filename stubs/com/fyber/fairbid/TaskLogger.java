// Stand-in for the FairBid SDK internals (not served here): the logger a LoggingTaskRunner writes to.
package com.fyber.fairbid;

public interface TaskLogger {
    void log(String message);
}
