package app.linked;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List iterator that follows a SentinelList's nodes. The list may change while it is iterated:
 * a removed or cleared node has moved into the spare pool past the tail, and the iterator stops
 * there instead of walking into the pool.
 */
final class NodeListIterator implements ListIterator {
    private final SentinelList list;
    private Node next;
    private Node lastReturned;
    private int index;

    private NodeListIterator(SentinelList list, Node next, int index) {
        this.list = list;
        this.next = next;
        this.index = index;
    }

    /**
     * The iterator starts at first with the given index; it reads positions from nodes, not from
     * the count.
     */
    static ListIterator create(SentinelList list, Node first, int index, int size) {
        return new NodeListIterator(list, first, index);
    }

    /**
     * True while the node is an element or the tail: walking back from it reaches the header
     * without passing the tail, which only pool nodes do.
     */
    private boolean linked(Node node) {
        Link header = list.first();
        Link tail = list.last();
        // Walks back through prev links, so the cost grows with the node's distance from the
        // header.
        for (Node n = node; n != null; n = n.prev) {
            if (n == header) {
                return true;
            }
            // The tail counts as linked only as the start node; reaching it from another node
            // means that node sits in the pool.
            if (n == tail && n != node) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        // next == last ends forward iteration; the linked check also ends it after a clear moved
        // next into the pool.
        return next != list.last() && linked(next);
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        lastReturned = next;
        next = next.next;
        index++;
        return lastReturned.value;
    }

    @Override
    public boolean hasPrevious() {
        // A cursor whose node is in the pool has no previous element either.
        return linked(next) && next.prev != list.first();
    }

    @Override
    public Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // After previous(), next and lastReturned are the same node, which remove() below depends
        // on.
        next = next.prev;
        lastReturned = next;
        index--;
        return lastReturned.value;
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public int previousIndex() {
        return index - 1;
    }

    @Override
    public void remove() {
        if (lastReturned == null) {
            throw new IllegalStateException();
        }
        // Save the successor first: removal moves the node into the pool and changes its links.
        Node after = lastReturned.next;
        // A node already removed through the list is in the pool; it is not removed twice.
        if (linked(lastReturned)) {
            list.removeNode(lastReturned);
        }
        // After previous() the cursor is on the removed node, so it moves on; after next() the
        // node was behind the cursor, so the index drops.
        if (next == lastReturned) {
            next = after;
        } else {
            index--;
        }
        lastReturned = null;
    }

    @Override
    public void set(Object obj) {
        if (lastReturned == null) {
            throw new IllegalStateException();
        }
        lastReturned.value = obj;
    }

    @Override
    public void add(Object obj) {
        // The new element goes before the cursor, so the next call to next() still returns the
        // same element.
        list.linkBefore(next, obj);
        index++;
        lastReturned = null;
    }
}
