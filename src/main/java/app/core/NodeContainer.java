package app.core;

import app.linked.EqualityMode;
import app.linked.Link;

/**
 * A container built from linked nodes between a first and a last link.
 */
public interface NodeContainer {

    Object getValue(Link link);

    void reset();

    void removeNode(Link link);

    /**
     * first() and last() bound the chain; elements lie strictly between them, as NodeListIterator
     * relies on.
     */
    Link first();

    Link last();

    EqualityMode getEquality();
}
