/*
 * Update event that also carries the Account it concerns.
 */
package app.ui;

public final class AccountUpdateEvent extends UpdateEvent {

	public Account rule;
	
	public AccountUpdateEvent(Object source, Account rule, int type) {
		super(source, type);
		this.rule = rule;
	}

}
