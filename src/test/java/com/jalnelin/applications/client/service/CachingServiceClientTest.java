/*
 * Tests of the caching client against lambda delegates that count their calls. They check that a
 * repeated query reaches the delegate once and that a stale entry is still served while a daemon
 * thread reloads it. They also check that intervals under a minute are refused and that a null
 * from the delegate surfaces as UNKNOWN. JUnit builds a new instance per test, so each test gets
 * its own metrics.
 */
package com.jalnelin.applications.client.service;

import static com.jalnelin.applications.client.service.HttpServiceClientTest.assertFailsWith;
import static com.jalnelin.applications.client.translators.ServiceModelTranslatorTest.serviceApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codahale.metrics.MetricRegistry;
import com.google.common.util.concurrent.Uninterruptibles;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.Environment;
import com.jalnelin.applications.client.model.service.Application;
import com.jalnelin.applications.client.query.Query;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CachingServiceClientTest {

    private final Metrics metrics = Metrics.create(new MetricRegistry());

    private CachingServiceClient caching(ServiceClient delegate, long interval, TimeUnit unit) {
        return CachingServiceClient.builder()
            .withDelegate(delegate)
            .withRefreshInterval(interval, unit)
            .withMetrics(metrics)
            .build();
    }

    @Test
    public void repeatedQueryIsServedFromTheCache() {
        Application application = serviceApplication(true);
        AtomicInteger calls = new AtomicInteger();
        CachingServiceClient client = caching(query -> {
            calls.incrementAndGet();
            return application;
        }, 1, TimeUnit.MINUTES);

        client.resolve(Query.create("listings-key", Environment.PROD));
        assertSame(application, client.resolve(Query.create("listings-key", Environment.PROD)));
        // The second resolve uses an equal but distinct Query and still hits the first entry, so
        // the delegate ran only once.
        assertEquals(1, calls.get());
    }

    @Test
    public void staleEntryIsServedWhileADaemonThreadReloadsIt() throws InterruptedException {
        Application first = serviceApplication(true);
        Application second = serviceApplication(false);
        AtomicInteger calls = new AtomicInteger();
        AtomicBoolean reloadedOnDaemon = new AtomicBoolean();
        CountDownLatch release = new CountDownLatch(1);
        // The first call returns first at once. Every later call records whether it runs on a
        // daemon thread, then blocks on the latch, so the reload cannot finish before the test
        // releases it.
        CachingServiceClient client = caching(query -> {
            if (calls.getAndIncrement() == 0) {
                return first;
            }
            reloadedOnDaemon.set(Thread.currentThread().isDaemon());
            Uninterruptibles.awaitUninterruptibly(release);
            return second;
        }, 1, TimeUnit.MINUTES);
        Query query = Query.create("listings-key", Environment.PROD);

        client.resolve(query);
        // Waits past the one-minute interval plus half a second so the entry is due for refresh.
        // This makes the test take over a minute.
        Thread.sleep(TimeUnit.MINUTES.toMillis(1) + 500);
        // The reload is still blocked on the latch, yet resolve returns the old value at once,
        // showing that callers do not wait for reloads.
        assertSame(first, client.resolve(query));
        release.countDown();
        // Polls up to 100 times at 100 ms, about ten seconds, for the reloaded value to replace
        // the old one.
        for (int i = 0; i < 100 && client.resolve(query) != second; i++) {
            Thread.sleep(100);
        }
        assertSame(second, client.resolve(query));
        assertTrue("the reload thread keeps the JVM alive", reloadedOnDaemon.get());
    }

    @Test
    public void refreshIntervalBelowOneMinuteIsRefused() {
        // One and two minutes are both accepted, while 30 seconds falls below the bound and must
        // throw at build.
        caching(query -> null, 2, TimeUnit.MINUTES);
        try {
            caching(query -> null, 30, TimeUnit.SECONDS);
            fail("30 seconds accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void delegateReturningNullIsUnknown() {
        CachingServiceClient client = caching(query -> null, 1, TimeUnit.MINUTES);

        // assertFailsWith is shared from the HTTP client test and checks the exception's error
        // code.
        assertFailsWith(ErrorCode.UNKNOWN, () -> client.resolve(Query.create("listings-key", Environment.PROD)));
    }
}
