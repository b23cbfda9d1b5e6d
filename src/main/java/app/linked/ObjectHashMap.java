package app.linked;

import java.util.HashMap;

/**
 * Hash map from object keys to object values.
 */
public class ObjectHashMap extends HashMap {
}
