/*
 * A List view over a run of SentinelList nodes that starts right after the before node and holds
 * size elements. It reads and writes values in place and passes inserts and removals to the list's
 * linkBefore and removeNode, so the list and the view change together. The view tracks its own
 * size, so it stays correct only while its changes go through it.
 */
package app.linked;

import java.util.AbstractList;
import java.util.List;

/**
 * View of the size elements after a node of a SentinelList (the end node bounds them); changes go
 * through to the list.
 */
final class SubListView extends AbstractList {
    private final SentinelList list;
    private final Node before;
    private int size;

    private SubListView(SentinelList list, Node before, int size) {
        this.list = list;
        this.before = before;
        this.size = size;
    }

    static List create(SentinelList list, Node before, Node end, int size) {
        return new SubListView(list, before, size);
    }

    // index size is the end node
    private Node nodeAt(int i) {
        Node node = before.next;
        while (i-- > 0) {
            node = node.next;
        }
        return node;
    }

    private void check(int i, int bound) {
        if (i < 0 || i >= bound) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
    }

    @Override
    public Object get(int i) {
        check(i, size);
        return nodeAt(i).value;
    }

    @Override
    public Object set(int i, Object obj) {
        check(i, size);
        Node node = nodeAt(i);
        Object old = node.value;
        node.value = obj;
        return old;
    }

    @Override
    public void add(int i, Object obj) {
        // The bound is size + 1, so i == size is allowed and inserts before the node after the
        // view, which appends to the view.
        check(i, size + 1);
        list.linkBefore(nodeAt(i), obj);
        size++;
        // Bumping AbstractList's modCount lets other iterators still open on this view fail fast
        // instead of walking stale positions.
        modCount++;
    }

    @Override
    public Object remove(int i) {
        check(i, size);
        Node node = nodeAt(i);
        Object old = node.value;
        list.removeNode(node);
        size--;
        modCount++;
        return old;
    }

    @Override
    public int size() {
        return size;
    }
}
