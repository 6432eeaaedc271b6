package app.ui;

/**
 * Tags the orders of each position whose isin is in tickers. This always returns false.
 */
final class SocietyOrderTagger extends OrderVisitor {
	private final ListStack tickers;
	private final PortfolioSummaryPanel society;

	SocietyOrderTagger(PortfolioSummaryPanel society, ListStack relevantTickers) {
		this.society = society;
		this.tickers = relevantTickers;
	}

	@Override
	public boolean acceptsPosition(Position position) {
		if (this.tickers.contains(position.instrument.isin)) {
			position.tagOrders("society", this.society);
		}

		return false;
	}
}
