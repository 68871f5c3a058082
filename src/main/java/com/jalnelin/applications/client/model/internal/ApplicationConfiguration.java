/*
 * Holds an application's source permissions in typed form: which publishers it may read and write,
 * and the precedence orders that rank readable, image and people sources. Instances come only from
 * a staged builder, so callers supply read sources (with or without precedence), then write
 * sources, then call build, and the step interfaces make skipping or reordering these calls a
 * compile error. At build time the image order is copied from the read order and the people order
 * is filled from a fixed preference list, so callers cannot set either. Orderings are made on
 * demand as SourcesOrdering instances over the stored lists, where an earlier list position means
 * higher precedence.
 */
package com.jalnelin.applications.client.model.internal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.atlasapi.media.entity.Publisher;

public class ApplicationConfiguration {

    private final boolean precedenceEnabled;
    /**
     * Read sources in precedence order; when precedence is off this holds the natural sort of the
     * given sources rather than the caller's order.
     */
    private final ImmutableList<Publisher> enabledReadSourcesPrecedence;
    private final ImmutableSet<Publisher> enabledWriteSources;

    private final boolean imagePrecedenceEnabled;
    private final ImmutableList<Publisher> enabledImageSourcesPrecedence;

    private final boolean peoplePrecedenceEnabled;
    private final ImmutableList<Publisher> enabledPeopleSourcesPrecedence;

    private ApplicationConfiguration(Builder builder) {
        this.precedenceEnabled = builder.precedenceEnabled;
        this.enabledReadSourcesPrecedence = ImmutableList.copyOf(builder.enabledReadSourcesPrecedence);
        this.enabledWriteSources = ImmutableSet.copyOf(builder.enabledWriteSources);

        this.imagePrecedenceEnabled = builder.imagePrecedenceEnabled;
        this.enabledImageSourcesPrecedence = ImmutableList.copyOf(builder.enabledImageSourcesPrecedence);

        this.peoplePrecedenceEnabled = builder.peoplePrecedenceEnabled;
        this.enabledPeopleSourcesPrecedence = ImmutableList.copyOf(builder.enabledPeopleSourcesPrecedence);
    }

    public static PrecedenceStep builder() {
        return new Builder();
    }

    public boolean isPrecedenceEnabled() {
        return precedenceEnabled;
    }

    /**
     * Linear scan of the precedence list; a source absent from it is not readable even if it is in
     * the write set.
     */
    public boolean isReadEnabled(Publisher source) {
        return enabledReadSourcesPrecedence.contains(source);
    }

    public boolean isWriteEnabled(Publisher source) {
        return enabledWriteSources.contains(source);
    }

    /**
     * Builds a new ordering on every call, and sources not in the read list sort after all listed
     * ones. Duplicate sources in the list make this throw, because the rank map rejects repeated
     * keys.
     */
    public Ordering<Publisher> getReadPrecedenceOrdering() {
        return SourcesOrdering.create(enabledReadSourcesPrecedence);
    }

    /**
     * The resulting set keeps the precedence order for iteration.
     */
    public ImmutableSet<Publisher> getEnabledReadSources() {
        return ImmutableSet.copyOf(enabledReadSourcesPrecedence);
    }


    public boolean isImagePrecedenceEnabled() {
        return imagePrecedenceEnabled;
    }

    public Ordering<Publisher> getImageReadPrecedenceOrdering() {
        return SourcesOrdering.create(enabledImageSourcesPrecedence);
    }

    public boolean isPeoplePrecedenceEnabled() {
        return peoplePrecedenceEnabled;
    }

    public Ordering<Publisher> getPeopleReadPrecedenceOrdering() {
        return SourcesOrdering.create(enabledPeopleSourcesPrecedence);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationConfiguration that = (ApplicationConfiguration) o;
        // List fields compare by position, so the same sources in a different order give unequal
        // configurations.
        return precedenceEnabled == that.precedenceEnabled &&
            imagePrecedenceEnabled == that.imagePrecedenceEnabled &&
            peoplePrecedenceEnabled == that.peoplePrecedenceEnabled &&
            Objects.equals(enabledReadSourcesPrecedence, that.enabledReadSourcesPrecedence) &&
            Objects.equals(enabledWriteSources, that.enabledWriteSources) &&
            Objects.equals(enabledImageSourcesPrecedence, that.enabledImageSourcesPrecedence) &&
            Objects.equals(enabledPeopleSourcesPrecedence, that.enabledPeopleSourcesPrecedence);
    }

    @Override
    public int hashCode() {
        return Objects.hash(
            precedenceEnabled,
            enabledReadSourcesPrecedence,
            enabledWriteSources,
            imagePrecedenceEnabled,
            enabledImageSourcesPrecedence,
            peoplePrecedenceEnabled,
            enabledPeopleSourcesPrecedence
        );
    }

    @Override
    public String toString() {
        return com.google.common.base.Objects.toStringHelper(this)
            .add("precedenceEnabled", precedenceEnabled)
            .add("enabledReadSourcesPrecedence", enabledReadSourcesPrecedence)
            .add("enabledWriteSources", enabledWriteSources)
            .add("imagePrecedenceEnabled", imagePrecedenceEnabled)
            .add("enabledImageSourcesPrecedence", enabledImageSourcesPrecedence)
            .add("peoplePrecedenceEnabled", peoplePrecedenceEnabled)
            .add("enabledPeopleSourcesPrecedence", enabledPeopleSourcesPrecedence)
            .toString();
    }

    /**
     * First step: withPrecedence keeps the caller's order as the read ranking, while
     * withNoPrecedence sorts the sources by Publisher's natural ordering, so [C4, BBC] and [BBC,
     * C4] store the same list.
     */
    public interface PrecedenceStep {
        WriteSourcesStep withPrecedence(List<Publisher> enabledReadSources);
        WriteSourcesStep withNoPrecedence(List<Publisher> enabledReadSources);
    }

    public interface WriteSourcesStep {
        BuildStep withEnabledWriteSources(List<Publisher> enabledWriteSources);
    }

    public interface BuildStep {
        ApplicationConfiguration build();
    }

    public static class Builder implements PrecedenceStep, WriteSourcesStep, BuildStep {

        private boolean precedenceEnabled;
        private ImmutableList<Publisher> enabledReadSourcesPrecedence;
        private Set<Publisher> enabledWriteSources = ImmutableSet.of();

        private boolean imagePrecedenceEnabled;
        private ImmutableList<Publisher> enabledImageSourcesPrecedence;

        private boolean peoplePrecedenceEnabled;
        private ImmutableList<Publisher> enabledPeopleSourcesPrecedence;

        private Builder() {
        }

        public WriteSourcesStep withPrecedence(List<Publisher> enabledReadSources) {
            this.precedenceEnabled = true;
            this.enabledReadSourcesPrecedence = ImmutableList.copyOf(enabledReadSources);
            return this;
        }

        public WriteSourcesStep withNoPrecedence(List<Publisher> enabledReadSources) {
            this.precedenceEnabled = false;
            this.enabledReadSourcesPrecedence = Ordering.natural().immutableSortedCopy(enabledReadSources);
            return this;
        }

        public BuildStep withEnabledWriteSources(List<Publisher> enabledWriteSources) {
            // Duplicates in the list collapse into one entry; a null list or null element throws
            // NullPointerException from the copy.
            this.enabledWriteSources = ImmutableSet.copyOf(enabledWriteSources);
            return this;
        }

        public ApplicationConfiguration build() {
            // Defaults must be set before the constructor copies the fields, otherwise the image
            // and people lists would still be null and the copy would throw.
            updateDefaults();
            return new ApplicationConfiguration(this);
        }

        private void updateDefaults() {
            imagePrecedenceEnabled = true;
            // Image precedence reuses the read ranking, including its sorted form when read
            // precedence is off.
            enabledImageSourcesPrecedence = enabledReadSourcesPrecedence;

            peoplePrecedenceEnabled = true;
            // The people ranking starts with these five sources, then every other Publisher value
            // follows in values() order, so the sixth place goes to the first value of
            // Publisher.values() that is not among the five.
            enabledPeopleSourcesPrecedence = sourcePrecedenceIncludingMissingSources(
                Publisher.RADIO_TIMES,
                Publisher.PA,
                Publisher.BBC,
                Publisher.C4,
                Publisher.ITV
            );
        }

        /**
         * Appends each Publisher value not already given and keeps the given sources first, so the
         * result holds every value once when the given sources are distinct.
         */
        private ImmutableList<Publisher> sourcePrecedenceIncludingMissingSources(Publisher... sources) {
            List<Publisher> fullListOfSources = Lists.newArrayList(sources);

            for (Publisher source : Publisher.values()) {
                if (!fullListOfSources.contains(source)) {
                    fullListOfSources.add(source);
                }
            }

            return ImmutableList.copyOf(fullListOfSources);
        }
    }
}
