// Stand-in for the FairBid SDK (not served here): what the app says about its user.
package com.fyber.fairbid.user;

public final class UserInfo {
    private static volatile boolean child;

    private UserInfo() {
    }

    public static boolean isChild() {
        return child;
    }

    public static void setIsChild(boolean isChild) {
        child = isChild;
    }
}
