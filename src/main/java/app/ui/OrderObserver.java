/*
 * Interface that adds no members of its own to PortfolioManager.
 */
package app.ui;

public interface OrderObserver extends PortfolioManager {

}
