/*
 * Order visitor that appends to a shared results list each transaction dated on or after the owner
 * account's first cash operation, comparing both dates after DateUtils.toDateInt.
 * acceptsTransaction always returns false, so collecting is its only effect.
 */
package app.ui;

import java.util.List;

final class TransactionCollector extends OrderVisitor {
	private final List results;
	private final Position owner;
	
	TransactionCollector(Position owner, List results) {
		this.owner = owner;
		this.results = results;
	}
	public final boolean acceptsTransaction(Transaction transaction) {
		// The start entry is the account's first cash operation.
		OrderNotification startEntry = owner.account.cashOperations.isEmpty() ? null : (OrderNotification) owner.account.cashOperations.get(0);
		// Nothing is collected when the account has no cash operation or the first one has date 0.
		if (startEntry != null && startEntry.date != 0 && DateUtils.toDateInt(transaction.getDate()) >= DateUtils.toDateInt(startEntry.date))
			results.add(transaction);
		return false;
	}

}
