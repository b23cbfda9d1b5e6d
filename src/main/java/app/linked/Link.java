package app.linked;

/**
 * A position in a linked container.
 */
public abstract class Link {
}
