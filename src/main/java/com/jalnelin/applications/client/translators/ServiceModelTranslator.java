/*
 * Converts an application from the service model into the internal Application model. The public
 * translate fills the builder field by field, handing the configuration to an overload that
 * chooses precedence or no-precedence read sources and the creation time to an overload that
 * normalises it to UTC. Read and write source keys become Publisher values through getSources. The
 * Metrics supplied at creation are passed on to AccessRoles for each translated application.
 */
package com.jalnelin.applications.client.translators;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.AccessRoles;
import com.jalnelin.applications.client.model.internal.Application;
import com.jalnelin.applications.client.model.internal.ApplicationConfiguration;
import com.jalnelin.applications.client.model.internal.Environment;
import com.jalnelin.common.ids.NumberToShortStringCodec;
import com.jalnelin.common.ids.SubstitutionTableNumberCodec;
import com.jalnelin.common.stream.MoreCollectors;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Optional;

import org.atlasapi.media.entity.Publisher;

public class ServiceModelTranslator {

    private final Metrics metrics;
    private final NumberToShortStringCodec idCodec;

    private ServiceModelTranslator(Metrics metrics) {
        this.metrics = Preconditions.checkNotNull(metrics);
        // Used by translate to turn the service's string IDs back into numeric ids.
        idCodec = SubstitutionTableNumberCodec.lowerCaseOnly();
    }

    public static ServiceModelTranslator create(Metrics metrics) {
        return new ServiceModelTranslator(metrics);
    }

    /**
     * The decoded ID is narrowed to a long; a decode or date-parse failure propagates out of this
     * call.
     */
    public Application translate(com.jalnelin.applications.client.model.service.Application application) {
        return Application.builder()
                .withId(idCodec.decode(application.getId()).longValue())
                .withTitle(application.getTitle())
                .withDescription(application.getDescription())
                .withEnvironment(Environment.parse(application.getEnvironment()))
                .withCreated(translate(application.getCreated()))
                .withApiKey(application.getApiKey())
                .withSources(translate(application.getConfiguration()))
                .withAllowedDomains(application.getAllowedDomains())
                .withAccessRoles(AccessRoles.create(application.getRoles(), metrics))
                .withRevoked(application.getRevoked())
                .build();
    }

    private ApplicationConfiguration translate(com.jalnelin.applications.client.model.service.ApplicationConfiguration configuration) {
        // The flag only selects which builder method receives the read sources; write sources are
        // translated the same way in both branches.
        if (configuration.getPrecedence()) {
            return ApplicationConfiguration.builder()
                    .withPrecedence(getSources(configuration.getRead()))
                    .withEnabledWriteSources(getSources(configuration.getWrite()))
                    .build();
        } else {
            return ApplicationConfiguration.builder()
                    .withNoPrecedence(getSources(configuration.getRead()))
                    .withEnabledWriteSources(getSources(configuration.getWrite()))
                    .build();
        }
    }

    private ZonedDateTime translate(String created) {
        // The string must include an offset, as ZonedDateTime.parse requires; for example 10:00 at
        // +01:00 becomes 09:00 at UTC, the same instant.
        return ZonedDateTime.parse(created).withZoneSameInstant(ZoneOffset.UTC);
    }

    // Keys that don't resolve to a known publisher are skipped
    private ImmutableList<Publisher> getSources(ImmutableList<String> sources) {
        // Publisher.fromKey's result is converted to a java.util Optional so absent entries can be
        // filtered out before unwrapping.
        return sources.stream()
                .map(key -> Publisher.fromKey(key).toOptional())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(MoreCollectors.toImmutableList());
    }
}
