package com.jalnelin.common.stream;

import com.google.common.collect.ImmutableList;

import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * STAND-IN for the common library's stream collectors, which no package registry serves.
 */
public final class MoreCollectors {

    private MoreCollectors() {
    }

    public static <T> Collector<T, ?, ImmutableList<T>> toImmutableList() {
        return Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf);
    }
}
