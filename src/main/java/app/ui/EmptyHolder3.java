package app.ui;

/**
 * Package-private class with no fields or methods.
 */
final class EmptyHolder3 {

}
