/*
 * Holds plain per-market, per-security-type flags that tell the order forms which order features a
 * broker offers; every flag starts false, so a fresh instance allows nothing until its fields are
 * set.
 */
package app.ui;

/**
 * What a broker allows for one market and security type (Broker.orderinfos[market][type]).
 */
public class OrderInfo {
    /** Deferred settlement (SRD) allowed. */
    public boolean srd;
    /**
     * No comment is given for this flag, and no shown code reads it.
     */
    public boolean useCredit;
    /** Order types allowed. */
    public boolean limit, market, stop, stopLimit;
    /** Validities allowed. */
    public boolean untilCancel, day, untilDate;
    /** Orders may be modified. */
    public boolean useUpdate;
    /** At-any-price orders: offered, and accepted by the broker for the security. */
    public boolean atp;
    /** Orders may be repeated (nbiter); new orders are first tested by the server. */
    public boolean allowRepeat, useTest;
    /** Flags of the embedding host's orders. */
    public boolean option1, option2, option3, option4, option5, option6, option7, option8, option9,
            option10, option11, option12, option13;

    /**
     * Leaves every flag at its default of false.
     */
    public OrderInfo() {
    }
}
