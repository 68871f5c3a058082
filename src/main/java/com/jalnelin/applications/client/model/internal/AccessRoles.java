package com.jalnelin.applications.client.model.internal;

import com.google.common.collect.ImmutableSet;
import com.jalnelin.applications.client.metric.Metrics;

import java.util.List;

/**
 * The roles an application is granted. Each role it is built with is marked on the meter
 * {@code roles.<name>}, so a caller sees which roles are in use.
 */
public class AccessRoles {

    private final ImmutableSet<String> roles;

    private AccessRoles(List<String> roles, Metrics metrics) {
        // Order is kept and duplicates are dropped.
        this.roles = ImmutableSet.copyOf(roles);
        for (String role : this.roles) {
            metrics.meter("roles." + role).mark();
        }
    }

    public static AccessRoles create(List<String> roles, Metrics metrics) {
        return new AccessRoles(roles, metrics);
    }

    public ImmutableSet<String> getRoles() {
        return roles;
    }
}
