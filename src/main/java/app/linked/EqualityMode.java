package app.linked;

/**
 * How a list compares elements; in IDENTITY mode SentinelList uses its own null-safe comparison.
 */
public enum EqualityMode {
    IDENTITY;

    public boolean equal(Object a, Object b) {
        // Null equals only null; otherwise a's equals decides, so argument order can matter.
        return a == null ? b == null : a.equals(b);
    }
}
