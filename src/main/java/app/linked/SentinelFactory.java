package app.linked;

import app.base.ObjectFactory;

/**
 * The factory SentinelList keeps for its kind of list.
 */
final class SentinelFactory implements ObjectFactory {
}
