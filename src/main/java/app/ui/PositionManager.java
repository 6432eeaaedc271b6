/*
 * Simulates positions bar by bar over a price series for levels 1..levelCount, with level 0
 * collecting every trade as an aggregate. The constructor sets only levelCount, priceData and
 * size. The arrays, config, levels, rates, rateCounts and orderBook must be set before use.
 * updateLevel(i) carries bar i-1 forward, marks positions to the close move and checks each open
 * lot's stop rules. submitOrder queues an order in the order book and, when it lands on the last
 * updated bar, places the triggered order at once. placeOrder sizes each order with clampQuantity,
 * trims it with adjustQuantity and searchQuantity, and books it through recordTrade.
 */
package app.ui;

public final class PositionManager {

    public IndicatorSeries2 priceData;
    /**
     * The bar last passed to updateLevel; submitOrder compares the queued bar with it to decide
     * whether to place immediately.
     */
    private int lastIndex;
    /**
     * Indexed [level][bar]. In relative mode it accumulates quantity times close plus the
     * mark-to-market moves; otherwise addQuantity sets it to config.getFixedAmount of the
     * quantity.
     */
    public float[][] values;
    /**
     * Per-bar balance copied from the previous bar by updateLevel. recordTrade lowers it by trade
     * amounts; when not relative, the close move times the level 0 quantity is added to it.
     */
    public float[] prices;
    public TradeSettings config;
    public boolean relative = true;
    /**
     * Per-level closed-trade percentage returns; rateCounts holds how many slots are filled, and a
     * row grows by 100 slots when full.
     */
    public float[][] rates;
    public int[] rateCounts;
    public int levelCount;
    /**
     * updateLevel reads entries 0..levelCount, so the array needs levelCount + 1 entries.
     */
    public LotQueue levels[];
    /**
     * Signed position size per [level][bar]: positive is long, negative is short.
     */
    public int[][] quantities;
    public int size;
    /**
     * Trade records appended by recordTrade, separate from the QueuedOrder list in orderBook.
     */
    public ListStack pendingOrders = new ListStack();
    public OrderTriggerChecker orderBook;
    public DrawState limitSettings;

    public PositionManager(int levelCount, IndicatorSeries2 priceData) {
        this.levelCount = levelCount;
        this.priceData = priceData;
        size = this.priceData.date.length;
    }

    /**
     * Never negative. This is the base for "% liquid" sizing. Without enabledOption (reinvest profits) it is quantity
     * minus the level 0 value: 1000 - 400 gives 600, and 1000 - 1200 gives 0.
     */
    private float lowerBound(int index) {
        if (config.enabledOption) {
            return Math.max(0.0F, prices[index]);
        }
        return Math.max(0.0F, config.quantity - values[0][index]);
    }

    /**
     * Never negative. This is the base for "% equity" sizing. With enabledOption it is prices plus the
     * level 0 value.
     */
    private float upperBound(int index) {
        if (config.enabledOption) {
            return Math.max(0.0F, prices[index] + values[0][index]);
        }
        return Math.max(0.0F, config.quantity);
    }

    /**
     * averagePrice holds the summed deltaQty * unitPrice, so this gives a per-unit price: total
     * -500 over quantity -5 is 100. recordTrade calls it only while the level's quantity is
     * nonzero.
     */
    public final float getUnitValue(int level, int index) {
        // level 0 falls back to the first level
        int lotLevel = level == 0 ? 1 : level;
        return levels[lotLevel].averagePrice / (float) quantities[lotLevel][index];
    }

    /**
     * Level 0 sets the target on every level 1..levelCount; each changed queue also has its
     * openCount reset to 0.
     */
    public final void setTarget(int level, float target) {
        if (level == 0) {
            for (int i = 1; i <= levelCount; i++) {
                levels[i].cost = target;
                levels[i].openCount = 0;
            }
        } else {
            levels[level].cost = target;
            levels[level].openCount = 0;
        }
    }

    /**
     * updateLevel reads bar i-1, so this needs size of at least 2.
     */
    public final void applyLast() {
        updateLevel(size - 1);
    }

    /**
     * Needs i >= 1 with bar i-1 already filled. The close move is scaled by 1 in relative mode and
     * by config.minimumStep otherwise: closes 100 then 103 with minimumStep 50 give diff 150.
     */
    public final void updateLevel(int i) {
        float value = 1;
        if (!relative) {
            value = config.minimumStep;
        }
        float diff = value * (priceData.close[i] - priceData.close[i - 1]);
        prices[i] = prices[i - 1];

        for (int level = 0; level <= levelCount; level++) {
            values[level][i] = values[level][i - 1];
            quantities[level][i] = quantities[level][i - 1];
            // Outside relative mode only the balance moves, and only by the level 0 quantity; in
            // relative mode each level's value moves by its own quantity.
            if (!relative && level == 0) {
                prices[i] += diff * quantities[0][i];
            }
            if (relative) {
                values[level][i] += diff * quantities[level][i];
            }
            for (int j = 0; j < levels[level].lots.size(); j++) {
                StopLevel lot = (StopLevel) levels[level].lots.get(j);
                // Lots with direction 0 are skipped. threshold tracks the highest high since entry
                // for a long lot and the lowest low for a short lot.
                if (lot.direction == 0) {
                    continue;
                }
                if (lot.direction > 0) {
                    lot.threshold = Math.max(lot.threshold, lot.data.owner.high[i]);
                }
                if (lot.direction < 0) {
                    lot.threshold = Math.min(lot.threshold, lot.data.owner.low[i]);
                }
                // The distance is startX divided by |direction| and value (endIndex 0), startX
                // percent of the entry (1), or startX as a price (2). A long stop sits below the
                // entry and a short stop above: entry 100 with endIndex 1 and startX 5 gives 95.
                // Other endIndex values leave NaN.
                if (lot.data.source.extendLeft) {
                    float anchorPrice = Float.NaN;
                    DrawState settings = lot.data.source;
                    int mode = lot.direction;
                    float refP = lot.price;
                    float amt = Float.NaN;
                    if (settings.endIndex == 0) {
                        amt = settings.startX / Math.abs(mode) / value;
                    } else if (settings.endIndex == 1) {
                        amt = refP * (float) settings.startX / 100F;
                    } else if (settings.endIndex == 2) {
                        amt = settings.startX;
                    }
                    if (mode > 0) {
                        anchorPrice = refP - amt;
                    } else if (mode < 0) {
                        anchorPrice = refP + amt;
                    }
                    lot.checkStop(i, 2, anchorPrice, lot.data.source.startIndex);
                }
                // Same scheme, measured from threshold instead of the entry price, so the stop
                // follows the best price reached.
                if (lot.data.source.showLabel) {
                    float anchorPrice = Float.NaN;
                    DrawState settings = lot.data.source;
                    int mode = lot.direction;
                    float refP = lot.threshold;
                    float amt = Float.NaN;
                    if (settings.anchorB == 0) {
                        amt = settings.endX / Math.abs(mode) / value;
                    } else if (settings.anchorB == 1) {
                        amt = refP * (float) settings.endX / 100F;
                    } else if (settings.anchorB == 2) {
                        amt = settings.endX;
                    }
                    if (mode > 0) {
                        anchorPrice = refP - amt;
                    } else if (mode < 0) {
                        anchorPrice = refP + amt;
                    }
                    lot.checkStop(i, 4, anchorPrice, lot.data.source.anchorA);
                }
                // A price beyond the entry on the favourable side is computed only on bar
                // startIndex + extendFlags; every other bar passes NaN to checkStop.
                if (lot.data.source.locked) {
                    float anchorPrice = Float.NaN;
                    if (i == lot.startIndex + lot.data.source.extendFlags) {
                        float offset = Float.NaN;
                        DrawState settings = lot.data.source;
                        int mode = lot.direction;
                        float refP = lot.price;
                        if (settings.colorIndex == 0) {
                            offset = settings.endY / Math.abs(mode) / value;
                        } else if (settings.colorIndex == 1) {
                            offset = refP * (float) settings.endY / 100F;
                        } else if (settings.colorIndex == 2) {
                            offset = settings.endY;
                        }
                        if (mode > 0) {
                            anchorPrice = refP + offset;
                        } else if (mode < 0) {
                            anchorPrice = refP - offset;
                        }
                    }
                    lot.checkStop(i, 5, anchorPrice, lot.data.source.lineType);
                }
                // A target beyond the entry on the favourable side: entry 100 with endPoint 2 and
                // startY 10 gives a long target of 110. It fires once the bar's high reaches 110,
                // or for a short once the low falls to the target.
                if (lot.data.source.extendRight) {
                    float anchorPrice = Float.NaN;
                    DrawState settings = lot.data.source;
                    int mode = lot.direction;
                    float refP = lot.price;
                    float amt = Float.NaN;
                    if (settings.endPoint == 0) {
                        amt = settings.startY / Math.abs(mode) / value;
                    } else if (settings.endPoint == 1) {
                        amt = refP * (float) settings.startY / 100F;
                    } else if (settings.endPoint == 2) {
                        amt = settings.startY;
                    }
                    if (mode > 0) {
                        anchorPrice = refP + amt;
                    } else if (mode < 0) {
                        anchorPrice = refP - amt;
                    }
                    int expr = lot.data.source.startPoint;
                    if (!Float.isNaN(anchorPrice)) {
                        if (lot.direction > 0 && lot.data.owner.high[i] >= anchorPrice) {
                            lot.updateStop(i, 3, 1, anchorPrice, expr);
                        }
                        if (lot.direction < 0 && lot.data.owner.low[i] <= anchorPrice) {
                            lot.updateStop(i, 3, 1, anchorPrice, expr);
                        }
                    }
                }
                // A non-NaN cost on the lot's data is checked with the same kind code 2 as the
                // fixed-distance stop.
                if (!Float.isNaN(lot.data.cost)) {
                    lot.checkStop(i, 2, lot.data.cost, 0);
                }
            }
        }
        lastIndex = i;
    }

    /**
     * Turns a size spec into a signed contract count. orderClass 0 and 3 return a positive count
     * and 1 and 2 a negative one. Classes 1 and 3 only reduce an existing long or short, capped at
     * its size, and give 0 when there is none. Classes 0 and 2 also add the size of an opposite
     * position so the order flattens it first.
     */
    private int clampQuantity(int level, int index, int orderClass, int sizeType, float sizeValue, float price) {
        // A non-positive sizeValue gives 0 for every size type except full position, which ignores
        // sizeValue.
        if (sizeType != 0 && sizeValue <= 0) {
            return 0;
        }
        float amount = 0;
        switch (sizeType) {
            case 0: // full position
                if (orderClass == 1 && quantities[level][index] > 0) {
                    amount = quantities[level][index];
                } else if (orderClass == 3 && quantities[level][index] < 0) {
                    amount = -quantities[level][index];
                } else if (orderClass == 0) {
                    amount = 1;
                } else if (orderClass == 2) {
                    amount = 1;
                }
                break;
            case 1: // # contracts
                amount = sizeValue;
                break;
            case 2: // cash amount
                amount = sizeValue / price;
                break;
            case 3: // % equity
                amount = config.getRoundedTicks(upperBound(index) * sizeValue / 100,
                                                price,
                                                relative);
                break;
            case 4: // % liquid
                amount = config.getRoundedTicks(lowerBound(index) * sizeValue / 100,
                                                price,
                                                relative);
                break;
            default:
                amount = sizeValue;
                break;
        }
        // Example: cash 1000 at price 40 gives 25; with class 0 and a position of -10 this becomes
        // 35.
        if (orderClass == 0 && quantities[level][index] < 0) {
            amount -= quantities[level][index];
        }
        if (orderClass == 2 && quantities[level][index] > 0) {
            amount += quantities[level][index];
        }
        if (orderClass == 1) {
            if (quantities[level][index] <= 0) {
                return 0;
            }
            amount = Math.min(amount, (float) quantities[level][index]);
        }
        if (orderClass == 3) {
            if (quantities[level][index] >= 0) {
                return 0;
            }
            amount = Math.min(amount, -(float) quantities[level][index]);
        }
        // Rounds up unless config.roundDown is set: 25.5 becomes 26, or 25 with roundDown.
        double q = Math.ceil(amount);
        if (config.roundDown) {
            q = Math.floor(amount);
        }
        if (orderClass == 0 || orderClass == 3) {
            return (int) Math.round(q);
        }
        return (int) Math.round(-q);
    }

    /**
     * quantity is the part that covers an existing position and qtyAmount is the new exposure,
     * stepped one contract at a time. The first check grows qtyAmount away from zero until the
     * total reaches the trail amount; if it drops below again later, only quantity is returned.
     * The second check shrinks it while over the stop amount; it is skipped when quantity is 0 and
     * qtyAmount opposes the level's value sign. The last check trims the resulting level 0
     * position until its fixed amount is within the target amount.
     */
    private int searchQuantity(int level, int index, int qtyAmount, float price, int quantity) {
        // With no new exposure, the covering part is returned unchanged.
        if (qtyAmount == 0) {
            return quantity;
        }
        boolean flagA = false;
        boolean flagB = false;
        float upper = upperBound(index);
        float lower = lowerBound(index);
        // every adjustment re-checks all limits from the first one
        while (true) {
            float tot = config.getTotalAmount(qtyAmount, price, relative);
            if (Math.abs(tot) < config.getTrailAmount(upper, lower)) {
                if (flagA) {
                    return quantity;
                }
                if (qtyAmount < 0) {
                    qtyAmount--;
                } else {
                    qtyAmount++;
                }
                continue;
            }
            flagA = true;
            if (quantity != 0 || !(values[level][index] * qtyAmount < 0)) {
                if (Math.abs(tot) > config.getStopAmount(upper, lower)) {
                    if (flagB) {
                        return quantity;
                    }
                    if (qtyAmount < 0) {
                        qtyAmount++;
                    } else {
                        qtyAmount--;
                    }
                    // Shrinking to zero new exposure leaves only the covering part.
                    if (qtyAmount == 0) {
                        return quantity;
                    }
                    continue;
                }
                flagB = true;
            }
            float fix = config.getFixedAmount(quantities[0][index] + qtyAmount + quantity, price, relative);
            if (!(Math.abs(fix) > config.getTargetAmount(upper, lower))) {
                return quantity + qtyAmount;
            }
            if (quantities[0][index] + qtyAmount + quantity > 0) {
                qtyAmount--;
            } else if (quantities[0][index] + qtyAmount + quantity < 0) {
                qtyAmount++;
            }
            if (qtyAmount == 0) {
                return quantity;
            }
        }
    }

    /**
     * Adding to a position on the same side needs disabledOption (accumulate positions), otherwise this returns 0. An order
     * that only partly closes a position passes through unchanged.
     */
    private int adjustQuantity(int level, int index, int quantity, float price) {
        if (quantity == 0) {
            return 0;
        }
        if (quantity > 0 && quantities[level][index] > 0 && !config.disabledOption) {
            return 0;
        }
        if (quantity < 0 && quantities[level][index] < 0 && !config.disabledOption) {
            return 0;
        }
        if (quantity > 0 && quantities[level][index] > 0) {
            return searchQuantity(level, index, quantity, price, 0);
        }
        if (quantity < 0 && quantities[level][index] < 0) {
            return searchQuantity(level, index, quantity, price, 0);
        }
        // An order that crosses zero is split. With a position of -3 and an order of +5,
        // searchQuantity gets new exposure 2 and cover 3, and can return as little as 3. Opening
        // from flat also goes through here, with cover 0.
        if (quantities[level][index] <= 0 && quantity > -quantities[level][index]) // cover order - long
        {
            return searchQuantity(level, index, quantity + quantities[level][index], price, -quantities[level][index]);
        }
        if (quantities[level][index] >= 0 && quantity < -quantities[level][index]) // cover order - short
        {
            return searchQuantity(level, index, quantity + quantities[level][index], price, -quantities[level][index]);
        }
        return quantity;
    }

    /**
     * bar and barOffset come from DrawState.advance on the order book's quote data. An order past
     * the last quote bar, or on the last bar with barOffset other than 0 or 1, is not queued and
     * gets queuedBar -1.
     */
    public final void submitOrder(int level, int index, int orderClass, int value, float limitPrice, int limitType, float limitValue, int barIndex) {
        OrderTriggerChecker checker = orderBook;
        int bar = DrawState.advance(checker.quoteData, barIndex, index, false);
        int barOffset = DrawState.advance(checker.quoteData, barIndex, bar, true);
        int queuedBar;
        if (bar >= checker.quoteData.size - 1 && (bar != checker.quoteData.size - 1 || (barOffset != 0 && barOffset != 1))) {
            queuedBar = -1;
        } else {
            QueuedOrder e = new QueuedOrder(level, bar, orderClass, value, limitPrice, limitType, limitValue, barOffset);
            int j;
            QueuedOrder queued;
            // Scans from the end to keep pendingOrders in descending barIndex, then subIndex,
            // order. A new order goes after existing entries with an equal key, and at the front
            // when the scan runs off the start.
            for (j = checker.pendingOrders.size() - 1; j >= 0; j--) {
                queued = (QueuedOrder) checker.pendingOrders.get(j);
                if (queued.barIndex > e.barIndex) {
                    break;
                }
                if (queued.barIndex == e.barIndex && queued.subIndex >= e.subIndex) {
                    break;
                }
            }
            if (j == checker.pendingOrders.size() - 1) {
                checker.pendingOrders.add(e);
            } else {
                checker.pendingOrders.add(j + 1, e);
            }
            queuedBar = bar;
        }
        // An order landing on the most recently updated bar is placed now instead of waiting for a
        // later updateLevel.
        if (queuedBar == lastIndex) {
            QueuedOrder e = orderBook.findTriggeredOrder(index);
            placeOrder(e.level, e.limitType, e.barIndex, e.orderClass, e.value, e.limitValue, e.limitPrice);
        }
    }

    /**
     * value is used as clampQuantity's sizeType, limitValue as its sizeValue, and limitPrice as
     * the price. Level 0 sizes and books the order separately for each level 1..levelCount against
     * that level's own position; a zero result books nothing.
     */
    public final void placeOrder(int level, int limitType, int index, int orderClass, int value, float limitValue, float limitPrice) {
        int value2;
        if (level > 0) {
            value2 = adjustQuantity(level, index, clampQuantity(level, index, orderClass, value, limitValue, limitPrice), limitPrice);
            if (value2 != 0) {
                recordTrade(level, limitType, index, value2, limitPrice);
            }
        } else {
            for (int i = 1; i <= levelCount; i++) {
                value2 = adjustQuantity(i, index, clampQuantity(i, index, orderClass, value, limitValue, limitPrice), limitPrice);
                if (value2 != 0) {
                    recordTrade(i, limitType, index, value2, limitPrice);
                }
            }
        }
    }

    private void recordTrade(int level, int limitType, int index, int quantity, float limitPrice) {
        PositionEventType record;
        float amount = config.getStepAmount(quantity, limitPrice, this.relative);
        float fixed0 = config.getFixedAmount(quantity, limitPrice, this.relative);
        float fixed1 = config.getFixedAmount(quantities[0][index], Float.NaN, false);
        float fixed2 = config.getFixedAmount(quantities[0][index] + quantity, Float.NaN, false);

        // When not relative, the balance is marked at the close, so the fill gap is added back.
        // Buying 2 at 99 with a close of 100 and minimumStep 50 adds 2 * 1 * 50 = 100.
        if (this.relative) {
            prices[index] -= fixed0 + amount;
        } else {
            prices[index] -= fixed2 - fixed1 + amount - quantity * (priceData.close[index] - limitPrice) * config.minimumStep;
        }
        pendingOrders.add(record = new PositionEventType());
        record.time = priceData.date[index];
        record.size = quantity;
        record.price = limitPrice;
        record.stopValue = amount;
        record.index = index;
        record.type = limitType;
        float rate = Float.NaN;
        // A return is computed only when the trade opposes the level's position, and before
        // addQuantity so the pre-trade unit price is used. A long averaging 100 sold at 110 gives
        // 10, and a short averaging 100 covered at 90 also gives 10.
        if (quantities[level][index] > 0 && quantity < 0) {
            rate = 100 * (limitPrice / getUnitValue(level, index) - 1);
        }
        if (quantities[level][index] < 0 && quantity > 0) {
            rate = 100 * (1 - limitPrice / getUnitValue(level, index));
        }
        if (!Float.isNaN(rate)) {
            if (rateCounts[level] >= rates[level].length) {
                rates[level] = (float[]) IndicatorSeries2.resizeArray(rates[level], rates[level].length + 100);
            }
            rates[level][rateCounts[level]] = rate;
            rateCounts[level]++;
        }
        // Every trade is added to its level and to the level 0 aggregate.
        addQuantity(level, index, quantity);
        addQuantity(0, index, quantity);
        LotQueue queue = levels[level];
        float unitPrice = limitPrice;
        int deltaQty = quantity;
        int barIndex = index;
        if (deltaQty == 0) {
            return;
        }
        // A trade that closes or flips the queue clears its lots and keeps only the excess. A
        // queue of +5 hit by -8 leaves deltaQty -3, which the block below opens as a new short
        // lot.
        if (queue.quantity >= 0 && deltaQty <= -queue.quantity) {
            queue.lots.clear();
            deltaQty += queue.quantity;
            queue.quantity = 0;
            queue.averagePrice = 0;
        }
        if (queue.quantity <= 0 && deltaQty >= -queue.quantity) {
            queue.lots.clear();
            deltaQty += queue.quantity;
            queue.quantity = 0;
            queue.averagePrice = 0;
        }
        if (queue.quantity >= 0 && deltaQty > 0) {
            queue.add(barIndex, deltaQty, unitPrice);
        }
        if (queue.quantity <= 0 && deltaQty < 0) {
            queue.add(barIndex, deltaQty, unitPrice);
        }
        // A partial reduction books the removed part at the queue's average price. If the queue
        // reads quantity 10 and averagePrice 1000, selling 4 uses 100 per unit and leaves 6 and
        // 600.
        if (queue.quantity > 0 && deltaQty < 0) {
            queue.reduce(Math.abs(deltaQty));
            unitPrice = queue.averagePrice / queue.quantity;
        }
        if (queue.quantity < 0 && deltaQty > 0) {
            queue.reduce(Math.abs(deltaQty));
            unitPrice = queue.averagePrice / queue.quantity;
        }
        queue.quantity += deltaQty;
        queue.averagePrice += deltaQty * unitPrice;
        queue.direction = barIndex;
    }

    /**
     * In relative mode, buying 2 at a close of 50 adds 100 to the value; otherwise the value is
     * recomputed from the new quantity.
     */
    private void addQuantity(int level, int index, int value) {
        quantities[level][index] += value;
        if (relative) {
            values[level][index] += value * priceData.close[index];
        } else {
            values[level][index] = config.getFixedAmount(quantities[level][index], Float.NaN, false);
        }
    }


}
