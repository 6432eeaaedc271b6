/*
 * Keeps a broker's accounts, positions, orders and transactions in step with a server that replies
 * in named sections of parallel columns, and sends order requests back to it. New, test, update
 * and delete requests each get an id from addRequest, wait in pendingRequests and are handed with
 * their URL to tasks on a lazily started queue; sendRealOrder, which takes such a request, posts
 * it with that id as the reqid column. processResponse passes each incoming section to its
 * handler, and the ORDERID, ORDERERROR and TESTORDER handlers take the request back out by reqid
 * to update its order. Subscription and status-history requests go through runScript, which only
 * checks the reply for an ERROR section, and fetchOrderHistory blocks on statusHistory until
 * handleStatusHistory fills it or the timeout ends.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methods called here without a definition in this class, such as getAccount, getOrCreatePosition,
 * createOrder, createTransaction(Position), attachPosition, fireEvent, getOrderById and getBroker,
 * are inherited through the superclass chain, as are the selectedAccount and broker fields.
 */
public class ProOrderManager extends AbstractPortfolioManager implements OrderObserver {
    /**
     * Class-wide logger, set to Level.ALL in the static block so fine and finer request and
     * response traces are not dropped at the logger itself; handlers can still filter them.
     */
    private static final Logger logger3;
    /**
     * Source of request ids. It is static, so ids keep rising across every ProOrderManager in the
     * process; addRequest reads and increments it only while holding that instance's
     * pendingRequests lock.
     */
    private static int requestCounter;

    /**
     * Queue for outgoing order tasks, null until getScriptConnection first creates and starts it,
     * which is why disconnect and runScript check for null before clearing its tasks.
     */
    private TaskQueue2 scriptConnection;
    /**
     * Loader used both for the GET requests in runScript and for posting order sections in
     * sendRealOrder; set once by the constructor.
     */
    private final ServerDataLoader scriptEngine;
    /**
     * Requests sent but not yet answered, keyed by their Integer request id; the map is also the
     * lock used for adding, removing and clearing entries.
     */
    private Map pendingRequests = new HashMap();
    /**
     * Set true when a POSITIONS section is processed and false again by refreshPositions and
     * disconnect; public, so other code reads it directly.
     */
    public boolean positionsLoaded = false;
    /**
     * Set true when a PAST-ORDERS or CURRENT-ORDERS section is processed, but not for NEWORDER;
     * cleared in the same places as positionsLoaded.
     */
    public boolean ordersLoaded = false;
    /**
     * Reader handed in through setReader and passed to TaskThread.closeReader by sync; nothing in
     * this class reads from it.
     */
    private BufferedReader reader;
    /**
     * Buffer and monitor for fetchOrderHistory: that method clears it and waits on it,
     * handleStatusHistory fills it and calls notifyAll.
     */
    private List statusHistory = new ArrayList();
    /**
     * Longest wait, in milliseconds, for a status history reply; 5000 means fetchOrderHistory
     * returns after about five seconds even if no STATUSHISTORY section arrived.
     */
    private long timeoutMillis = 5000;

    static {
        logger3 = Logger.getLogger(ProOrderManager.class.getName());
        logger3.setLevel(Level.ALL);

        requestCounter = 0;
    }

    /**
     * Maps a server status word to the integer order status. Matching is exact and case-sensitive,
     * so "PENDING" gives 3 but "pending" falls through to 18, the code for any unrecognised word;
     * a null status throws NullPointerException. The numbers used elsewhere in this class follow
     * this table: 0 INTRODUCED, 1 ALLOWED, 9 REJECTED, 10 CANCELLED.
     */
    private static int statusCodeOf(String status) {
        if (status.equals("INTRODUCED")) return 0;
        if (status.equals("ALLOWED")) return 1;
        if (status.equals("PENDING")) return 3;
        if (status.equals("REJECTED")) return 9;
        if (status.equals("DONE")) return 14;
        if (status.equals("CANCELLED")) return 10;
        if (status.equals("REMOVED")) return 5;
        if (status.equals("EXPIRED")) return 6;
        if (status.equals("TRANSMITTED")) return 2;
        if (status.equals("CANCELASKED")) return 4;
        if (status.equals("HISTORIZED")) return 7;
        if (status.equals("INSUFFICIENT")) return 8;
        if (status.equals("PARTIALLYFILLED")) return 11;
        if (status.equals("RESTISFILLED")) return 12;
        if (status.equals("PRICECHANGED")) return 13;
        if (status.equals("MUTATED")) return 15;
        if (status.equals("REMOVEDCONFIRMED")) return 16;
        if (status.equals("UNKNOWN")) return 17;
        return 18;
    }


    /**
     * The broker goes to the superclass; the loader is kept for every server exchange this class
     * makes, and the task queue is not created until the first order request.
     */
    public ProOrderManager(Broker broker, ServerDataLoader scriptEngine) {
        super(broker);
        this.scriptEngine = scriptEngine;
    }

    /**
     * The id is taken from requestCounter, written into the request and registered under one lock,
     * so an id and its map entry appear together. The first request after class loading gets 0,
     * the next 1, and so on; sendRealOrder sends this id as reqid and the reply handlers quote it
     * back to removeRequest.
     */
    private void addRequest(OrderRequest request) {
        synchronized (pendingRequests) {
            int id = requestCounter++;
            request.requestId = id;
            logger3.finer("Add request " + request);
            pendingRequests.put(new Integer(id), request);
        }
    }

    /**
     * Both loaded flags are cleared first; the ListCollector visiting this manager fills the list
     * completely before the loop, so the update events (type 2) go out only after the whole
     * traversal has finished.
     */
    private void refreshPositions() {
        positionsLoaded = false;
        ordersLoaded = false;
        List positions = new ArrayList();
        new ListCollector(this, positions).visitItem(this);
        for (Iterator iter = positions.iterator(); iter.hasNext();) {
            Position position = (Position) iter.next();
            updateAccountPosition(position);
        }
    }

    /**
     * Tells the position listeners that the position is being updated; its figures come again with
     * the next POSITIONS section.
     */
    private void updateAccountPosition(Position position) {
        fireEvent(new DataEvent(position.account, position, 2));
    }

    /**
     * Copies direction, date and price from the order, but the volume is the order's done quantity
     * rather than its ordered volume: an order for 100 with 40 done yields a transaction of volume
     * 40. The transaction keeps a reference back to the order.
     */
    public final Transaction createTransaction(Order order) {
        Transaction transaction = createTransaction(order.getPosition());
        transaction.setBuy(order.isBuy());
        transaction.setDate(order.getDate());
        transaction.setPrice(order.getPrice());
        transaction.setVolume(order.getDoneQuantity());
        transaction.setRefOrder(order);
        return transaction;
    }

    /**
     * Queues a DEL request for the order and flags the order as modified until a reply handler
     * clears it; sendRealOrder then fills only reqid, accountid, action, orderid and last for this
     * action.
     */
    public final void deleteOrder(Order order) {
        logger3.fine("delete order " + order);
        OrderRequest request = new OrderRequest(order, "DEL", System.currentTimeMillis());
        order.setOrderModified(true);
        addRequest(request);
        // Broker url, a colon, the port and a slash, then the order script with the session id;
        // this URL has test=f, while only testOrder uses test=t.
        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "applet_order.cgi?session=" + getBroker().sessionid + "&test=f";
        getScriptConnection().enqueue(new ResendTask(this, request, scriptUrl));
    }

    /**
     * Resets the loaded flags and fires position updates through refreshPositions, then has a
     * TaskThread for the broker's bourse close the reader given to setReader.
     */
    public final void sync() {
        refreshPositions();
        new TaskThread(getBroker().bourse).closeReader(reader);
    }

    /**
     * Used by every section handler in processResponse, so a failed section is logged as a warning
     * labelled with its name and processing of the other sections goes on.
     */
    public static void logError(String logMsg, Exception e) {
        ErrorLog.logWarning(logger3, logMsg, e);
    }

    public final ServerDataLoader getScriptEngine() {
        return scriptEngine;
    }

    /**
     * Asks the server for the status history of one order and blocks the caller until the reply
     * has been handled or timeoutMillis has passed. The whole exchange runs while holding the
     * statusHistory monitor, so two callers cannot interleave their clear and copy steps.
     */
    public final List fetchOrderHistory(Order order) {
        synchronized (statusHistory) {
            statusHistory.clear();
            // 18 is what statusCodeOf returns for an unknown word; for such an order no request is
            // made and the just-cleared shared list itself is returned rather than a copy.
            if (order.getStatus() == 18) return statusHistory;
            Account account = order.getPortfolio();
            // A port of 0 is left out of the URL: with port 0 the script name follows url + "/",
            // with port 8080 it follows url + ":8080/". The other URLs in this class always add
            // the colon and port.
            String scriptUrl = getBroker().url + ((getBroker().port == 0) ? "/" : (":" + getBroker().port + "/")) + "applet_account.cgi?" + "key=" + getBroker().bourse.applet.key + "&session=" + getBroker().sessionid + "&accountid=" + account.accountId + "&orderid=" + order.getId() + "&reqid=" + getBroker().bourse.requestId + "&get=" + "statushistory";
            logger3.fine("Request order history " + scriptUrl);
            // runScript blocks while the request runs and only checks its reply for an ERROR
            // section; the history rows are expected as a STATUSHISTORY section that
            // processResponse passes to handleStatusHistory.
            runScript(scriptUrl);
            try {
                // wait releases the statusHistory monitor so handleStatusHistory can take it to
                // call notifyAll; after the notification or the timeout, whatever rows have been
                // added are returned.
                statusHistory.wait(timeoutMillis);

            } catch (InterruptedException e) {
                // An interrupt is only logged; the method still returns the rows gathered so far.
                ErrorLog.logWarning(logger3, e);
            }
            // A copy is returned so the caller keeps its rows when the next call clears the shared
            // list.
            return new ArrayList(statusHistory);
        }
    }

    /**
     * Returns the container's existing position for the instrument's isin if there is one;
     * otherwise builds a DelayedPosition, registers it under the isin, starts watching it and
     * fires an event of type 0 on the container's context. When the new position has no instrument
     * or no isin an IllegalArgumentException is thrown, which the per-row catch in parseOrders
     * logs before skipping that row.
     */
    public final DelayedPosition openSrdPosition(InstrumentContainer container, Instrument2 instrument) {
        if (!(container instanceof InstrumentContainer))
            throw new IllegalArgumentException("You should use SRD portfolio to open SRD position"); // first, check if the position already exists.

        InstrumentContainer srdContainer = (InstrumentContainer) container;
        DelayedPosition result = container.getInstrument(instrument.isin);
        if (result != null) return result;
        DelayedPosition newPosition = new DelayedPosition(srdContainer, instrument);
        if (newPosition.instrument != null && newPosition.instrument.isin != null) {
            String instrumentId = newPosition.instrument.isin;
            // register the position only once per instrument
            if (!srdContainer.instrumentsById.containsKey(instrumentId)) {
                srdContainer.instrumentsById.put(instrumentId, newPosition);
                watchPosition(newPosition);
                srdContainer.context.fireEvent(new DataEvent(srdContainer, newPosition, 0));
            }
            // Returned even when the isin was already in instrumentsById, in which case this new
            // position is neither stored, watched nor announced.
            return newPosition;
        }
        throw new IllegalArgumentException("Instrument are not filled");
    }

    /**
     * Creates and starts the queue named "ProOrder" on first use and returns the same one
     * afterwards; sendOrder, testOrder, updateOrder, deleteOrder and scheduleRequest all enqueue
     * here, and disconnect only empties it, so it is reused after reconnecting.
     */
    private TaskQueue2 getScriptConnection() {
        if (scriptConnection == null) {
            scriptConnection = new TaskQueue2("ProOrder");
            scriptConnection.start();
        }
        return scriptConnection;
    }

    /**
     * Each section is handled in this fixed order, and a handler's AppException is logged under
     * the section name without stopping later sections; only AppException is caught, so any other
     * exception from a handler leaves the method before computeStatus. SESSION and ACCOUNTS are
     * exclusive: when a response has a SESSION section its ACCOUNTS section is not handled.
     * ACCOUNTS runs before ACCOUNT and CREDIT, which look accounts up by id.
     */
    public void processResponse(List chartList, SectionDocument response) {
        if (response.toString().length() > 0) {
            logger3.finer(response.toString());

            if (logger3.isLoggable(Level.FINER)) {
                logger3.finer(new Date(System.currentTimeMillis()).toString());
                logger3.finer(response.toString());
            }
        }
        if (response.hasSection("SESSION")) {
            this.updateSession(response);
        }

        else if (response.hasSection("ACCOUNTS")) {
            try {
                createAccounts(response);
            } catch (AppException e) {
                logError("ACCOUNTS", e);
                }
        }


        if (response.hasSection("ACCOUNT")) {
            this.updateAccount(response);
        }

        if (response.hasSection("CREDIT")) {
            try {
                this.updateCredit(response);
            } catch (AppException e) {
               logError("CREDIT",e);
            }
        }


        if (response.hasSection("CASHHISTORY")) {
            try {
                this.updateCashHistory(response);
            } catch (AppException e) {
                logError("CASHHISTORY",e);
               }
        }
        if (response.hasSection("POSITIONS")) {
            try {
                this.updatePositions(chartList, response);
            } catch (AppException e) {
                logError("POSITIONS",e);
               }
        }

        if (response.hasSection("TRANSACTIONS")) {
            try {
                this.updateTransactions(chartList, response);
            } catch (AppException e) {
                logError("TRANSACTIONS",e);
            }
        }
        if (response.hasSection("TRANSACTIONHISTORY")) {
            try {
                this.updateTransactionHistory(chartList, response);
            } catch (AppException e) {
                logError("TRANSACTIONHISTORY",e);
            }
        }
        if (response.hasSection("STATUSHISTORY")) {
            try {
                this.handleStatusHistory(response);
            } catch (AppException e) {
                logError("STATUSHISTORY",e);
            }
        }
        if (response.hasSection("ORDERID")) {
            try {
                this.handleOrderId(response);
            } catch (AppException e) {
                logError("ORDERID",e);
               }
        }
        if (response.hasSection("ORDERERROR")) {
            try {
                this.handleOrderError(response);
            } catch (AppException e) {
		            logError("ORDERERROR",e);
               }
        }
        if (response.hasSection("ORDERWARNING")) {
            this.handleOrderWarning(response);
        }

        if (response.hasSection("PAST-ORDERS")) {
            try {
                this.updatePastOrders(chartList, response);
            } catch (AppException e) {
		            logError("PAST-ORDERS",e);
                }
        }

        if (response.hasSection("CURRENT-ORDERS")) {
            try {
                this.updateCurrentOrders(chartList, response);
            } catch (AppException e) {
                logError("CURRENTORDERS",e);
               }
        }

        if (response.hasSection("NEWORDER")) {
            try {
                this.updateNewOrders(chartList, response);
            } catch (AppException e) {
              logError("NEWORDER",e);
               }
        }
        if (response.hasSection("TESTORDER")) {
            try {
                this.handleTestOrder(response);
            } catch (AppException e) {
		            logError("TESTORDER",e);
                }
        }

        // Runs once after every section has been tried, including when some handlers logged an
        // AppException.
        getBroker().computeStatus();
    }

    /**
     * Reads the id, balance and cover columns row by row: balance becomes the account's cash and
     * cover is stored as a Double under "cover". The three columns are read at the same index, so
     * they must be of equal length, and a non-numeric value throws NumberFormatException, which
     * processResponse does not catch.
     */
    private void updateAccount(SectionDocument response) {
        Account account;
        List accountIdList = response.getColumn("ACCOUNT", "id");
        List accountBalanceList = response.getColumn("ACCOUNT", "balance");
        List coverList = response.getColumn("ACCOUNT", "cover");

        for (int i = 0; i < accountIdList.size(); i++) {
            account = this.getAccount((String) accountIdList.get(i));
            String balanceString = (String) accountBalanceList.get(i);
            account.setCash(Double.parseDouble(balanceString));

            Double newCover = new Double((String) coverList.get(i));
            account.putData("cover", newCover, true);
        }
    }

    /**
     * Rows with "t" in moneyportfolio become NonOpenablePosition accounts, rows with "t" in the
     * optional srd column become InstrumentContainer accounts, and other rows come from
     * createAccount. When attachPosition returns false, the account getAccount finds for that id
     * is the one named instead. An absent or empty id column throws AppException before anything
     * is created.
     */
    private void createAccounts(SectionDocument response) throws AppException {
        final List accountIdList = response.getColumn("ACCOUNTS", "id");
        final List currencyList = response.getColumn("ACCOUNTS", "currency");
        final List nameList = response.getColumn("ACCOUNTS", "name");
        final List moneyPortfolioList = response.getColumn("ACCOUNTS", "moneyportfolio");
        final List srdPortfolioList = response.getColumn("ACCOUNTS", "srd");

        if (accountIdList == null || accountIdList.isEmpty())
            throw new AppException("No account send");
        for (int i = 0; i < accountIdList.size(); i++) {
            final String id = (String) accountIdList.get(i);
            Account newItem;
            if (((String) moneyPortfolioList.get(i)).equals("t")) {
                newItem = new NonOpenablePosition(this, id);
                if (!this.attachPosition(newItem))
                    newItem = this.getAccount(id);
            } else if (srdPortfolioList != null && ((String) srdPortfolioList.get(i)).equals("t")) {
                newItem = new InstrumentContainer(this, id);
                if (!this.attachPosition(newItem))
                    newItem = this.getAccount(id);
            } else
                newItem = createAccount(id);
            newItem.setName((String) nameList.get(i));
            newItem.setCurrency((String) currencyList.get(0));
        }

        // With no account selected yet, the first row's account is selected, which also subscribes
        // it through setSelectedAccount; the selected account is then subscribed again here.
        if (selectedAccount == null)
            setSelectedAccount(getAccount((String) accountIdList.get(0)));
        this.subscribeAccount(this.getSelectedAccount());
    }

    /**
     * Builds one cash operation per row and adds it to that row's account, with the date parsed by
     * ServerDataLoader.parseTimeValue and the amount as a double. If the accountid or
     * transactionid column is missing, the whole section is ignored.
     */
    private void updateCashHistory(SectionDocument response) throws AppException {
        Account account;
        List cashAccountList = response.getColumn("CASHHISTORY", "accountid");
        List cashIdList = response.getColumn("CASHHISTORY", "transactionid");
        List cashDateList = response.getColumn("CASHHISTORY", "date");
        List cashAmountList = response.getColumn("CASHHISTORY", "amount");
        List cashTextList = response.getColumn("CASHHISTORY", "description");

        if (cashAccountList == null || cashIdList == null)
            return;

        for (int i = 0; i < cashAccountList.size(); i++) {
            account = this.getAccount((String) cashAccountList.get(i));
            OrderNotification n = this.createCashOperation(account);

            n.setId((String) cashIdList.get(i));
            n.setDate(ServerDataLoader.parseTimeValue((String) cashDateList.get(i), false));
            n.setValue(Double.parseDouble((String) cashAmountList.get(i)));
            n.setText((String) cashTextList.get(i));
            account.addCashOperation(n);
        }
    }

    /**
     * For each row whose account is known, each credit column that is present is stored under its
     * own data key, numbers as Double and letterofcredit as a Boolean that is true only for "t";
     * then one "data" change is fired, so listeners refresh once per account instead of once per
     * value. Rows for unknown ids are skipped, but the id column itself must be present.
     */
    private void updateCredit(SectionDocument response) throws AppException {
        Account account;
        List creditAccountList = response.getColumn("CREDIT", "id");
        List creditCurrencyList = response.getColumn("CREDIT", "currency");
        List creditBalanceList = response.getColumn("CREDIT", "balance");
        List creditCoverList = response.getColumn("CREDIT", "cover");
        List creditMoneyTranfersList = response.getColumn("CREDIT", "moneytransfers");
        List creditLetterOfCreditList = response.getColumn("CREDIT", "letterofcredit");
        List creditSecuritiesList = response.getColumn("CREDIT", "securities");
        List creditWarrantiesList = response.getColumn("CREDIT", "warranties");
        List creditOutstandingOrdersList = response.getColumn("CREDIT", "outstandingorders");
        List creditMarginList = response.getColumn("CREDIT", "margin");
        List creditLiabilityList = response.getColumn("CREDIT", "liability");
        List creditDispositionSpaceList = response.getColumn("CREDIT", "dispositionspace");

        for (int i = 0; i < creditAccountList.size(); i++) {
            account = this.getAccount((String) creditAccountList.get(i));

            if (account != null) {
                if (creditBalanceList != null)
                    account.putData("creditbalance", new Double((String) creditBalanceList.get(i)), false);
                if (creditCurrencyList != null)
                    account.putData("creditcurrency", (String) creditCurrencyList.get(0), false);
                if (creditCoverList != null)
                    account.putData("creditcover", new Double((String) creditCoverList.get(i)), false);
                if (creditMoneyTranfersList != null)
                    account.putData("moneytransfers", new Double((String) creditMoneyTranfersList.get(i)), false);
                if (creditLetterOfCreditList != null)
                    account.putData("letterofcredit", new Boolean(((String) creditLetterOfCreditList.get(0)).equals("t")), false);
                if (creditSecuritiesList != null)
                    account.putData("securities", new Double((String) creditSecuritiesList.get(i)), false);
                if (creditWarrantiesList != null)
                    account.putData("warranties", new Double((String) creditWarrantiesList.get(i)), false);
                if (creditOutstandingOrdersList != null)
                    account.putData("outstandingorders", new Double((String) creditOutstandingOrdersList.get(i)), false);
                if (creditMarginList != null)
                account.putData("margin", new Double((String) creditMarginList.get(i)), false);
                if (creditLiabilityList != null)
                account.putData("liability", new Double((String) creditLiabilityList.get(i)), false);
                if (creditDispositionSpaceList != null)
                account.putData("dispositionspace", new Double((String) creditDispositionSpaceList.get(i)), false);
                account.fireChange("data", null, null);
            }
        }
    }

    /**
     * Adds each parsed CURRENT-ORDERS order to its position, then fires a single event of type 2
     * for the whole set. ordersLoaded becomes true even when the section has no rows.
     */
    public final void updateCurrentOrders(List chartList, SectionDocument response) throws AppException {
        ordersLoaded = true;
        List newOrders = parseOrders(chartList, response, "CURRENT-ORDERS");
        for (Iterator iter = newOrders.iterator(); iter.hasNext();) {
            Order order = (Order) iter.next();
            order.getPosition().addOrder(order);
        }
        this.fireEvent(new PositionOrderItem(this, null, null, 2));
    }

    /**
     * Same attachment as updateCurrentOrders for NEWORDER rows, but ordersLoaded is left unchanged
     * and no event is fired.
     */
    protected void updateNewOrders(List chartList, SectionDocument response) throws AppException {
        List newOrders = parseOrders(chartList, response, "NEWORDER");
        for (Iterator iter = newOrders.iterator(); iter.hasNext();) {
            Order order = (Order) iter.next();
            order.getPosition().addOrder(order);
        }
    }

    /**
     * Builds or updates one Order per row of the named section. The row's position is found or
     * created, as an SRD position when srd is "t" and the account is an InstrumentContainer; an
     * order with the row's id is reused from that position or newly created; then its fields are
     * overwritten from the row. The orders are returned, not attached; callers add them to their
     * positions. Missing orderid or accountid columns give an empty list.
     */
    public final List parseOrders(List chartList, SectionDocument response, String subDocName) throws AppException {
        List ordOrderIdList = response.getColumn(subDocName, "orderid");
        List ordAccountList = response.getColumn(subDocName, "accountid");
        List ordDateList = response.getColumn(subDocName, "datetime");
        List ordUntilDateList = response.getColumn(subDocName, "untildate");
        List ordStatusList = response.getColumn(subDocName, "status");
        List ordDirectionList = response.getColumn(subDocName, "direction");
        List ordQuantityList = response.getColumn(subDocName, "qty");
        List ordStockList = response.getColumn(subDocName, "stockid");
        List ordLimitList = response.getColumn(subDocName, "limit");
        List ordStopList = response.getColumn(subDocName, "stop");
        List ordTypeList = response.getColumn(subDocName, "type");
        List ordUserTypeList = response.getColumn(subDocName, "usertype");
        List ordDoneQtyList = response.getColumn(subDocName, "doneqty");
        List ordAvgPriceList = response.getColumn(subDocName, "avgprice");
        List ordConvertedPriceList = response.getColumn(subDocName, "convertedprice");
        List ordTaxList = response.getColumn(subDocName, "tax");
        List reasonTextList = response.getColumn(subDocName, "reason");
        List srdList = response.getColumn(subDocName, "srd");

        List parsedOrders = new ArrayList();
        if (ordOrderIdList == null || ordAccountList == null)
            return parsedOrders;

        for (int i = 0; i < ordOrderIdList.size(); i++) {
            // A row whose instrument is unknown or whose number cannot be parsed is logged and
            // skipped, because NumberFormatException is an IllegalArgumentException; an
            // InputException from a setter instead aborts the whole section as an AppException.
            try {
                boolean srd = srdList.get(i).equals("t");
                Account account = getAccount((String) ordAccountList.get(i));
                Instrument2 society = ChartController.findInstrument(chartList, (String) ordStockList.get(i));
                if (society == null)
                    throw new IllegalArgumentException("Society with id " + (String) ordStockList.get(i) + " not found");
                final Position position;
                if (srd && account instanceof InstrumentContainer)
                    position = openSrdPosition((InstrumentContainer) account, society);
                else
                    position = getOrCreatePosition(account, society);

                // Reusing the order found by id keeps one object per server order, so a repeated
                // section updates that order instead of adding a duplicate.
                Order order = position.findOrder((String) ordOrderIdList.get(i));
                if (order == null) {
                    order = createOrder(position);
                    order.setId((String) ordOrderIdList.get(i));
                }


                // A non-empty usertype becomes the visible type and the server's own type is kept
                // under "Realtype"; with no usertype column or an empty value the type column is
                // used directly.
                if ((ordUserTypeList != null) && (((String) ordUserTypeList.get(i)).length() > 0)) {
                    order.setType((String) ordUserTypeList.get(i));
                    order.setData("Realtype", ordTypeList.get(i));
                } else {
                    order.setType((String) ordTypeList.get(i));
                }

                order.setDate(WorkspaceSync.parseTimeValue((String) ordDateList.get(i), false));
                order.setBuy(((String) ordDirectionList.get(i)).equals("BUY"));
                // The quantity is parsed as a float and made positive, leaving direction to say
                // buy or sell: "-50" gives a volume of 50.
                order.setVolume(Math.abs(Float.parseFloat((String) ordQuantityList.get(i))));
                // convertedprice becomes the order price and avgprice the original price; done
                // quantity is made positive like the volume.
                order.setPrice(Double.parseDouble((String) ordConvertedPriceList.get(i)));
                order.setOriginalprice(Double.parseDouble((String) ordAvgPriceList.get(i)));
                order.setDoneQuantity(Math.abs(Double.parseDouble((String) ordDoneQtyList.get(i))));
                order.setCharge(Double.parseDouble((String) ordTaxList.get(i)));
                order.setReasonText((String) reasonTextList.get(i));
                final TimeLimit validity;
                // An untildate that is absent or not above 0 means TimeLimit.DEFAULT.
                // sendRealOrder writes "-1" for a validity that is neither a DateValue nor
                // labelled "EOD", and -1 read back here gives the default again; any positive
                // value is parsed as a time.
                if ((ordUntilDateList.get(i) == null) || (new Integer((String) ordUntilDateList.get(i)).intValue() <= 0))
                    validity = TimeLimit.DEFAULT;
                else
                    validity = new DateValue(WorkspaceSync.parseTimeValue((String) ordUntilDateList.get(i), false));

                order.setValidity(validity);
                // Only LIM reads the limit column, only STP the stop column and STPLIM both; for
                // other types a reused order keeps whatever limit or stop it already had.
                if (order.getType().equals("LIM"))
                    order.setLimit(Double.parseDouble((String) ordLimitList.get(i)));
                else if (order.getType().equals("STP"))
                    order.setStop(Double.parseDouble((String) ordStopList.get(i)));
                else if (order.getType().equals("STPLIM"))
                    order.setStopLimit(Double.parseDouble((String) ordStopList.get(i)), Double.parseDouble((String) ordLimitList.get(i)));

                // The status is set last, so the order already holds all of the row's other values
                // when its status changes.
                int value = statusCodeOf((String) ordStatusList.get(i));
                order.setStatus(value);
                parsedOrders.add(order);
            } catch (IllegalArgumentException e) {
                logError(e.getMessage(), e);
            } catch (InputException e) {
                throw new AppException(e);
            }
        }
        return parsedOrders;
    }

    /**
     * Each row names a pending request by reqid: the request is removed, its order loses the
     * modified flag, takes the server message as its reason and gets status 9 (REJECTED in
     * statusCodeOf), and its info frame is refreshed. An unknown reqid throws AppException, so the
     * later rows of the section are not handled.
     */
    private void handleOrderError(SectionDocument response) throws AppException {
        List reqIdTags = response.getColumn("ORDERERROR", "reqid");
        List messageTags = response.getColumn("ORDERERROR", "message");

        for (int i = 0; i < reqIdTags.size(); i++) {
            String sreqId = (String) reqIdTags.get(i);
            int reqId = Integer.parseInt(sreqId);
            OrderRequest request = removeRequest(reqId);
            if (request == null)
                throw new AppException("request not found " + reqId);
            Order order = request.order;
            order.setOrderModified(false);
            order.setReasonText((String) messageTags.get(i));
            try {
                order.setStatus(9);
            } catch (InputException e) {
                throw new AppException("error changing status" + reqId, e);
            }
            getBroker().getGuiManager().getOrderInfoFrame(order, false).refreshDetails();
        }
    }

    /**
     * The server holds the request until the user answers its warning: the broker's dialog sends
     * the answer (scheduleRequest), and the order's ORDERID or ORDERERROR follows on the stream.
     */
    private void handleOrderWarning(SectionDocument response) {
        List reqIdTags = response.getColumn("ORDERWARNING", "reqid");
        List msgIdTags = response.getColumn("ORDERWARNING", "msgid");
        List messageTags = response.getColumn("ORDERWARNING", "message");

        // Every row opens its own warning dialog, passing the message, the message id and the
        // reqid parsed as an int; the pending request is not removed here.
        for (int i = 0; i < reqIdTags.size(); i++)
            getBroker().getGuiManager().createBrokerWarningMessage().open(getBroker(), (String) messageTags.get(i), (String) msgIdTags.get(i), Integer.parseInt((String) reqIdTags.get(i)));
    }

    /**
     * For each row the request is removed by reqid. If its position already holds an order with
     * the returned id, the request's order gets status 10 (CANCELLED in statusCodeOf). Otherwise,
     * an order still without an id takes the server id, the transaction time as its date and the
     * optional margin and amount data, and is added to its position. An unknown reqid ends
     * processing of the rest of the section without error.
     */
    private void handleOrderId(SectionDocument response) throws AppException {
        List reqIdTags = response.getColumn("ORDERID", "reqid");
        List orderIdTags = response.getColumn("ORDERID", "orderid");
        List timeTags = response.getColumn("ORDERID", "transactime");
        List commissionTags = response.getColumn("ORDERID", "margin");
        List amountTags = response.getColumn("ORDERID", "amount");

        for (int i = 0; i < reqIdTags.size(); i++) {
            OrderRequest request = removeRequest(Integer.parseInt((String) reqIdTags.get(i)));
            if (request == null)
                return;

            String orderId = (String) orderIdTags.get(i);
            Order order = request.order.getPosition().findOrder(orderId);
            if (order != null) {
                try {
                    request.order.setStatus(10);
                } catch (InputException e) {
	                ErrorLog.logWarning(logger3,e);
                    }
            } else if (request.order.getId() == null) {

                try {
                    request.order.setOrderModified(false);
                    request.order.setId(orderId);
                    request.order.setDate(WorkspaceSync.parseTimeValue((String) timeTags.get(i), false));
                    request.order.getPosition().addOrder(request.order);

                    if (commissionTags != null)
                        request.order.setData("margin", new Double((String) commissionTags.get(i)));
                    if (amountTags != null)
                        request.order.setData("amount", new Double((String) amountTags.get(i)));

                } catch (InputException e) {
                    throw new AppException(e);
                }
            }
        }
    }

    /**
     * Same handling as updateCurrentOrders for the PAST-ORDERS section: ordersLoaded is set, each
     * order is added to its position and one event of type 2 is fired.
     */
    protected void updatePastOrders(List chartList, SectionDocument response) throws AppException {
        ordersLoaded = true;
        List oldOrders = parseOrders(chartList, response, "PAST-ORDERS");
        for (Iterator iter = oldOrders.iterator(); iter.hasNext();) {
            Order order = (Order) iter.next();
            order.getPosition().addOrder(order);
        }
        this.fireEvent(new PositionOrderItem(this, null, null, 2));

    }

    /**
     * Sets each listed position's quantity and price from its row, and resets to 0 every position
     * gathered by NonZeroCollector that the response did not list, so a position the server no
     * longer reports drops to zero. When the reported set is non-empty, one event of type 2 is
     * fired for it against the selected account. The srd and price columns are read whenever the
     * account, stock and volume columns are present.
     */
    private void updatePositions(List chartList, SectionDocument response) throws AppException {
        List posAccountList = response.getColumn("POSITIONS", "accountid");
        List posStockList = response.getColumn("POSITIONS", "stockid");
        List posSrdList = response.getColumn("POSITIONS", "srd");
        List posQuantityList = response.getColumn("POSITIONS", "volume");
        List posPriceList = response.getColumn("POSITIONS", "price");

        positionsLoaded = true;

        Set updaitedPositions = new HashSet();
        Set positionsNotUpdated = new HashSet();
        // The collector fills both sets; starting positionsNotUpdated from what it gathers is what
        // lets unlisted positions be found below, and whatever it puts in updaitedPositions is
        // reported along with the listed ones.
        new NonZeroCollector(this, positionsNotUpdated, updaitedPositions).visitItem(this);

        if (posAccountList != null && posStockList != null && posQuantityList != null) {
            for (int i = 0; i < posAccountList.size(); i++) {
                Account account = getAccount((String) posAccountList.get(i));
                Instrument2 society = ChartController.findInstrument(chartList, (String) posStockList.get(i));
                Position position;
                String srd = (String) posSrdList.get(i);
                if (srd.equals("t") && account instanceof InstrumentContainer)
                    position = openSrdPosition((InstrumentContainer) account, society);
                else
                    position = getOrCreatePosition(account, society);

                position.setQuantity((new Double((String) posQuantityList.get(i))).doubleValue());
                position.setPrice((new Double((String) posPriceList.get(i))).doubleValue());
                positionsNotUpdated.remove(position);
                updaitedPositions.add(position);
            }
        }
        // positions missing from the response are reset
        for (Iterator iter = positionsNotUpdated.iterator(); iter.hasNext();) {
            Position position = (Position) iter.next();
            position.setQuantity(0);
            position.setPrice(0);
        }
        if (!updaitedPositions.isEmpty())
            fireEvent(new DataEvent(getSelectedAccount(),updaitedPositions,2));
    }

    /**
     * Appends one OrderCopy per row: a copy of the current order carrying the row's date, status,
     * done quantity and price, so each entry is a snapshot of the order at one status. An unknown
     * order id throws AppException before notifyAll, so the rows added so far stay in the list and
     * a waiting fetchOrderHistory runs until its timeout.
     */
    private void handleStatusHistory(SectionDocument response) throws AppException {
        List orderIdTags = response.getColumn("STATUSHISTORY", "orderid");
        List timeTags = response.getColumn("STATUSHISTORY", "datetime");
        List statusTags = response.getColumn("STATUSHISTORY", "status");
        List quantityTags = response.getColumn("STATUSHISTORY", "doneqty");
        List priceTags = response.getColumn("STATUSHISTORY", "price");

        for (int i = 0; i < orderIdTags.size(); i++) {
            String orderId = (String) orderIdTags.get(i);

            Order order = getOrderById(orderId);

            if (order == null)
                throw new AppException("Unable to locate order " + orderId);
            try {
                Order transaction = new OrderCopy(order.getPosition());
                transaction.copyFrom(order);
                transaction.setId(orderId);

                transaction.setDate(ServerDataLoader.parseTimeValue((String) timeTags.get(i), false));
                transaction.setStatus(statusCodeOf((String) statusTags.get(i)));
                transaction.setDoneQuantity(Math.abs(Double.parseDouble((String) quantityTags.get(i))));
                transaction.setPrice(Double.parseDouble((String) priceTags.get(i)));
                statusHistory.add(transaction);
            } catch (InputException e) {
                throw new AppException(e);
            }
        }
        // notifyAll needs the statusHistory monitor; it wakes fetchOrderHistory, which then copies
        // the list.
        synchronized (statusHistory) {
            statusHistory.notifyAll();
        }
    }

    /**
     * Each row settles one test request by reqid: the request is removed, the order loses its
     * modified flag and takes the server message as its reason. An unknown reqid throws
     * AppException and leaves the later rows unhandled.
     */
    private void handleTestOrder(SectionDocument response) throws AppException {
        List reqIdTags = response.getColumn("TESTORDER", "reqid");
        List allowedTags = response.getColumn("TESTORDER", "allowed");
        List messageTags = response.getColumn("TESTORDER", "message");
        List priceTags = response.getColumn("TESTORDER", "price");
        List creditTags = response.getColumn("TESTORDER", "buypow");
        List untilDateTags = response.getColumn("TESTORDER", "untildate");

        for (int i = 0; i < reqIdTags.size(); i++) {
            String sreqId = (String) reqIdTags.get(i);
            int reqId = Integer.parseInt(sreqId);
            OrderRequest request = removeRequest(reqId);
            if (request == null) {
                throw new AppException("request not found " + reqId);
            }
            Order order = request.order;
            order.setOrderModified(false);
            order.setReasonText((String) messageTags.get(i));

            // Only "f" rejects, with status 9 (REJECTED in statusCodeOf); any other value counts
            // as allowed.
            if (((String) allowedTags.get(i)).equals("f")) {
                try {
                    order.setStatus(9);
                } catch (InputException e) {
                    throw new AppException(e);
                }
            } else {
                if (untilDateTags != null) {
                    String untilDateStr = (String) untilDateTags.get(i);
                    // untildate must be an integer string; it is passed with a second argument of
                    // 0 to DateUtils.toPackedDate, and the result becomes a DateValue validity.
                    int date = Integer.parseInt(untilDateStr);
                    order.setValidity(new DateValue(DateUtils.toPackedDate(date, 0)));

                }
                if (priceTags != null) {
                    order.setData("estimatedprice", new Double((String) priceTags.get(i)));
                }
                if (creditTags != null) {
                    order.setData("buypower", new Double((String) creditTags.get(i)));
                }
                try {
                    // Status 1 (ALLOWED in statusCodeOf) is set after the validity, estimated
                    // price and buying power, so these are already on the order when its status
                    // changes.
                    order.setStatus(1);
                } catch (InputException e) {
                    throw new AppException(e);
                }
            }
        }
    }

    /**
     * Stores the first row's id as the broker's session id, which every later URL built here
     * includes, then hides the broker frame.
     */
    private void updateSession(SectionDocument response) {
        List sessionIdList = response.getColumn("SESSION", "id");

        if (this.getBroker() != null && sessionIdList != null) {
            this.getBroker().sessionid = Integer.parseInt((String) sessionIdList.get(0));
        }

        getBroker().getGuiManager().getBrokerFrame().setVisible(false);
    }

    /**
     * Adds one transaction per row to its position; a missing account or stock column, or an empty
     * section, ends the method at once. A direction counts as buy unless it is exactly "SELL", and
     * volume and price are made positive. A TradeException from the position aborts the remaining
     * rows as an AppException.
     */
    private void updateTransactions(List chartList, SectionDocument response) throws AppException {
        List transAccountList = response.getColumn("TRANSACTIONS", "accountid");
        List transDateList = response.getColumn("TRANSACTIONS", "date");
        List transVolumeList = response.getColumn("TRANSACTIONS", "volume");
        List transEntryPriceList = response.getColumn("TRANSACTIONS", "entryprice");
        List transConvertedPriceList = response.getColumn("TRANSACTIONS", "convertedprice");
        List transTaxList = response.getColumn("TRANSACTIONS", "tax");
        List transStockList = response.getColumn("TRANSACTIONS", "stockid");
        List transDirectionList = response.getColumn("TRANSACTIONS", "direction");
        List transSrdList = response.getColumn("TRANSACTIONS", "srd");

        if (transAccountList == null || transStockList == null || transAccountList.size() <= 0)
            return;

        for (int i = 0; i < transAccountList.size(); i++) {
            Account account = getAccount((String) transAccountList.get(i));

            Instrument2 instr = ChartController.findInstrument(chartList, (String) transStockList.get(i));
            final Position position;
            String s = (String) transSrdList.get(i);
            if (s.equals("t") && account instanceof InstrumentContainer)
                position = openSrdPosition((InstrumentContainer) account, instr);
            else
                position = getOrCreatePosition(account, instr);

            Transaction t = createTransaction(position);
            t.setDate(ServerDataLoader.parseTimeValue((String) transDateList.get(i), false));
            t.setVolume(Math.abs(Double.parseDouble((String) transVolumeList.get(i))));
            t.setPrice(Math.abs(Double.parseDouble((String) transConvertedPriceList.get(i))));
            t.setOriginalPrice(Double.parseDouble((String) transEntryPriceList.get(i)));
            t.setTax(Double.parseDouble((String) transTaxList.get(i)));

            t.setBuy(!((String) transDirectionList.get(i)).equals("SELL"));

            try {
                position.addTransaction(t);
            } catch (TradeException e) {
                throw new AppException(e);
            }
        }
    }

    /**
     * Like updateTransactions, but rows go to the position's historical transactions, a row is a
     * buy only when its direction is exactly "BUY", and volume and price keep their sign. The
     * accountid and srd columns must be present.
     */
    private void updateTransactionHistory(List chartList, SectionDocument response) throws AppException {
        List accountIdList = response.getColumn("TRANSACTIONHISTORY", "accountid");
        List transactionDateList = response.getColumn("TRANSACTIONHISTORY", "date");
        List transactionDirectionList = response.getColumn("TRANSACTIONHISTORY", "direction");
        List transactionStockList = response.getColumn("TRANSACTIONHISTORY", "stockid");
        List transactionVolumeList = response.getColumn("TRANSACTIONHISTORY", "volume");
        List transactionPriceList = response.getColumn("TRANSACTIONHISTORY", "price");
        List srdList = response.getColumn("TRANSACTIONHISTORY", "srd");

        for (int i = 0; i < accountIdList.size(); i++) {
            boolean srd = srdList.get(i).equals("t");
            Account account = getAccount((String) accountIdList.get(i));
            Instrument2 instrument = ChartController.findInstrument(chartList, (String) transactionStockList.get(i));
            final Position position;
            if (srd && account instanceof InstrumentContainer)
                position = openSrdPosition((InstrumentContainer) account, instrument);
            else
                position = getOrCreatePosition(account, instrument);

            Transaction t = createTransaction(position);
            t.setDate(WorkspaceSync.parseTimeValue((String) transactionDateList.get(i), false));
            t.setBuy(((String) transactionDirectionList.get(i)).equals("BUY"));
            t.setVolume(Double.parseDouble((String) transactionVolumeList.get(i)));
            t.setPrice(Double.parseDouble((String) transactionPriceList.get(i)));

            try {
                position.addHistoricalTransaction(t);
            } catch (TradeException e) {
                throw new AppException(e);
            }
        }
    }

    /**
     * Ignores null; otherwise requests updates for the account with the applet key and session id,
     * and runScript only reacts to an ERROR section in the reply.
     */
    public void subscribeAccount(Account account) {
        if (account == null)
            return;

        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "subscribe_account.cgi?" + "key=" + getBroker().bourse.applet.key + "&session=" + getBroker().sessionid + "&accountid=" + account.accountId;
        runScript(scriptUrl);
    }

    /**
     * Takes a request out by id under the map lock, or returns null if the id is unknown, already
     * answered or cleared by disconnect; the callers treat null differently, as ORDERERROR and
     * TESTORDER throw while ORDERID stops.
     */
    private OrderRequest removeRequest(int id) {
        synchronized (pendingRequests) {
            OrderRequest result = (OrderRequest) pendingRequests.remove(new Integer(id));
            logger3.finer("Remove request " + result);
            return result;
        }
    }

    /**
     * An order carrying "alert" data is never sent. Otherwise the order is marked modified, set to
     * status 0 (INTRODUCED in statusCodeOf) with a failure only logged, registered for its reply
     * and queued as a NEW request with its origin in the URL.
     */
    public final void sendOrder(Order order) {
        logger3.info("Send order " + order);
        if (order.getData("alert") != null) {
            if (logger3.isLoggable(Level.FINE))
                logger3.log(Level.FINE, "order has an associated alert, it won't be sent to server.");

            return;
        }
        OrderRequest request = new OrderRequest(order, "NEW", System.currentTimeMillis());
        order.setOrderModified(true);
        try {
            order.setStatus(0);
        } catch (InputException e) {
	        ErrorLog.logWarning(logger3,e);
           }

        addRequest(request);
        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "applet_order.cgi?session=" + getBroker().sessionid + "&origin=" + order.getOrigin() + "&test=f";
        getScriptConnection().enqueue(new RetryTask(this, request, scriptUrl));
    }

    /**
     * Answers a server warning through the same queue as the orders; requestId is the reqid from
     * the ORDERWARNING row, whose request is still in pendingRequests because handleOrderWarning
     * does not remove it.
     */
    public final void scheduleRequest(String message, int requestId, int outputDeviceId) {
        TaskQueue2 queue2 = getScriptConnection();
        queue2.enqueue(new OrderWarningUrlTask(this, requestId, message, outputDeviceId));
    }

    /**
     * Selecting the account that is already selected does nothing. Otherwise the old account is
     * unsubscribed, the broker status is set to 1 and positions are refreshed before the new
     * account is subscribed and stored by the superclass; null deselects after unsubscribing. The
     * method is synchronized on the manager.
     */
    public synchronized void setSelectedAccount(Account account) {
        if (account != null && account.equals(selectedAccount)) // no change
            return;

        if (selectedAccount != null) {
            unsubscribeAccount(selectedAccount);
            getBroker().setStatus(1);

            refreshPositions();
        }
        if (account != null)
            subscribeAccount(account);

        super.setSelectedAccount(account);
    }

    /**
     * Drops what belongs to the connection: the queued order tasks, the requests waiting for a
     * reply and the loaded flags.
     */
    public void disconnect() {
        if (scriptConnection != null) {
            // Clearing under the queue's own tasks lock drops sends not yet started; the queue is
            // not stopped and getScriptConnection reuses it afterwards.
            synchronized (scriptConnection.tasks) {
                scriptConnection.tasks.clear();
            }
        }
        synchronized (pendingRequests) {
            // A later reply quoting a cleared reqid finds nothing in removeRequest.
            pendingRequests.clear();
        }
        positionsLoaded = false;
        ordersLoaded = false;
    }

    /**
     * Only stores the reader; sync is what closes it.
     */
    public final void setReader(BufferedReader reader) {
        this.reader = reader;
    }

    /**
     * A new order is first tested by the server when the broker tests orders; the TESTORDER reply
     * allows (1) or rejects (9) it. Otherwise it is allowed at once. The status change opens its
     * validation.
     */
    public final void addOrder(Order order) {
        if (getBroker().useMode(Broker.USETESTORDERMODE)) {
            testOrder(order);
        } else {
            try {
                // Without test mode the order goes straight to status 1, ALLOWED in statusCodeOf;
                // a failure is only logged.
                order.setStatus(1);
            } catch (InputException e) {
                ErrorLog.logWarning(logger3, e);
            }
        }
    }

    /**
     * Registers a NEW request like sendOrder, but with test=t in the URL, and leaves the order's
     * status and modified flag unchanged until handleTestOrder reads the TESTORDER reply.
     */
    public final void testOrder(Order order) {
        OrderRequest request = new OrderRequest(order, "NEW", System.currentTimeMillis());
        addRequest(request);
        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "applet_order.cgi?session=" + getBroker().sessionid + "&origin=" + order.getOrigin() + "&test=t";
        getScriptConnection().enqueue(new ReloadTask(this, request, scriptUrl));
    }

    public final String toString() {
        return this.getClass().getName();
    }

    /**
     * Counterpart of subscribeAccount with the same parameters; the account must not be null,
     * since its accountId is read at once.
     */
    public void unsubscribeAccount(Account account) {
        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "unsubscribe_account.cgi?" + "key=" + getBroker().bourse.applet.key + "&session=" + getBroker().sessionid + "&accountid=" + account.accountId;
        runScript(scriptUrl);
    }

    /**
     * Queues a UPD request; like deleteOrder its URL carries no origin, and the order stays marked
     * modified until a reply handler clears the flag.
     */
    public final void updateOrder(Order order) {
        logger3.info("Update order " + order);
        OrderRequest request = new OrderRequest(order, "UPD", System.currentTimeMillis());
        order.setOrderModified(true);
        addRequest(request);

        String scriptUrl = getBroker().url + ":" + getBroker().port + "/" + "applet_order.cgi?session=" + getBroker().sessionid + "&test=f";
        getScriptConnection().enqueue(new RefreshTask4(this, request, scriptUrl));
    }

    /**
     * Sends a GET, then reads the reply text from asWrongMessage[0], parses it and looks in the
     * STANDARD section for an ERROR num. A missing or empty num, or 0, returns quietly. A positive
     * code disconnects the broker, drops queued order tasks and shows a dialog that forces exit; a
     * negative code is only logged. Any exception while parsing is logged as a warning.
     */
    protected final  void runScript(String requestUrl)
    {
        logger3.fine(requestUrl);
        String[] asWrongMessage = new String[1];
        scriptEngine.getData(false, requestUrl, null, asWrongMessage);

        SectionDocument doc = new SectionDocument();

        try {
            String returnedString = asWrongMessage[0];
            doc.parse(returnedString);
            doc.selectSection("STANDARD", 0);
            List error;
            if ((error = doc.getColumn("ERROR", "num")) == null || error.isEmpty())
                return;
            int errorCode = Integer.parseInt((String) error.get(0));
            if (!doc.hasSection("ERROR") || errorCode == 0)
                return;
            
            String errorMessage = (String) doc.getColumn("ERROR", "message").get(0);
            if (errorCode >= 0) {
                getBroker().disconnect();
                logger3.severe("Force broker disconnection due to Script Error PROORDER\t" + errorMessage);
                TaskQueue2 taskQueue2 = this.scriptConnection;
                if (taskQueue2 != null) synchronized (taskQueue2.tasks) {
                    taskQueue2.tasks.clear();
                }
                MessageDialog box = new MessageDialog(getBroker().bourse);

                box.forceExit = true;
                String text = null;
                // Code 2 selects the key-already-used help text; every other positive code gets
                // the login help text.
                switch (errorCode) {
                    case 2:
                        text = TextsManager.getString("help.HelpKeyAlreadyUsedMessage");
                        break;
                    default:
                        text = TextsManager.getString("help.HelpReadEnterLoginMessage");
                        break;
                }
                box.showMessage(text, TextsManager.getString("common.errortitle"));
                return;
            }
            else
                logger3.severe("Error PROORDER " + errorMessage);
        } catch (Exception e) {
            ErrorLog.logWarning(logger3, e);
        }
    }

    /**
     * Builds a one-row ORDER section in the STANDARD part of a SectionDocument, with one value per
     * column in tagTab order, and posts it with cmd to url. The reqid column carries the id from
     * addRequest, which the reply handlers use to find the request. For DEL only reqid, accountid,
     * action, orderid and last are filled; every other column gets an empty string so the row
     * stays complete.
     */
    static void sendRealOrder(ProOrderManager manager, OrderRequest request, String url, String cmd) {
        SectionDocument xmlDoc = new SectionDocument();

        xmlDoc.selectSection("STANDARD", 0);

        // Names starting with "$" keep the prefix in the column list but are stored in tagHashList
        // without it, so the code below finds "action", "direction", "type" and "usertype" by
        // their plain names.
        String[] tagTab = {"reqid", "accountid", "$action", "orderid", "$direction",
                           "qty", "stockid", "limit", "stop", "$type", "$usertype", "untildate", "srd", "nbiter",
                           "last"
        };

        ListStack orderTagList = new ListStack();
        Hashtable tagHashList = new Hashtable();

        xmlDoc.setSectionData("ORDER", orderTagList, tagHashList);

        for (int i = 0; i < tagTab.length; i++) {
            orderTagList.add(tagTab[i]);
            String key = tagTab[i];

            if (key.startsWith("$"))
                key = key.substring(1);
            tagHashList.put(key, new ListStack());
        }

        // fill the reqid tag
        ((ListStack) tagHashList.get("reqid")).add(String.valueOf(request.requestId));

        // fill the account
        ((ListStack) tagHashList.get("accountid")).add(request.order.getPosition().account.accountId);

        // fill the action field
        ((ListStack) tagHashList.get("action")).add(request.action);

        // fill the orderid tags
        if (request.order.getId() == null)
            ((ListStack) tagHashList.get("orderid")).add("");
        else
            ((ListStack) tagHashList.get("orderid")).add(request.order.getId());

        if (!request.action.equals("DEL")) {
            // fill the direction tags
            if (request.order.isBuy())
                ((ListStack) tagHashList.get("direction")).add("BUY");
            else
                ((ListStack) tagHashList.get("direction")).add("SELL");
            // fill the quantity tags
            ((ListStack) tagHashList.get("qty")).add(String.valueOf(Math.abs(request.order.getVolume())));

            // fill the stockid tags
            Instrument2 instrument = request.order.getPosition().instrument;


            // When the instrument's isin is a key of the bourse's linkedStocks, the stock id sent
            // is that of the instrument findMatching returns for the linked entry, not the
            // position's own.
            if (manager.getBroker().bourse.linkedStocks.containsKey(instrument.isin)) {
                ScheduledLabel currentQuote = (ScheduledLabel) manager.getBroker().bourse.linkedStocks.get(instrument.isin);

                instrument = currentQuote.findMatching(manager.getBroker().bourse.linkedStocks);
            }

            ((ListStack) tagHashList.get("stockid")).add(instrument.isin);

            // fill the limit tags
            if (request.order.getLimit() > 0)
                ((ListStack) tagHashList.get("limit")).add(String.valueOf(request.order.getLimit()));
            else
                ((ListStack) tagHashList.get("limit")).add("");
            // fill the stop tag if any
            if (request.order.getStop() > 0)
                ((ListStack) tagHashList.get("stop")).add(String.valueOf(request.order.getStop()));
            else
                ((ListStack) tagHashList.get("stop")).add("");
            // fill the type
            ((ListStack) tagHashList.get("type")).add(request.order.getType());

            // fill the user-defined type is available.
            if (request.order.getData("usertype") != null)
                ((ListStack) tagHashList.get("usertype")).add(request.order.getData("usertype"));
            else
                ((ListStack) tagHashList.get("usertype")).add("");

            // fill the end-of-date tag
            if (request.order.getValidity() instanceof DateValue)
                ((ListStack) tagHashList.get("untildate")).add(String.valueOf(DateUtils.toDateInt(((DateValue) request.order.getValidity()).getTime())));
            else if (request.order.getValidity().getLabel().equals("EOD"))
                ((ListStack) tagHashList.get("untildate")).add(String.valueOf(DateUtils.toDateInt(DateUtils.currentTime)));
            else
                ((ListStack) tagHashList.get("untildate")).add("-1");

            // fill the srd tag
            if (request.order.getPosition() instanceof DelayedPosition)
                ((ListStack) tagHashList.get("srd")).add("t");
            else
                ((ListStack) tagHashList.get("srd")).add("f");

            // fill the repetition count if any
            Number reps = (Number) request.order.getData("repeat");
            if (reps != null)
                ((ListStack) tagHashList.get("nbiter")).add(reps.toString());
            else
                ((ListStack) tagHashList.get("nbiter")).add("1");
        }
        else {
            ((ListStack) tagHashList.get("direction")).add("");
            // fill the quantity tags
            ((ListStack) tagHashList.get("qty")).add("");
            // fill the stockid tags
            ((ListStack) tagHashList.get("stockid")).add("");
            // fill the limit tags
            ((ListStack) tagHashList.get("limit")).add("");
            // fill the stop tag
            ((ListStack) tagHashList.get("stop")).add("");
            // fill the type
            ((ListStack) tagHashList.get("type")).add("");
            // fill the usertype tag
            ((ListStack) tagHashList.get("usertype")).add("");
            // fill the end-of-date tag
            ((ListStack) tagHashList.get("untildate")).add("");
            // fill the srd tag
            ((ListStack) tagHashList.get("srd")).add("");
            // fill the repetition count
            ((ListStack) tagHashList.get("nbiter")).add("");
        }
        // fill the last - value
        {
            // The last quote is sent for every action, including DEL, and is empty when the
            // instrument has no last quote.
            Position position = request.order.getPosition();
            Instrument2 instrument = position.instrument;
            ((ListStack) tagHashList.get("last")).add(instrument.lastQuote != null ? Float.toString(instrument.lastQuote.last) : "");
        }

        logger3.fine(url);
        logger3.finer(xmlDoc.toString());

        String scriptName = "SENDREALORDER";
        logger3.fine(url);
        logger3.finer("writing : " + xmlDoc.toString());
        int returnValue = manager.scriptEngine.postRequest(url, cmd, xmlDoc, null, manager.getBroker().bourse, false);

        // Only a return of -8 is acted on: the broker is disconnected, marked to exit and a
        // save-and-exit dialog is shown; any other return value is ignored here.
        if (returnValue == -8) {
            manager.getBroker().disconnect();
            logger3.severe("Force broker disconnection due to Script Error PROORDER\t" + scriptName);
            manager.broker.exit = true;
            new SaveConfirmDialog(manager.getBroker().bourse).show("Force broker disconnection due to Script Error in " + scriptName + "\n" + TextsManager.getString("common.saveexittitle"), TextsManager.getString("common.errortitle"), 2, null);
        }
    }
}
