/*
 * Empty package-private final class with no members or behaviour.
 */
package app.ui;

final class EmptyHolder2 {

}
