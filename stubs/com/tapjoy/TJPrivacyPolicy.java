// Stand-in for the Tapjoy SDK (not served here): keeps the privacy settings it is given.
package com.tapjoy;

public class TJPrivacyPolicy {
    private volatile boolean belowConsentAge;
    private volatile String userConsent;
    private volatile String usPrivacy;

    public void setBelowConsentAge(boolean isBelowConsentAge) {
        belowConsentAge = isBelowConsentAge;
    }

    public void setUserConsent(String consent) {
        userConsent = consent;
    }

    public void setUSPrivacy(String privacy) {
        usPrivacy = privacy;
    }
}
