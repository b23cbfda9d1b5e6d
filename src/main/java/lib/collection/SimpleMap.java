package lib.collection;

import java.util.HashMap;

/**
 * Hash map from names to objects.
 */
public class SimpleMap extends HashMap {
}
