package c3;

/**
 * Empty base of the range helpers.
 */
abstract class h_2 {
}
