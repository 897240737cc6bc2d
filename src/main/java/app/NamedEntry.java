/*
 * Immutable pairing of a ResultHandler.Kind with a name string.
 */
package app;

final class NamedEntry {
    final ResultHandler.Kind boundary;
    final String name;

    NamedEntry(ResultHandler.Kind cb, String str) {
        boundary = cb;
        name = str;
    }
}
