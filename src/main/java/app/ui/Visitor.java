/*
 * Callback interface whose single method receives a SignalFilter.
 */
package app.ui;

public interface Visitor
{
  public void accept(SignalFilter flt);
}
