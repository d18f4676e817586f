package app.moduleinstall;

import java.util.Comparator;

import feature.Feature;

/**
 * Compares {@link Feature}s by name. Higher {@code Feature} versions will appear later.
 */
public final class FeatureComparator implements Comparator {

    /**
     * Orders by name, then by version ascending. Returns 0 only when both name and version match.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        Feature feature = (Feature) o1;
        Feature feature2 = (Feature) o2;
        if (!feature.name.equals(feature2.name)) {
            return feature.name.compareTo(feature2.name);
        } else {
            long l = feature.getVersion();
            long l2 = feature2.getVersion();
            // Compares explicitly rather than subtracting, so long versions cannot overflow an int
            // result.
            return l < l2 ? -1 : l != l2 ? 1 : 0;
        }
    }

    public static final FeatureComparator INSTANCE = new FeatureComparator();

}
