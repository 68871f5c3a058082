/*
 * Deserializes a JSON input stream into a requested class through one Jackson ObjectMapper shared
 * by the single enum constant.
 */
package com.jalnelin.applications.client.translators;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.io.InputStream;

public enum Mapper {
    INSTANCE;

    private final ObjectMapper objMapper = new ObjectMapper();

    public <T> T readValue(InputStream inputStream, Class<T> valueType) {
        try {
            return objMapper.readValue(inputStream, valueType);
        } catch (IOException e) {
            // IOException is checked, so Guava wraps it unchecked, sparing callers a try/catch.
            throw Throwables.propagate(e);
        }
    }
}
