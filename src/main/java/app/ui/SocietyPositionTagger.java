/*
 * Tags each visited position whose instrument symbol, not isin, is in tickers with the society
 * panel under "society", and always returns false.
 */
package app.ui;

final class SocietyPositionTagger extends OrderVisitor {
	private final ListStack tickers;
	private final PortfolioSummaryPanel society;

	SocietyPositionTagger(PortfolioSummaryPanel society, ListStack relevantTickers) {
		this.society = society;
		this.tickers = relevantTickers;
	}

	@Override
	public boolean acceptsPosition(Position position) {
		if (this.tickers.contains(position.instrument.symbol)) {
			position.tagPosition("society", this.society);
		}

		return false;
	}
}
