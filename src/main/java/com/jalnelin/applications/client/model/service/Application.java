/*
 * Models an application record read from JSON, which Jackson deserializes through the create
 * factory. create maps JSON keys (including desc, env and api_key) onto a Builder and passes it
 * straight to the private constructor, where build also ends up, so both paths share one set of
 * checks and defaults. id, title, environment, configuration and apiKey must be non-null, while
 * description, created and revoked fall back to defaults when absent. The allowedDomains and roles
 * lists are copied into immutable lists and, like the required fields, cannot be null.
 */
package com.jalnelin.applications.client.model.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Unknown JSON keys are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application {

    private final String id;
    private final String title;
    private final String description;
    private final String environment;
    private final String created;
    private final ApplicationConfiguration configuration;
    private final String apiKey;
    private final ImmutableList<String> allowedDomains;
    private final ImmutableList<String> roles;
    private final boolean revoked;

    private Application(Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id);
        this.title = Preconditions.checkNotNull(builder.title);
        this.description = builder.description != null ? builder.description : "";
        this.environment = Preconditions.checkNotNull(builder.environment);
        // A null or empty created string becomes the Unix epoch in UTC, which ZonedDateTime
        // renders as 1970-01-01T00:00Z.
        this.created = !Strings.isNullOrEmpty(builder.created) ? builder.created : ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC).toString();
        this.configuration = Preconditions.checkNotNull(builder.configuration);
        this.apiKey = Preconditions.checkNotNull(builder.apiKey);
        // copyOf rejects null, so a missing allowedDomains or roles list, from JSON or the
        // builder, throws NullPointerException here or in the builder method.
        this.allowedDomains = ImmutableList.copyOf(builder.allowedDomains);
        this.roles = ImmutableList.copyOf(builder.roles);
        // An absent revoked value means not revoked.
        this.revoked = builder.revoked != null ? builder.revoked : false;
    }

    /**
     * Missing nullable keys arrive as null and are defaulted by the constructor; a missing
     * required key ends in NullPointerException from the constructor's checks.
     */
    @JsonCreator
    static Application create(
            @JsonProperty("id") String id,
            @JsonProperty("title") String title,
            @Nullable @JsonProperty("desc") String description,
            @JsonProperty("env") String environment,
            @Nullable @JsonProperty("created") String created,
            @JsonProperty("configuration") ApplicationConfiguration configuration,
            @JsonProperty("api_key") String apiKey,
            @JsonProperty("allowedDomains") List<String> allowedDomains,
            @JsonProperty("roles") List<String> roles,
            @Nullable @JsonProperty("revoked") Boolean revoked) {
        // Passes the builder directly instead of calling build; the result is the same constructor
        // call.
        return new Application(Application.builder()
                .withId(id)
                .withTitle(title)
                .withDescription(description)
                .withEnvironment(environment)
                .withCreated(created)
                .withConfiguration(configuration)
                .withApiKey(apiKey)
                .withAllowedDomains(allowedDomains)
                .withRoles(roles)
                .withRevoked(revoked)
        );
    }

    public static Application.Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getCreated() {
        return created;
    }

    public ApplicationConfiguration getConfiguration() {
        return configuration;
    }

    public String getApiKey() {
        return apiKey;
    }

    public ImmutableList<String> getAllowedDomains() {
        return allowedDomains;
    }

    public ImmutableList<String> getRoles() {
        return roles;
    }

    public boolean getRevoked() {
        return revoked;
    }

    /**
     * Each with method overwrites any earlier value and nothing is checked until build, so an
     * incomplete builder fails only then.
     */
    public static class Builder {

        private String id;
        private String title;
        private String description;
        private String environment;
        private String created;
        private ApplicationConfiguration configuration;
        private String apiKey;
        /**
         * Held as copies, so later changes to the caller's lists do not reach the built
         * application.
         */
        private ImmutableList<String> allowedDomains;
        private ImmutableList<String> roles;
        /**
         * Boxed so that an unset value can be told apart from false and defaulted in the
         * constructor.
         */
        private Boolean revoked;

        private Builder() {
        }

        public Builder withId(String id) {
            this.id = id;
            return this;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withDescription(@Nullable String description) {
            this.description = description;
            return this;
        }

        public Builder withEnvironment(String environment) {
            this.environment = environment;
            return this;
        }

        public Builder withCreated(@Nullable String created) {
            this.created = created;
            return this;
        }

        public Builder withConfiguration(ApplicationConfiguration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder withAllowedDomains(List<String> allowedDomains) {
            this.allowedDomains = ImmutableList.copyOf(allowedDomains);
            return this;
        }

        public Builder withRoles(List<String> roles) {
            this.roles = ImmutableList.copyOf(roles);
            return this;
        }

        public Builder withRevoked(@Nullable Boolean revoked) {
            this.revoked = revoked;
            return this;
        }

        public Application build() {
            return new Application(this);
        }
    }

}
