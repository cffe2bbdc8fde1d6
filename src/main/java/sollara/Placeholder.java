/*
 * Declares an empty, final, package-private class with no fields or methods.
 */
package sollara;

final class Placeholder {
}
