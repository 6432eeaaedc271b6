package app.ui;

import General.Quote;
import General.Tick;

/**
 * Container of quotes, builds quotes from the loaded ticks and from cached minute, five minute, hourly and daily quotes
 */
public abstract class QuoteSeries extends QuoteFeed {

	/**
	 * When false, no tick scale or tick-built quotes are produced and all-tick loading is skipped.
	 */
	protected boolean active;

	/** Ticks for this day */
	protected Tick[] ticks;
	
	/** Caches */
	protected Quote[] minuteQuotes;
	protected Quote[] fiveMinuteQuotes;
	protected Quote[] hourlyQuotes;
	protected Quote[] dailyQuotes;
	protected int cachedDay;  // day for which we loaded the ticks, we cache only single day of ticks
	
	/**
	 * Holds MarketDataRecord entries, one per kind (tick or volume) and unit count.
	 */
	protected ListStack cacheEntries = new ListStack();
	
	protected long lastBuildTime;
	protected long lastMinuteBuildTime;
	protected long lastFiveMinuteBuildTime;
	protected long lastHourlyBuildTime;
	protected long lastDailyBuildTime;
	
	public QuoteSeries(IndicatorBase2 indicator) {
		super(indicator);
	}
	
	/**
	 * Get raw scale from latest loaded ticks, return ticks of the latest loaded day
	 * Since it can be vast number of ticks, it consumes some memory
	 */
	public final ListStack getScale() {
		lastBuildTime = System.currentTimeMillis();
		
		ListStack scale = null;
		if (ticks != null && active) {
			// When the buffer spans several days, the loop stops at the last tick of an earlier
			// day and the increment lands on the first tick of the latest day. If every tick is
			// from one day, i stays 0 and the whole buffer is returned. An empty buffer gives an
			// empty list, and a null or inactive buffer gives null.
			int i = 0;
			// not same date, attempt to find the first tick of the last date (may not necessarily be start of the buffer)
			if ((ticks.length > 0) && (DateUtils.toDateInt(ticks[0].date) != DateUtils.toDateInt(ticks[ticks.length - 1].date))) {
				for (i = ticks.length - 1; i >= 0; i--) if (DateUtils.toDateInt(ticks[i].date) != DateUtils.toDateInt(ticks[ticks.length - 1].date)) break;
				i++;
			}
			
			
			scale = new ListStack(ticks.length - i);
			for (int k=i; k<ticks.length; k++) {
				scale.add(ticks[k]);
			}
		}
		
		return scale;
	}
	
	/**
	 * Loads older data before a chart is drawn at the given time. All ticks go into the tick
	 * buffer, while grouped tick or volume quotes go into their cache entry.
	 */
	public final void drawAt(GraphPanel graph,ValidityPeriod vp,ChartController app,BackgroundIndicator indicator,long time) {
		boolean fullLoad    = (vp != null) ? vp.isFirstPeriod()       : (graph.dateScaleCombo.getItemAt(graph.dateScaleIndex) == graph.tickByTickItem); // load all ticks for initial load
		boolean todayLoad   = (vp != null) ? vp.isRepeatingPeriod()   : (isTickItemSelected(graph));             // ticks by tick
		boolean volumeLoad  = (vp != null) ? vp.isSpecialPeriod()     : (isVolumeItemSelected(graph));           // ticks by volume
		
		// Without a validity period, the custom entry uses its own unit count. Otherwise volume
		// bars default to 10000 units and tick bars to 100 ticks.
		int ticksForQuote   = (vp != null) ? vp.count                 : ((graph.dateScaleCombo.getSelectedIndex() == graph.dateScaleIndex) ? graph.getCustomUnits() : (isVolumeItemSelected(graph) ? 10000 : 100));
		
		if ((indicator != null) && (fullLoad || todayLoad || volumeLoad)) {
			boolean load = true;
			boolean allTicksLoad = false;
			
			int loadedDay = 0;
			
			MarketDataRecord record = null;
			
			// && binds tighter than ||, so this reads fullLoad || (todayLoad && ticksForQuote ==
			// 1).
			if (fullLoad || todayLoad && (ticksForQuote == 1)) {
				allTicksLoad = true;
				// With a single-day cache, ticks are reloaded only when nothing is cached yet
				// (cachedDay 0) or an earlier day is asked for.
				if (active && (cachedDay == 0 || (cachedDay > DateUtils.toDateInt(time)))) {
					record = new MarketDataRecord(); // we cache only single day!
					record.count = 1;
					record.active = false;
				}
				else
					load = false;
				
				// loadedDay is set only from a non-empty tick buffer. So when a fetch happens in
				// the all-ticks case, ticks is non-null at the merge below.
				if ((ticks != null) && (ticks.length > 0)) {
					loadedDay = DateUtils.toDateInt(ticks[0].date);
				}
			}	else {
				for (int i=0; i<cacheEntries.size(); i++) {
					record = ((MarketDataRecord) cacheEntries.get(i));
					
					// cached entry with the same kind and number of ticks per quote
					if (volumeLoad == record.active) {
						if (record.count == ticksForQuote) {
							// we want to load only historical dates once
							if ((record.firstIndex != 0) && (record.firstIndex <= DateUtils.toDateInt(time))) {
								load = false;
							}
							
							if ((record.quotes != null) && (record.quotes.length > 0)) {
								loadedDay = DateUtils.toDateInt(record.quotes[0].date);
							}
							
							break;
						}
					}
				}
			}
			
			int day = DateUtils.toDateInt(time);
			
			// Fetching happens only when the requested day lies before the earliest day held. The
			// range runs from loadedDay back to day.
			if (load && (loadedDay != 0) && (record != null) && (day < loadedDay)) {
				
				WindowControl wc = null;
				if ((wc = ChartController.createProgressWindow(app.pendingCommands[0], graph, false)) != null) {
					app.pendingCommands[0].windowControl = wc;
					wc.setVisible(true);
				}

				if (((DataFetcher) app.pendingCommands[0]).fetchTicks(record, context, allTicksLoad ? 1 : ticksForQuote, volumeLoad, loadedDay, day)) {
					record.firstIndex = day;

					if (allTicksLoad) {
						cachedDay = record.firstIndex;
					
						Tick[] newData = new Tick[record.quotes.length];
						for (int i=0; i<newData.length; i++) {
							newData[i] = new Tick();
							newData[i].volume = record.quotes[i].volume;
							newData[i].date = record.quotes[i].date;
							newData[i].price = record.quotes[i].last;
							// Each tick's change is taken from the previous converted tick. The
							// first tick is compared with itself.
							newData[i].setVar(newData[(i > 0) ? i-1 : 0].price);
						}
						
						int importIdx = 0;
						
						// we need to find correct place where to add data from time, and adding only future data
						if (record.quotes.length > 0) {
							// Existing ticks dated at or before the last fetched tick are skipped,
							// so overlapping ticks appear only once. The fetched ticks are older
							// and go in front, and only the newer part of the old buffer is kept
							// after them.
							while ((importIdx < ticks.length) && ticks[importIdx].date <= newData[newData.length - 1].date) {
								importIdx++;
							}
						}
						
						// prepend ticks
						Tick[] temp = new Tick[newData.length + (ticks.length - importIdx)];
						System.arraycopy(newData, 0, temp, 0, newData.length);
						System.arraycopy(ticks, importIdx, temp, newData.length, ticks.length - importIdx);
						
						ticks = temp;
					}
				}
				
				if (wc != null) {
					wc.setVisible(false);
				}
			}
		}
	}
	
	/** 
	 * Get quotes for specific validity period
	 * @param vp Specific validity period, if null taken from graph settings
	 * @param timeShift Time shift to be applied
	 * @param prevData Whether to use previous Data (last valid value if no value present)
	 * */
	public final Quote[] getQuotes(GraphPanel graph,ValidityPeriod vp,int timeShift,boolean prevData) {
		Quote[] quotes = null;
		
		int fromTime = 0;
		int toTime = 0;
		
		ChartController app = graph.app;
		
		int n = (vp != null) ? vp.count : 1;         
		int barMinutes = (vp != null) ? vp.count : graph.getBarMinutes();
		int barHours = (vp != null) ? vp.count : graph.getBarHours();
		int customUnits = (vp != null) ? vp.count : graph.getCustomUnits();
		int av = (vp != null) ? vp.type : graph.intradayUnit;
		
		// Types -1 and -2 are built like type 0, from ticks.
		if ((vp != null) && (vp.type == -1 || vp.type == -2)) av = 0;
		
		boolean fullLoad    = (vp != null) ? vp.isFirstPeriod()       : graph.isTicksByTickSelected();     // load all ticks for initial first point when in tickbytick mode
		boolean todayLoad   = (vp != null) ? vp.isRepeatingPeriod()   : graph.isTicksSelected();           // ticks by tick
		boolean volumeLoad  = (vp != null) ? vp.isSpecialPeriod()     : graph.isVolumeSelected();          // ticks by volume
		
		// session time filtering
		if (context.contract != null && context.contract.hasRange(app)) {
			fromTime = context.contract.parseLow(app);
			toTime   = context.contract.parseHigh(app);
		}
		
		switch (av) {
			case 0:
					if (fullLoad || (todayLoad && (customUnits == 1))) {
						if (ticks != null) {
							Tick[] toAppend = ticks;
							
							// The ticks are copied before shifting, so the tick buffer keeps its
							// original dates.
							if (timeShift != 0) {
								toAppend = new Tick[ticks.length];
								for (int i=0; i<ticks.length; i++) {
									toAppend[i] = new Tick(ticks[i]);
									toAppend[i].date = DateUtils.addTimeSpan(ticks[i].date,0,0,timeShift);
								}
								
								// The session window moves with the quote dates. fromTime ==
								// toTime means no session filter at all.
								if (fromTime != toTime) {
									fromTime = DateUtils.addDaysToInt(fromTime,timeShift * 60);
									toTime = DateUtils.addDaysToInt(toTime,timeShift * 60);
								}
							}

							// used for excluding non working days
							int[] day = new int[] { -1 };
							// Single-element arrays let isExcluded keep its last day and result
							// between calls.
							boolean[] exclude = new boolean[1];
							
							ListStack temp = new ListStack();
							
							// date % 1000000 keeps the low six decimal digits of the encoded date,
							// which are compared with the session window.
							for (int i=0; i<toAppend.length; i++) {
								// ignore price here - date should be enough, each tick becomes a quote
								if ((fromTime == toTime || ((int) (toAppend[i].date % 1000000) >= fromTime &&
										                       (int) (toAppend[i].date % 1000000) <= toTime)) && !(app.connectGaps && isExcluded(toAppend[i].date,timeShift,day,exclude))) {
									temp.add(new Quote(toAppend[i]));
								}
							}
							
							quotes = new Quote[temp.size()];
							temp.toArray(quotes);
						}
					}
					else
					if (todayLoad) {
						// group by number of ticks
						Quote[] last = null;
						MarketDataRecord record = null;
						
						for (int i=0; i<cacheEntries.size(); i++) {
							MarketDataRecord entry = ((MarketDataRecord) cacheEntries.get(i));
							
							// tick load with correct number of ticks already available
							if (!entry.active && (entry.count == customUnits)) {
								record = entry;
								last = record.quotes;
								break;
							}
						}
						
						ListStack temp = new ListStack();
												
						if (ticks != null) {
							Quote appended = null;
							long lastDate = 0;
							int sameDate = 0; // number of preceding ticks with the same time
							
							for (int i=0; i<ticks.length; i++) {
								// sameDate counts how many earlier ticks share this timestamp.
								// Together with record.flags, it lets the scan below
								// resume inside a run of ticks with equal time. A tick is new if
								// it is later than lastTickDate, or has the same time but lies
								// further down that run than was already consumed.
								if ((i > 0) && (ticks[i].date == ticks[i-1].date)) sameDate++;
								else sameDate = 0;
								
								// skip ticks already contained in the cached quotes
								if ((record == null) || (record.quotes.length <= 0) ||
										((ticks[i].date >= record.timestamp) && ((ticks[i].date != record.timestamp) || (sameDate > record.flags)))) {
									int count;
									
									// The first new tick tops up the cached last quote if it holds
									// fewer than customUnits ticks and the day is the same. A
									// quote never spans two days.
									if ((appended == null) && (record != null) && (record.quotes.length > 0) && (record.lastIndex < customUnits) && (DateUtils.toDateInt(ticks[i].date) == DateUtils.toDateInt(record.timestamp))) {
										// continue filling the last cached quote
										count = record.lastIndex;
										appended = record.quotes[record.quotes.length - 1];
										appended.buildQuote(ticks[i]);
										lastDate = ticks[i].date;
										count++;
									}
									else {
										count = 1;
										appended = new Quote(ticks[i]);
										temp.add(appended);
									}
									
									// Following ticks are consumed greedily into the same quote
									// until it holds customUnits ticks or the day changes. i
									// advances with them.
									while ((i < ticks.length - 1) && (count < customUnits) && (DateUtils.toDateInt(appended.date) == DateUtils.toDateInt(ticks[i+1].date))) {
										appended.buildQuote(ticks[i+1]);
										count++;
										lastDate = ticks[i+1].date;
										if (ticks[i+1].date == ticks[i].date) sameDate++;
										else sameDate = 0;
										i++;
									}
									
									// The resume markers move only while the cached last quote is
									// being extended. That quote is changed in place, so the cache
									// grows across calls.
									if ((record != null) && (record.quotes.length > 0) && (appended == record.quotes[record.quotes.length - 1])) {
										record.lastIndex = count;
										record.timestamp = lastDate;
										record.flags = sameDate;
									}
								}
							}
						}
						
						quotes = new Quote[temp.size()];
						temp.toArray(quotes);
						
						// Cached quotes are copied in front of the new ones, so callers can alter
						// the result without touching cached quotes other than the one extended
						// above.
						if (last != null && last.length > 0) {
							Quote[] quotes1 = new Quote[quotes.length + last.length];
							
							for (int i=0; i<last.length; i++) {
								quotes1[i] = new Quote(last[i]);
							}
							
							System.arraycopy(quotes, 0, quotes1, last.length, quotes.length);
							quotes = quotes1;
						}
						
						lastBuildTime = System.currentTimeMillis();
					}
					else
					if (volumeLoad) {
						// divide quotes
						Quote[] last = null;
						MarketDataRecord record = null;
						
						for (int i=0; i<cacheEntries.size(); i++) {
							MarketDataRecord entry = (MarketDataRecord) cacheEntries.get(i);
							
							// tick load with correct number of ticks already available
							if (entry.active && (entry.count == customUnits)) {
								record = entry;
								last = record.quotes;
								break;
							}
						}
						
						ListStack temp = new ListStack();
						
						Quote appended = null;
						if ((ticks != null)) {
							int sameDate = 0; // number of preceding ticks with the same time
							
							// Building stops once more than 50000 quotes are collected, which
							// keeps a small unit size from exhausting memory.
							for (int i=0; (i<ticks.length) && (temp.size() <= 50000); i++) {
								if ((i > 0) && (ticks[i].date == ticks[i-1].date)) sameDate++;
								else sameDate = 0;
								
								// skip ticks already contained in the cached quotes
								if ((record == null) || (record.quotes.length <= 0) ||
										((ticks[i].date >= record.timestamp) && ((ticks[i].date != record.timestamp) || (sameDate > record.flags)))) {
									// The cached last quote is resumed only when its volume is
									// below customUnits and it is from the same day as the tick.
									if ((appended == null) && (record != null) && (record.quotes.length > 0) && (record.quotes[record.quotes.length - 1].volume < customUnits) && (DateUtils.toDateInt(ticks[i].date) == DateUtils.toDateInt(record.timestamp))) {
										appended = record.quotes[record.quotes.length - 1];
									}
									
									// Volume beyond customUnits spills into extra quotes at the
									// same tick. For example, with customUnits 100, a quote at 70
									// and a tick of 50 give 120: the quote is capped at 100 and a
									// new quote takes 20.
									long remainder;
									if ((appended != null) && (appended.volume != customUnits) && (DateUtils.toDateInt(appended.date) == DateUtils.toDateInt(ticks[i].date))) {
										remainder = appended.volume;
										appended.buildQuote(ticks[i]);
										remainder += ticks[i].volume;
									}
									else {
										appended = new Quote(ticks[i]);
										temp.add(appended);
										remainder = ticks[i].volume;
									}
									
									// if there is rest of the volume, make a new one and add to the end
									appended.volume = Math.min(customUnits,remainder);
									remainder -= appended.volume; 
									
									// Only the resume point is stored here. The cached quote's own
									// volume shows how full it is.
									if ((record != null) && (record.quotes.length > 0) && (appended == record.quotes[record.quotes.length - 1])) {
										record.timestamp = ticks[i].date;
										record.flags = sameDate;
									}
									
									while ((remainder > 0) && (temp.size() <= 50000)) {
										appended = new Quote(ticks[i]);  
										temp.add(appended);
										
										// volume cannot be zero
										appended.volume = Math.min(customUnits,remainder);
										remainder -= appended.volume;
									}
								}
							}
						}
						
						quotes = new Quote[temp.size()];
						temp.toArray(quotes);
						
						if (last != null && last.length > 0) {
							Quote[] quotes1 = new Quote[quotes.length + last.length];
							
							for (int i=0; i<last.length; i++) {
								quotes1[i] = new Quote(last[i]);
							}
							
							System.arraycopy(quotes, 0, quotes1, last.length, quotes.length);
							quotes = quotes1;
						}
						
						lastBuildTime = System.currentTimeMillis();
					}
					else {
						// Otherwise ticks are grouped into bars of n seconds.
						quotes = buildQuotes(n,timeShift,fromTime,toTime,null,app.connectGaps);
					}
				break;
				
			case 1:
				// Whole-hour minute periods are built from hourly quotes, so 120 minutes gives
				// 2-hour bars.
				if (barMinutes % 60 == 0) quotes = buildHourQuotes(barMinutes/60,timeShift,fromTime,toTime,null,app.connectGaps);
				else 
					quotes = buildIntervalQuotes(barMinutes,timeShift,fromTime,toTime,app.connectGaps);
				break;
				
			case 2:
				quotes = buildHourQuotes(barHours,timeShift,fromTime,toTime,null,app.connectGaps);
				break;
				
			case 4:
				quotes = buildWeeklyQuotes(prevData,app.connectGaps);
				break;
				
			case 5:
				quotes = buildMonthlyQuotes(prevData,app.connectGaps);
				break;
				
			case 6:
				quotes = buildQuarterlyQuotes(prevData,app.connectGaps);
				break;
				
			case 7:
				quotes = buildYearlyQuotes(prevData,app.connectGaps);
				break;
				
			default:
				quotes = groupDailyQuotes(customUnits,app.connectGaps);
				break;
		}
		
		// For types up to 3, missing data is handled on the built result. The weekly to yearly
		// builders do it on their daily copy instead.
		if (prevData && (av <= 3)) context.adjustForSplits(quotes);
		
		return quotes;
	}
	
	/** 
	 * Speedup excluded checks by caching non working day value on each day change and only doing real check on day change 
	 * @param date Tested date
	 * @param timeShift Time shift
	 * @param day Last cached encoded date
	 * @param exclude Cached exclusion value
	 * @return Excluded
	 */
	private final static boolean isExcluded(long date,int timeShift,int[] day,boolean[] exclude) {
		// The shift is undone, so the working-day check sees the unshifted date.
		if (timeShift != 0) date = DateUtils.addTimeSpan(date,0,0,-timeShift);
		
		// The calendar is consulted only when the day changes. Quotes in time order therefore cost
		// one check per day.
		if (day[0] != DateUtils.toDateInt(date)) {								
			// DateUtils.calendar is shared, so filling it and reading the working-day flag happen
			// under one lock.
			synchronized (DateUtils.calendar) {
				DateUtils.fillCalendar(DateUtils.calendar,date);
				exclude[0] = DateUtils.isNonWorkingToday(null);
			}
			day[0] = DateUtils.toDateInt(date);
		}
		
		return exclude[0];
	}
	
	/** 
	 * Build quotes from ticks or given quotes
	 * @param timeShift Timeshift for quote
	 * @param fromTime Time from
	 * @param toTime Time to
	 * @param quotes Default quotes for that instrument, if null the loaded ticks are used
	 * */
	private Quote[] buildQuotes(int n,int timeShift,int fromTime,int toTime,Quote[] quotes,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		
		if (quotes == null) {
			// Without a tick buffer, or while inactive, there are no quotes.
			if ((ticks == null) || !active) return null; // if default ticks table is not present, no quotes for this instrument
			
			ListStack ticks = new ListStack();
			
			for (int i=0; i<this.ticks.length; i++) {
				Quote q = new Quote(this.ticks[i]);
				
				// merge ticks with same time
				while ((i < this.ticks.length - 1) && q.date == this.ticks[i+1].date) {
					i++;
					q.buildQuote(this.ticks[i]);
				}
				
				ticks.add(q);
			}
					
			quotes = new Quote[ticks.size()];
			ticks.toArray(quotes);
		}
		
		// Shifting happens in place. Quotes built from ticks are fresh objects, but a passed-in
		// array would be changed.
		if (timeShift != 0) {	
			for (int i=0; i<quotes.length; i++) {			
				quotes[i].date = DateUtils.addTimeSpan(quotes[i].date,0,0,timeShift);
			}
			
			if (fromTime != toTime) {
				fromTime = DateUtils.addDaysToInt(fromTime,timeShift * 60);
				toTime = DateUtils.addDaysToInt(toTime,timeShift * 60);
			}
		}
		
		int[] day = new int[] { -1 };
		boolean[] exclude = new boolean[1];
		
		// With n 1, each distinct timestamp becomes one bar.
		if (n == 1) {
				for (int i=0; i<quotes.length; i++) {									
					// inject
					if ((fromTime == toTime || ((int) (quotes[i].date % 1000000) >= fromTime &&
		                                           (int) (quotes[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes[i].date,timeShift,day,exclude))) {
						temp.add(new Quote(quotes[i]));
					}
				}
		}
		else {
			Quote last = null;
			long cd = -100;
			
			// used for excluding non working days
			int[] day1 = new int[] { -1 };
			boolean[] exclude1 = new boolean[1];
			
			for (int i=0; i<quotes.length; i++) {							            			
				if ((fromTime == toTime || ((int) (quotes[i].date % 1000000) >= fromTime &&
			                                   (int) (quotes[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes[i].date,timeShift,day1,exclude1))) {
					// A quote joins the open bar while it falls before cd plus n seconds and is on
					// the bar's day. Otherwise a new bar starts at the rounded time.
					if ((last != null) && (quotes[i].date < DateUtils.addTimeSpan(cd,n,0,0)) && (DateUtils.toDateInt(quotes[i].date) == DateUtils.toDateInt(last.date))) {
						last.buildQuote(quotes[i]);
					}
					else {
						cd = DateUtils.roundSeconds(quotes[i].date,n);
						last = new Quote(quotes[i]);
						last.date = cd;
						
						temp.add(last);
					}
				}
			}
		}
	
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);
		
		lastBuildTime = System.currentTimeMillis();
		
		return quotes1;
	}
	
	/** 
	 * Build quotes from base resolution
	 * @param n Period size
	 * @param timeShift Time shift
	 * @param fromTime Time from
	 * @param toTime Time to
	 * @param connectGaps If true gaps are connected
	 */
	private Quote[] buildIntervalQuotes(int n,int timeShift,int fromTime,int toTime,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		
		Quote[] quotes = null;
		
		// Five-minute quotes are used only for multiples of 5 from 5 upward, and only when more
		// than minute data exists. For example, 15 comes from five-minute quotes and 7 from minute
		// quotes.
		if ((n < 5) || context.isPlaceholder() || (n % 5 != 0)) { 
			lastMinuteBuildTime = System.currentTimeMillis();
			quotes = minuteQuotes;
		}
		else {
			lastFiveMinuteBuildTime = System.currentTimeMillis();
			quotes = fiveMinuteQuotes;
			
			if (fromTime != toTime) {
				// The session start is put on the five-minute grid of the bars it filters.
				fromTime = (int) DateUtils.roundMinutes(fromTime,5);
			}
		}
		
		if (quotes == null) return null;
		
		// The quotes are copied before shifting, so the minute and five-minute caches keep their
		// dates.
		if (timeShift != 0) {
			quotes1 = new Quote[quotes.length];
			
			for (int i=0; i<quotes.length; i++) {
				quotes1[i] = new Quote(quotes[i]);
				quotes1[i].date = DateUtils.addTimeSpan(quotes[i].date,0,0,timeShift);
			}
			
			if (fromTime != toTime) {
				fromTime = DateUtils.addDaysToInt(fromTime,timeShift * 60);
				toTime = DateUtils.addDaysToInt(toTime,timeShift * 60);
			}
		}
		else 
			quotes1 = quotes;
		
		// used for excluding non working days
		int[] day = new int[] { -1 };
		boolean[] exclude = new boolean[1];
		
		// These sizes equal the base resolution and pass through as copies. Every other size is
		// resampled.
		if ((n == 1) || ((n == 5) && !context.isPlaceholder())) {
			for (int i=0; i<quotes1.length; i++) {											
				// inject
				if ((fromTime == toTime || ((int) (quotes1[i].date % 1000000) >= fromTime &&
		                                       (int) (quotes1[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes1[i].date,timeShift,day,exclude))) {
					temp.add(new Quote(quotes1[i]));
				}
			}
		}
		else {
			Quote last = null;
			long cd = -100;
			
			// resample from base resolution
			for (int i=0; i<quotes1.length; i++) {							            			
				if ((fromTime == toTime || ((int) (quotes1[i].date % 1000000) >= fromTime &&
			                                   (int) (quotes1[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes1[i].date,timeShift,day,exclude))) {
					// A bar collects base quotes before cd plus n minutes on the same day.
					if ((last != null) && (quotes1[i].date < DateUtils.addTimeSpan(cd,0,n,0)) &&
							(DateUtils.toDateInt(quotes1[i].date) == DateUtils.toDateInt(last.date))) {
						last.buildQuote(quotes1[i]);
					}
					else {
						cd = DateUtils.roundMinutes(quotes1[i].date,n);
						last = new Quote(quotes1[i]);
						last.date = cd;
						
						temp.add(last);
					}
				}
			}
		}
		
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);
		
		return quotes1;
	}
	
	/** 
	 * Build hour quotes form basic time resolution
	 * @param n Number of hour to group
	 * @param timeShift Time shift to adjust quotes
	 * @param fromTime From time
	 * @param toTime To time
	 * @param hq Base time resolution quotes if null hourly quotes will be used
	 */
	private Quote[] buildHourQuotes(int n,int timeShift,int fromTime,int toTime,Quote[] hq,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		
		// The session start is rounded to a whole hour to match hourly bars.
		if (fromTime != toTime) {
			fromTime = (int) DateUtils.roundHours(fromTime,1);
		}
		
		Quote[] quotes = hq;
		if (quotes == null) {
			quotes = hourlyQuotes; 
			this.lastHourlyBuildTime = System.currentTimeMillis();
		}
		else
			quotes = hq;
		
		if (quotes == null) return null;
		
		if (timeShift != 0) {
			quotes1 = new Quote[quotes.length];
			
			for (int i=0; i<quotes.length; i++) {
				quotes1[i] = new Quote(quotes[i]);
				quotes1[i].date = DateUtils.addTimeSpan(quotes[i].date,0,0,timeShift);
			}
			
			if (fromTime != toTime) {
				fromTime = DateUtils.addDaysToInt(fromTime,timeShift * 60);
				toTime = DateUtils.addDaysToInt(toTime,timeShift * 60);
			}
		}
		else 
			quotes1 = quotes;
		
		// used for excluding non working days
		int[] day = new int[] { -1 };
		boolean[] exclude = new boolean[1];
		
		if (n == 1) {
			for (int i=0; i<quotes1.length; i++) {											
				// inject
				if ((fromTime == toTime || ((int) (quotes1[i].date % 1000000) >= fromTime &&
		                                       (int) (quotes1[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes1[i].date,timeShift,day,exclude))) {
					temp.add(new Quote(quotes1[i]));
				}
			}
		}
		else {
			Quote last = null;
			long cd = -100;
			
			// resample
			for (int i=0; i<quotes1.length; i++) {							            			
				if ((fromTime == toTime || ((int) (quotes1[i].date % 1000000) >= fromTime &&
			                                   (int) (quotes1[i].date % 1000000) <= toTime)) && !(connectGaps && isExcluded(quotes1[i].date,timeShift,day,exclude))) {
					// A bar collects base quotes before cd plus n hours on the same day.
					if ((last != null) && (quotes1[i].date < DateUtils.addTimeSpan(cd,0,0,n)) && 
							(DateUtils.toDateInt(quotes1[i].date) == DateUtils.toDateInt(last.date))) {
						last.buildQuote(quotes1[i]);
					}
					else {					
						cd = DateUtils.roundHours(quotes1[i].date,n);
						last = new Quote(quotes1[i]);
						last.date = cd;
						
						temp.add(last);
					}
				}
			}
		}

		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);
		
		return quotes1;
	}
	
	/** Group daily quotes by the given number of days */
	private Quote[] groupDailyQuotes(int n,boolean connectGaps) {
		ListStack temp = new ListStack();
		
		Quote[] quotes = dailyQuotes;
		
		if (quotes == null) return null; // no daily quotes for this instruments
		
		for (int k=0; k<quotes.length; k++) {
			boolean inject = true;
			
			if (connectGaps) {
				synchronized (DateUtils.calendar) {
					long date = quotes[k].date;
					DateUtils.fillCalendar(DateUtils.calendar,date);
					if (DateUtils.isNonWorkingToday(null)) inject = false;
				} 
			}
			
			if (inject) {
				// inject
				temp.add(new Quote(quotes[k]));
			}
		}
		
		// Groups are n consecutive kept days, not calendar aligned. Twelve days with n 5 give
		// groups of 5, 5 and 2.
		if (n > 1) {
			ListStack temp1 = new ListStack();
			
			for (int i=0; i<temp.size(); i++) {
				// last is a copy made above, so merging leaves dailyQuotes unchanged.
				Quote last = (Quote) temp.get(i);
				temp1.add(last);
				
				// The inner loop moves i to the end of the group, and the outer increment moves it
				// to the next group.
				for (int k=1; k<n; k++) {
					i++;
					if (i < temp.size()) {
						last.buildQuote((Quote) temp.get(i));
					}
				}
			}
			
			temp = temp1;
		}
			
		quotes = new Quote[temp.size()];
		temp.toArray(quotes);

		lastDailyBuildTime = System.currentTimeMillis();
		
		return quotes;
	}
	
	/** 
	 * Build weekly quotes from daily quotes
	 */
	private Quote[] buildWeeklyQuotes(boolean prevData,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		Quote[] quotes = dailyQuotes;

		if (quotes == null) return null;

		// This works on copies, so whatever saveMissingData does touches only the copy.
		if (prevData) {
			quotes1 = new Quote[quotes.length];
			for (int k=0; k<quotes.length;k++) quotes1[k] = new Quote(quotes[k]);
			context.adjustForSplits(quotes1); // save prev data if needed
		}
		else
			quotes1 = quotes;
			
		Quote last = null;
		long lweek = -1;
		
		for (int k=0; k<quotes1.length; k++) {
			boolean inject = true;
			
			if (connectGaps) {
				synchronized (DateUtils.calendar) {
					long date = quotes1[k].date;
					DateUtils.fillCalendar(DateUtils.calendar,date);
					if (DateUtils.isNonWorkingToday(null)) inject = false;
				}
			}
			
			if (inject) {
				// Consecutive days with the same key merge into one bar dated by that key. This
				// relies on daily quotes being in ascending order, and the same holds for the
				// month, quarter and year builders.
				long week = DateUtils.nextFriday(quotes1[k].date);
				if (week == lweek) {
					last.buildQuote(quotes1[k]);
				}
				else {
					lweek = week;
					last = new Quote(quotes1[k]);
					last.date = week;
					temp.add(last);
				}
			}
		} 
		
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);

		lastDailyBuildTime = System.currentTimeMillis();
		
		return quotes1;
	}
	
	/** Build monthly quotes from daily quotes*/
	private Quote[] buildMonthlyQuotes(boolean prevData,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		Quote[] quotes = dailyQuotes;
		
		if (quotes == null) return null;
		
		if (prevData) {
			quotes1 = new Quote[quotes.length];
			for (int k=0; k<quotes.length;k++) quotes1[k] = new Quote(quotes[k]);
			context.adjustForSplits(quotes1); 
		}
		else
			quotes1 = quotes;
			
		Quote last = null;
		long lmonth = -1;
		
		for (int k=0; k<quotes1.length; k++) {
			boolean inject = true;
			
			if (connectGaps) {
				synchronized (DateUtils.calendar) {
					long date = quotes1[k].date;
					DateUtils.fillCalendar(DateUtils.calendar,date);
					if (DateUtils.isNonWorkingToday(null)) inject = false;
				}
			}
			
			if (inject) {
				long month = DateUtils.startOfMonth(quotes1[k].date);
				if (month == lmonth) {
					last.buildQuote(quotes1[k]);
				}
				else {
					lmonth = month;
					last = new Quote(quotes1[k]);
					last.date = month;  
					temp.add(last);
				}
			}
		} 
		
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);

		lastDailyBuildTime = System.currentTimeMillis();
		
		return quotes1;
	}
	
	/** Build quarterly quotes from daily quotes*/
	private Quote[] buildQuarterlyQuotes(boolean prevData,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		Quote[] quotes = dailyQuotes;
		
		if (quotes == null) return null;
		
		if (prevData) {
			quotes1 = new Quote[quotes.length];
			for (int k=0; k<quotes.length;k++) quotes1[k] = new Quote(quotes[k]);
			context.adjustForSplits(quotes1); 
		}
		else
			quotes1 = quotes;
			
		Quote last = null;
		long lquarter = -1;
		
		for (int k=0; k<quotes1.length; k++) {
			boolean inject = true;
			
			if (connectGaps) {
				synchronized (DateUtils.calendar) {
					long date = quotes1[k].date;
					DateUtils.fillCalendar(DateUtils.calendar,date);
					if (DateUtils.isNonWorkingToday(null)) inject = false;
				}
			}
			
			if (inject) {
				long quarter = DateUtils.startOfQuarter(quotes1[k].date); 
				if (quarter == lquarter) {
					last.buildQuote(quotes1[k]);
				}
				else {
					lquarter = quarter;
					last = new Quote(quotes1[k]);
					last.date = quarter;  
					temp.add(last);
				}
			}
		} 
		
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);

		lastDailyBuildTime = System.currentTimeMillis();
		
		return quotes1;
	}
	
	/** Build yearly quotes from daily quotes*/
	private Quote[] buildYearlyQuotes(boolean prevData,boolean connectGaps) {
		Quote[] quotes1;
		ListStack temp = new ListStack();
		Quote[] quotes = dailyQuotes;
		
		if (quotes == null) return null;
		
		if (prevData) {
			quotes1 = new Quote[quotes.length];
			for (int k=0; k<quotes.length;k++) quotes1[k] = new Quote(quotes[k]);
			context.adjustForSplits(quotes1); 
		}
		else
			quotes1 = quotes;
			
		Quote last = null;
		long lyear = -1;
		
		for (int k=0; k<quotes1.length; k++) {
			boolean inject = true;
			
			if (connectGaps) {
				synchronized (DateUtils.calendar) {
					long date = quotes1[k].date;
					DateUtils.fillCalendar(DateUtils.calendar,date);
					if (DateUtils.isNonWorkingToday(null)) inject = false;
				}
			}
			
			if (inject) {
				long year = DateUtils.startOfYear(quotes1[k].date); 
				if (year == lyear) {
					last.buildQuote(quotes1[k]);
				}
				else {
					lyear = year;
					last = new Quote(quotes1[k]);
					last.date = year;  
					temp.add(last);
				}
			}
		} 
		
		quotes1 = new Quote[temp.size()];
		temp.toArray(quotes1);

		lastDailyBuildTime = System.currentTimeMillis();
		
		return quotes1;
	}
	
	/** Get quote price before the day of the specified date
	 * @param date date when closest (lower) value should be found if not found stored (cached) last value will be found 
	 * @param quotes builded quotes, used to find last value if no cached value was found, can be null
	 * @return Price
	 */ 
	public final float getPriceAt(long date,Quote[] quotes) {
		// find the last quote before the day of the date
		
		boolean found = false;
		long lastDate = 0;
		float lastPrice = 0;
		
		long time = DateUtils.truncateToDay(date);		
		// Each cache is scanned backwards for the last quote dated before the start of the day.
		if ((dailyQuotes != null) && (dailyQuotes.length > 0)) {
			int p = dailyQuotes.length - 1;
			while ((p >= 0) && dailyQuotes[p].date >= time) p--;
			if (p >= 0) {
				lastDate = DateUtils.truncateToDay(dailyQuotes[p].date);
				lastPrice = dailyQuotes[p].last;
				found = true;
			}
		}
		
		if ((hourlyQuotes != null) && (hourlyQuotes.length > 0)) {
			int p = hourlyQuotes.length - 1;
			while ((p >= 0) && hourlyQuotes[p].date >= time) p--;
			// Hourly data replaces the daily result only when it reaches a later day. A tie keeps
			// the daily price.
			if ((p >= 0)) if (lastDate < DateUtils.truncateToDay(hourlyQuotes[p].date)) {
				lastDate = DateUtils.truncateToDay(hourlyQuotes[p].date);
				lastPrice = hourlyQuotes[p].last;
				found = true;
			}
		    // When no cache so far has a quote before the day, the first price of the first quote
		    // is used.
		    if (lastDate == 0) {
		    	lastPrice = hourlyQuotes[0].first;
		    	found = true;
		    }
		    
		}
		
		if ((minuteQuotes != null) && (minuteQuotes.length > 0)) {
			int p = minuteQuotes.length - 1;
			while ((p >= 0) && minuteQuotes[p].date >= time) p--;
			if ((p >= 0)) if (lastDate < DateUtils.truncateToDay(minuteQuotes[p].date)) {
				lastDate = DateUtils.truncateToDay(minuteQuotes[p].date);
				lastPrice = minuteQuotes[p].last;
				found = true;
			}
		    if (lastDate == 0) {
		    	lastPrice = minuteQuotes[0].first;
		    	found = true;
		    }
		    
		}

		// The passed quotes are consulted only when no cache gave a price. With nothing found, 0
		// is returned.
		if (!found) {
			if ((quotes != null) && (quotes.length > 0)) {
				int p = quotes.length - 1;
				while ((p >= 0) && quotes[p].date >= time) p--;
				if ((p >= 0)) if (lastDate < DateUtils.truncateToDay(quotes[p].date)) {
					lastDate = DateUtils.truncateToDay(quotes[p].date);
					lastPrice = quotes[p].last;
				}
			    if (lastDate == 0) {
			    	lastPrice = quotes[0].first;
			    }
			    
			}				        
		}
			
		return lastPrice;
	}

	
	/**
	 * This checks what the custom entry is set to, not which entry is selected.
	 */
	protected static boolean isTickItemSelected(GraphPanel graph) {
		return graph.dateScaleCombo.getItemAt(graph.dateScaleIndex) == graph.ticksItem;
	}
	
	protected static boolean isVolumeItemSelected(GraphPanel graph) {
		return graph.dateScaleCombo.getItemAt(graph.dateScaleIndex) == graph.volumeItem;
	}
	
	protected static final boolean isRealtime(ValidityPeriod validity) {
		return (validity.type <= 0); // either realtime, symbol settings or instrument settings
	}
	
	/**
	 * Minute intervals below 5 or not a multiple of 5 are unsupported, such as 3 or 7. For hours,
	 * only a count below 1 fails.
	 */
	protected static final boolean isUnsupportedInterval(ValidityPeriod validity) {
		return ((validity.type == 1) && (validity.count < 5)) ||
			   ((validity.type == 1) && (validity.count % 5 != 0)) ||
			   ((validity.type == 2) && (validity.count * 60 < 5)) ||
			   ((validity.type == 2) && (validity.count * 60 % 5 != 0)); 
	}
	
	/** Check if interval is shorter than an hour */
	protected static final boolean isBelowMinute(ValidityPeriod validity) {
		// Types below 1 count as short. 30 minutes gives true, while 90 minutes or 1 hour gives
		// false.
		return !((validity.type >= 1) && ((validity.type != 1) || (validity.count >= 60)) &&
				  ((validity.type != 2) || ((validity.count * 60) >= 60)));
	}

	/**
	 * Only predefined periods are checked, so a custom entry never counts as short.
	 */
	protected final static boolean isShortPeriod(GraphPanel graph) {
		return (graph.dateScaleCombo.getSelectedIndex() < GraphPanel.intradayPeriods.length) && (GraphPanel.periodUnitsFor(graph.dateScaleCombo.getSelectedIndex(),graph.customUnits) < 60);
	}

}
