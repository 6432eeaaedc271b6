/*
 * Has only a private constructor, so no instance can exist and callers can only pass null.
 */
package app.ui;

/**
 * Empty tag parameter: it only selects the package-level constructor that forwards to a private
 * one. Callers pass null.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
