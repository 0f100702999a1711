// Stand-in for the Fetch download library (not served by any registry here): a callback given one result.
package com.tonyodev.fetch2core;

public interface Func<R> {
    void call(R result);
}
