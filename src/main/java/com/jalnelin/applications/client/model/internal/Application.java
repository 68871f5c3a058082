/*
 * Immutable internal view of one application, put together through a builder that collects each
 * field and passes itself to the private constructor on build. The constructor checks every
 * reference field except allowedDomains for null, so a builder missing any of them throws
 * NullPointerException at build rather than later. The id and revoked flag are primitives and
 * silently default to 0 and false when never set.
 */
package com.jalnelin.applications.client.model.internal;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.time.ZonedDateTime;
import java.util.List;

/**
 * Internal model of an application, translated from the service's record.
 */
public class Application {

    private final long id;
    private final String title;
    private final String description;
    private final Environment environment;
    private final ZonedDateTime created;
    private final String apiKey;
    private final ApplicationConfiguration sources;
    private final ImmutableList<String> allowedDomains;
    private final AccessRoles accessRoles;
    private final boolean revoked;

    private Application(Builder builder) {
        this.id = builder.id;
        this.title = Preconditions.checkNotNull(builder.title);
        this.description = Preconditions.checkNotNull(builder.description);
        this.environment = Preconditions.checkNotNull(builder.environment);
        this.created = Preconditions.checkNotNull(builder.created);
        this.apiKey = Preconditions.checkNotNull(builder.apiKey);
        this.sources = Preconditions.checkNotNull(builder.sources);
        // Copying cuts the link to the builder's list, so changes to that list after build do not
        // reach this application. A null list or a null element throws NullPointerException
        // instead.
        this.allowedDomains = ImmutableList.copyOf(builder.allowedDomains);
        this.accessRoles = Preconditions.checkNotNull(builder.accessRoles);
        this.revoked = builder.revoked;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ApplicationConfiguration getSources() {
        return sources;
    }

    public ImmutableList<String> getAllowedDomains() {
        return allowedDomains;
    }

    public AccessRoles getAccessRoles() {
        return accessRoles;
    }

    public boolean isRevoked() {
        return revoked;
    }

    /**
     * Mutable and unchecked until build: each setter only stores its value and returns this so
     * calls chain. One builder may build more than once, and each build reads the fields as they
     * stand at that moment.
     */
    public static class Builder {

        private long id;
        private String title;
        private String description;
        private Environment environment;
        private ZonedDateTime created;
        private String apiKey;
        private ApplicationConfiguration sources;
        private List<String> allowedDomains;
        private AccessRoles accessRoles;
        private boolean revoked;

        private Builder() {
        }

        public Builder withId(long id) {
            this.id = id;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public Builder withCreated(ZonedDateTime created) {
            this.created = created;
            return this;
        }

        public Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withSources(ApplicationConfiguration sources) {
            this.sources = sources;
            return this;
        }

        public Builder withAllowedDomains(List<String> allowedDomains) {
            this.allowedDomains = allowedDomains;
            return this;
        }

        public Builder withAccessRoles(AccessRoles accessRoles) {
            this.accessRoles = accessRoles;
            return this;
        }

        public Builder withRevoked(boolean revoked) {
            this.revoked = revoked;
            return this;
        }

        public Application build() {
            return new Application(this);
        }
    }
}
