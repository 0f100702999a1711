// Stand-in for the FairBid SDK internals (not served here): small helpers and the clock.
package com.fyber.fairbid.internal;

public class Utils {

    public static class Clock {
        public Clock() {
        }
    }

    public Utils() {
    }

    public static boolean classExists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
