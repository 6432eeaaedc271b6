/*
 * Declares an empty package-private class with no members.
 */
package app.ui;

final class UnusedPlaceholder {}
