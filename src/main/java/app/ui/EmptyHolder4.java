/*
 * Package-private class with no fields, methods or behaviour of its own.
 */
package app.ui;

final class EmptyHolder4
    {
}
