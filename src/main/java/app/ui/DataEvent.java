package app.ui;

import java.util.Collection;

/** Account update event carrying either a collection of items or a single position.
   */
public final class DataEvent extends UpdateEvent {

  /** Items of the update; set by the collection constructor.
   */
  public Collection items;

  /** Position; set by the position constructor.
   */
  public Position source;

  /** Creates an update for a collection of items; the event type is always 2.
   */
  public DataEvent(
      Account account, 
      Collection items,
      int type) {
    // The type argument is ignored here.
    super(account, 2);
    this.items = items;
  }

  /** Creates position update.
   */
  public DataEvent(
      Account account, 
      Position source,
      int type) {
    super(account, type);
    this.source = source;
  }

  public String toString() {
    // For collection events source is null and prints as "null"; items are not printed.
    return new StringBuffer(getClass().getName()).append("[").append(getTypeName()).append(" ").
        append((Account) getSource()).append(";").
        append(source).append("]").toString();
  }

} // end of class
