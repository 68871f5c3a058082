/*
 * Carries an application's source settings as plain JSON strings: a precedence flag and ordered
 * read and write source names. Jackson builds it through create, which fills a Builder and hands
 * it to the private constructor. precedence must be non-null and both lists must be present, or
 * construction throws NullPointerException. The lists keep their JSON order.
 */
package com.jalnelin.applications.client.model.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationConfiguration {

    /**
     * Boxed, so a missing precedence key arrives as null and fails the constructor's check.
     */
    private final Boolean precedence;
    /**
     * Kept in JSON order with duplicates included, since nothing here converts or dedupes the
     * names.
     */
    private final ImmutableList<String> read;
    private final ImmutableList<String> write;

    private ApplicationConfiguration(Builder builder) {
        this.precedence = Preconditions.checkNotNull(builder.precedence);
        this.read = ImmutableList.copyOf(builder.read);
        this.write = ImmutableList.copyOf(builder.write);
    }

    @JsonCreator
    static ApplicationConfiguration create(
            @JsonProperty("precedence") Boolean precedence,
            @JsonProperty("read") List<String> read,
            @JsonProperty("write") List<String> write) {
        return new ApplicationConfiguration(ApplicationConfiguration.builder()
                .withPrecedence(precedence)
                .withRead(read)
                .withWrite(write)
        );
    }

    public static Builder builder() {
        return new Builder();
    }

    public Boolean getPrecedence() {
        return precedence;
    }

    public ImmutableList<String> getRead() {
        return read;
    }

    public ImmutableList<String> getWrite() {
        return write;
    }

    public static class Builder {

        private Boolean precedence;
        private ImmutableList<String> read;
        private ImmutableList<String> write;

        private Builder() {
        }

        public Builder withPrecedence(Boolean precedence) {
            this.precedence = precedence;
            return this;
        }

        /**
         * A null list or null element throws NullPointerException from copyOf.
         */
        public Builder withRead(List<String> read) {
            this.read = ImmutableList.copyOf(read);
            return this;
        }

        public Builder withWrite(List<String> write) {
            this.write = ImmutableList.copyOf(write);
            return this;
        }

        public ApplicationConfiguration build() {
            return new ApplicationConfiguration(this);
        }
    }
}
