/*
 * Selection callback with one onSelect for an AccountUpdateEvent entry and one for an Account.
 */
package app.ui;

public interface PanelListener {
   void onSelect(AccountUpdateEvent entry);

   void onSelect(Account account);
}
