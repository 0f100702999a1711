// Stand-in for the FairBid SDK internals (not served here): what a network adapter adds for programmatic ads.
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.FetchConstraintsWhileOnScreen;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.EnumSet;

public interface ProgrammaticNetworkAdapter {
    FetchConstraintsWhileOnScreen programmaticFetchConstraintsWhileShowing();

    boolean supportsProgrammatic(String networkInstanceId, MediationRequest mediationRequest);

    EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel, MediationRequest mediationRequest);
}
