package app.linked;

import java.util.LinkedHashMap;

/**
 * Map that keeps the order of insertion.
 */
public class LinkedMap extends LinkedHashMap {
}
