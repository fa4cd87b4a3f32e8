/*
 * A class with no fields or methods.
 */
package free.pro.proxys.vpn.marker;

public class EmptyMarker {
}
