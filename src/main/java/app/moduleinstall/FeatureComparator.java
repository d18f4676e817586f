/*
 * Orders Feature objects by name and then by version, so a TreeSet using it keeps one entry per
 * name-and-version pair, with lower versions first.
 */
package app.moduleinstall;

import java.util.Comparator;

import feature.Feature;

/**
 * Compares {@link Feature}s by name. Higher {@code Feature} versions will appear later.
 */
public final class FeatureComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        Feature feature = (Feature) first;
        Feature other = (Feature) second;
        if (!feature.name.equals(other.name)) {
            return feature.name.compareTo(other.name);
        } else {
            long version = feature.getVersion();
            long otherVersion = other.getVersion();
            // Compares the longs directly rather than subtracting them, which could overflow;
            // versions 3 and 5 give -1.
            return version < otherVersion ? -1 : version != otherVersion ? 1 : 0;
        }
    }

    /**
     * Shared instance; the comparator holds no state.
     */
    public static final FeatureComparator INSTANCE = new FeatureComparator();

}
