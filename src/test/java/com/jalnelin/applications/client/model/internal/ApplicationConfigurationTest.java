/*
 * Tests of the internal source configuration built with ITV then BBC as precedence and BBC as the
 * only write source. They check which sources are read- and write-enabled and how the read, image
 * and people orderings sort publishers. They also check that a duplicated publisher makes the read
 * ordering throw when it is requested rather than at build.
 */
package com.jalnelin.applications.client.model.internal;

import static org.atlasapi.media.entity.Publisher.BBC;
import static org.atlasapi.media.entity.Publisher.C4;
import static org.atlasapi.media.entity.Publisher.FIVE;
import static org.atlasapi.media.entity.Publisher.ITV;
import static org.atlasapi.media.entity.Publisher.PA;
import static org.atlasapi.media.entity.Publisher.RADIO_TIMES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;

import org.atlasapi.media.entity.Publisher;
import org.junit.Test;

public class ApplicationConfigurationTest {

    private final ApplicationConfiguration configuration = ApplicationConfiguration.builder()
        .withPrecedence(ImmutableList.of(ITV, BBC))
        .withEnabledWriteSources(ImmutableList.of(BBC))
        .build();

    @Test
    public void answersEnabledSourcesAndOrdersReadSourcesListedFirst() {
        assertTrue(configuration.isReadEnabled(ITV));
        assertFalse(configuration.isReadEnabled(PA));
        assertTrue(configuration.isWriteEnabled(BBC));
        assertFalse(configuration.isWriteEnabled(ITV));

        // PA is not in the precedence list, so it sorts after both listed sources: PA, BBC, ITV
        // becomes ITV, BBC, PA.
        assertEquals(ImmutableList.of(ITV, BBC, PA),
            configuration.getReadPrecedenceOrdering().sortedCopy(ImmutableList.of(PA, BBC, ITV)));
    }

    @Test
    public void imageOrderingFollowsReadListAndPeopleOrderingIsFixed() {
        // The image ordering starts with the configured ITV and BBC, then continues with
        // RADIO_TIMES, PA, C4, FIVE.
        assertEquals(ImmutableList.of(ITV, BBC, RADIO_TIMES, PA, C4, FIVE),
            configuration.getImageReadPrecedenceOrdering().sortedCopy(Arrays.asList(Publisher.values())));

        // The people ordering does not follow the configured list: RADIO_TIMES comes first here
        // even though ITV leads the precedence.
        assertEquals(ImmutableList.of(RADIO_TIMES, PA, BBC, C4, ITV, FIVE),
            configuration.getPeopleReadPrecedenceOrdering().sortedCopy(ImmutableList.of(FIVE, ITV, C4, BBC, PA, RADIO_TIMES)));
    }

    @Test
    public void publisherListedTwiceMakesOrderingThrow() {
        ApplicationConfiguration twice = ApplicationConfiguration.builder()
            .withPrecedence(ImmutableList.of(BBC, BBC))
            .withEnabledWriteSources(ImmutableList.of())
            .build();
        // The failure surfaces on getReadPrecedenceOrdering, not on build, so only this call sits
        // inside the try.
        try {
            twice.getReadPrecedenceOrdering();
            fail("ordering built with a publisher listed twice");
        } catch (IllegalArgumentException expected) {
        }
    }
}
