package com.jalnelin.applications.client.service;

import com.codahale.metrics.Timer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.jalnelin.applications.client.exceptions.ApplicationRetrievalFailedException;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.metric.RequestMetrics;
import com.jalnelin.applications.client.model.service.Application;
import com.jalnelin.applications.client.query.Query;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of {@link ServiceClient} which wraps another instance
 * of {@link ServiceClient} and provides caching of results.
 *
 */
public class CachingServiceClient implements ServiceClient {

    /**
     * Minimum refresh interval (after write) to avoid overloading the service, this cannot be lowered.
     */
    @VisibleForTesting
    static final int MIN_REFRESH_INTERVAL = 1;
    @VisibleForTesting
    static final TimeUnit MIN_REFRESH_INTERVAL_UNIT = TimeUnit.MINUTES;
    
    /**
     * Maximum number of applications will be stored in cache at once. Only way this would be
     * reached is if the application is being polled with a huge number of unique apiKeys/environments.
     * This number if huge enough to make sure GC (eviction) kicks in.
     */
    private static final int MAX_CACHE_SIZE = 1000;
    
    /**
     * Cache instance.
     */
    private final LoadingCache<Query, Application> cache;
    /**
     * Metrics logger.
     */
    private final RequestMetrics metrics;

    /**
     * Private constructor to be accessed via builder methods.
     * @param builder
     */
    private CachingServiceClient(final Builder builder) {
        // Both sides are compared in milliseconds, so any unit works. For example, 30 SECONDS is
        // 30000 ms, below the 60000 ms of one minute, and is rejected, while 2 MINUTES passes. A
        // null unit throws NullPointerException here, before any other builder value is checked.
        Preconditions.checkArgument(
            builder.refreshIntervalUnit.toMillis(builder.refreshInterval) >=
                MIN_REFRESH_INTERVAL_UNIT.toMillis(MIN_REFRESH_INTERVAL),
            String.format("Refresh interval has to be greater than or equal to %s %s",
                MIN_REFRESH_INTERVAL, MIN_REFRESH_INTERVAL_UNIT.name()));
        
        // Entries are refreshed, never expired. Once the interval has passed, the next read of a
        // key starts a reload, and the old value keeps being returned until the reload completes.
        // If a reload fails, Guava logs it and keeps the old value. Past 1000 keys, entries are
        // evicted by size. Reloads run on a daemon thread, so they never keep the JVM from exiting.
        this.cache = CacheBuilder.newBuilder()
        .maximumSize(MAX_CACHE_SIZE)
        .refreshAfterWrite(builder.refreshInterval, builder.refreshIntervalUnit)
        .build(new ClientCacheLoader(builder.delegate, MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setDaemon(true).build()))));
        
        // The prefix keeps these metrics apart from the HTTP client's "service.http." ones. When
        // this wraps an HttpServiceClient, a failure is counted under both prefixes.
        this.metrics = RequestMetrics.create(builder.metrics, "service.caching.");
    }

    /**
     * Begin the builder series.
     * @return the first step of the builder
     */
    public static DelegateStep builder() {
        return new Builder();
    }
    
    /**
     * Resolve query using cache, if query is not cached (or expired) it will be looked up
     * on the delegate instance.
     */
    @Override
    public Application resolve(final Query query) {
        try(final Timer.Context timer = metrics.timeRequest()) {
            // On a miss the load runs on the calling thread through the delegate. Concurrent gets
            // for the same query wait for that single load.
            return cache.get(query);

        } catch (ExecutionException | UncheckedExecutionException e) {
            // Guava wraps loader exceptions: checked ones in ExecutionException, unchecked ones in
            // UncheckedExecutionException. Unwrapping the cause lets a delegate's
            // ApplicationRetrievalFailedException pass through with its own error code.
            throw handleException(query, e.getCause());
        } catch (Exception e) {
            // Anything not wrapped by the cache lands here as UNKNOWN. This includes the
            // NullPointerException Guava throws for a null query, and the
            // InvalidCacheLoadException raised when the delegate returns null.
            throw handleException(query, e);
        }
    }
    
    /**
     * Handle exceptions.
     * @param query query that caused the exception
     * @param cause exception source
     * @return the RuntimeException that encapsulated the cause
     */
    private RuntimeException handleException(final Query query, final Throwable cause) {
    
        // This method never returns normally. Returning RuntimeException lets callers write "throw
        // handleException(...)", so the compiler treats the catch branch as ending there.
        if (ApplicationRetrievalFailedException.class.isInstance(cause)) {
            ApplicationRetrievalFailedException exception = ApplicationRetrievalFailedException.class.cast(cause);
            metrics.markFailed(exception.getErrorCode());
            throw exception;
        }
        
        ErrorCode errorCode = ErrorCode.UNKNOWN;
        
        metrics.markFailed(errorCode);
        
        throw ApplicationRetrievalFailedException.create(
            String.format("Failed to retrieve application from service for query %s", query),
            cause,
            errorCode);
    }
    
    /**
     * Simple cache loader which will read the application from the service.
     */
    private static class ClientCacheLoader extends CacheLoader<Query, Application> {
        
        /**
         * Instance of service client, from where we'll get the Application from.
         */
        private final ServiceClient client;
        /**
         * Executor service used when reloading the cache.
         */
        private final ListeningExecutorService reloadExecutorService;
        
        /**
         * Constructor. This loader is created by the client wrapper.
         * @param client underlying client that will load the value from the service.
         * @param reloadExecutorService executor service used when reloading the cache
         */
        private ClientCacheLoader(
            final ServiceClient client,
            final ListeningExecutorService reloadExecutorService) {
            
            // A null delegate from the builder is rejected only here, when build() constructs the
            // loader, and only after the interval check.
            this.client = Preconditions.checkNotNull(client);
            this.reloadExecutorService = Preconditions.checkNotNull(reloadExecutorService);
        }
        
        /**
         * Load the application from the service.
         */
        @Override
        public Application load(final Query query) throws Exception {
            return client.resolve(query);
        }
        
        /**
         * Reload in new thread so we can continue to serve data from cache while it's
         * refreshing the stale entry.
         */
        @Override
        public ListenableFuture<Application> reload(final Query query, final Application oldValue) throws Exception {
            // The executor is single-threaded, so reloads of all keys run one at a time. A slow
            // delegate delays every pending refresh while stale values keep being served.
            return reloadExecutorService.submit(() -> load(query));
        }
    }

    /**
     * Builder for {@link CachingServiceClient}.
     */
    public static class Builder
        implements DelegateStep, RefreshIntervalStep, MetricsStep, BuildStep {
    
        /**
         * Delegate client instance.
         */
        private ServiceClient delegate;
        /**
         * Refresh interval to be used.
         */
        private long refreshInterval;
        /**
         * Unit of the refresh interval.
         */
        private TimeUnit refreshIntervalUnit;
        /**
         * Metrics collector.
         */
        private Metrics metrics;

        /**
         * Private constructor accessed via builder() method in {@link CachingServiceClient}.
         */
        private Builder() { }

        /**
         * Define delegate.
         * @param delegate client delegate (i.e. {@link HttpServiceClient}).
         * @return current builder step
         */
        @Override
        public RefreshIntervalStep withDelegate(final ServiceClient delegate) {
            // Nothing is validated until build(). The order of the step interfaces forces
            // delegate, interval, then metrics.
            this.delegate = delegate;
            return this;
        }

        /**
         * Define refresh interval, i.e. duration after write an entry will be refreshed.
         * @param refreshInterval the refresh interval
         * @param refreshIntervalUnit unit of the refresh interval
         * @return current builder step
         */
        @Override
        public MetricsStep withRefreshInterval(final long refreshInterval, final TimeUnit refreshIntervalUnit) {
            this.refreshInterval = refreshInterval;
            this.refreshIntervalUnit = refreshIntervalUnit;
            return this;
        }

        /**
         * Define metrics logger.
         * @param metrics
         * @return current builder step
         */
        @Override
        public BuildStep withMetrics(final Metrics metrics) {
            this.metrics = metrics;
            return this;
        }

        /**
         * Build the client.
         * @return the ready to use client
         */
        @Override
        public CachingServiceClient build() {
            return new CachingServiceClient(this);
        }
    }

    /**
     * The delegate has to be defined first, this will kick of the builder series.
     */
    public interface DelegateStep {

        /**
         * Define delegate.
         * @param delegate client delegate (i.e. {@link HttpServiceClient}).
         * @return current builder step
         */
        RefreshIntervalStep withDelegate(final ServiceClient delegate);
    }

    /**
     * Cache refresh interval has to be defined after the delegate.
     */
    public interface RefreshIntervalStep {

        /**
         * Define refresh interval, i.e. duration after write an entry will be refreshed.
         * @param refreshInterval the refresh interval
         * @param refreshIntervalUnit unit of the refresh interval
         * @return current builder step
         */
        MetricsStep withRefreshInterval(final long refreshInterval, final TimeUnit refreshIntervalUnit);
    }
    
    /**
     * This method should be called to provide a {@link Metrics} collector
     * to use. Must be done before building the object.
     */
    public interface MetricsStep {
        
        /**
         * Define metrics logger.
         * @param metrics
         * @return current builder step
         */
        BuildStep withMetrics(final Metrics metrics);
    }
    
    /**
     * Final builder step.
     */
    public interface BuildStep {

        /**
         * Build the client.
         * @return the ready to use client
         */
        CachingServiceClient build();
    }
}
