package com.jalnelin.applications.client.service;

import com.codahale.metrics.Timer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.jalnelin.applications.client.exceptions.ApplicationRetrievalFailedException;
import com.jalnelin.applications.client.exceptions.ErrorCode;
import com.jalnelin.applications.client.metric.Metrics;
import com.jalnelin.applications.client.metric.RequestMetrics;
import com.jalnelin.applications.client.model.service.Application;
import com.jalnelin.applications.client.model.service.ApplicationResponse;
import com.jalnelin.applications.client.query.Query;
import com.jalnelin.applications.client.translators.Mapper;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.StandardHttpRequestRetryHandler;

/**
 * An implementation of {@link ServiceClient} which
 * fetches configuration for applications from jalnelin
 * configuration service via HTTP.
 *
 */
public class HttpServiceClient implements ServiceClient {

    /**
     * Number of retries for HTTP requests.
     */
    private static final int MAX_RETRIES = 3;
    /**
     * Flag indicated whether we should retry in case
     * data received and still not processed by the considered
     * service.
     */
    private static final boolean RETRY_REQUESTS_RECEIVED_BY_SERVER = true;
    /**
     * Path of the application query service.
     */
    private static final String APPLICATION_QUERY_PATH = "/1/applications";
    /**
     * Key param used in application query service URI.
     */
    private static final String APPLICATION_KEY_PARAM = "key";
    /**
     * Environment param used in application query service URI.
     */
    private static final String APPLICATION_ENV_PARAM = "env";

    /**
     * HTTP client with configured retry handler.
     */
    private final CloseableHttpClient client;
    /**
     * Host used to construct URI queries and gets.
     */
    private final String host;
    /**
     * Metrics logging.
     */
    private final RequestMetrics metrics;

    /**
     * Package-private constructor, visible for testing.
     * @param client HTTP client
     * @param host service host
     * @param metrics metrics logging instance
     */
    @VisibleForTesting
    HttpServiceClient(
        final CloseableHttpClient client,
        final String host,
        final Metrics metrics) {

        // Null checks come first, so validateHost never sees a null host.
        this.client = Preconditions.checkNotNull(client);
        this.host = Preconditions.checkNotNull(host);
        this.metrics = RequestMetrics.create(metrics, "service.http.");

        // A malformed host fails at construction rather than on the first request.
        validateHost(host);
    }

    /**
     * Public method to create instance of the service.
     * @param host the jalnelin application service host
     * @param metrics a {@link Metrics} collector
     * @return service ready to use
     */
    public static HttpServiceClient create(final String host, final Metrics metrics) {
        // Passing true also retries requests already sent to the server. This is acceptable here
        // because only GET, an idempotent method, is issued. Retries cover I/O failures only;
        // error statuses are handled in handleErrors.
        HttpClientBuilder httpClientBuilder = HttpClientBuilder
            .create()
            .setRetryHandler(
                new StandardHttpRequestRetryHandler(
                    MAX_RETRIES,
                    RETRY_REQUESTS_RECEIVED_BY_SERVER
                )
            );
        
        return new HttpServiceClient(httpClientBuilder.build(), host, metrics);
    }

    /**
     * Host must be not-empty and have scheme and host name.
     * @param host
     */
    private static void validateHost(final String host) {
        // An empty host is rejected before URI parsing.
        Preconditions.checkArgument(!host.isEmpty());

        try {
            URI hostUri = new URI(host);

            // A value without "//", such as "myhost:8080", parses with a scheme of "myhost" and no
            // host, so the second check rejects it.
            Preconditions.checkArgument(
                !Strings.isNullOrEmpty(hostUri.getScheme()),
                String.format("Invalid scheme in host <%s>", host));

            Preconditions.checkArgument(
                !Strings.isNullOrEmpty(hostUri.getHost()),
                String.format("Invalid host in host <%s>", host));

        } catch (URISyntaxException e) {

            // A syntax error surfaces as a plain RuntimeException, not the
            // IllegalArgumentException thrown by the checks above.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Application resolve(final Query query) {
        return executeGet(getApplicationUri(query), ApplicationResponse.class).getApplication();
    }

    /**
     * Resolve by application ID.
     * @param id application ID
     * @return resolved application
     */
    public Application resolve(final String id) {
        return executeGet(getApplicationUri(id), ApplicationResponse.class).getApplication();
    }

    /**
     * Perform a HTTP GET on the provided URI, read the returned object and cast it to
     * provided value type.
     * @param uri the URI to GET from
     * @param valueType generic type specifying object to cast to
     * @param <T> the object type to cast to
     * @return object of type T value
     */
    private <T> T executeGet(final URI uri, final Class<T> valueType) {
        // Resources close in reverse order, so the timer covers the request, any retries, body
        // parsing and closing the response.
        try (final Timer.Context timer = metrics.timeRequest();
             final CloseableHttpResponse response = client.execute(new HttpGet(uri))) {
            // The status is checked before the body is read, so error bodies are never mapped.
            handleErrors(uri, response);
            
            return Mapper.INSTANCE.readValue(response.getEntity().getContent(), valueType);
            
        } catch (Exception e) {
            // Failures from handleErrors keep their error code and are already counted. All others
            // (I/O, parsing, a missing entity) are counted once here as UNKNOWN.
            Throwables.propagateIfInstanceOf(e, ApplicationRetrievalFailedException.class);
            
            ErrorCode errorCode = ErrorCode.UNKNOWN;
            metrics.markFailed(errorCode);
            
            throw ApplicationRetrievalFailedException.create("Failed execute query " + uri, e, errorCode);
        }
    }

    /**
     * Construct a URI for retrieving application configuration
     * for provided query.
     * @param query the application query
     * @return a service URI
     */
    private URI getApplicationUri(final Query query) {
        try {
            // Scheme, host and port come from host. setPath replaces any path given in host. The
            // key and environment are set as encoded query parameters.
            return new URIBuilder(host)
                .setPath(APPLICATION_QUERY_PATH)
                .setParameter(APPLICATION_KEY_PARAM, query.getApiKey())
                .setParameter(APPLICATION_ENV_PARAM, query.getEnvironment().toString())
                .build();
            
        } catch (URISyntaxException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Construct a service query by application ID.
     * @param id the application ID
     * @return application query by ID
     */
    URI getApplicationUri(final String id) {
        try {
            // For example, id "abc" gives path "/1/applications/abc". The id is not checked, so a
            // "/" inside it adds further path segments.
            return new URIBuilder(host)
                .setPath(String.format("%s/%s", APPLICATION_QUERY_PATH, id))
                .build();
            
        } catch (URISyntaxException e) {
            throw Throwables.propagate(e);
        }
    }

    /**
     * Handle the error returned by service call.
     * Depending on the type of error, will throw an exception.
     * For example if error code is 404 {@link ApplicationRetrievalFailedException}
     * will be thrown.
     * @param uri service URI
     * @param response the HTTP response
     */
    private void handleErrors(final URI uri, final CloseableHttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        String reason = response.getStatusLine().getReasonPhrase();
        
        String error = "Service returned status=%s, reason=%s, for query=%s";
        
        // This check must stay before the generic one, or 404 would be reported as UNKNOWN.
        if (statusCode == HttpStatus.SC_NOT_FOUND) {
            ErrorCode errorCode = ErrorCode.NOT_FOUND;
            metrics.markFailed(errorCode);
            throw ApplicationRetrievalFailedException.create(String.format(error, statusCode, reason, uri), errorCode);
        }
        
        // Every other 4xx or 5xx becomes UNKNOWN. Statuses below 400 fall through to body parsing.
        if (statusCode >= HttpStatus.SC_BAD_REQUEST) {
            ErrorCode errorCode = ErrorCode.UNKNOWN;
            metrics.markFailed(errorCode);
            throw ApplicationRetrievalFailedException.create(String.format(error, statusCode, reason, uri), errorCode);
        }
    }
}
