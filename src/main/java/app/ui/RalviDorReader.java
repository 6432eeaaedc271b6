/*
 * Fetches a stock's drawn lines from the server and files them into a RalviDor_2. readLines gets
 * the response text through getData, parses it into a SectionDocument with readResponseStatus,
 * selects the STANDARD section and hands the document to parseLines. parseLines turns each LINES
 * row into an IndicatorSeries and groups the results in objectsById by stock id, then by graph id.
 * Failures are logged and appended to errorLog.
 */
package app.ui;

import General.ChartPeriod;

import RalviDor.RalviDor_2;

import java.util.Hashtable;
import java.util.logging.Logger;

public final class RalviDorReader extends ServerDataLoader {
	private static final Logger logger6;

	public RalviDorReader(final ChartController pApplication) {
		super(pApplication);
	}

	/**
	 * Returns 0 on success and getData's code if loading fails. Parser failures return the
	 * parser's code, and anything else returns -1.
	 */
	public final int readLines(final String pStockIdentifier, final RalviDor_2 pLines, final BackgroundIndicator pWatcher) {
		String errorMessage = null;
		boolean success = true;
		StringBuffer parserErrors = new StringBuffer();
		SectionDocument document;
		// Stays -1 if readResponseStatus itself throws, so that case returns -1.
		int parseResult = -1;
		String[] data = new String[1];
		int result;
		// A non-zero getData code is returned unchanged, and nothing is parsed.
		if((result = this.getData(true, pStockIdentifier, pWatcher, data)) == 0) {
			try {
				document = new SectionDocument();
				parseResult = readResponseStatus(document, data[0], parserErrors, this.app);
				if(parseResult != 0) {
					throw new Exception(("PARSER Error ") + parserErrors.toString());
				}
				document.selectSection("STANDARD", 0);
				if(!this.parseLines(document, pLines)) {
					success = false;
					errorMessage = ("Error reading lines");
				}
				if(!success) {
					throw new Exception(errorMessage);
				}
				result = 0;
			}
			catch(Exception e) {

				// A response that parsed but then failed, for example when parseLines returns
				// false, maps to -1.
				if(parseResult != 0) {
					result = parseResult;
				}else {
					result = -1;
				}
				ErrorLog.logWarning(logger6, "", (Throwable)e);
				errorLog = errorLog + "ReadZBData ---- " + e.getMessage();
			}
		}
		return result;
	}

	/**
	 * Returns true with nothing added when there is no LINES section. The seven columns checked
	 * below are required; the others are optional and leave their defaults. Any exception, such as
	 * a non-integer color or lineid, is logged, clears all of objectsById, including entries from
	 * earlier rows or earlier calls, and returns false.
	 */
	private boolean parseLines(final SectionDocument pDocument, final RalviDor_2 pLines) {
		ListStack listColumnStock = null;
		ListStack listColumnPeriod = null;
		ListStack listColumnDatetime1 = null;
		ListStack listColumnDatetime2 = null;
		ListStack listColumnValue1 = null;
		ListStack listColumnValue2 = null;
		ListStack listColumnColor = null;
		ListStack listColumnType = null;
		ListStack listColumnWeight = null;
		ListStack listColumnExtension1 = null;
		ListStack listColumnExtension2 = null;
		ListStack listColumnLine = null;
		ListStack listColumnGroup = null;
		ListStack listColumnStyle = null;
		ListStack listColumnUnits = null;
		ListStack listColumnDensity = null;
		ListStack listColumnRange = null;
		try {
			if(!pDocument.hasSection("LINES")) {
				return true;
			}
			listColumnStock = pDocument.getColumn("LINES", "stockid");
			listColumnGroup = pDocument.getColumn("LINES", "graphid");
			listColumnPeriod = pDocument.getColumn("LINES", "period");
			listColumnLine = pDocument.getColumn("LINES", "lineid");
			listColumnType = pDocument.getColumn("LINES", "type");
			listColumnColor = pDocument.getColumn("LINES", "color");
			listColumnWeight = pDocument.getColumn("LINES", "weight");
			listColumnStyle = pDocument.getColumn("LINES", "style");
			listColumnDatetime1 = pDocument.getColumn("LINES", "datetime1");
			listColumnValue1 = pDocument.getColumn("LINES", "value1");
			listColumnExtension1 = pDocument.getColumn("LINES", "extension1");
			listColumnDatetime2 = pDocument.getColumn("LINES", "datetime2");
			listColumnValue2 = pDocument.getColumn("LINES", "value2");
			listColumnExtension2 = pDocument.getColumn("LINES", "extension2");
			listColumnUnits = pDocument.getColumn("LINES", "units");
			listColumnDensity = pDocument.getColumn("LINES", "density");
			listColumnRange = pDocument.getColumn("LINES", "range");
			if(listColumnStock == null || listColumnGroup == null || listColumnDatetime1 == null || listColumnDatetime2 == null || listColumnValue1 == null || listColumnValue2 == null || listColumnColor == null) {
				throw new Exception("Missing Fields in Line");
			}
			// The row count comes from the stockid column, so the other present columns must be at
			// least that long.
			for(int row = 0; row < listColumnStock.size(); ++row) {
				final String stockId = (String) listColumnStock.get(row);
				final IndicatorSeries line = new IndicatorSeries(this.app);
				if(listColumnLine == null) {
					line.slot = 0;
				}else {
					line.slot = Integer.parseInt((String) listColumnLine.get(row));
				}
				line.minIndex = Integer.parseInt((String) listColumnColor.get(row));
				line.wasTrendUp = line.minIndex == 16;
				if(listColumnDensity != null ) {
					int filter = 2;
					if(((String) listColumnDensity.get(row)).equals("M")) {
						filter = 1;
					}else if(((String) listColumnDensity.get(row)).equals("H")) {
						filter = 0;
					}
					// only lines without a density filter are kept
					if (filter != 2) {
						continue;
					}
				}
				String dateText = (String) listColumnDatetime1.get(row);
				line.times[0] = WorkspaceSync.parseTimeValue(dateText, false);
				dateText = (String) listColumnDatetime2.get(row);
				line.times[1] = WorkspaceSync.parseTimeValue(dateText, false);
				// When both timestamps leave remainder 1 modulo 1000000, both are set to time of
				// day 0.
				if(( (int)(line.times[0] % 1000000L)) == 1 && ((int)(line.times[1] % 1000000L)) == 1) {
					line.times[0] = DateUtils.withTimeOfDay(line.times[0], 0);
					line.times[1] = DateUtils.withTimeOfDay(line.times[1], 0);
				}
				// A missing or zero period falls back to the smaller period detected from the two
				// times, and -1 is stored as 0.
				if (listColumnPeriod == null || Integer.parseInt((String) listColumnPeriod.get(row)) == 0) {
					line.layerId = Math.min(DateUtils.detectPeriod(line.times[0]), DateUtils.detectPeriod(line.times[1]));
				}else{
					line.layerId = Integer.parseInt((String) listColumnPeriod.get(row));
					if (line.layerId == -1) {
						line.layerId = 0;
					}
				}
				// selected is true only for layers 5, 15 and 60, and it feeds toChartPeriod
				// together with subId.
				line.selected = line.layerId == 5 || line.layerId == 15 || line.layerId == 60;
				if(listColumnUnits != null ) {
					line.subId = Integer.parseInt((String) listColumnUnits.get(row));
				}
				line.period = GraphPanel.toChartPeriod(line.selected, line.layerId, line.subId);
				// Unparseable values skip only this row, unlike other parse errors, which abort
				// the whole load.
				try {
					line.values[0] = Float.valueOf((String) listColumnValue1.get(row)).floatValue();
					line.values[1] = Float.valueOf((String) listColumnValue2.get(row)).floatValue();
					// Compares the raw texts, so "1.0" and "1" count as different.
					line.timeLinear = ((String) listColumnValue1.get(row)).equals((String) listColumnValue2.get(row));
				}catch(Exception ignored) {
					continue;
				}
				if(listColumnType != null ) {
					line.index = Integer.parseInt((String) listColumnType.get(row));
				}
				if(listColumnExtension1 != null) {
					line.flags[0] = ((String) listColumnExtension1.get(row)).equals("t");
				}
				if(listColumnExtension2 != null) {
					line.flags[1] = ((String) listColumnExtension2.get(row)).equals("t");
				}
				if(listColumnWeight != null ) {
					line.mode = Integer.parseInt((String) listColumnWeight.get(row));
				}
				if(listColumnStyle != null ) {
					line.maxIndex = Integer.parseInt((String) listColumnStyle.get(row));
				}
				if(listColumnRange != null ) {
					final float threshold = Float.valueOf((String) listColumnRange.get(row)).floatValue();
					line.threshold = threshold;
				}
				// Lines with timeLinear set and a positive weight get 2. Otherwise style 3 gives
				// 0, and the remaining lines get 1 when timeLinear is set or 2 when it is not.
				if (line.timeLinear) {
					if (line.mode > 0) {
						line.pendingShift = 2;
					} else {
						if (line.maxIndex == 3) {
							line.pendingShift = 0;
						} else {
							line.pendingShift = 1;
						}
					}
				} else {
					if (line.maxIndex == 3) {
						line.pendingShift = 0;
					} else {
						line.pendingShift = 2;
					}
				}
				// The per-stock table and per-graph list are created on first use, so rows keep
				// their input order within each graph.
				if (!pLines.objectsById.containsKey(stockId)) {
					pLines.objectsById.put(stockId, new Hashtable<String, ListStack>());
				}
				final Hashtable graphs = (Hashtable)pLines.objectsById.get(stockId);
				final String graphId = (String) listColumnGroup.get(row);
				if(!graphs.containsKey(graphId)) {
					graphs.put(graphId, new ListStack());
				}
				final ListStack objects = (ListStack)graphs.get(graphId);
				objects.add(line);
			}

			return true;
		}
		catch(Exception e) {
			final String s = e.getMessage();
			ErrorLog.logWarning(logger6, "", e);
			errorLog = (errorLog) + ("Read PRT Lines ---- ") + s;
			pLines.objectsById.clear();
			return false;
		}
	}

	static {
		logger6 = Logger.getLogger(RalviDorReader.class.getName());
	}
}
