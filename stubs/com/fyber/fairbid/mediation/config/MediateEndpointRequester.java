// Stand-in for the FairBid SDK internals (not served here): requests the mediation endpoint; keeps what it is given.
package com.fyber.fairbid.mediation.config;

import android.content.Context;
import com.fyber.fairbid.EndpointHolder;
import com.fyber.fairbid.MediationRequestExecutor;
import com.fyber.fairbid.http.requests.UrlParametersProvider;
import com.fyber.fairbid.internal.Utils;
import java.util.concurrent.ScheduledExecutorService;

public class MediateEndpointRequester {
    public final Context context;
    public final ScheduledExecutorService executorService;
    public final MediationRequestExecutor requestExecutor;
    public final Utils.Clock clock;
    public final UrlParametersProvider urlParametersProvider;
    public final EndpointHolder endpointHolder;
    public final String url;

    public MediateEndpointRequester(
            Context context,
            ScheduledExecutorService executorService,
            MediationRequestExecutor requestExecutor,
            Utils.Clock clock,
            UrlParametersProvider urlParametersProvider,
            EndpointHolder endpointHolder,
            String url) {
        this.context = context;
        this.executorService = executorService;
        this.requestExecutor = requestExecutor;
        this.clock = clock;
        this.urlParametersProvider = urlParametersProvider;
        this.endpointHolder = endpointHolder;
        this.url = url;
    }
}
