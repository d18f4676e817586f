/*
 * Turns the loosely typed map from Flutter into a WatermarkModel. Each field goes through a helper
 * that does one lookup and one type check, and falls back instead of throwing. The timestamp is
 * read inline because it needs a long rather than a Double.
 */
package support;

import app.camera2.WatermarkModel;

import java.util.Map;

/**
 * Builds a {@link WatermarkModel} from the watermark map Flutter sends. The keys are the model's
 * field names. A missing key, or a value of the wrong type, takes the default of
 * {@code new WatermarkModel()}: empty text, no coordinates, the current time, every part shown.
 */
public final class WatermarkMapper {

    /**
     * Only the static conversion is offered, so no instance is ever made.
     */
    private WatermarkMapper() {
    }

    /** A null map gives the defaults. Never throws for odd values, and no text field is null. */
    public static WatermarkModel fromMap(Map map) {
        if (map == null) {
            return new WatermarkModel();
        }
        // Read once and checked inline: an Integer 1000 becomes 1000L, and anything else becomes
        // the clock at call time, so two calls on the same map can give different times.
        Object timestamp = map.get("timestampMs");
        return new WatermarkModel(
                text(map, "unitTitle"),
                text(map, "department"),
                text(map, "actorName"),
                text(map, "address"),
                text(map, "weather"),
                number(map, "latitude"),
                number(map, "longitude"),
                timestamp instanceof Number ? ((Number) timestamp).longValue() : System.currentTimeMillis(),
                flag(map, "showTime"),
                flag(map, "showWeather"),
                flag(map, "showLocation"),
                flag(map, "showCoordinates"),
                flag(map, "showLogo"));
    }

    /** The value as text: "" when missing, String.valueOf for a value that is not a String. */
    private static String text(Map map, String key) {
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** Any Number as a Double; null when missing or not a number. */
    private static Double number(Map map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : null;
    }

    /** A Boolean as given; true when missing or not a Boolean. */
    private static boolean flag(Map map, String key) {
        Object value = map.get(key);
        // A missing key and a non-Boolean value both count as shown, so {"showTime": "false"} as a
        // String still shows the time.
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : true;
    }
}
