/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package cn.zaldelor.game.marker;

public interface Marker {
    
}
