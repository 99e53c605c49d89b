/*
 * Declares an empty interface, so an implementing class gains no methods from it.
 */
package reflect;

public interface Element {
}
