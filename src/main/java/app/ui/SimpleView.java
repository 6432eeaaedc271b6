/*
 * View model whose constructor ignores the registry it receives.
 */
package app.ui;

public final class SimpleView extends ModelBase {
   public SimpleView(HandlerRegistry registry) {
   }
}
