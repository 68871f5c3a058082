/*
 * Tests of the HTTP client against a local configuration service, started once per class on a free
 * port and loaded from a JSON file. A second throwaway server supplies error replies. Each test
 * gets a fresh registry, so the counts asserted are per test. The tests cover lookup by key and
 * environment, lookup by id, NOT_FOUND and UNKNOWN failures and their meters, host checks at
 * create, and the separate metrics of the caching and HTTP clients.
 */
package com.jalnelin.applications.client.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.codahale.metrics.MetricRegistry;
import com.jalnelin.applications.client.exceptions.ApplicationRetrievalFailedException;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.Environment;
import com.jalnelin.applications.client.model.service.Application;
import com.jalnelin.applications.client.query.Query;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ConfigurationService;

public class HttpServiceClientTest {

    private static HttpServer service;
    private static String host;

    private MetricRegistry registry;
    private HttpServiceClient client;

    @BeforeClass
    public static void startService() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from the server
        // address to build the host.
        service = ConfigurationService.start(0, new File("stubs/applications.json"));
        host = "http://localhost:" + service.getAddress().getPort();
    }

    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    @Before
    public void setUp() {
        registry = new MetricRegistry();
        // A new registry per test keeps timer and meter counts from leaking between tests.
        client = HttpServiceClient.create(host, Metrics.create(registry));
    }

    @Test
    public void resolvesByApiKeyAndEnvironment() {
        Application application = client.resolve(Query.create("listings-key", Environment.STAGE));

        assertEquals("hq", application.getId());
        assertEquals("stage", application.getEnvironment());
        assertEquals("listings-key", application.getApiKey());
        assertEquals("Programme listings site, staging", application.getDescription());
        // One resolve records one sample on the timer under the HTTP client's prefix.
        assertEquals(1, registry.timer("service.http.requests").getCount());
    }

    @Test
    public void resolvesByIdWithDefaultsForAbsentFields() {
        // Lookup by id takes a bare string instead of a Query.
        Application application = client.resolve("b7");

        assertEquals("Archive", application.getTitle());
        assertEquals("", application.getDescription());
        // Fields absent from the record come back as defaults rather than null, as the
        // description, created and revoked assertions show.
        assertEquals("1970-01-01T00:00Z", application.getCreated());
        assertFalse(application.getRevoked());
    }

    @Test
    public void notFoundIsCountedOnce() {
        assertFailsWith(ErrorCode.NOT_FOUND, () -> client.resolve(Query.create("no-such-key", Environment.PROD)));

        // NOT_FOUND is marked on its own meter only and UNKNOWN stays at zero, so one failure is
        // not counted under two codes.
        assertEquals(1, registry.meter("service.http.failures.NOT_FOUND").getCount());
        assertEquals(0, registry.meter("service.http.failures.UNKNOWN").getCount());
    }

    @Test
    public void serverErrorAndUnreadableBodyAreUnknown() throws Exception {
        // The stand-in never sends these, so a server of the test's own does: key "garbled" gets
        // a 200 with a body that is no JSON, any other key a 500.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "not json".getBytes(StandardCharsets.UTF_8);
            // The status depends only on the query string, so one client reaches both branches.
            // The body length is sent up front as a fixed content length.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().contains("key=garbled")
                ? HttpStatus.SC_OK : HttpStatus.SC_INTERNAL_SERVER_ERROR, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            HttpServiceClient brokenClient = HttpServiceClient.create(
                "http://localhost:" + broken.getAddress().getPort(), Metrics.create(registry));

            assertFailsWith(ErrorCode.UNKNOWN, () -> brokenClient.resolve(Query.create("any", Environment.PROD)));
            assertEquals(1, registry.meter("service.http.failures.UNKNOWN").getCount());

            assertFailsWith(ErrorCode.UNKNOWN, () -> brokenClient.resolve(Query.create("garbled", Environment.PROD)));
            // Both requests share this test's registry, so the UNKNOWN meter goes from 1 to 2.
            assertEquals(2, registry.meter("service.http.failures.UNKNOWN").getCount());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            broken.stop(0);
        }
    }

    @Test
    public void malformedHostsAreRefusedAtCreate() {
        // Each string must make create throw IllegalArgumentException, so a bad host fails at
        // construction rather than at the first request.
        for (String malformed : new String[] { "", "myhost:8080" }) {
            try {
                HttpServiceClient.create(malformed, Metrics.create(registry));
                fail("accepted host <" + malformed + ">");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void cachingAndHttpClientRecordApart() {
        // The caching client gets its own Metrics over the same registry, so both clients' names
        // land side by side and can be compared.
        ServiceClient caching = CachingServiceClient.builder()
            .withDelegate(client)
            .withRefreshInterval(1, TimeUnit.MINUTES)
            .withMetrics(Metrics.create(registry))
            .build();

        // The delegate's failure passes through the cache with its own code, counted by both.
        assertFailsWith(ErrorCode.NOT_FOUND, () -> caching.resolve(Query.create("no-such-key", Environment.PROD)));

        // Each name shows exactly one count, so neither client records under the other's prefix.
        assertEquals(1, registry.timer("service.caching.requests").getCount());
        assertEquals(1, registry.timer("service.http.requests").getCount());
        assertEquals(1, registry.meter("service.caching.failures.NOT_FOUND").getCount());
        assertEquals(1, registry.meter("service.http.failures.NOT_FOUND").getCount());
    }

    /**
     * Passes only if the call throws ApplicationRetrievalFailedException with this code. fail
     * throws AssertionError, which this catch does not swallow, so a call that returns normally
     * still fails the test.
     */
    static void assertFailsWith(ErrorCode errorCode, Runnable call) {
        try {
            call.run();
            fail("expected " + errorCode);
        } catch (ApplicationRetrievalFailedException e) {
            assertEquals(errorCode, e.getErrorCode());
        }
    }
}
