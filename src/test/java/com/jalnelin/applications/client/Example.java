/*
 * Command-line walk-through that wires a caching client over an HTTP client, both recording into
 * one registry. It then resolves and translates the same query twice and prints each outcome. A
 * retrieval failure becomes a failure Result instead of ending the program, so both rounds print.
 * The closing lines read the request timers of both clients back from the registry.
 */
package com.jalnelin.applications.client;

import com.codahale.metrics.MetricRegistry;
import com.jalnelin.applications.client.exceptions.ApplicationRetrievalFailedException;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.Application;
import com.jalnelin.applications.client.model.internal.ApplicationConfiguration;
import com.jalnelin.applications.client.model.internal.Environment;
import com.jalnelin.applications.client.query.Query;
import com.jalnelin.applications.client.query.Result;
import com.jalnelin.applications.client.service.CachingServiceClient;
import com.jalnelin.applications.client.service.HttpServiceClient;
import com.jalnelin.applications.client.service.ServiceClient;
import com.jalnelin.applications.client.translators.ServiceModelTranslator;

import java.util.concurrent.TimeUnit;

import org.atlasapi.media.entity.Publisher;

/**
 * Uses the library as a caller does: resolves an application twice through the caching and the
 * HTTP client, translates it, prints the result and the request counts of both clients.
 * Arguments: service host (e.g. http://localhost:8080), API key, environment.
 */
public class Example {

    public static void main(String[] args) {
        MetricRegistry registry = new MetricRegistry();
        Metrics metrics = Metrics.create(registry);
        // Both clients share the same Metrics, so their timers live side by side in one registry
        // under different prefixes.
        ServiceClient client = CachingServiceClient.builder()
            .withDelegate(HttpServiceClient.create(args[0], metrics))
            .withRefreshInterval(1, TimeUnit.MINUTES)
            .withMetrics(metrics)
            .build();
        ServiceModelTranslator translator = ServiceModelTranslator.create(metrics);
        Query query = Query.create(args[1], Environment.parse(args[2]));

        // The caching test shows a repeated query reaching the delegate once within the interval.
        // After a first success, the counts printed below would therefore read 2 for caching and 1
        // for HTTP.
        for (int i = 0; i < 2; i++) {
            Result result;
            try {
                // Only ApplicationRetrievalFailedException is caught. translate runs only when
                // resolve returns normally.
                result = Result.success(translator.translate(client.resolve(query)));
            } catch (ApplicationRetrievalFailedException e) {
                result = Result.failure(e.getErrorCode());
            }
            print(result);
        }
        // registry.timer creates a timer on first use, so a prefix that recorded nothing prints a
        // count of 0 rather than failing.
        for (String prefix : new String[] { "service.caching.", "service.http." }) {
            System.out.println(prefix + "requests: " + registry.timer(prefix + "requests").getCount());
        }
    }

    private static void print(Result result) {
        // A Result without an application is treated as a failure, so its error code is read with
        // a plain get.
        if (!result.getSingleResult().isPresent()) {
            System.out.println("error: " + result.getErrorCode().get());
            return;
        }
        Application application = result.getSingleResult().get();
        ApplicationConfiguration sources = application.getSources();
        System.out.println("application " + application.getId() + " \"" + application.getTitle() + "\" in "
            + application.getEnvironment() + ", created " + application.getCreated());
        // Enabled read sources are printed in the configuration's read precedence order, each with
        // whether writing to it is also enabled.
        for (Publisher source : sources.getReadPrecedenceOrdering().sortedCopy(sources.getEnabledReadSources())) {
            System.out.println("  reads " + source + (sources.isWriteEnabled(source) ? ", writes it" : ""));
        }
        System.out.println("  roles " + application.getAccessRoles().getRoles() + ", revoked " + application.isRevoked());
    }
}
