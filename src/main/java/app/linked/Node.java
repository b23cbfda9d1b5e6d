package app.linked;

/**
 * Doubly linked node holding one value.
 */
final class Node extends Link {
    /**
     * Node is package-private; code outside app.linked sees it only as a Link.
     */
    Node prev;
    Node next;
    Object value;
}
