// Stand-in for the ironSource LevelPlay SDK's error (not reachable here): a code and a message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** Used by the stand-in when a show is asked for and no ad is ready. */
    public static final int ERROR_NO_AD = 1;

    /**
     * Unlike the real class, this stub has no getErrorCode or getErrorMessage, so the values show
     * only through toString.
     */
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
