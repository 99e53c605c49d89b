/*
 * Declares an empty interface with no members, so implementing it requires nothing.
 */
package reflect;

public interface Type {
}
