package com.jalnelin.applications.client.service;

import com.jalnelin.applications.client.model.service.Application;
import com.jalnelin.applications.client.query.Query;

/**
 * Simple interface model for querying application configuration service.
 *
 */
public interface ServiceClient {
    
    /**
     * Resolve a query into an {@link Application} from the remote service.
     * @param query
     * @return the application object
     */
    Application resolve(final Query query);
}
