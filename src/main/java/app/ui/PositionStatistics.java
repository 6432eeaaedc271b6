/*
 * Recomputes a position by replaying its transactions in set order. The replay yields the net
 * quantity, an average cost price that includes tax, realised profit and cash used. The work
 * happens under the transactions lock. The pastprofit and usedcash events fire only when the value
 * changes.
 */
package app.ui;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

public class PositionStatistics extends Position
{
	private double usedCash = 0;
	private double pastProfit = 0;
	private static final Logger logger = Logger.getLogger(PositionStatistics.class.getName());

	protected PositionStatistics(Account _portfolio, Instrument2 _instrument)
	{
		super(_portfolio, _instrument);
	}

	public final double getPastProfit()
	{
		return pastProfit;
	}

	public final double getUsedCash()
	{
		return usedCash;
	}

	protected final void recompute()
	{
		double totalQuantity = 0;
		double averagePrice = 0;
		synchronized (transactions)
		{
			double pl = 0;
			double uc = 0;
			// average entry price without taxes
			double originalAveragePrice = 0;
			if (logger.isLoggable(java.util.logging.Level.FINEST))
				logger.finest("starting computing position " + toString());
			for (Iterator i = ((Set) transactions).iterator(); i.hasNext();)
			{
				Transaction q = (Transaction) i.next();
				if (logger.isLoggable(java.util.logging.Level.FINEST))
					logger.finest("adding computing for transaction " + q.toString());
				double cashFlow;
				// Futures produce cash only on the closing part. For example, a short of 2 at an
				// average of 100 covered by a buy of 3 at 90, with a point value of 10, gives (100
				// - 90) * 10 * 2 = 200. Other instruments pay the full price, so a buy gives a
				// negative flow.
				if (instrument.type.equals("FUT"))
				{
					if (q.getAmount() > 0 && totalQuantity < 0)
						cashFlow = (originalAveragePrice - q.getPrice()) * instrument.getPointValue() * java.lang.Math.min(-totalQuantity, q.getAmount());
					else if (q.getAmount() < 0 && totalQuantity > 0)
						cashFlow = (q.getPrice() - originalAveragePrice) * instrument.getPointValue() * java.lang.Math.min(totalQuantity, -q.getAmount());
					else
						cashFlow = 0;
				}
				else
					cashFlow = -q.getPrice() * instrument.getPointValue() * q.getAmount();
				uc += cashFlow - q.getTax();
				// Tax is spread per unit: a price of 50, tax of 10, point value 1 and amount 5
				// give a cost price of 52.
				double costPrice = q.getPrice() + q.getTax() / (instrument.getPointValue() * q.getAmount());
				// Adding in the same direction updates both weighted averages.
				if (totalQuantity > 0 && q.isBuy() || totalQuantity < 0 && !q.isBuy())
				{
					averagePrice = (averagePrice * totalQuantity + costPrice * q.getAmount()) / (totalQuantity + q.getAmount());
					originalAveragePrice = (originalAveragePrice * totalQuantity + q.getPrice() * q.getAmount()) / (totalQuantity + q.getAmount());
				}
				else if (q.getVolume() > java.lang.Math.abs(totalQuantity))
				{
					pl += instrument.getPointValue() * (totalQuantity * (costPrice - averagePrice));
					averagePrice = costPrice;
					originalAveragePrice = q.getPrice();
				}
				else
					pl += instrument.getPointValue() * (-q.getAmount() * (costPrice - averagePrice));
				totalQuantity += q.getAmount();
				// A flat position resets the averages so the next trade starts fresh.
				if (totalQuantity == 0)
				{
					averagePrice = 0;
					originalAveragePrice = 0;
				}
			}

			setQuantity(totalQuantity);
			setPrice(averagePrice);
			if (pastProfit != pl)
			{
				double old = pastProfit;
				pastProfit = pl;
				fireNumericChange("pastprofit", old, pastProfit);
			}
			if (usedCash != uc)
			{
				double old = usedCash;
				usedCash = uc;
				fireNumericChange("usedcash", old, usedCash);
			}
		}
	}

}
