/*
 * Checks that a Result holds exactly one side: a success exposes its application and no error
 * code, a failure its error code and no application. The application is the shared service record
 * run through a real translator with a throwaway registry.
 */
package com.jalnelin.applications.client.query;

import static com.jalnelin.applications.client.translators.ServiceModelTranslatorTest.serviceApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.codahale.metrics.MetricRegistry;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.model.internal.Application;
import com.jalnelin.applications.client.translators.ServiceModelTranslator;

import org.junit.Test;

public class ResultTest {

    @Test
    public void successCarriesTheApplicationAndFailureTheErrorCode() {
        Application application = ServiceModelTranslator.create(Metrics.create(new MetricRegistry()))
            .translate(serviceApplication(true, "bbc"));

        Result success = Result.success(application);
        // This is compared with assertEquals, so equality, not identity, is what the success must
        // preserve.
        assertEquals(application, success.getSingleResult().get());
        assertFalse(success.getErrorCode().isPresent());

        Result failure = Result.failure(ErrorCode.NOT_FOUND);
        assertEquals(ErrorCode.NOT_FOUND, failure.getErrorCode().get());
        assertFalse(failure.getSingleResult().isPresent());
    }
}
