/*
 * Tests of translation from the service's string-typed record to the internal Application, using a
 * helper that other test classes reuse. They check the numeric id, environment, the creation time
 * converted to UTC, role deduplication and the revoked flag. They also check how read sources are
 * filtered and ordered depending on the precedence flag, and how Environment names parse.
 */
package com.jalnelin.applications.client.translators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.ImmutableList;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.Application;
import com.jalnelin.applications.client.model.internal.Environment;
import com.jalnelin.applications.client.model.service.ApplicationConfiguration;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.atlasapi.media.entity.Publisher;
import org.junit.Test;

public class ServiceModelTranslatorTest {

    private final ServiceModelTranslator translator = ServiceModelTranslator.create(Metrics.create(new MetricRegistry()));

    /**
     * A service record with id "hk", created 10:00+02:00, revoked, roles read and write, reading
     * the given sources.
     */
    public static com.jalnelin.applications.client.model.service.Application serviceApplication(
            boolean precedence, String... read) {
        // The fully qualified name keeps the service model apart from the internal Application
        // imported here. The roles list "read" twice so that deduplication is exercised.
        return com.jalnelin.applications.client.model.service.Application.builder()
            .withId("hk")
            .withTitle("Listings")
            .withEnvironment("prod")
            .withCreated("2026-03-01T10:00:00+02:00")
            .withApiKey("listings-key")
            .withConfiguration(ApplicationConfiguration.builder()
                .withPrecedence(precedence)
                .withRead(ImmutableList.copyOf(read))
                .withWrite(ImmutableList.of("bbc"))
                .build())
            .withAllowedDomains(ImmutableList.of("listings.example"))
            .withRoles(ImmutableList.of("read", "write", "read"))
            .withRevoked(true)
            .build();
    }

    @Test
    public void translatesServiceApplication() {
        Application application = translator.translate(serviceApplication(true, "itv", "pa", "no-such-source", "bbc"));

        // "hk" in the codec's table: h is digit 11, k is digit 1, so 11 * 32 + 1.
        assertEquals(353L, application.getId());
        assertEquals(Environment.PROD, application.getEnvironment());
        // 10:00 at +02:00 is the same instant as 08:00 UTC. ZonedDateTime.equals also compares the
        // zone, so the translator must yield a UTC zone, not just the same instant.
        assertEquals(ZonedDateTime.of(2026, 3, 1, 8, 0, 0, 0, ZoneOffset.UTC), application.getCreated());
        // The repeated "read" is dropped and the first-seen order is kept.
        assertEquals(ImmutableList.of("read", "write"), application.getAccessRoles().getRoles().asList());
        assertTrue(application.isRevoked());
        // Precedence keeps the given order; the unknown key is dropped.
        assertEquals(ImmutableList.of(Publisher.ITV, Publisher.PA, Publisher.BBC),
            application.getSources().getEnabledReadSources().asList());
        assertTrue(application.getSources().isWriteEnabled(Publisher.BBC));
    }

    @Test
    public void noPrecedenceSortsReadSourcesByPublisherOrder() {
        Application application = translator.translate(serviceApplication(false, "itv", "c4", "bbc"));

        // With precedence off, the given order itv, c4, bbc is replaced by Publisher order, which
        // here is BBC, C4, ITV.
        assertEquals(ImmutableList.of(Publisher.BBC, Publisher.C4, Publisher.ITV),
            application.getSources().getEnabledReadSources().asList());
    }

    @Test
    public void environmentParseIgnoresCaseAndRefusesUnknownNames() {
        // Parsing ignores case, so "Stage" gives STAGE, while a name matching no environment
        // throws IllegalArgumentException.
        assertEquals(Environment.STAGE, Environment.parse("Stage"));
        try {
            Environment.parse("test");
            fail("accepted an unknown environment");
        } catch (IllegalArgumentException expected) {
        }
    }
}
