/*
 * A java.util.List built as a doubly linked chain between two value-less nodes: header sits before
 * the first element and tail after the last. Nodes past the tail are a pool of spares. add writes
 * into the tail and promotes the next spare, linkBefore splices a spare in, and removeNode and
 * clear return nodes to the pool. When the pool is empty, refillPool has a SentinelInitializer
 * chain four more. Indexes are found by walking from the header in nodeAt.
 */
package app.linked;

import app.base.ObjectFactory;
import app.core.NodeContainer;
import runtime.tasks.TaskRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class SentinelList extends BaseList implements NodeContainer, List {
    private static final ObjectFactory factory = new SentinelFactory();
    /**
     * Counts the value-holding nodes between header and tail; spares are not counted.
     */
    private transient int size;
    private transient Node header = new Node();
    /**
     * The empty node just after the last element; add writes into it and then steps on to
     * tail.next.
     */
    transient Node tail = new Node();
    private transient EqualityMode equality = EqualityMode.IDENTITY;

    protected static Node newNode() {
        return new Node();
    }

    public SentinelList() {
        this((byte) 0);
    }

    private SentinelList(byte flag) {
        // An empty list starts as header, then tail, then four spares chained after the tail.
        this.header.next = this.tail;
        this.tail.prev = this.header;
        // chain four spare nodes after the tail for later insertions
        Node node = this.tail;
        int i = 0;
        while (true) {
            int count = i + 1;
            if (i < 4) {
                Node newNode = new Node();
                newNode.prev = node;
                node.next = newNode;
                node = newNode;
                i = count;
            } else {
                return;
            }
        }
    }

    // index -1 is the header, index 0 its successor
    private final Node nodeAt(int i) {
        // Takes i + 1 steps from the header, so nodeAt(0) is header.next and nodeAt(size) is the
        // tail; e.g. nodeAt(2) visits e0, e1, then e2. Callers check bounds first.
        Node node = this.header;
        while (true) {
            int remaining = i - 1;
            if (i < 0) {
                return node;
            }
            node = node.next;
            i = remaining;
        }
    }

    /**
     * Two nulls match; otherwise a reference match or a.equals(b) decides.
     */
    private static boolean equalValues(Object a, Object b) {
        boolean equal = true;
        if (a == null) {
            if (b != null) {
                equal = false;
            }
        } else if (!(a == b || a.equals(b))) {
            equal = false;
        }
        return equal;
    }

    private void refillPool() {
        // linkBefore and add take tail.next as a spare right after this returns, so they rely on
        // those nodes being linked by then.
        TaskRunner.check();
        TaskRunner.run(new SentinelInitializer(this));
    }

    @Override
    public final Object getValue(Link link) {
        return ((Node) link).value;
    }

    @Override
    public final void reset() {
        clear();
        this.equality = EqualityMode.IDENTITY;
    }

    public final void linkBefore(Node node, Object obj) {
        if (this.tail.next == null) {
            refillPool();
        }
        // Take the first spare and reattach the rest of the pool to the tail.
        Node spare = this.tail.next;
        Node neighbour = spare.next;
        this.tail.next = neighbour;
        if (neighbour != null) {
            neighbour.prev = this.tail;
        }
        // neighbour is reused here to hold the predecessor of the insertion point.
        neighbour = node.prev;
        // Splice the spare in before node; with node == tail this appends after the last element.
        neighbour.next = spare;
        node.prev = spare;
        spare.next = node;
        spare.prev = neighbour;
        spare.value = obj;
        this.size++;
    }

    @Override
    public final void add(int i, Object obj) {
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        linkBefore(nodeAt(i), obj);
    }

    @Override
    public final boolean add(Object obj) {
        if (this.tail.next == null) {
            refillPool();
        }
        // The tail becomes the last element and the spare after it becomes the empty tail; that
        // spare's prev already points back here.
        this.tail.value = obj;
        this.tail = this.tail.next;
        this.size++;
        return true;
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        Node node = nodeAt(i);
        // Each element goes before the same node, which keeps the collection's order: inserting
        // [a, b] at 1 into [x, y] gives [x, a, b, y].
        for (Object element : collection) {
            linkBefore(node, element);
        }
        return collection.size() != 0;
    }

    @Override
    public final void removeNode(Link link) {
        Node node = (Node) link;
        this.size--;
        node.value = null;
        // Needs a linked element: its prev is at worst the header and its next at worst the tail.
        node.prev.next = node.next;
        node.next.prev = node.prev;
        // The freed node becomes the first spare, ready for the next insert.
        Node firstSpare = this.tail.next;
        node.prev = this.tail;
        node.next = firstSpare;
        this.tail.next = node;
        if (firstSpare != null) {
            firstSpare.prev = node;
        }
    }

    @Override
    public final Link first() {
        // Returns the header sentinel, not the first element; last likewise returns the empty
        // tail.
        return this.header;
    }

    @Override
    public final void clear() {
        this.size = 0;
        Node node = this.header;
        Node end = this.tail;
        while (true) {
            node = node.next;
            if (node == end) {
                break;
            }
            node.value = null;
        }
        // Moving the tail back to header.next turns the old element nodes and the old tail into
        // spares; an empty list is left as it was.
        this.tail = this.header.next;
    }

    /**
     * The list itself, seen as a Collection.
     */
    public final Collection asCollection() {
        return this;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    public final Link last() {
        return this.tail;
    }

    @Override
    public final EqualityMode getEquality() {
        return this.equality;
    }

    @Override
    public final Object get(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        return nodeAt(i).value;
    }

    @Override
    public final int indexOf(Object obj) {
        int i = 0;
        EqualityMode equalityMode = this.equality;
        Node node = this.header;
        Node end = this.tail;
        while (true) {
            node = node.next;
            if (node == end) {
                return -1;
            }
            // In IDENTITY mode the test is equalValues, a reference check and then equals; other
            // modes use their own equal.
            boolean matches = equalityMode == EqualityMode.IDENTITY ? equalValues(obj, node.value) : equalityMode.equal(obj, node.value);
            if (matches) {
                return i;
            }
            i++;
        }
    }

    @Override
    public final Iterator iterator() {
        return listIterator();
    }

    @Override
    public final int lastIndexOf(Object obj) {
        // Counts down from size - 1 while walking back from tail.prev, so the first match found
        // has the highest index.
        int i = size() - 1;
        EqualityMode equalityMode = this.equality;
        Node node = this.tail;
        Node end = this.header;
        while (true) {
            node = node.prev;
            if (node == end) {
                return -1;
            }
            boolean matches = equalityMode == EqualityMode.IDENTITY ? equalValues(obj, node.value) : equalityMode.equal(obj, node.value);
            if (matches) {
                return i;
            }
            i--;
        }
    }

    @Override
    public final ListIterator listIterator() {
        return NodeListIterator.create(this, this.header.next, 0, this.size);
    }

    @Override
    public final ListIterator listIterator(int i) {
        if (i < 0 || i > this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        return NodeListIterator.create(this, nodeAt(i), i, this.size);
    }

    @Override
    public final Object remove(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        Node node = nodeAt(i);
        Object old = node.value;
        removeNode(node);
        return old;
    }

    @Override
    public final Object set(int i, Object obj) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        Node node = nodeAt(i);
        Object old = node.value;
        node.value = obj;
        return old;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex > this.size || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + " for list of size: " + this.size);
        }
        // Passes the node before the range (the header when fromIndex is 0), the node at toIndex,
        // and the length; fromIndex 1 and toIndex 3 give e0, the node at index 3, and 2.
        return SubListView.create(this, nodeAt(fromIndex).prev, nodeAt(toIndex), toIndex - fromIndex);
    }
}
