/*
 * Declares an empty interface; implementing it adds no methods or obligations.
 */
package reflect;

public interface Visibility {
}
