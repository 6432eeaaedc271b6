/*
 * Converts amounts between currencies using a table of quoted instruments keyed by joined currency
 * codes such as source plus target. convertAmount calls resolveRates. resolveRates tries a direct
 * pair, then the reversed pair, then routes each currency through EUR or USD, joining the two hubs
 * with a EURUSD quote when the legs differ. Each key used is appended to the caller's ListStack,
 * and results come back in a two-element array of rate and change factor.
 */
package app.ui;

import java.util.Hashtable;

public final class CurrencyRates {

	/**
	 * Returns {rate, change} for the entry under key, or the reciprocals of both when invertQuery
	 * is set, so a pair quoted the other way round can answer the query. An entry without a last
	 * quote yields {1, 1}. Callers check containsKey first, so the entry exists.
	 */
	private static float[] lookupRatePair(final String key, final Hashtable rateTable, final boolean invertQuery) {
		final float[] pair = new float[2];
		final Instrument2 instr;
		if ((instr = (Instrument2) rateTable.get(key)).lastQuote != null){
			pair[0] = invertQuery ? 1 / instr.lastQuote.last : instr.lastQuote.last;
			pair[1] = invertQuery ? 1 / instr.change : instr.change;
		}else{
			pair[1] = 1;
			pair[0] = 1;
		}
		return pair;
	}

	/**
	 * Returns NaN for any null argument or when no rate path exists; otherwise multiplies by the
	 * resolved rate, so 100 at a rate of 1.1 gives 110. The collected rate chain is discarded.
	 */
	public static double convertAmount(final ChartController panel, final String sourceCurrency, final double amount, final String targetCurrency) {

		if (panel == null || sourceCurrency == null || targetCurrency == null)
			return Double.NaN;

		final float[] pair = new float[2];
		final boolean hasRate;
		if ((hasRate = resolveRates(pair, sourceCurrency, targetCurrency, new ListStack(), panel.exchangeRates)))
			return amount * pair[0];

		return Double.NaN;
	}

	/**
	 * Writes the rate to res[0] and the change factor to res[1]. When no path exists it returns
	 * false with both set to 1, and rateChain may already hold keys from a leg that succeeded.
	 * Null or equal currencies need no lookup and return true with {1, 1}.
	 */
	public static boolean resolveRates(
			final float[] res, final String sourceCurrency, final String targetCurrency, final ListStack rateChain,
			final Hashtable rateTable) {

		/* no rate required */

		if (sourceCurrency == null || targetCurrency == null) {
			res[0] = res[1] = 1;
			return true;
		}

		if (sourceCurrency.equals(targetCurrency)) {
			res[1] = res[0] = 1;
			return true;
		}

		/* check for a direct rate */

		if (rateTable.containsKey(sourceCurrency + targetCurrency)) {
			rateChain.add(sourceCurrency + targetCurrency);
			float[] temp;
			temp = lookupRatePair(sourceCurrency + targetCurrency, rateTable, false);
			res[0] = temp[0];
			res[1] = temp[1];
			return true;
		}

		/* check for a direct rate */

		if (rateTable.containsKey(targetCurrency + sourceCurrency)) {
			rateChain.add(targetCurrency + sourceCurrency);
			float[] temp;
			temp = lookupRatePair(targetCurrency + sourceCurrency, rateTable, true);
			res[0] = temp[0];
			res[1] = temp[1];
			return true;
		}

		/* try to use rates for both currencies to USD or EUR */

		float[] sourceRate = new float[2];
		float[] targetRate = new float[2];
		float[] cross = new float[2];
		float[] temp;
		boolean sourceOK = true, targetOK = true;
		boolean sourceToEUR = true, targetToEUR = true;

		targetRate[1] = sourceRate[1] = cross[1] = 0;
		targetRate[0] = sourceRate[0] = cross[0] = 0;

		if (sourceCurrency.equals("EUR")) {
			sourceRate[0] = sourceRate[1] = 1;
			sourceToEUR = true;
		} else {
			if (sourceCurrency.equals("USD")) {
				sourceRate[0] = sourceRate[1] = 1;
				sourceToEUR = false;
			} else {

				// Each non-hub currency is searched in the order X+EUR, X+USD, USD+X, EUR+X. The
				// first key found decides which hub the leg ends on, and pairs quoted with the hub
				// first are inverted.
				if (rateTable.containsKey(sourceCurrency + "EUR")) {
					temp = lookupRatePair(sourceCurrency + "EUR", rateTable, false);
					sourceRate = temp;
					rateChain.add(sourceCurrency + "EUR");
					sourceToEUR = true;
				} else {
					if (rateTable.containsKey(sourceCurrency + "USD")) {
						temp = lookupRatePair(sourceCurrency + "USD", rateTable, false);
						sourceRate = temp;
						rateChain.add(sourceCurrency + "USD");
						sourceToEUR = false;
					} else {
						if (rateTable.containsKey("USD" + sourceCurrency)) {
							temp = lookupRatePair("USD" + sourceCurrency, rateTable, true);
							sourceRate = temp;
							rateChain.add("USD" + sourceCurrency);
							sourceToEUR = false;
						} else {
							if (rateTable.containsKey("EUR" + sourceCurrency)) {
								temp = lookupRatePair("EUR" + sourceCurrency, rateTable, true);
								sourceRate = temp;
								rateChain.add("EUR" + sourceCurrency);
								sourceToEUR = true;
							} else
								sourceOK = false;
						}
					}
				}
			}
		}

		if (targetCurrency.equals("EUR")) {
			targetRate[0] = targetRate[1] = 1;
			targetToEUR = true;
		} else {
			if (targetCurrency.equals("USD")) {
				targetRate[0] = targetRate[1] = 1;
				targetToEUR = false;
			} else {

				if (rateTable.containsKey(targetCurrency + "EUR")) {
					temp = lookupRatePair(targetCurrency + "EUR", rateTable, false);
					targetRate = temp;
					rateChain.add(targetCurrency + "EUR");
					targetToEUR = true;
				} else {
					if (rateTable.containsKey(targetCurrency + "USD")) {
						temp = lookupRatePair(targetCurrency + "USD", rateTable, false);
						targetRate = temp;
						rateChain.add(targetCurrency + "USD");
						targetToEUR = false;
					} else {
						if (rateTable.containsKey("USD" + targetCurrency)) {
							temp = lookupRatePair("USD" + targetCurrency, rateTable, true);
							targetRate = temp;
							rateChain.add("USD" + targetCurrency);
							targetToEUR = false;
						} else {
							if (rateTable.containsKey("EUR" + targetCurrency)) {
								temp = lookupRatePair("EUR" + targetCurrency, rateTable, true);
								targetRate = temp;
								rateChain.add("EUR" + targetCurrency);
								targetToEUR = true;
							} else
								targetOK = false;
						}
					}
				}
			}
		}

		if (!sourceOK || !targetOK) {
			res[1] = res[0] = 1;
			return false;
		}

		/* build rate */

		if (sourceToEUR && targetToEUR || (!sourceToEUR && !targetToEUR)) {
			cross[0] = 1;
			cross[1] = 1;
		} else {

			// Mixed hubs need EURUSD, or USDEUR inverted; without either, the legs cannot be
			// joined and the method fails.
			if (rateTable.containsKey("EURUSD")) {
				temp = lookupRatePair("EURUSD", rateTable, false);

				cross = temp;

				rateChain.add("EURUSD");
			} else if (rateTable.containsKey("USDEUR")) {
				temp = lookupRatePair("USDEUR", rateTable, true);

				cross = temp;

				rateChain.add("USDEUR");
			} else {
				res[1] = res[0] = 1;
				return false;
			}
		}

		// The bridge is applied to the leg that ended on EUR, which puts both legs in USD terms;
		// with matching hubs cross is 1 and nothing changes.
		if (sourceToEUR) {
			sourceRate[0] *= cross[0];
			sourceRate[1] *= cross[1];
		} else {
			targetRate[0] *= cross[0];
			targetRate[1] *= cross[1];
		}

		// For example, GBPEUR 1.2 for the source, USDJPY 150 inverted to 1/150 for the target, and
		// EURUSD 1.1 give a source of 1.32 and res[0] = 1.32 / (1/150) = 198.
		res[0] = sourceRate[0] / targetRate[0];
		res[1] = sourceRate[1] / targetRate[1];
		return true;
	}

	private CurrencyRates() {}
}
