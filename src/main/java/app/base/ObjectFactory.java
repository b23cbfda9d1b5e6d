package app.base;

/**
 * Marker for the factory of a container kind.
 */
public interface ObjectFactory {
}
