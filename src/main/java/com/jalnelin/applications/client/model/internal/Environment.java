/*
 * Names the two deployment environments; parse accepts any letter case, toString gives lower case.
 */
package com.jalnelin.applications.client.model.internal;

public enum Environment {

    PROD, STAGE;

    public static Environment parse(String environment) {
        return Environment.valueOf(environment.toUpperCase());
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }

}
