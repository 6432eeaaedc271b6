/*
 * Account that totals a fixed list of accounts taken at construction. Most money figures convert
 * each account's amount from that account's currency into this portfolio's currency through
 * CurrencyRates with the broker's bourse, then add them up. getExtraValue and the "cover" data are
 * added without conversion. The id is fixed at "SUM_PORTFOLIO" and the name comes from the texts.
 * With an empty list every total is 0.
 */
package app.ui;

import General.TextsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class SumPortfolio
  extends Account
{
  /**
   * Holds the member accounts, not positions. It is a new ArrayList, so later changes to the
   * collection passed in are not seen.
   */
  private List positions2;
  
  public SumPortfolio(PortfolioManager manager, Collection accounts)
  {
    this(manager, accounts, TextsManager.getString("order.sumportfoliotitle"));
    setCurrency(manager.getBroker().defaultcurrency);
  }
  
  private SumPortfolio(PortfolioManager manager, Collection accounts, String name)
  {
    super(manager);
    String newId = "SUM_PORTFOLIO";
    Account portfolio = this;
    // The id may be assigned only once, so construction fails if super(manager) has already set
    // one.
    if (this.accountId != null) {
      throw new IllegalStateException("ID could not be changed");
    }
    if (portfolio.accountId != newId)
    {
      String oldId = portfolio.accountId;
      portfolio.accountId = newId;
      // Listeners receive an "id" change from the previous value to the fixed id.
      portfolio.fireChange("id", oldId, newId);
    }
    setName(name);
    this.positions2 = new ArrayList(accounts);
    setCurrency(manager.getBroker().defaultcurrency);
  }
  
  public final double getCashBalance()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      // Each account's cash is converted before adding, so members in different currencies can be
      // summed.
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getCashBalance(), this.currency);
    }
    return d;
  }
  
  public final double getPositionsValue()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getPositionsValue(), this.currency);
    }
    return d;
  }
  
  /**
   * For "cover", the Double values of all members are added, members returning null are skipped,
   * and no currency conversion is applied. The result is always a Double, 0.0 when no member has
   * one. Other keys are answered by Account.
   */
  public final Object getData(String key)
  {
    if (key.equals("cover"))
    {
      double d = 0.0D;
      Iterator iterator = this.positions2.iterator();
      while (iterator.hasNext())
      {
        Account account = (Account)iterator.next();
        if (account.getData("cover") != null) {
          d += ((Double)account.getData("cover")).doubleValue();
        }
      }
      return new Double(d);
    }
    return super.getData(key);
  }
  
  public final double getReserved()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getReserved(), this.currency);
    }
    return d;
  }
  
  public final double getTodayProfit()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getTodayProfit(), this.currency);
    }
    return d;
  }
  
  public final double getExtraValue()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      // Unlike the other totals, extra values are added in each account's own currency without
      // conversion.
      d += account.getExtraValue();
    }
    return d;
  }
  
  public final double getUnrealizedProfit()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getUnrealizedProfit(), this.currency);
    }
    return d;
  }
  
  public final double getTotalWorth()
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getTotalWorth(), this.currency);
    }
    return d;
  }
  
  /**
   * Same as the keyless version, but each member's profit for the given key is converted and
   * added.
   */
  public final double getUnrealizedProfit(String key)
  {
    double d = 0.0D;
    Iterator iterator = this.positions2.iterator();
    while (iterator.hasNext())
    {
      Account account = (Account)iterator.next();
      d += CurrencyRates.convertAmount(this.context.getBroker().bourse, account.currency, account.getUnrealizedProfit(key), this.currency);
    }
    return d;
  }
}
