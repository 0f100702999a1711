/*
 * Wires the SDK's object graph. Each field is a Kotlin lazy that builds one component the first
 * time its .value is read, taking its dependencies from the other lazies of the same registry, so
 * components are built in order of first use, not in order of declaration. Most builders share one
 * scheduled executor, one clock, one context reference and one event sender, so a component built
 * anywhere sees the same instances. Two builders, one for the FAIRBID product and one for the
 * OFFERWALL product, assemble parallel analytics chains and, as a side effect of their first read,
 * register data providers on the shared event sender. Three AtomicReference fields hold offer wall
 * settings and listeners handed in from outside, and the accessors at the end just force the
 * matching lazy.
 */
package com.fyber.fairbid.internal

import com.fyber.fairbid.AdStore
import com.fyber.fairbid.AdRequestSender
import com.fyber.fairbid.AdapterConfigHolder
import com.fyber.fairbid.AdapterConfigStore
import com.fyber.fairbid.AnalyticsEvent
import com.fyber.fairbid.AnalyticsReporter
import com.fyber.fairbid.AppInfo
import com.fyber.fairbid.ApplicationInfoReader
import com.fyber.fairbid.ContextProvider
import com.fyber.fairbid.DefaultAdStore
import com.fyber.fairbid.DeferredComponentProvider
import com.fyber.fairbid.DeviceIdentifier
import com.fyber.fairbid.DeviceIdentifierReader
import com.fyber.fairbid.DeviceInfo
import com.fyber.fairbid.EndpointHolder
import com.fyber.fairbid.EventPipeline
import com.fyber.fairbid.EventReporter
import com.fyber.fairbid.EventSender
import com.fyber.fairbid.FairBidEventCallback
import com.fyber.fairbid.FairBidEventDataProvider
import com.fyber.fairbid.FairBidEventLogger
import com.fyber.fairbid.FairBidStateHolder
import com.fyber.fairbid.FetchCoordinator
import com.fyber.fairbid.FetchExecutor
import com.fyber.fairbid.FetchRunner
import com.fyber.fairbid.ListenerRegistry
import com.fyber.fairbid.LoggingTaskRunner
import com.fyber.fairbid.MainThreadExecutor
import com.fyber.fairbid.MediationRequestExecutor
import com.fyber.fairbid.MediationRequester
import com.fyber.fairbid.NetworkRegistry
import com.fyber.fairbid.NetworkStatus
import com.fyber.fairbid.OfferWallCache
import com.fyber.fairbid.OfferWallContextProvider
import com.fyber.fairbid.OfferWallEventCallback
import com.fyber.fairbid.OfferWallEventDataProvider
import com.fyber.fairbid.OfferWallEventLogger
import com.fyber.fairbid.OfferWallHandler
import com.fyber.fairbid.OfferWallRequester
import com.fyber.fairbid.PlacementsLoader
import com.fyber.fairbid.PlacementsRequester
import com.fyber.fairbid.PlacementsStore
import com.fyber.fairbid.ProductEventTracker
import com.fyber.fairbid.QueuingEventSender
import com.fyber.fairbid.SdkEventFactory
import com.fyber.fairbid.SdkEventLogger
import com.fyber.fairbid.SdkEventSender
import com.fyber.fairbid.SdkEventStorage
import com.fyber.fairbid.SdkProduct
import com.fyber.fairbid.SdkStartStatus
import com.fyber.fairbid.StartupCoordinator
import com.fyber.fairbid.TaskRunner
import com.fyber.fairbid.TrackingEventFilter
import com.fyber.fairbid.ads.OfferWallStartOptions
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyListener
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.http.requests.UrlParametersProvider
import com.fyber.fairbid.mediation.LocationProvider
import com.fyber.fairbid.mediation.MediationManager
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.config.MediateEndpointRequester
import com.fyber.fairbid.mediation.config.MediationConfig
import com.fyber.fairbid.mediation.config.MediationConfigController
import com.fyber.fairbid.sdk.placements.PlacementsHandler
import com.fyber.fairbid.sdk.session.UserSessionManager
import com.fyber.fairbid.sdk.session.UserSessionStorage
import com.fyber.fairbid.sdk.session.UserSessionTracker
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

/**
 * A lazy with no mode argument is synchronized, so concurrent first reads from several threads
 * still build one instance. A builder that reads its own lazy, directly or through other builders,
 * recurses on the same thread without end, so a new dependency must never close a cycle in this
 * graph.
 */
class ComponentRegistry {

    //////////////////////////////////////////////////////////////////////////////////
    ////// builders
    //////////////////////////////////////////////////////////////////////////////////
    @JvmField
    val adRequestManager: Lazy<AnalyticsReporter> = lazy {
        val context = contextReference.value.getContext()
        val product = SdkProduct.FAIRBID
        // This factory is tagged FAIRBID. offerWallHandler builds an equal one tagged OFFERWALL,
        // so the two products never share a factory, task runner, queue or pipeline, though both
        // share the executor, ad store and listener registry.
        val eventFactory = AnalyticsEvent.Factory(
            context,
            product,
            adStoreProvider.value,
            timeProviderFactory.value,
            eventTracker.value,
            sessionTracker.value,
            userSessionManager.value
        )
        // Wraps a fresh TaskRunner over the shared executor with FairBidEventLogger. No extra
        // threads are created for this product's events.
        val taskRunner = LoggingTaskRunner(
            TaskRunner(executorServiceHolder.value),
            FairBidEventLogger
        )
        // This single sender is handed to both eventReporter and eventPipeline, so both paths feed
        // the same queue.
        val queuingEventSender = QueuingEventSender(
            taskRunner,
            executorServiceHolder.value,
            listenerRegistry.value
        )
        val eventReporter = EventReporter(queuingEventSender, TrackingEventFilter())
        // contextProvider and stateHolder pull in fairBidState, sdkStartStatus and utils if they
        // are not built yet.
        val eventDataProvider = FairBidEventDataProvider(
            context,
            contextProvider.value,
            deviceInfo.value,
            eventTracker.value,
            utils.value,
            stateHolder.value
        )
        val eventPipeline = EventPipeline(
            adStoreProvider.value,
            queuingEventSender,
            adapterConfigHolder.value
        )
        // NetworkStatus.Factory is built only here and passed only to the reporter.
        val networkStatusFactory = NetworkStatus.Factory(networkRegistry.value)
        val productEventTracker = ProductEventTracker(
            product,
            eventFactory,
            executorServiceHolder.value,
            taskRunner,
            eventPipeline,
            eventDataProvider,
            listenerRegistry.value,
            adStoreProvider.value,
            stateHolder.value
        )
        // The DeferredComponentProvider is wrapped in an unevaluated lazy, so it runs only when
        // the reporter first reads it. It can then reach back into this registry without
        // re-entering adRequestManager while that lazy is still being built.
        val reporter = AnalyticsReporter(
            eventFactory,
            networkStatusFactory,
            executorServiceHolder.value,
            timeProviderFactory.value,
            deviceInfo.value,
            eventReporter,
            eventTracker.value,
            offerWallCache.value,
            lazy(DeferredComponentProvider(this@ComponentRegistry)),
            productEventTracker
        )
        // The pipeline listener is assigned only after the reporter exists, because
        // FairBidEventCallback needs the reporter as its argument.
        eventPipeline.listener = FairBidEventCallback(reporter)
        // These three registrations run once, on the first read of adRequestManager, because the
        // lazy caches its result afterwards. They also force eventSenderHolder and its own
        // dependencies to be built if nothing else has built them yet.
        eventSenderHolder.value.addDataProvider(adapterConfigHolder.value)
        eventSenderHolder.value.addDataProvider(eventDataProvider)
        eventSenderHolder.value.addDataProvider(stateHolder.value)
        // The reporter is the lazy's value. The other objects built above stay reachable only
        // through it and through the shared sender.
        reporter
    }

    @JvmField
    val adapterConfigHolder: Lazy<AdapterConfigHolder> = lazy {
        // Reading this forces advertisingIdInfo, so the identifier is resolved before the config
        // store exists.
        AdapterConfigHolder(
            AdapterConfigStore(
                contextReference.value.getContext(),
                advertisingIdInfo.value
            ),
            timeProviderFactory.value
        )
    }

    @JvmField
    val advertisingIdInfo: Lazy<DeviceIdentifier> = lazy {
        // The choice is made once. When applicationContext is null, the reader is skipped and the
        // fixed string "0" is wrapped instead, and a context set later does not change the cached
        // identifier.
        DeviceIdentifier(
            if (contextReference.value.applicationContext != null) {
                DeviceIdentifierReader.read(contextReference.value.getContext())
            } else {
                "0"
            }
        )
    }

    @JvmField
    val adapterPool: Lazy<AdapterPool> = lazy {
        // The same ContextReference fills the first two parameters. Building the pool also forces
        // fetchExecutor and fetchRunner, and through them adRequestManager and its data-provider
        // registrations.
        AdapterPool(
            contextReference.value,
            contextReference.value,
            executorServiceHolder.value,
            mainThreadExecutorService.value,
            LocationProvider(),
            timeProviderFactory.value,
            fetchResultFactory.value,
            deviceInfo.value,
            fetchExecutor.value,
            fetchRunner.value,
            utils.value,
            appInfo.value,
            mediationConfig.value,
            stateHolder.value
        )
    }

    @JvmField
    val adRequestSender: Lazy<AdRequestSender> = lazy {
        // userSessionRequester builds a StartupCoordinator, which in turn builds mediationManager.
        // Reading this therefore builds most of the registry.
        AdRequestSender(
            mediationRequester.value,
            adRequestManager.value,
            executorServiceHolder.value,
            mainThreadExecutorService.value,
            deviceInfo.value,
            userSessionRequester.value,
            contextReference.value
        )
    }

    @JvmField
    val adStoreProvider: Lazy<AdStore> = lazy {
        // One ad store is shared by both product chains, the event sender and many other
        // components.
        DefaultAdStore(
            eventTracker.value,
            sessionTracker.value
        )
    }

    @JvmField
    val appInfo: Lazy<AppInfo> = lazy {
        AppInfo(contextReference.value.getContext())
    }

    @JvmField
    val contextProvider: Lazy<ContextProvider> = lazy {
        // ApplicationInfoReader receives whatever applicationContext holds at this moment, and
        // keeps it even if the reference changes later.
        ContextProvider(
            contextReference.value,
            contextReference.value,
            stateHolder.value,
            ApplicationInfoReader(contextReference.value.applicationContext)
        )
    }

    @JvmField
    val contextReference: Lazy<ContextReference> = lazy { ContextReference() }

    @JvmField
    val initializationTracker: Lazy<InitializationTracker> = lazy { InitializationTracker() }

    @JvmField
    val deviceInfo: Lazy<DeviceInfo> = lazy {
        DeviceInfo(contextReference.value.getContext())
    }

    @JvmField
    val endpointHolder: Lazy<EndpointHolder> = lazy {
        // Shares the same DeviceIdentifier instance as the adapter config store.
        EndpointHolder(advertisingIdInfo.value)
    }

    @JvmField
    val eventSenderHolder: Lazy<EventSender> = lazy {
        // The shared event sender. It has its own untagged SdkEventFactory, a runner logging to
        // SdkEventLogger, and SdkEventStorage on the shared executor. Both product builders add
        // data providers to this one instance.
        SdkEventSender(
            SdkEventFactory(
                contextReference.value.getContext(),
                adStoreProvider.value,
                timeProviderFactory.value,
                eventTracker.value,
                sessionTracker.value,
                userSessionManager.value
            ),
            LoggingTaskRunner(
                TaskRunner(executorServiceHolder.value),
                SdkEventLogger
            ),
            adStoreProvider.value,
            SdkEventStorage(
                contextReference.value.getContext(),
                executorServiceHolder.value
            )
        )
    }

    @JvmField
    val eventTracker: Lazy<EventTracker> = lazy {
        EventTracker(
            contextReference.value.getContext(),
            timeProviderFactory.value
        )
    }

    @JvmField
    val executorServiceHolder: Lazy<ScheduledThreadPoolExecutor> = lazy {
        // The core pool size equals the processor count at first read, for example 8 threads on an
        // eight-core device. A ScheduledThreadPoolExecutor keeps that core size fixed, so extra
        // tasks wait in its queue rather than getting new threads.
        ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors())
    }

    @JvmField
    val fairBidState: Lazy<FairBidState> = lazy {
        // fairBidState is wrapped by stateHolder. Reading either one builds sdkStartStatus and
        // utils first.
        FairBidState(
            sdkStartStatus.value,
            utils.value
        )
    }

    @JvmField
    val fetchCoordinator: Lazy<FetchCoordinator> = lazy {
        // One coordinator is shared by mediationManager, placementsRequester and
        // userSessionRequester.
        FetchCoordinator(
            executorServiceHolder.value,
            timeProviderFactory.value
        )
    }

    @JvmField
    val fetchExecutor: Lazy<FetchExecutor> = lazy {
        FetchExecutor(
            mainThreadExecutorService.value,
            adRequestManager.value
        )
    }

    @JvmField
    val fetchResultFactory: Lazy<FetchResult.Factory> = lazy {
        FetchResult.Factory(timeProviderFactory.value)
    }

    // Executor and clock come from the registry held by ComponentRegistryHolder, not from this instance
    @JvmField
    val fetchRunner: Lazy<FetchRunner> = lazy {
        // Because adapterPool reads fetchRunner, ComponentRegistryHolder.registry must already be
        // reachable whenever the adapter pool is first built.
        FetchRunner(
            adRequestManager.value,
            ComponentRegistryHolder.registry.getExecutorService(),
            ComponentRegistryHolder.registry.getTimeProvider()
        )
    }

    @JvmField
    val listenerRegistry: Lazy<ListenerRegistry.Default> = lazy {
        // The same registry is passed to both QueuingEventSenders and to both
        // ProductEventTrackers.
        ListenerRegistry.Default(
            contextReference.value,
            executorServiceHolder.value
        )
    }

    @JvmField
    val mainThreadExecutorService: Lazy<MainThreadExecutor> = lazy { MainThreadExecutor() }

    @JvmField
    val mediationConfig: Lazy<MediationConfig> = lazy { MediationConfig() }

    @JvmField
    val mediationManager: Lazy<MediationManager> = lazy {
        // Reading this builds placementsLoader, adapterPool, mediationResultHandler and
        // offerWallRequester along with their own dependencies.
        MediationManager(
            executorServiceHolder.value,
            contextReference.value,
            mediationRequester.value,
            timeProviderFactory.value,
            adRequestManager.value,
            placementsLoader.value,
            adapterPool.value,
            mediationConfig.value,
            userSessionTracker.value,
            placementsHandler.value,
            fetchCoordinator.value,
            mediationResultHandler.value,
            offerWallRequester.value
        )
    }

    @JvmField
    val mediationRequester: Lazy<MediationRequester> = lazy {
        MediationRequester(
            mediationConfig.value,
            placementsHandler.value
        )
    }

    @JvmField
    val mediationResultHandler: Lazy<MediationConfigController> = lazy {
        // requestExecutor and requester are local to this builder. Only the controller keeps them,
        // so they cannot be reached through any accessor.
        val requestExecutor = MediationRequestExecutor(
            mainThreadExecutorService.value,
            executorServiceHolder.value,
            contextReference.value,
            endpointHolder.value
        )
        // Uses the same endpointHolder as requestExecutor, and the fixed URL string passed as the
        // last argument.
        val requester = MediateEndpointRequester(
            contextReference.value.getContext(),
            executorServiceHolder.value,
            requestExecutor,
            timeProviderFactory.value,
            urlParametersProvider.value,
            endpointHolder.value,
            "https://mediation.example/mediate"
        )
        MediationConfigController(
            requester,
            mediationConfig.value,
            placementsHandler.value,
            fairBidState.value,
            contextProvider.value,
            mediationRequester.value,
            adRequestManager.value,
            fetchExecutor.value,
            adapterPool.value,
            userSessionTracker.value,
            networkRegistry.value,
            executorServiceHolder.value,
            contextReference.value.getContext()
        )
    }

    @JvmField
    val mediationTimeoutProvider: Lazy<MediationTimeoutProvider> = lazy { MediationTimeoutProvider() }

    @JvmField
    val networkRegistry: Lazy<NetworkRegistry> = lazy {
        // The same registry is used by NetworkStatus.Factory in the FAIRBID chain and by
        // placements, mediation and URL parameter components.
        NetworkRegistry(contextReference.value.getContext())
    }

    @JvmField
    val offerWallCache: Lazy<OfferWallCache> = lazy { OfferWallCache(timeProviderFactory.value) }

    /**
     * These three references are plain fields rather than lazies. They exist as soon as the
     * registry is constructed, and get() returns null on each of them until set is called.
     */
    @JvmField
    val offerWallListener = AtomicReference<OfferWallListener>()

    @JvmField
    val virtualCurrencyListener = AtomicReference<VirtualCurrencyListener>()

    @JvmField
    val offerWallStartOptions = AtomicReference<OfferWallStartOptions>()

    @JvmField
    val offerWallHandler: Lazy<OfferWallHandler> = lazy {
        val context = contextReference.value.getContext()
        val product = SdkProduct.OFFERWALL
        // Mirrors the FAIRBID chain with the OFFERWALL tag and OfferWallEventLogger, but ends in
        // an OfferWallHandler instead of an AnalyticsReporter.
        val eventFactory = AnalyticsEvent.Factory(
            context,
            product,
            adStoreProvider.value,
            timeProviderFactory.value,
            eventTracker.value,
            sessionTracker.value,
            userSessionManager.value
        )
        val taskRunner = LoggingTaskRunner(
            TaskRunner(executorServiceHolder.value),
            OfferWallEventLogger
        )
        val queuingEventSender = QueuingEventSender(
            taskRunner,
            executorServiceHolder.value,
            listenerRegistry.value
        )
        // offerWallStartOptions.get() is read here, at build time. A later set replaces the
        // reference's content but not the value already passed in, so the options should be set
        // before offerWallHandler is first read. offerWallEventHandler also reads the options
        // once, in the same way.
        val eventDataProvider = OfferWallEventDataProvider(
            context,
            offerWallEventHandler.value,
            deviceInfo.value,
            eventTracker.value,
            utils.value,
            offerWallStartOptions.get()
        )
        val eventPipeline = EventPipeline(
            adStoreProvider.value,
            queuingEventSender,
            adapterConfigHolder.value
        )
        // In the last slot, the start options are passed where the FAIRBID chain passes
        // stateHolder.
        val productEventTracker = ProductEventTracker(
            product,
            eventFactory,
            executorServiceHolder.value,
            taskRunner,
            eventPipeline,
            eventDataProvider,
            listenerRegistry.value,
            adStoreProvider.value,
            offerWallStartOptions.get()
        )
        // Unlike the FAIRBID chain, the listener wraps the product tracker, because no reporter is
        // built here.
        eventPipeline.listener = OfferWallEventCallback(productEventTracker)
        // The reference is read again at this point. It returns the same options object unless set
        // was called since the builds above. Like the FAIRBID registrations, this runs only on the
        // first read.
        eventSenderHolder.value.addDataProvider(offerWallStartOptions.get())
        eventSenderHolder.value.addDataProvider(eventDataProvider)
        // Built after the pipeline wiring and handed only to the OfferWallHandler. It shares the
        // queue with the pipeline.
        val eventReporter = EventReporter(queuingEventSender, TrackingEventFilter())
        OfferWallHandler(
            productEventTracker,
            eventFactory,
            eventReporter,
            timeProviderFactory.value
        )
    }

    @JvmField
    val offerWallRequester: Lazy<OfferWallRequester> = lazy {
        OfferWallRequester(
            placementsHandler.value,
            adapterPool.value,
            fetchResultFactory.value,
            timeProviderFactory.value,
            placementsRequester.value,
            mediationConfig.value,
            executorServiceHolder.value
        )
    }

    @JvmField
    val offerWallEventHandler: Lazy<OfferWallContextProvider> = lazy {
        // The same ContextReference fills the first two slots. The start options and
        // applicationContext are both captured as they are at first read.
        OfferWallContextProvider(
            contextReference.value,
            contextReference.value,
            offerWallStartOptions.get(),
            stateHolder.value,
            ApplicationInfoReader(contextReference.value.applicationContext)
        )
    }

    @JvmField
    val placementsHandler: Lazy<PlacementsHandler> = lazy {
        // This is among the widest builders. It reaches adapterPool and adRequestManager, so
        // reading it triggers both data-provider side effects of the FAIRBID chain.
        PlacementsHandler(
            mediationConfig.value,
            adapterPool.value,
            placementsStore.value,
            executorServiceHolder.value,
            adRequestManager.value,
            timeProviderFactory.value,
            offerWallCache.value,
            contextProvider.value,
            eventTracker.value,
            networkRegistry.value,
            deviceInfo.value,
            fetchResultFactory.value,
            placementsRequester.value
        )
    }

    @JvmField
    val placementsLoader: Lazy<PlacementsLoader> = lazy {
        // stateHolder.value.state is read once, here. The loader gets a PlacementsHandlerWrapper
        // around the shared handler rather than the handler itself.
        PlacementsLoader(
            stateHolder.value.state,
            executorServiceHolder.value,
            contextReference.value,
            PlacementsHandlerWrapper(placementsHandler.value)
        )
    }

    @JvmField
    val placementsRequester: Lazy<PlacementsRequester> = lazy {
        // Shares fetchCoordinator and fetchResultFactory with the other fetch components, so they
        // all see one coordinator.
        PlacementsRequester(
            mediationConfig.value,
            adapterPool.value,
            executorServiceHolder.value,
            adRequestManager.value,
            timeProviderFactory.value,
            contextProvider.value,
            eventTracker.value,
            networkRegistry.value,
            deviceInfo.value,
            fetchResultFactory.value,
            fetchCoordinator.value
        )
    }

    @JvmField
    val placementsStore: Lazy<PlacementsStore> = lazy {
        // Captures applicationContext at build time.
        PlacementsStore(contextReference.value.applicationContext)
    }

    @JvmField
    val sdkStartStatus: Lazy<SdkStartStatus> = lazy { SdkStartStatus() }

    @JvmField
    val sessionTracker: Lazy<SessionTracker> = lazy {
        SessionTracker(eventTracker.value, timeProviderFactory.value)
    }

    @JvmField
    val stateHolder: Lazy<FairBidStateHolder> = lazy {
        FairBidStateHolder(fairBidState.value)
    }

    @JvmField
    val timeProviderFactory: Lazy<Utils.Clock> = lazy { Utils.Clock() }

    @JvmField
    val urlParametersProvider: Lazy<UrlParametersProvider> = lazy {
        // Only the mediate endpoint requester in mediationResultHandler uses this provider.
        UrlParametersProvider(
            stateHolder.value,
            utils.value,
            adStoreProvider.value,
            deviceInfo.value,
            contextProvider.value,
            networkRegistry.value,
            eventTracker.value
        )
    }

    @JvmField
    val userSessionManager: Lazy<UserSessionManager> = lazy {
        // Storage is built over the shared preferences obtained from the context at first read.
        UserSessionManager(
            UserSessionStorage(UserSessionStorage.sharedPrefs(contextReference.value.getContext())),
            timeProviderFactory.value
        )
    }

    @JvmField
    val userSessionRequester: Lazy<StartupCoordinator> = lazy {
        // This is the broadest builder. It forces mediationManager, mediationResultHandler,
        // offerWallRequester and placementsLoader, so its first read builds nearly the whole
        // graph.
        StartupCoordinator(
            executorServiceHolder.value,
            mediationRequester.value,
            timeProviderFactory.value,
            adRequestManager.value,
            placementsLoader.value,
            mediationConfig.value,
            placementsStore.value,
            placementsHandler.value,
            fetchCoordinator.value,
            mediationManager.value,
            mediationResultHandler.value,
            offerWallRequester.value
        )
    }

    @JvmField
    val userSessionTracker: Lazy<UserSessionTracker> = lazy {
        // Gets both the manager and the storage that the manager exposes at build time.
        UserSessionTracker(
            executorServiceHolder.value,
            timeProviderFactory.value,
            userSessionManager.value,
            userSessionManager.value.storage
        )
    }

    @JvmField
    val utils: Lazy<Utils> = lazy { Utils() }

    //////////////////////////////////////////////////////////////////////////////////
    ////// accessors
    //////////////////////////////////////////////////////////////////////////////////

    fun getAdapterPool(): AdapterPool = adapterPool.value

    /**
     * Each getter forces its lazy. For example, getAdRequestManager can build the event sender and
     * register three data providers on it the first time it is called.
     */
    fun getAdRequestManager(): AnalyticsReporter = adRequestManager.value

    fun getTimeProvider(): Utils.Clock = timeProviderFactory.value

    fun getContextReference(): ContextReference = contextReference.value

    fun getEventSender(): EventSender = eventSenderHolder.value

    fun getAdStore(): AdStore = adStoreProvider.value

    /**
     * FetchRunner reaches the executor and the clock through these two accessors on the holder's
     * registry.
     */
    fun getExecutorService(): ScheduledThreadPoolExecutor = executorServiceHolder.value

    fun getStateHolder(): FairBidStateHolder = stateHolder.value

    fun getEventTracker(): EventTracker = eventTracker.value

    fun getUtils(): Utils = utils.value

    fun getContextProvider(): ContextProvider = contextProvider.value

    fun getMediationConfig(): MediationConfig = mediationConfig.value

    fun getPlacementsHandler(): PlacementsHandler = placementsHandler.value

    fun getNetworkRegistry(): NetworkRegistry = networkRegistry.value

    fun getDeviceInfo(): DeviceInfo = deviceInfo.value

    fun getUserSessionManager(): UserSessionManager = userSessionManager.value

    companion object {
        /**
         * One shared registry, created on the first read of instance.value. The constructor is
         * still public, so other registries can be made, each with its own separate graph.
         */
        @JvmField
        val instance: Lazy<ComponentRegistry> = lazy { ComponentRegistry() }
    }
}
