/*
 * Value key for a lookup: an API key paired with an environment, both required non-null at create.
 * equals and hashCode use exactly these two fields, so two separately built queries with the same
 * values match as one key in a hash map or cache.
 */
package com.jalnelin.applications.client.query;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.jalnelin.applications.client.model.internal.Environment;

import java.util.Objects;

/**
 * A query for the application with an API key in an environment. Equal queries share one entry
 * in the cache of a caching client.
 */
public class Query {

    private final String apiKey;
    private final Environment environment;

    private Query(final String apiKey, final Environment environment) {
        this.apiKey = Preconditions.checkNotNull(apiKey);
        this.environment = Preconditions.checkNotNull(environment);
    }

    public static Query create(final String apiKey, final Environment environment) {
        return new Query(apiKey, environment);
    }

    public String getApiKey() {
        return apiKey;
    }

    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Query that = (Query) o;
        // The constructor checks rule out nulls, so apiKey.equals cannot throw. The environment is
        // compared with ==, so equal queries need the same Environment instance.
        return apiKey.equals(that.apiKey) && environment == that.environment;
    }

    @Override
    public int hashCode() {
        return Objects.hash(apiKey, environment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("apiKey", apiKey)
            .add("environment", environment)
            .toString();
    }
}
