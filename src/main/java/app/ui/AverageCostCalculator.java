package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AverageCostCalculator extends Position {

	protected AverageCostCalculator(Account account, Instrument2 instrument) {
		super(account, instrument);
	}

	/**
	 * Replays all transactions in list order. It works on a copy taken under the list's lock, so
	 * the loop does not hold that lock.
	 */
	protected final void recompute() {
		List transactionsCopy = new ArrayList();
		synchronized (this.transactions) {
			transactionsCopy.addAll(this.transactions);
		}
		double totalQuantity = 0, previousQuantity = 0, averageCost = 0;
		for (Iterator iterator = transactionsCopy.iterator(); iterator.hasNext();) {
			Transaction transaction = (Transaction) iterator.next();
			double pricePaid = 0, commissionPerShare;
			pricePaid = transaction.getPrice();
			// compute average cost
			commissionPerShare = transaction.getTax()
					/ (this.instrument.getPointValue() * transaction.getAmount());
			pricePaid += commissionPerShare;
			// A flat position (previousQuantity 0) matches neither side, so the else branch sets
			// the cost to the trade's own price.
			if ((previousQuantity > 0 && transaction.isBuy())
					|| (previousQuantity < 0 && !transaction.isBuy())) {
				// opening a position (or adding to an existing position)
				averageCost = (averageCost * previousQuantity + pricePaid
						* transaction.getAmount())
						/ (previousQuantity + transaction.getAmount());
			} else if (transaction.getVolume() > Math.abs(previousQuantity)) {
				// here we assume that we close the previous position, so
				// we set the average cost to the price of the current transaction
				// which would represent the opening price of the opposite position
				averageCost = pricePaid;
			}
			// we keep the average cost since we have neither closed the position
			// completely, nor flipped to a position whose opening quantity is
			// larger than that of the previous position.
			previousQuantity += transaction.getAmount();
			// A fully closed position resets the cost, so the next opening trade starts from its
			// own price.
			if (previousQuantity == 0) {
				averageCost = 0;
			}
		}
		this.setQuantity(previousQuantity);
		this.setPrice(averageCost);
	}
}
