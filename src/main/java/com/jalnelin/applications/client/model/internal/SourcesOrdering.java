/*
 * Orders publishers by their position in a given list, earliest first; the list is turned once
 * into a publisher-to-index map, and compare looks up both ranks.
 */
package com.jalnelin.applications.client.model.internal;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Ordering;

import java.util.List;

import org.atlasapi.media.entity.Publisher;

public class SourcesOrdering extends Ordering<Publisher> {

    /**
     * Unlisted sources get this rank, so they sort after every listed one and compare equal to
     * each other.
     */
    private static final int MISSING_SOURCE_RANK = Integer.MAX_VALUE;
    private final ImmutableMap<Publisher, Integer> rankMap;

    private SourcesOrdering(List<Publisher> sourcesInOrder) {
        this.rankMap = buildRankMap(sourcesInOrder);
    }

    public static SourcesOrdering create(List<Publisher> sourcesInOrder) {
        return new SourcesOrdering(sourcesInOrder);
    }

    private static ImmutableMap<Publisher, Integer> buildRankMap(List<Publisher> sourcesInOrder) {
        ImmutableMap.Builder<Publisher, Integer> builder = ImmutableMap.builder();

        int rank = 0;
        for (Publisher value : sourcesInOrder) {
            builder.put(value, rank);
            rank++;
        }

        return builder.build();
    }

    @Override
    public int compare(Publisher left, Publisher right) {
        // Ranks are never negative, so the subtraction cannot overflow: for example, 0 minus
        // MAX_VALUE is -MAX_VALUE.
        return rank(left) - rank(right);
    }

    private int rank(Publisher value) {
        Integer rank = rankMap.get(value);

        if (rank == null) {
            return MISSING_SOURCE_RANK;
        }
        return rank;
    }
}
