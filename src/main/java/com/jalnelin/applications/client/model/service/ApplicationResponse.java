/*
 * Wraps the single application found under the JSON key application; extra keys are ignored, and a
 * missing or null application makes construction throw NullPointerException.
 */
package com.jalnelin.applications.client.model.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ApplicationResponse {

    private final Application application;

    private ApplicationResponse(Application application) {
        this.application = Preconditions.checkNotNull(application);
    }

    /**
     * Public, unlike the other create factories, so callers outside this package can build
     * responses too.
     */
    @JsonCreator
    public static ApplicationResponse create(@JsonProperty("application") Application application) {
        return new ApplicationResponse(application);
    }

    public Application getApplication() {
        return application;
    }
}
