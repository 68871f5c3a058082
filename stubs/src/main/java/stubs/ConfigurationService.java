package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * STAND-IN for the jalnelin configuration service, which cannot be had here: a small HTTP server
 * on localhost that answers the queries the HTTP client makes, from a JSON file holding an array
 * of application records.
 * <ul>
 * <li>{@code GET /1/applications?key=K&env=E}: the record whose api_key is K and env is E</li>
 * <li>{@code GET /1/applications/<id>}: the record with that id</li>
 * </ul>
 * A found record is sent as {@code {"application": record}}; no such record gives 404.
 * Arguments: port and data file.
 */
public class ConfigurationService {

    private static final String APPLICATIONS_PATH = "/1/applications";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Configuration service stand-in on http://localhost:"
            + server.getAddress().getPort());
    }

    /**
     * Start serving the records of a data file; port 0 takes a free port.
     */
    public static HttpServer start(int port, File dataFile) throws IOException {
        JsonNode records = MAPPER.readTree(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(APPLICATIONS_PATH, exchange -> answer(exchange, records));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, JsonNode records) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        JsonNode found = null;
        if (path.equals(APPLICATIONS_PATH)) {
            Map<String, String> params = URLEncodedUtils.parse(uri, StandardCharsets.UTF_8).stream()
                .collect(Collectors.toMap(NameValuePair::getName, NameValuePair::getValue, (a, b) -> a));
            found = find(records, record -> record.path("api_key").asText().equals(params.get("key"))
                && record.path("env").asText().equals(params.get("env")));
        } else if (path.startsWith(APPLICATIONS_PATH + "/")) {
            String id = path.substring(APPLICATIONS_PATH.length() + 1);
            found = find(records, record -> record.path("id").asText().equals(id));
        }

        try (OutputStream body = exchange.getResponseBody()) {
            if (found == null) {
                exchange.sendResponseHeaders(HttpStatus.SC_NOT_FOUND, -1);
                return;
            }
            ObjectNode response = MAPPER.createObjectNode();
            response.set("application", found);
            byte[] bytes = MAPPER.writeValueAsBytes(response);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(HttpStatus.SC_OK, bytes.length);
            body.write(bytes);
        }
    }

    /**
     * The first record that matches, or null.
     */
    private static JsonNode find(JsonNode records, Predicate<JsonNode> matches) {
        for (JsonNode record : records) {
            if (matches.test(record)) {
                return record;
            }
        }
        return null;
    }
}
