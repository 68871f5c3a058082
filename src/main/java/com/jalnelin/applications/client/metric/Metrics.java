package com.jalnelin.applications.client.metric;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Preconditions;

/**
 * Metrics collector handed to the clients and the translator. Timers and meters are kept in the
 * caller's {@link MetricRegistry} under their names, so the caller reads them there.
 */
public class Metrics {

    private final MetricRegistry registry;

    private Metrics(final MetricRegistry registry) {
        this.registry = Preconditions.checkNotNull(registry);
    }

    public static Metrics create(final MetricRegistry registry) {
        return new Metrics(registry);
    }

    /**
     * The timer of this name, made on first use.
     */
    public Timer timer(final String name) {
        return registry.timer(name);
    }

    /**
     * The meter of this name, made on first use.
     */
    public Meter meter(final String name) {
        return registry.meter(name);
    }
}
