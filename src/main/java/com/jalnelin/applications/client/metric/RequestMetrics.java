package com.jalnelin.applications.client.metric;

import com.codahale.metrics.Timer;
import com.google.common.base.Preconditions;
import com.jalnelin.applications.client.exceptions.ErrorCode;

/**
 * Request times and failures of one client, named under its prefix: the timer
 * {@code <prefix>requests} and a meter {@code <prefix>failures.<ERROR_CODE>} per error code.
 */
public class RequestMetrics {

    private final Metrics metrics;
    private final String prefix;

    private RequestMetrics(final Metrics metrics, final String prefix) {
        this.metrics = Preconditions.checkNotNull(metrics);
        this.prefix = Preconditions.checkNotNull(prefix);
    }

    public static RequestMetrics create(final Metrics metrics, final String prefix) {
        return new RequestMetrics(metrics, prefix);
    }

    /**
     * Start timing a request; closing the returned context stops it.
     * @return the running timer context
     */
    public Timer.Context timeRequest() {
        return metrics.timer(prefix + "requests").time();
    }

    /**
     * Count a failed request under its error code.
     * @param errorCode why the request failed
     */
    public void markFailed(final ErrorCode errorCode) {
        metrics.meter(prefix + "failures." + errorCode.name()).mark();
    }
}
