/*
 * Account on which addPosition always throws IllegalArgumentException, so no position can be
 * opened on it.
 */
package app.ui;

public final class NonOpenablePosition
  extends Account
{
  protected NonOpenablePosition(AbstractPortfolioManager manager, String name)
  {
    super(manager, name);
  }
  
  public final Position addPosition(Position position)
  {
    throw new IllegalArgumentException("Could not open position on " + getClass().getName());
  }
}
