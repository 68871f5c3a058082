package org.atlasapi.media.entity;

import java.util.Optional;

/**
 * STAND-IN for the media model's list of sources, which no package registry serves. It holds the
 * publishers this library names, plus one more, each with a key of this stand-in's own, and only
 * the members that the library calls.
 */
public enum Publisher {

    RADIO_TIMES("radio-times"),
    PA("pa"),
    BBC("bbc"),
    C4("c4"),
    ITV("itv"),
    FIVE("five");

    private final String key;

    Publisher(String key) {
        this.key = key;
    }

    /**
     * Look a publisher up by its key; the result is empty for a key that no publisher has.
     */
    public static Lookup fromKey(String key) {
        for (Publisher publisher : values()) {
            if (publisher.key.equals(key)) {
                return new Lookup(Optional.of(publisher));
            }
        }
        return new Lookup(Optional.empty());
    }

    /**
     * Outcome of {@link #fromKey(String)}.
     */
    public static final class Lookup {

        private final Optional<Publisher> publisher;

        private Lookup(Optional<Publisher> publisher) {
            this.publisher = publisher;
        }

        public Optional<Publisher> toOptional() {
            return publisher;
        }
    }
}
