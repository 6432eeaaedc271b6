package app.ui;

import General.Broker;
import General.PlugInInterface;
import General.Quote;
import General.TextsManager;
import General.Tick;
import General.orders.Order;

import RalviDor.RalviDor_2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.SneakyThrows;

/**
 * app, errorLog and the HTTP and parsing helpers used below (getData, postRequest,
 * readResponseStatus, openConnection, parseTimeValue, retryDelay, checkReadCount) are inherited
 * from WorkspaceSync; errorLog grows by one "Name ---- message" entry for each failed reader, so a
 * single readAll can leave several entries.
 */
public class ServerDataLoader extends WorkspaceSync
{
    /**
     * One logger for every warning in this class; the push paths test isLoggable before building
     * their messages, so the string concatenation only happens when that level is enabled.
     */
    private static final Logger logger2=Logger.getLogger(ServerDataLoader.class.getName());
    
    /**
     * Last push URL built; sendPushQuery and registerPush each rebuild it from the server host,
     * the applet key and pushKey before opening their connection, so its value only reflects the
     * most recent request.
     */
    private String pushUrl=null;
    /**
     * Session key read from the push stream by registerPush, 32 characters long; it is null until
     * registration and is then sent as the ckey parameter on every push query.
     */
    private String pushKey=null;
    /**
     * Correction between the server's ping clock and the local time of day, fixed by the first
     * ping of a push session and used for every later ping of that session.
     */
    private int pingOffset;
    /**
     * False until the first ping of a session sets pingOffset; receivePushData resets it so every
     * new stream measures its own offset instead of reusing an old one.
     */
    private boolean pingOffsetKnown;
    /**
     * Consecutive pings that stayed 10 or more apart from local time after correction; any ping
     * within range sets it back to 0.
     */
    private int pingMisses;
    /**
     * Copy of pushParams entry "0", refreshed after each answered push query line; it starts as
     * "1" in the constructor and in reset.
     */
    public String pushVersion;
    /**
     * Serves as the monitor for sendPushQuery, so only one push query runs at a time; new Integer
     * always creates a distinct object, so no boxed value shared through the Integer cache can
     * hold this lock elsewhere.
     */
    public final Integer retryDelayMillis=new Integer(333);
    
    /**
     * Stops the push read loop: receivePushData checks it before opening, before each frame and in
     * its catch, where it suppresses the warning after a requested stop. reset clears it for the
     * next login.
     */
    public boolean stopped;
    /**
     * Receivers of server text messages; processPushMessage casts each entry to RalviDor_2 and
     * passes every type 83 message to its handleRefresh.
     */
    public ListStack lineListeners;
    /**
     * Watchdog state shared with the push reader: lastPing is stamped after registration and after
     * each full frame, and input holds the live stream. It is not created in this class and
     * receivePushData and closePushStream dereference it directly, so it has to be assigned before
     * a push session starts.
     */
    public PingWatchdog pushState;
    /**
     * Push subscriptions keyed by id as strings; sendPushQuery adds, updates and removes entries
     * from the server's answers, and key "0" holds the version copied into pushVersion.
     */
    public Hashtable pushParams;
    /**
     * Stream of the current push connection; opened in receivePushData, read by registerPush and
     * by the frame loop, and closed by closePushStream or by a failed sendPushQuery.
     */
    public InputStream pushInput;

    /**
     * Stores the controller whose maps (markets, brokers, alerts, plugins, caches) the readers
     * fill, and sets up the same starting push subscription that reset restores later.
     */
    public ServerDataLoader(ChartController chartApplication)
    {
        app=chartApplication;
        lineListeners=new ListStack();
        pushParams=new Hashtable();
        pushParams.put("0",String.valueOf(1));
        pushVersion=String.valueOf(1);
    }

    /**
     * Reads the SPLITS section into indicatorBase: values maps each timestamp string to a
     * QuoteSnapshot, and list keeps only the active rows ordered by timestamp. A missing section
     * counts as success. On any error both collections are cleared, so no half-read section stays
     * behind, and false is returned.
     */
    private static boolean readSplits(SectionDocument document, IndicatorBase2 indicatorBase)
    {
    	try
    	{
	    	if(!document.hasSection("SPLITS"))
	    		return true;
	    	
	    	// The three columns are required together; getColumn gives null for an absent column,
	    	// which makes the check below throw.
	    	List dateList=document.getColumn("SPLITS", "date");
	    	List ratioList=document.getColumn("SPLITS", "ratio");
	    	List dividendList=document.getColumn("SPLITS", "dividend");
	    	
	        if(dateList==null || ratioList==null || dividendList==null)
	    		throw new Exception("Missing Fields in Splits");
	        
	        for(int counter=0;counter<dateList.size();counter++)
	        {
	            QuoteSnapshot split;
	            // Integer.parseInt of the date text; a non-numeric value throws and ends in the
	            // catch, which clears everything read so far.
	            int timestamp=Integer.parseInt((String)dateList.get(counter));
	        	(split=new QuoteSnapshot()).timestamp=timestamp;
	            
	        	String ratioString;
	        	// A ratio "a:b" becomes a/b as the snapshot's price, e.g. "3:2" gives 1.5; a value
	        	// without a colon keeps both parts at 1 and so gives a price of 1.
	        	float leftPart=1, rightPart=1;
	        	if((ratioString=(String)ratioList.get(counter)).indexOf(":")!=-1)
	        	{
		        	leftPart=Float.valueOf(ratioString.substring(0,ratioString.indexOf(":")));
		        	rightPart=Float.valueOf(ratioString.substring(ratioString.indexOf(":")+1));
	        	}
	        	split.price=leftPart/rightPart;
	        	
	        	// Only the exact text "t" marks the split active; any other value keeps the split
	        	// in values but out of the ordered list.
	        	split.active=((String)dividendList.get(counter)).equals("t");
	        	
	        	// A timestamp already present is skipped completely, so the first row for a
	        	// timestamp wins, including a row stored by an earlier call on the same
	        	// indicatorBase.
	        	if(!indicatorBase.values.containsKey(String.valueOf(split.timestamp)))
	        	{
	                indicatorBase.values.put(String.valueOf(split.timestamp),split);
	    	     
	        		if(split.active)
	        		{
	                    // The first active split has nothing to be ordered against and starts the
	                    // list.
	                    if(indicatorBase.list.isEmpty())
	            		{
	        				indicatorBase.list.add(split);
	                        continue;
	            		}
	        
	                    // A timestamp below the entry returned by peek starts a scan from the
	                    // front: the split goes in before the first entry with a larger timestamp.
	                    // If the scan finds no such entry, the split stays in values but is not
	                    // placed in list.
	                    if(timestamp<((QuoteSnapshot)indicatorBase.list.peek()).timestamp)
	                    {
	    					for(int insertIndex=0; insertIndex<indicatorBase.list.size(); insertIndex++)
	    					{
	    						QuoteSnapshot q3=(QuoteSnapshot)indicatorBase.list.get(insertIndex);
	    						if (timestamp<q3.timestamp)
	    						{
	    							indicatorBase.list.add(insertIndex,split);
	    							break;
	    						}
	    					}
	    					continue;
	                    }
		    	     
	        			// Otherwise the split is appended at the end, the usual case for rows
	        			// arriving in ascending order.
	        			indicatorBase.list.add(split);
	        		}
	        	}
	        }
	        
	        return true;
    	}
    	catch(Exception exception)
    	{
    		Exception exception1=exception;
    		String message=exception.getMessage();
        	ErrorLog.logWarning(logger2,"Read splits",exception1);
    		errorLog+="Read Splits ---- "+message;
    		
    		// Clearing both collections keeps values and list consistent with each other after a
    		// failed read.
    		indicatorBase.values.clear();
    		indicatorBase.list.clear();
    	}
    	return false;
    }

    @SneakyThrows
    private ListStack readQuotes(SectionDocument document, Instrument2 instrument, long fromDate)
    {
        ListStack buffer=new ListStack();
    	
    	List dateList=document.getColumn("QUOTES", "date");
    	List openList=document.getColumn("QUOTES", "open");
    	List highList=document.getColumn("QUOTES", "high");
    	List lowList=document.getColumn("QUOTES", "low");
    	List closeList=document.getColumn("QUOTES", "close");
        List volumeList=document.getColumn("QUOTES", "volume");
        
        List askSizeList=document.getColumn("QUOTES", "asksize");
        List askVolumeList=document.getColumn("QUOTES", "askvolume");
        List askList=document.getColumn("QUOTES", "ask");
        List bidSizeList=document.getColumn("QUOTES", "bidsize");
        List bidVolumeList=document.getColumn("QUOTES", "bidvolume");
        List bidList=document.getColumn("QUOTES", "bid");
        
        // No core column at all means the response carries no daily data, which is not an error
        // and yields an empty buffer; a partial set throws below.
        if(dateList==null && openList==null && highList==null && lowList==null && closeList==null && volumeList==null)
            return buffer;
        
    	if(dateList==null || openList==null || highList==null 
    			|| lowList==null || closeList==null || volumeList==null)
    		throw new Exception("Missing Fields in DailyQuotes");

        // The six bid/ask columns must be all present or all absent, else the call throws; their
        // values are not read further in this method.
        boolean bidAskExist=true;
        if(askSizeList==null && askVolumeList==null && askList==null 
        		&& bidSizeList==null && bidVolumeList==null && bidList==null)
        	bidAskExist=false;
        
    	if(bidAskExist && (askSizeList==null || askVolumeList==null || askList==null 
    			|| bidSizeList==null || bidVolumeList==null || bidList==null))
    		throw new Exception("Missing Fields in DailyQuotes BidAsk");

        outerloop:
    	for(int counter=0;counter<dateList.size();counter++)
    	{
    		Quote q;
            (q=new Quote()).last=Float.valueOf((String)closeList.get(counter));
            // Negative prices are clamped to 0, here and for max, min and first below, so a bar
            // never holds a price under 0.
            q.last=Math.max(q.last,0);
    		
            q.max=Float.valueOf((String)highList.get(counter));
            q.max=Math.max(q.max,0);
            
            q.min=Float.valueOf((String)lowList.get(counter));
            q.min=Math.max(q.min,0);

            q.first=Float.valueOf((String)openList.get(counter));
            q.first=Math.max(q.first,0);
            
            int time;
            // A ':' in the date text marks a timed row, handled apart from the daily bars; a plain
            // date is a daily bar.
            if(((String)dateList.get(counter)).indexOf(':')!=-1)
                time=1;
            else
                time=0;
        
            q.date=parseTimeValue((String)dateList.get(counter),true);

            // Volume is zeroed for markets flagged refreshed, which readMarkets sets from the
            // novolume column.
            q.volume=Long.valueOf((String)volumeList.get(counter));
            Market market;
            if(instrument.contract!=null && (market=instrument.contract).refreshed)
                q.volume=0;
            
            // Instruments of type MARKIND keep the raw values; every other type goes through
            // adjustQuoteValues before the bar is stored.
            if(!instrument.type.equals("MARKIND"))
            	adjustQuoteValues(q);
            
            // Timed rows never reach the buffer; those inside the instrument's tradeable range
            // from fromDate replace its pending quote, so of several such rows the last one read
            // remains.
            if(time!=0)
            {
                if(instrument.isTradeable(fromDate,q.date))
                    instrument.setPendingQuote(q);
                continue;
            }
            
            // The first daily bar starts the buffer and needs no ordering.
            if(buffer.isEmpty())
    		{
                buffer.add(q);
    			continue;
    		}
            
            // A bar not later than the entry returned by peek is placed by a scan from the front:
            // an equal date merges into the stored bar through buildQuote, an earlier date is
            // inserted before the first later bar. If neither happens the row is dropped.
            if(q.date<=((Quote)buffer.peek()).date)
            {
                for(int innerCounter=0;innerCounter<buffer.size();innerCounter++)
                {
                    Quote q1=(Quote)buffer.get(innerCounter);
                    if(q.date==q1.date)
                    {
                        q1.buildQuote(q);
                        continue outerloop;
                    }
                    
                    if(q.date<q1.date)
                    {
                        buffer.add(innerCounter,q);
                        continue outerloop;
                    }
    			}
                continue;
            }
            
            // Bars later than that entry are appended, the common case for ascending input.
            buffer.add(q);
    	}
    	
        return buffer;
    }
    
    /**
     * Reads tick bars for one instrument into marketDataRecord. With a null document it fetches
     * dataUrl itself; loadStock passes its already parsed document instead. Returns 0 on success,
     * otherwise the non-zero status from readResponseStatus or -1, after adding an entry to
     * errorLog.
     */
    public final int loadXTicks(SectionDocument document, Instrument2 instrument, String dataUrl, MarketDataRecord marketDataRecord)
    {
        int errorResult=-1;
        int retryCount=0;
        StringBuffer rawResponse=new StringBuffer();
        
    	try
    	{
    		// Only the self-fetched path reads CONFIGURE and shows a server MESSAGE; a document
    		// handed in by loadStock has been through both already.
    		if(document==null)
    		{
	            document=new SectionDocument();
	            if((errorResult=readResponseStatus(document,dataUrl,rawResponse,app))!=0)
	                throw new Exception("PARSER Error Load X Tick "+rawResponse.toString());
	
	            readConfigure(document);
	            readMessage(document, true);
    		}
    		
    		List xLastList;
    		if(document.hasSection("XTICKS"))
    		{
    	    	// Only the first xlast value is used, as the record's lastIndex.
    	    	if((xLastList=document.getColumn("XTICKS", "xlast"))!=null)
    	    		marketDataRecord.lastIndex=Integer.parseInt((String)xLastList.get(0));
    		}
    		
   	    	List dateList=document.getColumn("TRADES", "datetime");
	    	List openList=document.getColumn("TRADES", "open");
	    	List highList=document.getColumn("TRADES", "high");
	    	List lowList=document.getColumn("TRADES", "low");
	    	List closeList=document.getColumn("TRADES", "close");
	        List volumeList=document.getColumn("TRADES", "ivolume");
	        
	    	// Unlike readQuotes, a TRADES section with none of these columns is an error here, not
	    	// an empty result.
	    	if(dateList==null || openList==null || highList==null || lowList==null || closeList==null || volumeList==null)
	    		throw new Exception("Missing Fields in X Ticks");
	    	
	        // One Quote per row in server order; this method neither sorts nor merges equal dates.
	        Quote[] quotes=new Quote[dateList.size()];

            for(int counter=0;counter<dateList.size();counter++)
	        {
	            Quote q;
	            (q=new Quote()).date=parseTimeValue((String)dateList.get(counter),true);
	        	
	            q.first=Float.valueOf((String)openList.get(counter));
	            q.first=Math.max(q.first,0);
	
	            q.max=Float.valueOf((String)highList.get(counter));
	            q.max=Math.max(q.max,0);
	            
	            q.min=Float.valueOf((String)lowList.get(counter));
	            q.min=Math.max(q.min,0);
	
	            q.last=Float.valueOf((String)closeList.get(counter));
	            q.last=Math.max(q.last,0);
	
	            // Volume is clamped at 0 like the prices and then zeroed for refreshed markets.
	            q.volume=Long.valueOf((String)volumeList.get(counter));
	            q.volume=Math.max(q.volume,0);
	            
	            Market market;
	            if(instrument.contract!=null && (market=instrument.contract).refreshed)
	                q.volume=0;
	            
	            quotes[counter]=q;
	        }

	        // The new bars are placed before the bars already in the record: e.g. 3 stored and 2
	        // new give a 5-element array with the new ones at indices 0 and 1 and the stored ones
	        // at 2 to 4.
	        if(marketDataRecord.quotes==null || marketDataRecord.quotes.length==0)
	        	marketDataRecord.quotes=quotes;
	        else
	        {
	        	Quote[] quotesBkp=marketDataRecord.quotes;
	        	marketDataRecord.quotes=new Quote[quotes.length+quotesBkp.length];
	        	
	        	System.arraycopy(quotes,0,marketDataRecord.quotes,0,quotes.length);
	        	System.arraycopy(quotesBkp,0,marketDataRecord.quotes,quotes.length,quotesBkp.length);
	        }

	        return 0;
    	}
    	catch(Exception exception)
    	{
    		Exception exception1=exception;
    		// A failure after a good fetch reports -1; a fetch failure keeps readResponseStatus's
    		// code for the caller.
    		if(errorResult!=0)
    			errorResult=errorResult;
    		else
    			errorResult=-1;
    		
        	ErrorLog.logWarning(logger2,"Read X ticks",exception1);
    		errorLog+="X Ticks ---- "+exception.getMessage();
    	}
    	return errorResult;
    }

    @SneakyThrows
    private static Tick[] readTrades(SectionDocument document, Instrument2 instrument)
    {
    	List dateList=document.getColumn("TRADES", "datetime");
    	List priceList=document.getColumn("TRADES", "price");
    	List volumeList=document.getColumn("TRADES", "ivolume");
    	
        if(dateList==null && volumeList==null && priceList==null)
            return null;

    	if(dateList==null || volumeList==null || priceList==null)
    		throw new Exception("Missing Fields in Trades");
    	
        Tick[] tradeList=new Tick[dateList.size()];
        
        for(int counter=0;counter<dateList.size();counter++)
        {
        	Tick t;
            (t=new Tick()).date=parseTimeValue((String)dateList.get(counter),true);

            // Price and volume are clamped at 0, and volume is zeroed for refreshed markets, the
            // same rules as the bar readers.
            t.price=Float.valueOf((String)priceList.get(counter));
            t.price=Math.max(t.price,0);

            t.volume=Long.valueOf((String)volumeList.get(counter));
            t.volume=Math.max(t.volume,0);
            
            Market market;
            if(instrument.contract!=null && (market=instrument.contract).refreshed)
                t.volume=0;
            
            tradeList[counter]=t;
        }
        
        return tradeList;
    }
    
    @SneakyThrows
    private static ListStack readIntradayQuotes(SectionDocument document, Instrument2 instrument, boolean fullDay, boolean trades)
    {
		ListStack buffer=new ListStack();
    	
    	String section=trades?"TRADES":"INTRADAYQUOTES";
    	List dateList=document.getColumn(section, "datetime");
    	List openList=document.getColumn(section, "open");
    	List highList=document.getColumn(section, "high");
    	List lowList=document.getColumn(section, "low");
    	List closeList=document.getColumn(section, "close");
        List volumeList=document.getColumn(section, "volume");
        List ivolumeList=document.getColumn(section, "ivolume");
        List valueList=document.getColumn(section, "value");

        // An empty buffer is returned only when the date column and enough of the other columns
        // are all absent; any other incomplete set throws below.
        if(dateList==null && (volumeList==null || ivolumeList==null) 
        	&& (valueList==null || openList==null && highList==null && lowList==null && closeList==null))
            return buffer;
        
    	// A valid section needs datetime, at least one of volume and ivolume, and either value or
    	// all four of open, high, low and close.
    	if(dateList==null || (volumeList==null && ivolumeList==null) 
    		|| (valueList==null && (openList==null || highList==null || lowList==null || closeList==null)))
    		throw new Exception("Missing Fields in IntradayQuotes");
        
        outerloop:
    	for(int counter=0;counter<dateList.size();counter++)
    	{
    		Quote q;
            (q=new Quote()).date=parseTimeValue((String)dateList.get(counter),true);
        	
            // volume takes precedence over ivolume when both are present, and only volume is later
            // treated as a running total.
            if(volumeList!=null)
            	q.volume=Long.valueOf((String)volumeList.get(counter));
            else
            	q.volume=Long.valueOf((String)ivolumeList.get(counter));

            Market market;
            if(instrument.contract!=null && (market=instrument.contract).refreshed)
                q.volume=0;
            
            // A value column gives one price used for all four fields, e.g. value 12.5 yields a
            // flat bar of 12.5 for open, high, low and close.
            if(valueList!=null)
            {
            	q.last=Float.valueOf((String)valueList.get(counter));
            	q.last=Math.max(q.last,0);
            	
            	q.max=q.last;
            	q.min=q.last;
            	q.first=q.last;
            }
            else
            {
            	q.last=Float.valueOf((String)closeList.get(counter));
            	q.last=Math.max(q.last,0);
            	
            	q.max=Float.valueOf((String)highList.get(counter));
            	q.max=Math.max(q.max,0);
            	
            	q.min=Float.valueOf((String)lowList.get(counter));
            	q.min=Math.max(q.min,0);
            	
            	q.first=Float.valueOf((String)openList.get(counter));
            	q.first=Math.max(q.first,0);
            }

            if(!instrument.type.equals("MARKIND"))
            	adjustQuoteValues(q);
            
            if(buffer.isEmpty())
    		{
                buffer.add(q);
    			continue;
    		}
            
            // Unlike readQuotes, the comparison here is against the last element of the buffer.
            if(q.date<=((Quote)buffer.get(buffer.size()-1)).date)
            {
                for(int innerCounter=0;innerCounter<buffer.size();innerCounter++)
                {
                    Quote q1=(Quote)buffer.get(innerCounter);
                    if(q.date==q1.date)
                    {
                    	// When volume holds running totals, a merged bar keeps the larger of the
                    	// two totals, e.g. 1200 and 1500 give 1500, which the difference step at
                    	// the end expects; with ivolume the result of buildQuote stands.
                    	long previousVolume=q1.volume;
                        q1.buildQuote(q);
                        if(volumeList!=null)
                        	q1.volume=Math.max(previousVolume,q.volume);
                        continue outerloop;
                    }
                    
                    if(q.date<q1.date)
                    {
                        buffer.add(innerCounter,q);
                        continue outerloop;
                    }
    			}
                continue;
            }
            
            buffer.add(q);
    	}

    	// Time shift for INTRADAYQUOTES only. fromDateInt is 0 for a full day or a non-empty
    	// one-day buffer, so every bar takes the first shift. Otherwise it is the day of the first
    	// bar whose minute is not 0, or 99991231 when there is none, in which case every bar takes
    	// the second shift.
    	if(!trades)
    	{
	        int fromDateInt;
    		if(!fullDay && (buffer.size()<=0 || DateUtils.toDateInt(((Quote)buffer.get(0)).date)!=DateUtils.toDateInt(((Quote)buffer.get(buffer.size()-1)).date)))
    		{
    			fromDateInt=99991231;
    			for(int counter=0; counter<buffer.size(); counter++)
    			{
    				Quote q1=(Quote)buffer.get(counter);
    				if(DateUtils.getMinute(q1.date)!=0)
    				{
    					fromDateInt=DateUtils.toDateInt(q1.date);
    					break;
    				}
    			}
    		}
    		else
    			fromDateInt=0;
    		
	    	for(int counter=0; counter<buffer.size(); counter++)
	    	{
	    		Quote q1=(Quote)buffer.get(counter);
	    		
	    		// The low six decimal digits of the packed date are treated as time of day, so a
	    		// bar at zero time on fromDateInt itself goes to the second branch. Bars on or
	    		// after fromDateInt move by addTimeSpan(0,-5,0), all others by
	    		// addTimeSpan(0,0,-1).
	    		if(DateUtils.toDateInt(q1.date)>=fromDateInt
	    				&& (DateUtils.toDateInt(q1.date)!=fromDateInt || (int)(q1.date%1000000L)!=0))
	    		{
	    			q1.date=DateUtils.addTimeSpan(q1.date,0,-5,0);
	    		}
	    		else
	    		{
	    			q1.date=DateUtils.addTimeSpan(q1.date,0,0,-1);
	    		}
	    	}
    	}
    	
		// Running totals become per-bar volumes within each day. Walking from the end lets each
		// bar subtract its predecessor's untouched total: totals 100, 250, 400 on one day become
		// 100, 150, 150. The first bar of each day keeps its total.
		if(volumeList!=null)
	    	for(int counter=buffer.size()-1; counter>0;counter--)
	    	{
	    		Quote q1=(Quote)buffer.get(counter);
	    		Quote q2=(Quote)buffer.get(counter-1);
	    		if(DateUtils.toDateInt(q1.date)==DateUtils.toDateInt(q2.date))
	    			q1.volume-=q2.volume;
	    	}
        return buffer;
    }
    
    @SneakyThrows
    private Instrument2 readStock(SectionDocument document, List stocks, boolean includeIntraday)
    {
        if(stocks==null)
            return null;
    	
    	List isinList;
    	// Only the first row of the selected section is used for the id and every other column.
    	if((isinList=document.getColumn("STOCK", "id"))==null)
    		throw new Exception("Missing Fields in Stock");

    	if(isinList.isEmpty())
            return null;
    	
    	String isin=(String)isinList.get(0);
    	Instrument2 instrument=null;
    	
    	// Linear search by isin; the first match is taken.
    	for(int counter=0;counter<stocks.size();counter++)
        {
            if(((Instrument2)stocks.get(counter)).isin.equals(isin))
            {
                instrument=(Instrument2)stocks.get(counter);
                break;
            }
        }

        if(instrument==null)
            return null;

        List prevList;
        // prev updates the change only when the instrument has no market yet or its market is
        // active.
        if((prevList=document.getColumn("STOCK", "prev"))!=null)
            if(instrument.contract==null || instrument.contract.isActive)
                instrument.setChange(Float.valueOf((String)prevList.get(0)).floatValue());

        List sidList;
        if((sidList=document.getColumn("STOCK", "sid"))!=null)
            instrument.quoteCount=Integer.parseInt((String)sidList.get(0));

        // With includeIntraday every listed STOCK column is required; they build the pending quote
        // whose date loadStock reads when it creates a tick record.
        if(includeIntraday)
        {
	    	List lastList=document.getColumn("STOCK", "last");
	    	List prevList1=document.getColumn("STOCK", "prev");
	    	List timeList=document.getColumn("STOCK", "date");
	    	List openList=document.getColumn("STOCK", "open");
	    	List highList=document.getColumn("STOCK", "high");
	    	List lowList=document.getColumn("STOCK", "low");
	        List volumeList=document.getColumn("STOCK", "volume");
	        
	    	if(lastList==null || prevList1==null || timeList==null || openList==null || highList==null 
	    		|| lowList==null || volumeList==null)
	    		throw new Exception("Missing Fields in Stock Info");
	
	        Quote q=new Quote();
	        
	    	// Unlike the bar readers, these prices are not clamped at 0.
	    	float previousClose=Float.valueOf((String)prevList1.get(0));
	        
	        q.first=Float.valueOf((String)openList.get(0));
	        q.max=Float.valueOf((String)highList.get(0));
	        q.min=Float.valueOf((String)lowList.get(0));
	
	        q.volume=Long.valueOf((String)volumeList.get(0));
	        Market market;
	        if(instrument.contract!=null && (market=instrument.contract).refreshed)
	            q.volume=0;
	        
	        q.date=parseTimeValue((String)timeList.get(0), true);
	
	    	q.last=Float.valueOf((String)lastList.get(0));
	        
	        if(!instrument.type.equals("MARKIND"))
	        	adjustQuoteValues(q);
	        
	        instrument.setPendingQuote(q);
	        
	        // The change is set again from prev after the pending quote is in place, without the
	        // market check used above.
	        instrument.setChange(previousClose);
        }

        // An instrument without a market is linked through its description, which the list readers
        // fill with the market id.
        if(instrument.contract==null && instrument.description!=null && app.marketsById.containsKey(instrument.description))
			instrument.contract=(Market)app.marketsById.get(instrument.description);
        
    	// An instrument whose market id is still unknown is reported as not found.
    	if(instrument.contract==null)
    		return null;
    	
    	return instrument;
    }

    /**
     * Fetches dataUrl and fills, for each STOCK section, the matching instrument's data.
     * Instruments from stocks get series caches, quotes and splits; instruments found only in
     * brokerStocks get at most their tick record. Returns 0 on success, else readResponseStatus's
     * status or -1; on failure stocks is cleared.
     */
    public final int loadStock(String dataUrl, ListStack stocks, ListStack brokerStocks, boolean includeQuoteQueue, boolean includeQuoteBuffer, boolean includeIntraday, boolean includeXTicks, int xTickCount, long fromDate, boolean fullDay)
    {
        int errorResult=-1;
        StringBuffer rawResponse=new StringBuffer();
    	try
    	{
            SectionDocument document=new SectionDocument();
            if((errorResult=readResponseStatus(document,dataUrl,rawResponse,app))!=0)
                throw new Exception("PARSER Error Load Stock "+rawResponse.toString());
            
            readConfigure(document);
            readMessage(document, true);
            // Each STOCK section is selected in turn, so every column read in the helpers below
            // applies to that one instrument.
            int stockCount=document.countSections("STOCK");

            for(int x=0;x<stockCount;x++)
            {
                document.selectSection("STOCK",x);
                // The second lookup passes includeXTicks only, so broker instruments get a pending
                // quote only when ticks are requested.
                Instrument2 stock=readStock(document,stocks,includeXTicks||includeIntraday);
                boolean ownData=true;
                if(stock==null)
                {
	                stock=readStock(document,brokerStocks,includeXTicks);
	                ownData=false;
                }
                if(stock!=null)
                {
	                // The tick record is built when xTickCount is negative or above 1: e.g. -50
	                // gives count 50 with active true, 50 gives count 50 with active false, while
	                // 0 or 1 falls through to the cache branch.
	                if(includeXTicks && (xTickCount<0 || xTickCount>1))
	                {
	                	MarketDataRecord marketDataRecord=new MarketDataRecord();
	                	marketDataRecord.flags=stock.quoteCount;
	                    // pendingQuote was set by readStock, since includeXTicks reaches its
	                    // includeIntraday flag on both lookups.
	                    marketDataRecord.timestamp=stock.pendingQuote.date;
	                    marketDataRecord.count=Math.abs(xTickCount);
	                    marketDataRecord.active=(xTickCount<0);

	                    // Reuses this document, so loadXTicks fetches nothing; its status is not
	                    // checked and the record is cached even when it failed.
	                    loadXTicks(document, stock, dataUrl, marketDataRecord);
	                    
	                    ((QuoteSeries)((IndicatorBase2)stock).logic).cacheEntries.add(marketDataRecord);
	                    
	                    if(marketDataRecord.quotes!=null)
	                    {
		                    for(int counter=0;counter<marketDataRecord.quotes.length;counter++)
		                    {
		                    	// The instrument is enabled as soon as any tick has positive
		                    	// volume.
		                    	if(marketDataRecord.quotes[counter].volume>0)
		                    	{
		                    		((IndicatorBase2)stock).enabled=true;
		                    		break;
		                    	}
		                    }
	                    }
	                }
	                else if(!document.hasSection("BBA"))
	                {
	                    // Reached when no tick record was built and the response has no BBA
	                    // section; with a BBA section nothing more is done for this instrument.
	                    SeriesCache seriesCache=(SeriesCache)((IndicatorBase2)stock).logic;

	                    if(ownData)
	                    {
		                    // Only one of the three feeds is stored, checked in the order ticks,
		                    // intraday trades, quote buffer.
		                    if(includeXTicks)
		                    {
		                    	List tickSerialSection;
		                        // backupfeed in CONFIGURE, when present and non-empty, sets
		                        // tickSerial before the ticks are read.
		                        if(document.hasSection("CONFIGURE") && (tickSerialSection=document.getColumn("CONFIGURE", "backupfeed"))!=null && tickSerialSection.size() > 0)
		                            seriesCache.tickSerial=Integer.parseInt((String)tickSerialSection.get(0));

		                        seriesCache.rawTicks=readTrades(document,stock);
		                    }
		                    else if(includeIntraday)
		                    {
		                        ListStack buffer=readIntradayQuotes(document,stock,fullDay,true);
		                        seriesCache.newQuotes=buffer;
		                    }
		                    else if(includeQuoteBuffer)
		                    {
		                    	List currentValueSection;
		                        // CORRECTION level, when present, sets currentValue before the
		                        // buffer is read.
		                        if((currentValueSection=document.getColumn("CORRECTION","level"))!=null && currentValueSection.size() > 0)
		                            seriesCache.currentValue=Integer.parseInt((String)currentValueSection.get(0));
		                        
		                        ListStack buffer=readIntradayQuotes(document,stock,fullDay,false);
		                        seriesCache.buffer=buffer;
		                    }
	                    }
	                    // readQuotes runs for broker instruments too, since it may update the
	                    // pending quote from timed rows, although its buffer is only kept for own
	                    // data with includeQuoteQueue.
	                    ListStack quotes=readQuotes(document,stock,fromDate);

                        if(includeQuoteQueue && ownData)
                            seriesCache.quoteQueue=quotes;

                        // The result of readSplits is not checked; a failure is logged to errorLog
                        // inside it and leaves the splits cleared.
                        if(ownData)
	                    	readSplits(document, (IndicatorBase2)stock);
	                }
           		}
            }
            errorResult=0;
    	}
    	catch(Exception exception)
    	{
    		Exception exception1=exception;
    		if(errorResult!=0)
    			errorResult=errorResult;
    		else
    			errorResult=-1;
        	ErrorLog.logWarning(logger2,"Load stock",exception1);
    		errorLog+="Load Stock ---- "+exception.getMessage();
    		stocks.clear();
    	}
        return errorResult;
    }
    
    /**
     * Runs a search request and appends to vector one instrument for each RESULTS row whose market
     * is known. Returns getData's status when the request fails, 0 when items were found, 23 when
     * none were, and on a parse error readResponseStatus's status or -1 with vector cleared.
     */
    public final int searchStocks(String url,List vector, BackgroundIndicator backgroundIndicator)
    {
        StringBuffer rawResponse=new StringBuffer();
        int errorResult=-1;
        String[] bufferResult=new String[1];
        int requestResult=getData(false,url,backgroundIndicator,bufferResult);
        if(requestResult==0)
        {
            try
            {
                SectionDocument document=new SectionDocument();
                if((errorResult=readResponseStatus(document,bufferResult[0],rawResponse,app))!=0)
                    throw new Exception("PARSER Error Search "+rawResponse.toString());
                
                document.selectSection("STANDARD",0);

                List idList=document.getColumn("RESULTS", "stockid");
                List tickerList=document.getColumn("RESULTS", "ticker");
                List nameList=document.getColumn("RESULTS", "stockname");
                List isinList=document.getColumn("RESULTS", "isin");
                List openTimeList=document.getColumn("RESULTS", "opentime");
                List closeTimeList=document.getColumn("RESULTS", "closetime");
                List typeList=document.getColumn("RESULTS", "type");
                List decimalsList=document.getColumn("RESULTS", "decimals");
                List marketIdList=document.getColumn("RESULTS", "marketid");
                List activeList=document.getColumn("RESULTS", "longintra");
                List issuerList=document.getColumn("RESULTS", "issuer");
                List occodeList=document.getColumn("RESULTS", "otype");
                List underlyingList=document.getColumn("RESULTS", "under_name");
                List underTypeList=document.getColumn("RESULTS", "under_type");
                List strikeList=document.getColumn("RESULTS", "strike");
                List expDateList=document.getColumn("RESULTS", "expdate");
                List breakStartList=document.getColumn("RESULTS", "breakstart");
                List breakEndList=document.getColumn("RESULTS", "breakend");

                // Only id, ticker, name and market id are required; other columns fall back to
                // defaults or leave the field unset.
                if(idList==null || tickerList==null || nameList==null || marketIdList==null)
                	throw new Exception("Missing Fields in Search");
                
                for(int counter=0;counter<idList.size();counter++)
                {
                	Instrument2 item;
	                
	                (item=new Instrument2()).isin=(String)idList.get(counter);
	                item.code=(String)tickerList.get(counter);
	                item.name=(String)nameList.get(counter);
	                // decimals defaults to 2 when the column is absent.
	                item.decimals=decimalsList==null?2:Integer.parseInt((String)decimalsList.get(counter));
	
	                if(isinList!=null)
	                    item.symbol=(String)isinList.get(counter);
	
	                if(activeList!=null)
	                    item.active=((String)activeList.get(counter)).equals("t");
	                
	                String marketId=(String)marketIdList.get(counter);
	                item.description=marketId;

	                // Rows for unknown markets are skipped, so they never reach vector.
	                if(app.marketsById.containsKey(marketId))
	                {
	                    item.contract=(Market)app.marketsById.get(marketId);
	                    if(openTimeList!=null && closeTimeList!=null && item.contract!=null)
	                    {
	                    	// Time values of 0 or 1 character are ignored; longer values are
	                    	// parsed as integers and set on the instrument.
	                    	if(((String)openTimeList.get(counter)).length() > 1)
	                    		item.setLastTime(Integer.parseInt((String)openTimeList.get(counter)));

	                    	if(((String)closeTimeList.get(counter)).length() > 1)
	                    		item.setAuctionTime(Integer.parseInt((String)closeTimeList.get(counter)));
	                    }
	                    
	                    if(breakStartList!=null && breakEndList!=null && item.contract!=null)
	                    {
	                    	if(((String)breakStartList.get(counter)).length() > 1)
	                    		item.setCloseTime(Integer.parseInt((String)breakStartList.get(counter)));

	                    	if(((String)breakEndList.get(counter)).length() > 1)
	                    		item.setOpenTime(Integer.parseInt((String)breakEndList.get(counter)));
	                    }
	                    
	                    if(typeList!=null)
	                    	item.type=(String)typeList.get(counter);
	                    else
	                    	item.type="OTHER";
	                    
	                    // expdate is stored packed in lastUpdate and strike in volume on the
	                    // instrument.
	                    if(expDateList!=null)
	                        item.lastUpdate=DateUtils.toPackedDate(Integer.parseInt((String)expDateList.get(counter)),0);

	                    if(strikeList!=null)
	                        item.volume=Float.valueOf((String)strikeList.get(counter));
	                    
	                    if(issuerList!=null)
	                    	issuerList.get(counter);
	                    
	                    if(occodeList!=null)
	                    	occodeList.get(counter);
	                    
	                    if(underlyingList!=null)
	                    	underlyingList.get(counter);
	                    
	                    if(underTypeList!=null)
	                    	underTypeList.get(counter);

	                    vector.add(item);
	                }
                }

                // An empty result is reported as 23 even though the request and parsing succeeded.
                if(vector.size()==0)
                	requestResult=23;
                else
                	requestResult=0;
            }
            catch(Exception exception)
            {
	    		if(errorResult!=0)
	    			requestResult=errorResult;
	    		else
	    			requestResult=-1;
	    		
                errorLog+="Search ---- "+exception.getMessage();
                vector.clear();
            }
        }
        return requestResult;
    }

    /**
     * Reads the whole start-up list and fills the controller in a fixed order. Each failing reader
     * stores its message in obj and clears stateChanged, but reading goes on, so the last
     * failure's message wins. Plugins get their data only when everything before succeeded.
     * Returns 0 on success, getData's status if the request failed, otherwise readResponseStatus's
     * code or -1, and then sets timeLeft to 15.
     */
    public final int readAll(String dataUrl, BackgroundIndicator backgroundIndicator)
    {
        StringBuffer rawResponse=new StringBuffer();
        int errorResult=-1;
        boolean stateChanged=true;
        String obj=null;
        String[] bufferResult=new String[1];
        int requestResult=getData(true,dataUrl,backgroundIndicator,bufferResult);
        if(requestResult==0)
        {
            try
            {
                SectionDocument document=new SectionDocument();
                if((errorResult=readResponseStatus(document,bufferResult[0],rawResponse,app))!=0)
                    throw new Exception("PARSER Error Read All "+rawResponse.toString());
                
                document.selectSection("STANDARD",0);

                // An embedding host gives back, in place of the list's, the templates and the data
                // it was handed (ITChartsAPI.saveAllData); without them the list's are read.
                General.ApplicationInterface host=app.services.serviceInterface;
                // Both default to the list document itself, so without a host everything comes
                // from one response.
                SectionDocument templates=document,saved=document;
                String hostData;
                if(host!=null && (hostData=host.loadTemplates())!=null)
                	(templates=new SectionDocument()).parse(hostData);
                if(host!=null && (hostData=host.loadAllData())!=null)
                	(saved=new SectionDocument()).parse(hostData);
                // Each document is set to its STANDARD section before any reader runs; when both
                // refer to the list this selects it again.
                templates.selectSection("STANDARD",0);
                saved.selectSection("STANDARD",0);

                // The server message is only recorded here, not shown, because displayMessage is
                // false.
                readMessage(document,false);
                // Markets come first: instruments, futures, messages and search results look
                // markets up in app.marketsById.
                if(!readMarkets(document))
	            {
                	obj="Error reading markets";
                	stateChanged=false;
	            }

                // Indicators and backtests are read only when their feature flags are on;
                // indicators come from the saved data and backtests from the list.
                if(ChartDefaults.alertsEnabled)
	                if(!readIndicators(saved))
		            {
	                	obj="Error reading indicators";
	                	stateChanged=false;
		            }

                if(ChartDefaults.autoScale)
	                if(!readBacktests(document))
		            {
	                	obj="Error reading backtests";
	                	stateChanged=false;
		            }
                
                // TEMPLATES is selected in the list document; templates is that document unless
                // the host supplied its own.
                document.selectSection("TEMPLATES", 0);
                if(!readTemplates(templates) || !readTemplateSettings(templates) || !readStocks(templates))
	            {
                	obj="Error reading templates and settings";
                	stateChanged=false;
	            }

                // Back to STANDARD for the broker readers; readBrokers must come before settings,
                // mids and soft orders, which all look brokers up in brokersByName.
                document.selectSection("STANDARD",0);
	            if(!readBrokers(document))
	            {
                	obj="Error reading brokers";
                	stateChanged=false;
	            }

	            if(!readBrokerMids(document))
	            {
                	obj="Error reading brokers mids";
                	stateChanged=false;
	            }
	            
	            if(!readBrokerSettings(document))
	            {
                	obj="Error reading broker settings";
                	stateChanged=false;
	            }

                if(!readDefinedOrders(document))
	            {
                	obj="Error reading defined orders";
                	stateChanged=false;
	            }

	            if(!readFutures(document))
	            {
                	obj="Error reading futures";
                	stateChanged=false;
	            }

	            if(!readPlugins(document))
              	{
                 	obj="Error reading plugins";
                 	stateChanged=false;
              	}

	        	if(!readLines(saved))
	        	{
	                obj="Error reading lines";
	                stateChanged=false;
	        	}
                
	            if(!readTexts(saved))
	            {
                	obj="Error reading texts";
                	stateChanged=false;
	            }

	            if(!readObjects(saved))
	            {
                	obj="Error reading objects";
                	stateChanged=false;
	            }

	            // Alerts are read before soft orders because readSoftOrders links orders to alerts
	            // through alertElements.
	            if(!readStudies(document))
	        	{
	                obj="Error reading studies";
	                stateChanged=false;
	        	}

	            if(!readAlerts(document))
	            {
                	obj="Error reading alerts";
                	stateChanged=false;
	            }

	            // The STOCKS rows inside the SOFTORDERS part give the instruments that soft orders
	            // refer to; readStocks fills a local list used only for that lookup.
	            document.selectSection("SOFTORDERS",0);
	        	ListStack vector=new ListStack();
	        	
	        	readStocks(vector,document);
	        	
	            if(!readSoftOrders(vector,document))
	            {
                	obj="Error reading soft orders";
                	stateChanged=false;
	            }
	            
	            document.selectSection("STANDARD",0);
	            if(!readHolidays(document))
	            {
                	obj="Error reading holidays";
                	stateChanged=false;
	            }
	            
	            if(!readUser(document))
	            {
	            	obj="Error reading user";
	            	stateChanged=false;
	            }

	            // The TIME block has its own catch: a bad time entry is logged but does not make
	            // readAll fail.
	            try
	            {
	            	if(document.hasSection("TIME"))
	            	{
	            		List synchroList=document.getColumn("TIME", "synchro");
	            		List leftList;
	            		if((leftList=document.getColumn("TIME", "left"))==null || synchroList==null)
	            			throw new Exception("Missing Fields in Time");

	            		// timeLeft comes from the first left value.
	            		app.timeLeft=Integer.parseInt((String)leftList.get(0));

	            		// The shared calendar is locked while it is refilled, since the push ping
	            		// handler reads it under the same lock.
	            		synchronized(DateUtils.calendar)
	            		{
	            			if(logger2.isLoggable(Level.INFO))
	            				logger2.log(Level.INFO,"Server time (GMT) = "+(String)synchroList.get(0));

	            			long serverTime=parseTimeValue((String)synchroList.get(0),true);
	            			DateUtils.fillCalendar(DateUtils.calendar,serverTime);
	            			// clockOffset is server minus local time in milliseconds; version is
	            			// that offset in whole hours, rounded, as 3.6E06 ms make one hour: an
	            			// offset of 7,195,000 ms gives 2.
	            			DateUtils.version=Math.round((DateUtils.clockOffset=DateUtils.calendar.getTime().getTime()-System.currentTimeMillis())/3.6E06F);
	            			DateUtils.currentTime=DateUtils.currentPackedTime();
	            		}
	            	}
	            }
	            catch(Exception exception)
	            {
	            	Exception exception1=exception;
	            	String message=exception.getMessage();
	            	ErrorLog.logWarning(logger2,"Read time",exception1);
	            	errorLog+="Read Time ---- "+message;
	            }

	        	// Plugins run in list order and the loop stops at the first one that returns
	        	// false.
	        	for(int p=0;stateChanged && p<app.plugIns.size();p++)
	            {
	                if(!(stateChanged=((PlugInInterface)app.plugIns.get(p)).readAdditionalData(document)))
	                	obj="Error reading data for plugin";
	            }
	        	
                // A failure becomes an exception so the single catch below sets the status and the
                // fallback timeLeft.
                if(!stateChanged)
                    throw new Exception(obj);

                requestResult=0;
            }
            catch(Exception exception)
            {
	    		Exception exception1=exception;
	    		if(errorResult!=0)
	    			requestResult=errorResult;
	    		else
	    			requestResult=-1;
	    		
            	ErrorLog.logWarning(logger2,"Read all",exception1);
                errorLog+="Read All ---- "+exception.getMessage();
                
                // On any failure timeLeft falls back to 15.
                app.timeLeft=15;
                System.out.println("Error occured reading all. TimeLeft is set to DEFAULT");
            }
        }
        return requestResult;
    }

    /**
     * Fetches a Broker for each BROKERS row and registers it in brokersByName by id. A missing
     * section counts as success. An unknown id or a bad number throws, and then every broker is
     * removed, including those registered earlier in this call.
     */
    private boolean readBrokers(SectionDocument document)
    {
        try
        {
			if(!document.hasSection("BROKERS"))
	            return true;
			
	    	List urlList=document.getColumn("BROKERS", "url");
	    	List portList=document.getColumn("BROKERS", "port");
	    	List idList=document.getColumn("BROKERS", "id");
	    	List brokerNames=document.getColumn("BROKERS", "name");
	    	List imageUrlList=document.getColumn("BROKERS", "imgurl");
	    	List accountChoiceList=document.getColumn("BROKERS", "accountchoice");
	    	List currencyList=document.getColumn("BROKERS", "currency");
	    	List gmtOffsetList=document.getColumn("BROKERS", "gmtoffset");
	    	List changeOrderAccountList=document.getColumn("BROKERS", "changeorderaccount");
	    	List loginformList=document.getColumn("BROKERS", "loginform");
	    	List useportfoliolist=document.getColumn("BROKERS", "useportfolio");
	    	List usecreditlist=document.getColumn("BROKERS", "usecredit");
	    	List usecashhistorylist=document.getColumn("BROKERS", "usecashhistory");
	    	List useportfoliosumlist=document.getColumn("BROKERS", "useportfoliosum");
	    	document.getColumn("BROKERS", "usealertsfororders");
	    	List useorderhistorylist=document.getColumn("BROKERS", "useorderhistory");
	    	List savesoftorderslist=document.getColumn("BROKERS", "savesoftorders");
	    	List displayordercharge=document.getColumn("BROKERS", "displayordercharge");
	    	List autologinlist=document.getColumn("BROKERS", "autologin");
	    	List oneaccountatatimelist=document.getColumn("BROKERS", "oneaccountatatime");
	    	List usetransactionhistorylist=document.getColumn("BROKERS", "usetransactionhistory");
	    	
	    	// Only url, port, id, name and imgurl are required; every other flag column keeps the
	    	// broker's current value when absent.
	    	if(urlList==null || portList==null || idList==null || brokerNames==null || imageUrlList==null)
	    		throw new Exception("Missing Fields in Brokers");
	    	
	    	for(int counter=0;counter<idList.size();counter++)
	        {
	            String id=(String)idList.get(counter);
	            Broker broker;
	            if((broker=Broker.getInstance(app,id))==null)
	                throw new Exception("Unable to found broker "+id+" in Brokers");
	            
	            // init runs before the fields are set, so the values from this row override
	            // whatever init assigns.
	            broker.init(app);
	            broker.url=(String)urlList.get(counter);
	            
                // An empty port means 0; any other text must parse as an integer.
                if(((String)portList.get(counter)).length()==0)
                    broker.port=0;
                else
                    broker.port=Integer.parseInt((String)portList.get(counter));
                
	            broker.id=id;
	            broker.name=(String)brokerNames.get(counter);
	            broker.imageurl=(String)imageUrlList.get(counter);
	            if(accountChoiceList!=null)
	            {
	                broker.accountchoice=((String)accountChoiceList.get(counter)).equals("t");
	            }
	            if(currencyList!=null)
	                broker.defaultcurrency=(String)currencyList.get(counter);

	            if(gmtOffsetList!=null)
	                broker.gmtoffset=Integer.parseInt((String)gmtOffsetList.get(counter));
	            
	            if(changeOrderAccountList!=null)
	                broker.canmodifyaccountfororders=((String)changeOrderAccountList.get(counter)).equals("t");

	            // One loginform flag sets both the login and the password requirement.
	            if(loginformList!=null)
	            {
	                broker.uselogintoconnect=((String)loginformList.get(counter)).equals("t");
	                broker.usepasswordtoconnect=((String)loginformList.get(counter)).equals("t");
	            }

	            if(useportfoliolist!=null)
	                broker.displayPortfolio=((String)useportfoliolist.get(counter)).equals("t");

	            if(usecashhistorylist!=null)
	                broker.usecashhistory=((String)usecashhistorylist.get(counter)).equals("t");

	            if(usecreditlist!=null)
	                broker.usecredit=((String)usecreditlist.get(counter)).equals("t");

	            if(useportfoliosumlist!=null)
	                broker.displayportfoliogeneraltable=((String)useportfoliosumlist.get(counter)).equals("t");
	            
	            if(useorderhistorylist!=null)
	            	broker.usepastorders=((String)useorderhistorylist.get(counter)).equals("t");
	            
	            if(savesoftorderslist!=null )
	            	broker.savesoftorders=((String)savesoftorderslist.get(counter)).equals("t");
	            
	            if(displayordercharge!=null )
	            	broker.displayordercharge=((String)displayordercharge.get(counter)).equals("t");
	            
	            if(autologinlist!=null )
	            	broker.autologin=((String)autologinlist.get(counter)).equals("t");

	            // oneaccountatatime is inverted: "t" means the account cannot change after
	            // connecting.
	            if(oneaccountatatimelist!=null )
	            	broker.canchangeaccountafterconnection=!(((String)oneaccountatatimelist.get(counter)).equals("t"));
	            
	            if(usetransactionhistorylist!=null)
	            	broker.displaytransactionshistory=((String)usetransactionhistorylist.get(counter)).equals("t");
	        
	            // A later row with the same id replaces the earlier entry.
	            app.brokersByName.put(broker.id,broker);
	        }

	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read brokers",exception1);
            errorLog+="Read Brokers ---- "+message;
            app.brokersByName.clear();
        }
        
    	return false;
    }

    /**
     * Applies per-broker limits and validation flags from BROKERSETTINGS to brokers already in
     * brokersByName; rows for unknown brokers are ignored. Unlike readBrokers, a failure does not
     * undo the settings already applied.
     */
    private boolean readBrokerSettings(SectionDocument document)
    {
        try
        {
            if(!document.hasSection("BROKERSETTINGS"))
	            return true;

	    	List brokerList=document.getColumn("BROKERSETTINGS", "brokerid");
	    	List loginList=document.getColumn("BROKERSETTINGS", "login");
	    	List maxamountList=document.getColumn("BROKERSETTINGS", "maxamount");
	    	List maxlotsList=document.getColumn("BROKERSETTINGS", "maxlots");
	    	List orderbookvalidationList=document.getColumn("BROKERSETTINGS", "orderbookvalidation");
	    	List orderticketvalidationList=document.getColumn("BROKERSETTINGS", "orderticketvalidation");
	    	List alertordersvalidationList=document.getColumn("BROKERSETTINGS", "alertordersvalidation");
	    	List lineordersvalidationList=document.getColumn("BROKERSETTINGS", "lineordersvalidation");
	    	List cancelordersvalidationList=document.getColumn("BROKERSETTINGS", "cancelordersvalidation");
	    	List closepositionvalidationList=document.getColumn("BROKERSETTINGS", "closepositionvalidation");
	    	List orderstateinfoList=document.getColumn("BROKERSETTINGS", "orderstateinfo");

	    	// cancelordersvalidation and closepositionvalidation are optional; every other column
	    	// is required.
	    	if(brokerList==null || loginList==null || maxamountList==null || maxlotsList==null || orderbookvalidationList==null 
	        			|| orderticketvalidationList==null || alertordersvalidationList==null || lineordersvalidationList==null || orderstateinfoList==null)
	    		throw new Exception("Missing Fields in Broker Settings");
	    	
	        Broker broker;
	        for(int i=0;i<brokerList.size();i++)
	        {
	            if(app.brokersByName.containsKey(brokerList.get(i)))
	            {
	            	broker=(Broker)app.brokersByName.get(brokerList.get(i));

	            	broker.login=(String)loginList.get(i);
	                
	    	        // A limit of 0 keeps the broker's current value rather than setting it to 0.
	    	        if(Float.parseFloat((String)maxamountList.get(i))!=0)
	    	        	broker.maxvaluesfororder=Float.parseFloat((String)maxamountList.get(i));
	    	        if(Integer.parseInt((String)maxlotsList.get(i))!=0)
	    	        	broker.maxlotforfutures=Integer.parseInt((String)maxlotsList.get(i));
	    	        
	    	        broker.orderbookwithoutvalidation=((String)orderbookvalidationList.get(i)).equals("t");
	    	        broker.orderticketwithoutvalidation=((String)orderticketvalidationList.get(i)).equals("t");
	    	        broker.orderalertswithoutvalidation=((String)alertordersvalidationList.get(i)).equals("t");
	    	        broker.orderlineswithoutvalidation=((String)lineordersvalidationList.get(i)).equals("t");

	    	        if(cancelordersvalidationList!=null)
	    	            broker.cancelorderswithoutvalidation=((String)cancelordersvalidationList.get(i)).equals("t");
	    	        
	    	        if(closepositionvalidationList!=null)
	    	            broker.closepositionwithoutvalidation=((String)closepositionvalidationList.get(i)).equals("t");

	    	        // orderstateinfo "none" gives mode 1, "executed" gives mode 2, anything else
	    	        // 0.
	    	        if(((String)orderstateinfoList.get(i)).equals("none"))
	    	        	broker.orderinfodisplaymode=1;
	    	        else if(((String)orderstateinfoList.get(i)).equals("executed"))
	    	        	broker.orderinfodisplaymode=2;
	    	        else
	    	        	broker.orderinfodisplaymode=0;
	            }
	        }

	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read broker settings",exception1);
            errorLog+="Read Broker Settings ---- "+message;
        }
        
    	return false;
    }
    
    /**
     * Builds each known broker's order capabilities as a two-level table: market id, then type, to
     * OrderInfo. Flags missing from the section stay at OrderInfo's defaults. A repeated market id
     * and type replaces the earlier entry, and every market id seen is recorded once in
     * brokersWithMids.
     */
    private boolean readBrokerMids(SectionDocument document)
    {
        try
        {
            if(!document.hasSection("BROKERMIDS"))
	            return true;

	    	List idList=document.getColumn("BROKERMIDS", "id");
	    	List midList=document.getColumn("BROKERMIDS", "mid");
	    	List typeList=document.getColumn("BROKERMIDS", "type");
	    	List srdList=document.getColumn("BROKERMIDS", "srd");
	    	List limList=document.getColumn("BROKERMIDS", "lim");
	    	List mktList=document.getColumn("BROKERMIDS", "mkt");
	    	List atpList=document.getColumn("BROKERMIDS", "atp");
	    	List stpList=document.getColumn("BROKERMIDS", "stp");
	    	List stplimList=document.getColumn("BROKERMIDS", "stplim");
	    	List dayList=document.getColumn("BROKERMIDS", "day");
	    	List untildateList=document.getColumn("BROKERMIDS", "untildate");
	    	List untilcancelList=document.getColumn("BROKERMIDS", "untilcancel");
	    	List repeatorderList=document.getColumn("BROKERMIDS", "repeatorder");
	    	List usetestorderList=document.getColumn("BROKERMIDS", "usetestorder");
	    	List usecreditList=document.getColumn("BROKERMIDS", "usecredit");
	    	List useupdatelist=document.getColumn("BROKERMIDS", "useupdate");
	
	    	if(idList==null || midList==null || typeList==null)
	    		throw new Exception("Missing Fields in Brokers MID");
	    	
	        Broker broker;

	        for(int counter=0;counter<idList.size();counter++)
	        {
		        if(app.brokersByName.containsKey(idList.get(counter)))
	            {
		        	broker=(Broker)app.brokersByName.get(idList.get(counter));

		        	String mid=(String)midList.get(counter);
		        	String type=(String)typeList.get(counter);

	                // The inner table for a market id is created on first use and shared by later
	                // rows with the same id.
	                if(!broker.orderinfos.containsKey(mid))
	                	broker.orderinfos.put(mid, new Hashtable());
	                
	                Hashtable typeInfos=(Hashtable)broker.orderinfos.get(mid);
	                
	                OrderInfo orderInfo=new OrderInfo();

	                if(srdList!=null)
	                	orderInfo.srd=((String)srdList.get(counter)).equals("t");

	                if(limList!=null)
	                	orderInfo.limit=((String)limList.get(counter)).equals("t");

	                if(mktList!=null)
	                	orderInfo.market=((String)mktList.get(counter)).equals("t");

	                if(atpList!=null)
	                	orderInfo.atp=((String)atpList.get(counter)).equals("t");

	                if(stpList!=null)
	                	orderInfo.stop=((String)stpList.get(counter)).equals("t");

	                if(stplimList!=null)
	                	orderInfo.stopLimit=((String)stplimList.get(counter)).equals("t");

	                if(dayList!=null)
	                	orderInfo.day=((String)dayList.get(counter)).equals("t");

	                if(untildateList!=null)
	                	orderInfo.untilDate=((String)untildateList.get(counter)).equals("t");

	                if(untilcancelList!=null)
	                	orderInfo.untilCancel=((String)untilcancelList.get(counter)).equals("t");

	                if(repeatorderList!=null)
	                	orderInfo.allowRepeat=((String)repeatorderList.get(counter)).equals("t");

	                if(usetestorderList!=null)
	                	orderInfo.useTest=((String)usetestorderList.get(counter)).equals("t");

	                if(usecreditList!=null)
	                	orderInfo.useCredit=((String)usecreditList.get(counter)).equals("t");

	                if(useupdatelist!=null)
	                	orderInfo.useUpdate=((String)useupdatelist.get(counter)).equals("t");

	                typeInfos.put(type,orderInfo);
	                
	                if(!app.brokersWithMids.contains(mid))
	                	app.brokersWithMids.add(mid);
		        }
	        }

	    	return true;
        }
		catch(Exception exception)
		{
    		String s="Read Brokers MID ---- "+exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read brokers MID",exception);
	    	errorLog+=s;
        }
        
    	return false;
    }

    /**
     * Reads FUTURES rows into ScheduledLabel entries stored in app.linkedStocks by id; rows whose
     * market is unknown are skipped. On any error the whole map is cleared and false returned,
     * without an errorLog entry.
     */
    private boolean readFutures(SectionDocument document)
    {
    	try
    	{
            if(!document.hasSection("FUTURES"))
	            return true;

	    	List stockidList=document.getColumn("FUTURES", "stockid");
	    	List tickerList=document.getColumn("FUTURES", "ticker");
	    	List nameList=document.getColumn("FUTURES", "name");
	    	List decimalsList=document.getColumn("FUTURES", "decimals");
	    	List marketidList=document.getColumn("FUTURES", "marketid");
	    	List isinList=document.getColumn("FUTURES", "isin");
	    	List opentimeList=document.getColumn("FUTURES", "opentime");
	    	List closetimeList=document.getColumn("FUTURES", "closetime");
	    	List longintraList=document.getColumn("FUTURES", "longintra");
	    	List expdateList=document.getColumn("FUTURES", "expdate");
	    	List currentCode=document.getColumn("FUTURES", "current_code");
	    	List nextCode=document.getColumn("FUTURES", "next_code");
	    	List chgtimeList=document.getColumn("FUTURES", "chgtime");
	    	List breakstartList=document.getColumn("FUTURES", "breakstart");
	    	List breakendList=document.getColumn("FUTURES", "breakend");

	    	// Only four columns are checked; current_code, next_code, chgtime and expdate are
	    	// still needed for every row with a known market, and an absent one ends in the catch.
	    	if(stockidList==null || tickerList==null || nameList==null || marketidList==null)
	    		throw new Exception("Missing Fields in Futures");
	    	
	        for(int counter=0;counter<stockidList.size();counter++)
	        {
	        	ScheduledLabel labelSeries;
	            (labelSeries=new ScheduledLabel()).isin=(String)stockidList.get(counter);
	            labelSeries.code=(String)tickerList.get(counter);
                
	            labelSeries.name=(String)nameList.get(counter);
	
	            if(decimalsList==null)
	            	labelSeries.decimals=2;
	            else
	            	labelSeries.decimals=Integer.parseInt((String)decimalsList.get(counter));
	
	            if(isinList!=null)
	            	labelSeries.symbol=(String)isinList.get(counter);
	
	            if(longintraList!=null)
	            	labelSeries.active=((String)longintraList.get(counter)).equals("t");
	
	            String marketId=(String)marketidList.get(counter);
	            labelSeries.description=marketId;

	            if(app.marketsById.containsKey(marketId))
	            {
	            	labelSeries.contract=(Market)app.marketsById.get(marketId);
	                if(opentimeList!=null && closetimeList!=null && labelSeries.contract!=null)
	                {
	                	if(((String)opentimeList.get(counter)).length() > 1)
	                		labelSeries.setLastTime(Integer.parseInt((String)opentimeList.get(counter)));

	                	if(((String)closetimeList.get(counter)).length() > 1)
	                		labelSeries.setAuctionTime(Integer.parseInt((String)closetimeList.get(counter)));
	                }

	                if(breakstartList!=null && breakendList!=null && labelSeries.contract!=null)
	                {
	                	if(((String)breakstartList.get(counter)).length() > 1)
	                		labelSeries.setCloseTime(Integer.parseInt((String)breakstartList.get(counter)));

	                	if(((String)breakendList.get(counter)).length() > 1)
	                		labelSeries.setOpenTime(Integer.parseInt((String)breakendList.get(counter)));
	                }
	                
                	// Every stored entry gets type FUT.
                	labelSeries.type="FUT";
	                
	                labelSeries.label=(String)currentCode.get(counter);
	                labelSeries.closingLabel=(String)nextCode.get(counter);
	                // An empty next code or "0" means no following contract and becomes null.
	                if (labelSeries.closingLabel.length() == 0 || labelSeries.closingLabel.equals("0"))
	                    labelSeries.closingLabel = null;
	                
	                labelSeries.closingAuctionTime=Integer.parseInt((String)chgtimeList.get(counter));
	                
	                // A non-zero expdate becomes 200000 plus expdate divided by 100 with integer
	                // division, e.g. 5099 gives 200050; 0 stays 0.
	                labelSeries.rank=Integer.parseInt((String)expdateList.get(counter));
	                if(labelSeries.rank != 0)
	                	labelSeries.rank=200000+labelSeries.rank/100;
	                
	                app.linkedStocks.put(labelSeries.isin,labelSeries);
	            }
	        }

	        return true;
        }
		catch(Exception exception)
		{
	    	ErrorLog.logWarning(logger2,"Read futures",exception);
	        app.linkedStocks.clear();
        }

	    return false;
	}

    /**
     * Loads each plugin named in PLUGINS and adds it to app.plugIns, with level 0 when the level
     * column is absent. Any failure clears every plugin, including ones loaded earlier in this
     * call.
     */
    private boolean readPlugins(SectionDocument document)
    {
        try
        {
            if(!document.hasSection("PLUGINS"))
	            return true;

	    	List nameList=document.getColumn("PLUGINS", "name");
	    	List levelList=document.getColumn("PLUGINS", "level");

	        if(nameList!=null)
	        {
		        for(int counter=0;counter<nameList.size();counter++)
		        {
		        	String name=(String)nameList.get(counter);
		        	int level=0;
		        	
		        	if(levelList!=null)
		        		level=Integer.parseInt((String)levelList.get(counter));
		        		
		        	// The class name is the name, a dot, the name again and "_2": name X gives
		        	// X.X_2. It is loaded through this class's loader without initialisation and
		        	// must implement PlugInInterface.
		        	Class<? extends PlugInInterface> plugInClass=Class.forName(name+"."+name+"_2",false,ServerDataLoader.class.getClassLoader()).asSubclass(PlugInInterface.class);
		        	PlugInInterface plugInInterface=plugInClass.newInstance();
	    			// The plugin is listed before setLevel and init, so it is already in
	    			// app.plugIns when init receives the controller.
	    			app.plugIns.add(plugInInterface);
	    			plugInInterface.setLevel(level);
	    			plugInInterface.init(app);
		        }
	        }

	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read plugins",exception1);
	    	errorLog+="Read PlugIns ---- "+message;
            app.plugIns.clear();
        }
        
    	return false;
    }

    /**
     * Builds a Market per MARKETS row, keyed by id in marketsById; markets not hidden are also
     * listed in shownMarketIds. Only id and name are required. On error marketsById and
     * derivativeMarkets are cleared and false returned.
     */
    private boolean readMarkets(SectionDocument document)
    {
        try
        {
            if(!document.hasSection("MARKETS"))
	            return true;

	    	List idList=document.getColumn("MARKETS", "id");
	    	List nameList=document.getColumn("MARKETS", "name");
	    	List currencyList=document.getColumn("MARKETS", "currency");
	    	List allowedList=document.getColumn("MARKETS", "allowed");
	    	List intradayList=document.getColumn("MARKETS", "intraday");
	    	List gmtList=document.getColumn("MARKETS", "gmt");
	    	List delayList=document.getColumn("MARKETS", "delay");
	    	List openingTimeList=document.getColumn("MARKETS", "opentime");
	    	List closingTimeList=document.getColumn("MARKETS", "closetime");
	    	List breakstartList=document.getColumn("MARKETS", "breakstart");
	    	List breakendList=document.getColumn("MARKETS", "breakend");
	    	List derivativeList=document.getColumn("MARKETS", "derivative");
	    	List bbaList=document.getColumn("MARKETS", "bbalevel");
	    	List intradayChartsList=document.getColumn("MARKETS", "intradaycharts");
	    	List preopentimeList=document.getColumn("MARKETS", "preopentime");
	    	List hideList=document.getColumn("MARKETS", "hide");
	    	List eodoffsetList=document.getColumn("MARKETS", "eodoffset");
	    	List novolumeList=document.getColumn("MARKETS", "novolume");
	    	List tradesforbiddenList=document.getColumn("MARKETS", "tradesforbidden");
	    	
	    	if(idList==null || nameList==null)
	    		throw new Exception("Missing Fields in Market");
	    	
	        for(int counter=0;counter<idList.size();counter++)
	        {
	        	// The id goes into name and the display name into code; later lookups use name.
	        	Market m;
	            (m=new Market()).name=(String)idList.get(counter);
	
	        	m.code=(String)nameList.get(counter);

	        	if(currencyList!=null)
	                m.zone=(String)currencyList.get(counter);
	        
	            if(gmtList!=null)
	            	m.timeScale=Integer.parseInt((String)gmtList.get(counter));
	
	        	// allowed and intraday default to true when their columns are absent.
	        	if(allowedList!=null)
		            m.hasVolume=((String)allowedList.get(counter)).equals("t");
	        	else
		            m.hasVolume=true;
	
	        	if(intradayList!=null)
		            m.isActive=((String)intradayList.get(counter)).equals("t");
	        	else
		            m.isActive=true;

	            // hasOpenMarket is set once any market has both flags and is never reset by this
	            // method.
	            if(m.hasVolume && m.isActive)
	                app.hasOpenMarket=true;
	            
	            // Defaults false, false, 5; bbalevel 1, 2 or 3 sets both flags with priority 1, 5
	            // or 10, and any other level keeps the defaults.
	            m.isExpired=false;
	            m.isFixed=false;
	            m.priority=5;
	            
	            if(bbaList!=null)
	            {
	                int bbaValue;
	            	if((bbaValue=Integer.parseInt((String)bbaList.get(counter)))==1)
		            {
		            	m.isExpired=true;
		            	m.isFixed=true;
		            	m.priority=1;
		            }
		            else if(bbaValue==2)
		            {
		            	m.isExpired=true;
		            	m.isFixed=true;
		            	m.priority=5;
		            }
		            else if(bbaValue==3)
		            {
		            	m.isExpired=true;
		            	m.isFixed=true;
		            	m.priority=10;
		            }
	            }
	            
	            if(delayList!=null)
	            {
	            	m.timeOffset=Integer.parseInt((String)delayList.get(counter));
	            }
	
	            if(tradesforbiddenList!=null)
	            {
	                boolean flag;
	            	m.dirty=flag=((String)tradesforbiddenList.get(counter)).equals("t");
	            }
	
	        	// preopentime defaults to the opening time when its column is absent.
	        	if(openingTimeList!=null)
		        {
	        		int preopentime=Integer.parseInt((String)openingTimeList.get(counter));
		        	if(preopentimeList!=null)
		        	{
		        		preopentime=Integer.parseInt((String)preopentimeList.get(counter));
		        	}
		            m.setStartTimes(Integer.parseInt((String)openingTimeList.get(counter)),preopentime);
		        }
	
	            if(closingTimeList!=null)
	                m.setEndTime(Integer.parseInt((String)closingTimeList.get(counter)));
	
	            // Break times are set only when both columns are present.
	            if(breakstartList!=null && breakendList!=null)
	            {
	                m.setOpenTime(Integer.parseInt((String)breakstartList.get(counter)));
	                m.setCloseTime(Integer.parseInt((String)breakendList.get(counter)));
	            }
	
	            if(derivativeList!=null)
                {
	                // derivative "t" sets isHoliday and also adds the market to derivativeMarkets.
	                if(m.isHoliday=((String)derivativeList.get(counter)).equals("t"))
	                    app.derivativeMarkets.add(m);
                }
	
	            // intradaycharts defaults to true when the column is absent.
	            if(intradayChartsList!=null)
	                m.isLocked=((String)intradayChartsList.get(counter)).equals("t");
	            else
	                m.isLocked=true;
	
	            if(hideList!=null)
	                m.isHidden=((String)hideList.get(counter)).equals("t");

	            if (eodoffsetList!=null)
	                m.position=Integer.parseInt((String)eodoffsetList.get(counter));

	            // novolume "t" sets refreshed, which makes the quote readers zero the volume for
	            // this market's instruments.
	            if(novolumeList!=null)
	                m.refreshed=((String)novolumeList.get(counter)).equals("t");
	
	            app.marketsById.put(m.name,m);
	
	            if(!m.isHidden)
	                app.shownMarketIds.add(m.name);
	        }

	        return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read market",exception1);
	    	errorLog+="Read Market ---- "+message;
            app.derivativeMarkets.clear();
            app.marketsById.clear();
        }
        
    	return false;
    }
    
    /**
     * Looks at the first MESSAGE row only. A message id above lastMessageId is recorded and shown
     * only when displayMessage is true and its market is "0" (also used when mid is absent) or a
     * known market. Because the id is recorded either way, a message skipped here is not shown by
     * a later call.
     */
    private boolean readMessage(SectionDocument document, boolean displayMessage)
    {
        try
        {
	    	if(!document.hasSection("MESSAGE"))
	    		return true;
	
	    	List idList=document.getColumn("MESSAGE", "id");
	    	List marketList=document.getColumn("MESSAGE", "mid");
	    	List bodyList=document.getColumn("MESSAGE", "body");
	    	
	    	if(idList!=null && bodyList!=null && idList.size() > 0 && bodyList.size() > 0)
	    	{
	    		int id=Integer.parseInt((String)idList.get(0));
	    		
	    		String market;
	    		
	    		if(marketList==null)
	    			market="0";
	    		else
	    			market=(String)marketList.get(0);
	    		
	    		boolean condition1=app.lastMessageId<id; // message not yet "read"
	    		if(condition1)
	    		{
	    			app.lastMessageId=id;
	    			
	    			boolean condition2=market.equals("0") || app.marketsById.containsKey(market);
	    			if(condition2 && displayMessage)
	    			{
			    		app.messageDialogs.showMessageDetailed((String)bodyList.get(0), TextsManager.getString("common.messagefromservertitle"), false, 0, null);
	    			}
	    		}
	    	}
	    	
	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read message",exception1);
	    	errorLog+="Read Message ---- "+message;
        }
        
    	return false;
    }
    
    /**
     * Passes the first refreshrate value to the refresh manager's minimum delay; an absent or
     * empty column changes nothing.
     */
    private boolean readConfigure(SectionDocument document)
    {
        try
        {
	    	if(!document.hasSection("CONFIGURE"))
	    		return true;
	
	    	List refreshrateList=document.getColumn("CONFIGURE", "refreshrate");
	    	
	    	if(refreshrateList!=null && refreshrateList.size() > 0)
	    	{
	            float refreshrate=Float.valueOf((String)refreshrateList.get(0)).floatValue();
	            app.getRefreshManager().setMinimumDelay(refreshrate);
	    	}
	    	
	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read configure",exception1);
	    	errorLog+="Read Configure ---- "+message;
        }
        
    	return false;
    }
    
	/**
	 * Posts a one-row SMSALERTS section holding balance.prefix and balance.phone and returns
	 * postRequest's status.
	 */
	public final int requestSmsAlerts(String url, String agent, SortableKey balance)
	{
		SectionDocument d=new SectionDocument();

        d.selectSection("STANDARD",0);
		String[] columnNames = new String[] { "prefix", "phone" };

		ListStack sectionNames = new ListStack();
		Hashtable columnMap = new Hashtable();

		d.setSectionData("SMSALERTS", sectionNames, columnMap);
		for(int i=0; i < columnNames.length; i++)
		{
			sectionNames.add(columnNames[i]);

			String s = columnNames[i];
			
			// Names starting with "$" are registered with the mark in sectionNames and without it
			// as map keys; neither name here has one, so keys equal the names.
			if(s.startsWith("$"))
				s = s.substring(1);

			columnMap.put(s, new ListStack());
		}

		ListStack prefixList = (ListStack)columnMap.get("prefix");
		prefixList.add(balance.prefix);

		ListStack phoneList = (ListStack)columnMap.get("phone");
		phoneList.add(balance.phone);
		
		return postRequest(url, agent, d, null, app);
	}
	
	/**
	 * Appends one Instrument2 per STOCKS row with a known market to stocks. A missing section
	 * leaves the list unchanged; on error the whole list is cleared, and with no return value
	 * callers see only an emptied list.
	 */
	private void readStocks(ListStack stocks, SectionDocument document)
	{
		try
		{
            if(!document.hasSection("STOCKS"))
	            return;
			
	    	List stockidList=document.getColumn("STOCKS", "stockid");
	    	List tickerList=document.getColumn("STOCKS", "ticker");
	    	List typeList=document.getColumn("STOCKS", "type");
	    	List nameList=document.getColumn("STOCKS", "name");
	    	List decimalsList=document.getColumn("STOCKS", "decimals");
	    	List marketidList=document.getColumn("STOCKS", "marketid");
	    	List isinList=document.getColumn("STOCKS", "isin");
	    	List opentimeList=document.getColumn("STOCKS", "opentime");
	    	List closetimeList=document.getColumn("STOCKS", "closetime");
	    	List longintraList=document.getColumn("STOCKS", "longintra");
	    	List breakstartList=document.getColumn("STOCKS", "breakstart");
	    	List breakendList=document.getColumn("STOCKS", "breakend");

	    	if(stockidList==null || tickerList==null || nameList==null || marketidList==null)
	    		throw new Exception("Missing Fields in Read Stocks");
	    	
	        for(int counter=0;counter<stockidList.size();counter++)
	        {
	    		Instrument2 stock;
	
	            (stock=new Instrument2()).isin=(String)stockidList.get(counter);
	            stock.code=(String)tickerList.get(counter);
	            stock.name=(String)nameList.get(counter);
	
	            if(decimalsList==null)
	            	stock.decimals=2;
	            else
	            	stock.decimals=Integer.parseInt((String)decimalsList.get(counter));
	
	            if(isinList!=null)
	            	stock.symbol=(String)isinList.get(counter);
	
	            if(longintraList!=null)
	            	stock.active=((String)longintraList.get(counter)).equals("t");
	
	            String marketId=(String)marketidList.get(counter);
	            stock.description=marketId;

	            if(app.marketsById.containsKey(marketId))
	            {
	            	stock.contract=(Market)app.marketsById.get(marketId);
	                if(opentimeList!=null && closetimeList!=null && stock.contract!=null)
	                {
	                	if(((String)opentimeList.get(counter)).length() > 1)
	                		stock.setLastTime(Integer.parseInt((String)opentimeList.get(counter)));

	                	if(((String)closetimeList.get(counter)).length() > 1)
	                		stock.setAuctionTime(Integer.parseInt((String)closetimeList.get(counter)));
	                }

	                if(breakstartList!=null && breakendList!=null && stock.contract!=null)
	                {
	                	if(((String)breakstartList.get(counter)).length() > 1)
	                		stock.setCloseTime(Integer.parseInt((String)breakstartList.get(counter)));

	                	if(((String)breakendList.get(counter)).length() > 1)
	                		stock.setOpenTime(Integer.parseInt((String)breakendList.get(counter)));
	                }
                    
                    // type defaults to OTHER when the column is absent.
                    if(typeList!=null)
                    	stock.type=(String)typeList.get(counter);
                    else
                    	stock.type="OTHER";

                    stocks.add(stock);
	            }
	        }
		}
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read stocks",exception1);
	    	errorLog+="Read Stocks ---- "+message;
            stocks.clear();
        }
	    
	    return;
	}

	/**
	 * Sets the account login from the first uid value, if any; a missing section counts as
	 * success.
	 */
	private boolean readUser(SectionDocument document)
	{
        try
        {
	    	if(!document.hasSection("USER"))
	    		return true;
	
	    	List uidList=document.getColumn("USER", "uid");
	    	
	    	if(uidList!=null && uidList.size() > 0)
	    	{
	    		app.account.login=(String)uidList.get(0);
	    	}
	    	
	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read user",exception1);
	    	errorLog+="Read User ---- "+message;
        }
        
    	return false;
	}
	
	/**
	 * Turns ALERTS rows into AlertSeries entries appended to app.alertElements. Rows sharing an
	 * aid share one Alert, created from the first such row, which also supplies the alert-level
	 * fields; each row supplies its own series fields. On error alertElements is cleared and false
	 * returned.
	 */
	private boolean readAlerts(SectionDocument document)
	{
        // Local list used only to group rows by aid within this call.
        ListStack alerts=new ListStack();
        try
        {
	    	if(!document.hasSection("ALERTS"))
	    		return true;
	
	    	List aidList=document.getColumn("ALERTS", "aid");
	    	List graphidList=document.getColumn("ALERTS", "graphid");
	    	List indic1List=document.getColumn("ALERTS", "indic1");
	    	List indiclineList1=document.getColumn("ALERTS", "indicline1");
	    	List indic2List=document.getColumn("ALERTS", "indic2");
	    	List indiclineList2=document.getColumn("ALERTS", "indicline2");
	    	List greaterList=document.getColumn("ALERTS", "greater");
	    	List allcrossingsList=document.getColumn("ALERTS", "allcrossings");
	    	List strictlyList=document.getColumn("ALERTS", "strictly");
	    	List visualtypeList=document.getColumn("ALERTS", "visualtype");
	    	List valueList=document.getColumn("ALERTS", "value");
	    	List lineidList=document.getColumn("ALERTS", "lineid");
	    	List offlineList=document.getColumn("ALERTS", "offline");
	    	List smsList=document.getColumn("ALERTS", "sms");
	    	List endOfPeriodList=document.getColumn("ALERTS", "endofperiod");
	    	List previousPeriodList=document.getColumn("ALERTS", "prevperiod");
	    	List alwaysActiveList=document.getColumn("ALERTS", "alwaysactive");
	    	List gmtList=document.getColumn("ALERTS", "gmt");
	
	    	if(aidList==null || graphidList==null || indic1List==null || indiclineList1==null
	    				|| indic2List==null || indiclineList2==null || greaterList==null || valueList==null || lineidList==null
	    				|| allcrossingsList==null || strictlyList==null || visualtypeList==null)
	    		throw new Exception("Missing Fields in Alerts");

	    	if(aidList.size() > 0)
	    	    app.hasAlerts=true;
	    	
	        for(int counter=0;counter<aidList.size();counter++)
	        {
	    		AlertSeries item=new AlertSeries(app);
	    		int id=Integer.parseInt((String)aidList.get(counter));
	    		
	    		for(int counter2=0;counter2<alerts.size();counter2++)
	    		{
	    			Alert alert;
	    			if((alert=(Alert)alerts.get(counter2)).id==id)
	    			{
	    				item.chart=alert;
	    				break;
	    			}
	    		}

	    		if(item.chart==null)
	    		{
	                Alert alert;
	                (alert=new Alert(app)).id=id;
	    		    // nextAlertId stays above every id read: e.g. nextAlertId 1 and ids 3 and 7
	    		    // leave it at 8.
	    		    app.nextAlertId=Math.max(app.nextAlertId,id+1);
	    			item.chart=alert;
	    			alerts.add(alert);

	    			alert.alertType=Integer.parseInt((String)visualtypeList.get(counter));
	    			
	    			if(offlineList!=null)
	    				alert.repeating=((String)offlineList.get(counter)).equals("t");

	                if(endOfPeriodList!=null)
	    			    alert.endOfPeriod=((String)endOfPeriodList.get(counter)).equals("t");

	    			if(smsList!=null)
	    				alert.enabled=((String)smsList.get(counter)).equals("t");
	    			
	    			if(alwaysActiveList!=null)
	    				alert.disabled=((String)alwaysActiveList.get(counter)).equals("t");
	    			
	    			if(gmtList!=null)
	    				alert.timeMode=Integer.parseInt((String)gmtList.get(counter));
	    		}
	    		// greater, strictly and allcrossings are stored in visible, enabled and selected;
	    		// writeAlerts writes them back from the same fields.
	    		item.threshold=Float.valueOf((String)valueList.get(counter));
	    		item.visible=((String)greaterList.get(counter)).equals("t");
	    		item.enabled=((String)strictlyList.get(counter)).equals("t");
	    		item.selected=((String)allcrossingsList.get(counter)).equals("t");

	    		item.plotHeight=Integer.parseInt((String)graphidList.get(counter));
	    		item.primaryId=Integer.parseInt((String)indic1List.get(counter));
	    		item.secondaryId=Integer.parseInt((String)indic2List.get(counter));
	    		item.alertIndex=Integer.parseInt((String)lineidList.get(counter));
	    		item.primaryIndex=Integer.parseInt((String)indiclineList1.get(counter));
	    		item.secondaryIndex=Integer.parseInt((String)indiclineList2.get(counter));
	    		
	    		if (previousPeriodList != null)
	    		   item.loaded=((String)previousPeriodList.get(counter)).equals("t");
	    		
	    	    app.alertElements.add(item);
	        }
	    	
	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		ErrorLog.logWarning(logger2,"Read alerts",exception1);

    		app.alertElements.clear();
        }
        
    	return false;
	}
	
	/**
	 * Recreates saved soft orders: each row finds its broker, account and instrument, opens a
	 * position and creates an order through the broker's manager. It reads brokersByName and
	 * alertElements, so readBrokers and readAlerts must run first. An error stops at that row,
	 * keeps the orders already created and returns false.
	 */
	private boolean readSoftOrders(ListStack vector, SectionDocument document)
	{
        try
        {
	    	if(!document.hasSection("SOFTORDERS"))
	    		return true;
	
	    	List brokerList=document.getColumn("SOFTORDERS", "broker");
	    	List accountList=document.getColumn("SOFTORDERS", "account");
	    	List orderidList=document.getColumn("SOFTORDERS", "orderid");
	    	List alertidList=document.getColumn("SOFTORDERS", "alertid");
	    	List directionList=document.getColumn("SOFTORDERS", "direction");
	    	List qtyList=document.getColumn("SOFTORDERS", "qty");
	    	List stockidList=document.getColumn("SOFTORDERS", "stockid");
	    	List limList=document.getColumn("SOFTORDERS", "lim");
	    	List stpList=document.getColumn("SOFTORDERS", "stp");
	    	List typeList=document.getColumn("SOFTORDERS", "type");
	    	List dateList=document.getColumn("SOFTORDERS", "date");
	    	List expiryList=document.getColumn("SOFTORDERS", "expiry");
	    	List paymentList=document.getColumn("SOFTORDERS", "payment");
	
	    	if(brokerList==null || accountList==null || orderidList==null || alertidList==null
	    			|| directionList==null || qtyList==null || stockidList==null || limList==null
	    			|| stpList==null || typeList==null || dateList==null || expiryList==null 
	    			|| paymentList==null)
	    		throw new Exception("Missing Fields in Soft Orders");
	
	    	for(int counter=0;counter<brokerList.size();counter++)
	        {
	    	    Broker broker=(Broker)app.brokersByName.get(brokerList.get(counter));

	            Account account=broker.getManager().getAccount((String)accountList.get(counter));

                Instrument2 stock=null;
	    		// The instrument comes from vector by id; with no match stock stays null and is
	    		// passed on as null.
	    		for(Instrument2 candidate : (Iterable<Instrument2>)vector)
		    	{
                    if(candidate.isin.equals(stockidList.get(counter)))
	    			{
	                    stock=candidate;
				    	break;
				    }
	    		}
                
                Position position;
                // Any payment other than CASH uses openSrdPosition when the account is an
                // InstrumentContainer; otherwise the manager fetches or creates the position.
                if(!((String)paymentList.get(counter)).equals("CASH") && account instanceof InstrumentContainer)
	                position=((ProOrderManager)broker.getManager()).openSrdPosition((InstrumentContainer)account, stock); 
                else
	                position=broker.getManager().getOrCreatePosition(account, stock);

	            // Every recreated order starts with status 18 before its fields are set.
	            Order order;
                (order=broker.getManager().createOrder(position)).setStatus(18);
	            order.setId((String)orderidList.get(counter));
	            order.setType((String)typeList.get(counter));
	            order.setBuy(((String)directionList.get(counter)).equals("BUY"));

	            // The quantity is taken as its absolute value; the direction comes only from the
	            // BUY text.
	            order.setVolume(Math.abs(Float.parseFloat((String)qtyList.get(counter))));

	            double lim=Double.parseDouble((String)limList.get(counter));
	            double stp=Double.parseDouble((String)stpList.get(counter));
	
	            // Only LIM, STP and STPLIM use the price columns; other types ignore lim and stp,
	            // which must still parse.
	            if(order.getType().equals("LIM"))
	                order.setLimit(lim);

	            if(order.getType().equals("STP"))
	                order.setStop(stp);
	            
	            if(order.getType().equals("STPLIM"))
	                order.setStopLimit(stp,lim);
	
	            order.setDate(parseTimeValue((String)dateList.get(counter), false));
	            
				// expiry -1, 0 or empty means no time limit; anything else is parsed as a date.
				if(((String)expiryList.get(counter)).equals("-1") 
						|| ((String)expiryList.get(counter)).equals("0")
						|| ((String)expiryList.get(counter)).equals(""))
					order.setValidity(TimeLimit.noLimit);
				else
				{	
					long expiry=parseTimeValue((String)expiryList.get(counter),false);
					order.setValidity(new DateValue(expiry));
				}

				int id;

	            // alertid -1 means no alert; otherwise the first series whose Alert has that id
	            // links order and alert both ways.
	            if((id=Integer.parseInt((String)alertidList.get(counter)))!=-1)
	            {
	            	for(int counter2=0;counter2<app.alertElements.size();counter2++)
	            	{
	            		Instrument condition;
	            		Alert alert;
	            		if((alert=(condition=(Instrument)app.alertElements.get(counter2)).chart)!=null && alert.id==id)
	            		{
	            		    order.setData("alert",alert);
	            		    alert.order=order;
	            			break;
	            		}
	            	}
	            }
	        }

	        return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read soft orders",exception1);
	    	errorLog+="Read Soft Orders ---- "+message;
        }
        
    	return false;
	}
	
	/**
	 * Builds the holiday rules in DateUtils. Each row lists market ids separated by ';'. With a
	 * time of 0 or no time column the row's date is a full-day holiday collected into dayRules;
	 * otherwise the parsed date plus the time goes into timeRules. Arrays are sorted per market
	 * and replace earlier ones for that market. On error both rule maps are emptied.
	 */
	private static boolean readHolidays(SectionDocument document)
	{
		Hashtable hashtable;
	 	Hashtable hashtable1;
	 	
	 	hashtable=new Hashtable();
	 	hashtable1=new Hashtable();

        try
        {
	    	if(!document.hasSection("HOLIDAYS"))
	    		return true;
	
	    	List timeList=document.getColumn("HOLIDAYS", "time");
	    	List dateList=document.getColumn("HOLIDAYS", "date");
	    	List marketList=document.getColumn("HOLIDAYS", "midlist");
	
	    	if(dateList==null || marketList==null)
	    		throw new Exception("Missing Fields in Holidays");
	    	
	        for(int counter=0;counter<dateList.size();counter++)
	        {
		    	// Tokens are trimmed, so "A; B" gives markets A and B.
		    	for(StringTokenizer stringTokenizer=new StringTokenizer(
		    					(String)marketList.get(counter),";",false); stringTokenizer.hasMoreTokens();)
		    	{
		    		String callSetting=stringTokenizer.nextToken().trim();
		    		
		    		int time=0;
		    		if(timeList!=null)
		    			time=Integer.parseInt((String)timeList.get(counter));
		    		
		    		if(time==0)
		    		{
				    	if(!hashtable.containsKey(callSetting))
				    		hashtable.put(callSetting,new ListStack());
				    	 
			    		ListStack stack;
				    	(stack=(ListStack)hashtable.get(callSetting)).add(dateList.get(counter));
		    		}
		    		else
		    		{
				    	if(!hashtable1.containsKey(callSetting))
				    		hashtable1.put(callSetting,new ListStack());
				    	
				    	long date=parseTimeValue((String)dateList.get(counter),false);
				    	
			    		ListStack stack;
				    	(stack=(ListStack)hashtable1.get(callSetting)).add(new Long(date+time));
		    		}
		    	}
	        }
	
	    	Enumeration enumeration;
	    	for(enumeration=hashtable.keys();enumeration.hasMoreElements();)
	    	{
	    		String callSetting=(String)enumeration.nextElement();
	            
	    		ListStack vt;
	    		// Dates are kept as strings until here, then parsed and reduced to day integers
	    		// before sorting.
	    		int[] ai=new int[(vt=(ListStack)hashtable.get(callSetting)).size()];
	    		for(int i=0;i<ai.length;i++)
	    			ai[i]=DateUtils.toDateInt(parseTimeValue((String)vt.get(i),false));

	    		Arrays.sort(ai);
	    		DateUtils.dayRules.put(callSetting,ai);
	    	}
	    	
	    	for(enumeration=hashtable1.keys();enumeration.hasMoreElements();)
	    	{
	    		String callSetting=(String)enumeration.nextElement();

	    		ListStack vt;
	    		long[] aj=new long[(vt=(ListStack)hashtable1.get(callSetting)).size()];
	    		for(int i=0;i<aj.length;i++)
	    			aj[i]=((Long)vt.get(i)).longValue();
	    		
	    		Arrays.sort(aj);
	    		DateUtils.timeRules.put(callSetting,aj);
	    	}

	    	return true;
        }
		catch(Exception exception)
		{
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read holidays",exception1);
	    	errorLog+="Read Holidays ---- "+message;
	    	
	        DateUtils.dayRules.clear();
	        DateUtils.timeRules.clear();
        }

    	return false;
	}
	
	/**
	 * Stores decoded, non-empty comments per stock id in app.studyComments; without a comments
	 * column nothing is stored. On error the whole map is cleared.
	 */
	private boolean readStudies(SectionDocument document)
    {
		try
		{
	    	if(!document.hasSection("STUDIES"))
	    		return true;

	    	List stockidList=document.getColumn("STUDIES", "stockid");
	    	List commentsList=document.getColumn("STUDIES", "comments");
	    	
	    	if(stockidList==null)
	    		throw new Exception("Missing Fields in Studies");
	    	
	        for(int counter=0;counter<stockidList.size();counter++)
	        {
	        	String stockid=(String)stockidList.get(counter);
	        	
	        	if(commentsList!=null)
	        	{
	        		String str;
	        		if(!(str=decodeChars((String)commentsList.get(counter))).equals(""))
		    	        app.studyComments.put(stockid,str);
	        	}
	        }

	        return true;
		}
        catch(Exception exception)
        {
    		Exception exception1=exception;
    		String message=exception.getMessage();
	    	ErrorLog.logWarning(logger2,"Read studies",exception1);
	    	errorLog+="Read Studies ---- "+message;
	    	
    		app.studyComments.clear();
    	}
    	return false;
    }

	/**
	 * Writes the ALERTS section from a copy of app.alerts without repeating alerts, alerts whose
	 * order has no broker, and alerts whose order carries a drawing object when its broker does
	 * not save soft orders. Each AlertSeries becomes one row.
	 */
	private void writeAlerts(SectionDocument document)
    {
        String[] columnNames=new String[]
        {
            "aid","graphid","indic1","indicline1","indic2","indicline2","greater","strictly","allcrossings","offline","sms","value","lineid","visualtype","alwaysactive","previousperiod","endofperiod","gmt"
        };
        
    	// The clone is filtered while app.alerts is iterated, so removals do not shift the loop
    	// indices.
    	ListStack alerts=(ListStack)app.alerts.clone();

        for(int i=0; i < app.alerts.size(); i++)
            if(((Alert)app.alerts.get(i)).repeating)
                alerts.remove(app.alerts.get(i));

        for(int i=0; i < app.alerts.size(); i++)
            if(((Alert)app.alerts.get(i)).order!=null)
                if(((Alert)app.alerts.get(i)).order.getBroker() == null)
                    alerts.remove(app.alerts.get(i));
                else
                {
                    Broker broker=((Alert)app.alerts.get(i)).order.getBroker();
                    if(!broker.savesoftorders)
                        if(((Alert)app.alerts.get(i)).order.getData("drawingObject")!=null)
		                	alerts.remove(app.alerts.get(i));
                }
        if (!app.hasAlerts)
            alerts.size();

    	ListStack sectionNames=new ListStack();
    	Hashtable columnMap=new Hashtable();

    	document.setSectionData("ALERTS",sectionNames,columnMap);

    	for(int i=0;i<columnNames.length;i++)
    	{
    	    sectionNames.add(columnNames[i]);
            
            String s=columnNames[i];
    	    if(s.startsWith("$"))
    	        s=s.substring(1);

    	    columnMap.put(s,new ListStack());
    	}

    	// With nothing left, one placeholder row of -1 and f gives every column exactly one value,
    	// so the section is still sent with equal-length columns.
    	if(alerts.size()==0)
        {
        	ListStack aidList=(ListStack)columnMap.get("aid");
        	aidList.add("-1");

        	ListStack graphidList=(ListStack)columnMap.get("graphid");
        	graphidList.add("-1");

        	ListStack indic1List=(ListStack)columnMap.get("indic1");
        	indic1List.add("-1");

        	ListStack indiclineList1=(ListStack)columnMap.get("indicline1");
        	indiclineList1.add("-1");

        	ListStack indic2List=(ListStack)columnMap.get("indic2");
        	indic2List.add("-1");

        	ListStack indiclineList2=(ListStack)columnMap.get("indicline2");
        	indiclineList2.add("-1");

        	ListStack greaterList=(ListStack)columnMap.get("greater");
        	greaterList.add("f");

        	ListStack strictlyList=(ListStack)columnMap.get("strictly");
        	strictlyList.add("f");

        	ListStack allCrossingsList=(ListStack)columnMap.get("allcrossings");
        	allCrossingsList.add("f");

        	ListStack offlineList=(ListStack)columnMap.get("offline");
        	offlineList.add("f");

        	ListStack smsList=(ListStack)columnMap.get("sms");
        	smsList.add("f");

        	ListStack previousPeriodList=(ListStack)columnMap.get("previousperiod");
        	previousPeriodList.add("f");

        	ListStack endOfPeriodList=(ListStack)columnMap.get("endofperiod");
        	endOfPeriodList.add("f");

        	ListStack noAlertingList=(ListStack)columnMap.get("visualtype");
        	noAlertingList.add("-1");
        	
        	ListStack valueList=(ListStack)columnMap.get("value");
        	valueList.add("-1");
        	
        	ListStack alwaysactiveList=(ListStack)columnMap.get("alwaysactive");
        	alwaysactiveList.add("f");
        	
        	ListStack lineidList=(ListStack)columnMap.get("lineid");
        	lineidList.add("-1");
        	
        	ListStack timeModeList=(ListStack)columnMap.get("gmt");
        	timeModeList.add("-1");
        	
        	return;
        }
    	
		for(int i=0; i < alerts.size(); i++)
		{
			Alert alert=(Alert)alerts.get(i);
			// Series fields go to greater, strictly and allcrossings from visible, enabled and
			// selected, mirroring readAlerts.
			for(int x=0; x<alert.items.size(); x++)
			{
	    		AlertSeries item=(AlertSeries)alert.items.get(x);

	    		ListStack aidList=(ListStack)columnMap.get("aid");
	    		aidList.add(String.valueOf(alert.id));
	    		
	    		ListStack graphidList=(ListStack)columnMap.get("graphid");
	    		graphidList.add(String.valueOf(item.study.chartLevel));
	    		
	    		ListStack indic1List=(ListStack)columnMap.get("indic1");
	    		indic1List.add(String.valueOf(item.primary.type));
	    		
	    		ListStack indiclineList1=(ListStack)columnMap.get("indicline1");
	    		indiclineList1.add(String.valueOf(item.primaryIndex));
	    		
	    		ListStack indic2List=(ListStack)columnMap.get("indic2");
	    		if(item.secondary!=null)
	    	        indic2List.add(String.valueOf(item.secondary.type));
	    		else
	    	        indic2List.add("-1");
	    		
	    		ListStack indiclineList2=(ListStack)columnMap.get("indicline2");
	    		if(item.secondary!=null)
	    	        indiclineList2.add(String.valueOf(item.secondaryIndex));
	    		else
	    	        indiclineList2.add("-1");
	
	    		ListStack greaterList=(ListStack)columnMap.get("greater");
	    		greaterList.add((item.visible?new String("t"):new String("f")));
	    		
	    		ListStack strictlyList=(ListStack)columnMap.get("strictly");
	    		strictlyList.add((item.enabled?new String("t"):new String("f")));
	    
	    		ListStack allcrossingsList=(ListStack)columnMap.get("allcrossings");
	    		allcrossingsList.add((item.selected?new String("t"):new String("f")));
	
	    		ListStack offlineList=(ListStack)columnMap.get("offline");
	    		offlineList.add(alert.repeating?new String("t"):new String("f"));

	    		ListStack smsList=(ListStack)columnMap.get("sms");
	    		smsList.add(alert.enabled?new String("t"):new String("f"));

	    		ListStack previousPeriodList=(ListStack)columnMap.get("previousperiod");
	    		previousPeriodList.add(item.loaded?new String("t"):new String("f"));
	
	    		ListStack endOfPeriodList=(ListStack)columnMap.get("endofperiod");
	    		endOfPeriodList.add((alert.endOfPeriod?new String("t"):new String("f")));
	
	    		ListStack noAlertingList=(ListStack)columnMap.get("visualtype");
	    		noAlertingList.add(String.valueOf(item.chart.alertType));
	    		
	    		ListStack valueList=(ListStack)columnMap.get("value");
	    		valueList.add(String.valueOf(item.threshold));
	    		
	    		ListStack alwaysactiveList=(ListStack)columnMap.get("alwaysactive");
	    		alwaysactiveList.add(alert.disabled ? "t" : "f");
	    		
	    		ListStack lineidList=(ListStack)columnMap.get("lineid");
	    		// lineid is -1 when the series has no symbol or its mode2 is 3, else the symbol's
	    		// slot.
	    		if(item.symbol==null || item.symbol.mode2==3)
	    	        lineidList.add("-1");
	    		else
	    	        lineidList.add(String.valueOf(item.symbol.slot));
	    		
	    		ListStack timeModeList=(ListStack)columnMap.get("gmt");
	    		timeModeList.add(String.valueOf(alert.timeMode));
	    	}
	    }
    }
	
	/**
	 * Writes a TEMPLATES row with the template index, name and a static flag, "r" for a full
	 * template and "f" otherwise. Only the non-full form also writes SETTINGS rows from
	 * state.pending and TEMPLATESTOCKS rows from state.history. Names starting with "$" keep the
	 * mark in sectionNames but not as map keys, so the writers use "name" and "value".
	 */
	private static void writeTemplates(SectionDocument document, ModelState state, boolean fullTemplate)
    {
    	String[] columnNames=new String[] { "id", "$name", "static"};

    	ListStack sectionNames=new ListStack();
    	Hashtable columnMap=new Hashtable();

    	document.setSectionData("TEMPLATES",sectionNames,columnMap);

    	for(int i=0;i<columnNames.length;i++)
    	{
    	    sectionNames.add(columnNames[i]);

            String s=columnNames[i];
    	    if(s.startsWith("$"))
    	        s=s.substring(1);
    	    
    	    columnMap.put(s,new ListStack());
    	}
        
    	ListStack idList=(ListStack)columnMap.get("id");
    	idList.add(String.valueOf(state.index));

    	ListStack nameList=(ListStack)columnMap.get("name");
    	nameList.add(String.valueOf(state.name));
    	
    	ListStack strangeList=(ListStack)columnMap.get("static");
    	
    	if(fullTemplate)
    	{
    		strangeList.add("r");
    	}
    	else
    	{
    		strangeList.add("f");
    		
        	columnNames=new String[] {"tid", "id", "type", "$value" };

        	sectionNames=new ListStack();
        	columnMap=new Hashtable();

        	document.setSectionData("SETTINGS",sectionNames,columnMap);

        	for(int i=0;i<columnNames.length;i++)
        	{
        	    sectionNames.add(columnNames[i]);

                String s=columnNames[i];
        	    if(s.startsWith("$"))
        	        s=s.substring(1);
        	    
        	    columnMap.put(s,new ListStack());
        	}

        	NamedRange setting;
        	for(int i=0;i<state.pending.size();i++)
        	{
        	    // Each pending NamedRange gives id from startIndex, type from endIndex and value
        	    // from label, all tagged with the template index.
        	    setting=(NamedRange)state.pending.get(i);
        		
            	ListStack tidList=(ListStack)columnMap.get("tid");
            	tidList.add(state.index);
            	
            	ListStack idList1=(ListStack)columnMap.get("id");
            	idList1.add(String.valueOf(setting.startIndex));

            	ListStack typeList=(ListStack)columnMap.get("type");
            	typeList.add(String.valueOf(setting.endIndex));
        		
            	ListStack valueList=(ListStack)columnMap.get("value");
            	valueList.add(setting.label);
        	}
        	
	    	columnNames=new String[] {"tid","num", "stockid" };

        	sectionNames=new ListStack();
        	columnMap=new Hashtable();

        	document.setSectionData("TEMPLATESTOCKS",sectionNames,columnMap);

        	for(int i=0;i<columnNames.length;i++)
        	{
        	    sectionNames.add(columnNames[i]);

                String s=columnNames[i];
        	    if(s.startsWith("$"))
        	        s=s.substring(1);
        	    
        	    columnMap.put(s,new ListStack());
        	}

        	// num is the stock's position in history, so the order survives: the third stock gets
        	// num 2.
        	for(int i=0;i<state.history.size();i++)
        	{
        		Instrument2 stock=(Instrument2)state.history.get(i);
        		
            	ListStack tidList=(ListStack)columnMap.get("tid");
            	tidList.add(state.index);
            	
            	ListStack numList=(ListStack)columnMap.get("num");
            	numList.add(String.valueOf(i));

            	ListStack stockidList=(ListStack)columnMap.get("stockid");
            	stockidList.add(stock.isin);
        	}
    	}
    }
	
	/**
	 * Posts a document holding only the template sections and returns postRequest's status.
	 */
	public final int saveTemplates(String url, String agent, ModelState templateState, boolean fullTemplate)
	{
		SectionDocument document=new SectionDocument();

        document.selectSection("STANDARD",0);

        writeTemplates(document,templateState,fullTemplate);
			
        return postRequest(url,agent,document,null,app);
	}

	/**
	 * Clears the stop flag and the push subscriptions before the list is read again (a new login
	 * after an abort), so push can start once more.
	 */
	public final void reset()
	{
		stopped=false;
		pushParams=new Hashtable();
		pushParams.put("0",String.valueOf(1));
		pushVersion=String.valueOf(1);
	}

	/**
	 * Keep-alive: a GET to the base URL with the key. Returns the trimmed reply, or null when the
	 * request failed.
	 */
	public final String fetchSession()
	{
		String[] read=new String[1];
		if(getData(false,app.applet.getBaseUrl()+"?key="+app.applet.key,null,read)!=0 || read[0]==null)
			return null;
		return read[0].trim();
	}

	/**
	 * Statistics and options requests: their replies have no parser in the client, so only the
	 * status of the GET is returned.
	 */
	public final int readStats(String category, String url, String key, String options)
	{
		// e.g. category C, key K and options "a=1" give url?key=K&category=C&a=1; null or empty
		// options add nothing.
		String[] read=new String[1];
		return getData(false,url+"?key="+key+"&category="+category+(options!=null && options.length()>0 ? "&"+options : ""),null,read);
	}

	/**
	 * GETs the url as given and returns only the status; the reply is discarded.
	 */
	public final int readOptions(String url, String category)
	{
		String[] read=new String[1];
		return getData(false,url,null,read);
	}

	/**
	 * Builds and posts the full save document: template settings when templateState is given, then
	 * each section listed below with its column set, then ALERTS and each plugin's data. Returns
	 * postRequest's status.
	 */
	public final int saveAllData(String url, String agent, ModelState templateState)
	{
        // sections and columnNames are parallel by index: a new section needs an entry in both at
        // the same position.
        String[] sections=new String[] 
                {
        			"STATS", "STUDIES", "LINES", "TEXTS", "OBJECTS", "SPREADS", "LISTS", "PORTFOLIOS", "EMAILS", "INDICATORS", "BACKTESTS", "SCREENERS", "SOFTORDERS", "DEFINEDORDERS", "BROKERSETTINGS"
                };

        String[][] columnNames=new String[][] 
                {
        			{ "duration" }, // STATS
        			{ "stockid", "public", "$comments" }, // STUDIES
        			{ "stockid", "graphid", "origin", "lineid", "period", "color", "weight", "style", "type", "associd", "datetime1", "value1", "extension1", "arrow1", "assoc1", "datetime2", "value2", "extension2", "arrow2", "assoc2", "units" }, // LINES
        			{ "stockid", "graphid", "origin", "period", "color", "$string", "font", "size", "style", "underlined", "outlined", "datetime", "value", "units" }, // TEXTS
        			{ "stockid", "graphid", "origin", "type", "period", "color", "weight", "style", "subtype", "$params", "datetime1", "value1", "extension1", "datetime2", "value2", "extension2", "datetime3", "value3", "extension3", "units" }, // OBJECTS
        			{ "id", "$name", "coeff1", "coeff2", "op", "id1", "id2" }, // SPREADS
        			{ "action" }, // LISTS
        			{ "action" }, // PORTFOLIOS
        			{ "action" }, // EMAILS
        			{ "action", "id", "readonly", "$name", "$formula", "$help", "$settings", "$definition" }, // INDICATORS
        			{ "action", "id", "readonly", "$name", "$formula", "$help", "$settings", "$definition", "$capital", "$stops", "startdate", "enddate" }, // BACKTESTS
        			{ "action", "id", "readonly", "$name", "$formula", "$help", "period", "group", "listid", "order" }, // SCREENERS
        			{ "$broker", "account", "orderid", "alertid", "$direction", "qty", "stockid", "lim", "stp", "$type", "date", "expiry", "$payment" }, // SOFTORDERS
        			{ "$name", "$payment", "$buysell", "$qty", "qtyvalue", "$type", "$validity", "multiplier", "date", "$static"}, // DEFINEDORDERS
        			{ "$brokerid", "$login" }, // BROKERSETTINGS
                };
        
        SectionDocument document=new SectionDocument();

        document.selectSection("STANDARD",0);

	 	if(templateState!=null)
	 		writeTemplates(document, templateState, false);

        for(int counter=0; counter<sections.length; counter++)
		{
		    // Without broker support DEFINEDORDERS and BROKERSETTINGS are left out entirely. Other
		    // sections are always written, with only the column header when no writer fills them:
		    // SPREADS, LISTS, PORTFOLIOS, EMAILS, and INDICATORS or BACKTESTS with their flag off.
		    if((sections[counter].equals("DEFINEDORDERS") && !app.brokerEnabled)
		    	|| sections[counter].equals("BROKERSETTINGS") && !app.brokerEnabled)
		        continue;
		    
		    ListStack sectionNames=new ListStack();
		    Hashtable columnMap=new Hashtable();

		    document.setSectionData(sections[counter],sectionNames,columnMap);

		    String[] rowData=columnNames[counter];
		    for(int x=0;x<rowData.length;x++)
		    {
			    sectionNames.add(rowData[x]);

	            String s=rowData[x];
			    if(s.startsWith("$"))
			        s=s.substring(1);
			    
			    columnMap.put(s,new ListStack());
		    }
		    
		    if(sections[counter].equals("STATS"))
		    	writeDuration(columnMap);
		    
		    if(sections[counter].equals("STUDIES"))
		    	writeStudies(columnMap, document);
		    
		    if(sections[counter].equals("LINES"))
		        writeLineGroups(columnMap);

		    if(sections[counter].equals("TEXTS"))
		    	writeTexts(columnMap);

		    if(sections[counter].equals("OBJECTS"))
		    	writeObjects(columnMap);
		    
		    if(sections[counter].equals("INDICATORS") && ChartDefaults.alertsEnabled)
		    	writeIndicators(columnMap);

		    if(sections[counter].equals("BACKTESTS") && ChartDefaults.autoScale)
		    	writeBacktests(columnMap);
		    
		    if(sections[counter].equals("SOFTORDERS") && app.brokerEnabled)
		    	writeSoftOrders(columnMap);
		    
		    if(sections[counter].equals("DEFINEDORDERS") && app.brokerEnabled)
		    	writeDefinedOrders(columnMap);
		    
		    if(sections[counter].equals("BROKERSETTINGS") && app.brokerEnabled)
		    	writeBrokerSettings(columnMap);
		}
		
        writeAlerts(document);
        
        for(int p=0; p < app.plugIns.size(); p++)
        {
        	PlugInInterface plugin=(PlugInInterface)app.plugIns.get(p);
            plugin.writeAdditionalData(document);
        }
        
		// Every boolByKey flag is set to false before posting, whatever the post's outcome.
		Enumeration enumeration=app.boolByKey.keys();
		while(enumeration.hasMoreElements())
		{
		    String string=(String)enumeration.nextElement();
		    app.boolByKey.put(string,new Boolean(false));
		}
		
        int status=postRequest(url,agent,document,null,app);
        if(status==0) // the rows are stored: the next save sends only the later changes
            for(ListStack sent : new ListStack[] { app.indicatorsAdded, app.indicatorsUpdated, app.indicatorsDeleted, app.backtestsAdded, app.backtestsUpdated, app.backtestsDeleted })
                sent.clear();
        return status;
	}
	
	/**
	 * One row per key in app.dirtyModels, always with public "t". A comment equal to the default,
	 * or no comment, is written as an empty string, so every column gets one value per key and the
	 * rows stay aligned.
	 */
	private void writeStudies(Hashtable columnMap, SectionDocument document)
	{
		Enumeration enumeration=java.util.Collections.enumeration(app.dirtyModels);
		while(enumeration.hasMoreElements())
		{
		    String key=(String)enumeration.nextElement();
		    
			ListStack stockIdList;
			(stockIdList=(ListStack)columnMap.get("stockid")).add(key);
		    
			ListStack privateList;
		    (privateList=(ListStack)columnMap.get("public")).add("t");
		    
		    String comments=null;
		    if(app.studyComments.containsKey(key))
		    {
		    	String comment;
		    	if(!(comment=(String)app.studyComments.get(key)).equals(ChartController.getDefaultComment()))
		    	{
		    		comments=encodeChars(comment);
		    		
					ListStack commentList;
					(commentList=(ListStack)columnMap.get("comments")).add(comments);
		    	}
		    }

		    if(comments==null)
		    	((ListStack)columnMap.get("comments")).add("");
		}
	}
	
	private void writeSoftOrders(Hashtable columnMap)
	{
		// Each broker's manager visits its orders with an OrderFieldCollector that adds their
		// columns.
		for(Broker broker : (Collection<Broker>)app.brokersByName.values())
		{
			broker.getManager().accept(new OrderFieldCollector(this, columnMap));
		}
	}
	
	/**
	 * Only brokers without autologin have their id and login saved.
	 */
	private void writeBrokerSettings(Hashtable columnMap)
	{
		for(Enumeration enumeration = app.brokersByName.elements(); enumeration.hasMoreElements();)
		{
			Broker broker=(Broker)enumeration.nextElement();
			
			if(!broker.autologin)
			{
				ListStack brokerIdList;
				(brokerIdList=(ListStack)columnMap.get("brokerid")).add(broker.id);

				ListStack loginList;
				(loginList=(ListStack)columnMap.get("login")).add(broker.login);
			}
		}
	}

	/**
	 * Reads a broker's stream until the broker exits, the stream ends, or connectionid changes.
	 * Each message is a line with a decimal character count followed by that many characters,
	 * parsed as a section document and passed to the broker's manager. A newer connection changes
	 * connectionid, so an older reader stops at its next check. The reader is closed on every
	 * exit.
	 */
	public final void readBrokerStream(String dataUrl, Broker broker, String login, int connectionId)
	{
    	BufferedReader reader=null;
        try
        {
            URLConnection connection;
            // The connection is used only if it opened, the broker has not exited, and this id is
            // still current.
            if((connection=openConnection(dataUrl,false,null,false))!=null && !broker.exit && broker.connectionid==connectionId)
		    {
	            reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            ((ProOrderManager)broker.getManager()).setReader(reader);

	    		broker.lastpingreceived=System.currentTimeMillis();
	    		broker.lastcompleteupdateasked=System.currentTimeMillis();
	    		broker.setPushOpened(true);
	    		broker.exit=false;
	    		if(!broker.autologin)
	    			broker.login=login;
	            
	            while(!broker.exit && broker.connectionid==connectionId)
	            {
	                int lineCount=0;
	            	int dataRead=0;

	                String stringResponse;
	                if((stringResponse=reader.readLine())==null || broker.exit || broker.connectionid!=connectionId)
	                    break;

	                // Blank lines and lines that are not a positive number are skipped without
	                // reading any data.
	                if(stringResponse.trim().length()==0)
	                    continue;
	                
	                int count;
	                try
	                {
	                    count=Integer.parseInt(stringResponse);
	                }
	                catch(Exception exception)
	                {
	                    count=0;
	                }
	                
	                if(count<=0)
	                    continue;

	                char[] data=new char[count];
	                
	                int charCount;
	        		// Chunks of at most 10000 characters are read until the count is reached, the
	        		// stream ends, or the counter returned by retryDelay reaches 20;
	        		// checkReadCount then checks that counter.
	        		while(lineCount<20 && data.length-dataRead>0
	        				&& (charCount=reader.read(data,dataRead,Math.min(10000,data.length-dataRead)))>=0)
		            {
		                lineCount=retryDelay(charCount,lineCount);
		                dataRead+=charCount;
		            }

	        		checkReadCount(lineCount);
	            	
	            	broker.lastpingreceived=System.currentTimeMillis();
	                // Any message moves a status of -2 to 1 before the ping check below, which
	                // therefore sees the status as set here and by computeStatus.
	                if(broker.getStatus()==-2)
	                {
	                	broker.setStatus(1);
	                	broker.computeStatus();
	                }
	    		    
	                String httpData=new String(data);
	                StringBuffer rawResponse=new StringBuffer();
	                
	                try
	                {
		                SectionDocument document;
		                int readResult;
	                    (document=new SectionDocument()).selectSection("STANDARD",0);

	                    if((readResult=readResponseStatus(document,httpData,rawResponse,app))!=0)
	                    {
	                    	// Codes 101 to 104 end the stream for this broker; 104 is shown
	                    	// through a SaveConfirmDialog, the others through TaskThread.
	                    	if(readResult==101 || readResult==103 || readResult==102 || readResult==104)
	                    		broker.exit=true;
	                    	
	                    	if(readResult==104)
	                    		(new SaveConfirmDialog(app)).show(rawResponse.toString()+"\n"+TextsManager.getString("common.saveexittitle"), TextsManager.getString("common.errortitle"), 2, null);
	                    	else
	                    		(new TaskThread(app)).startSelection(TextsManager.getString("common.errortitle"), rawResponse.toString(), 2);
	                    	
	                        throw new Exception("PARSER Error Read BrokerData "+rawResponse.toString());
	                    }

	                    ProOrderManager manager=(ProOrderManager)broker.getManager();
	                    
	                    ListStack stockList=new ListStack();
	                    
	                    // Instruments named in the message are read first so processResponse can
	                    // resolve them.
	                    readStocks(stockList,document);
	                    manager.processResponse(stockList,document);
	                    
						// A message starting with ping in any case moves status -1 or -2 to 0; one
						// starting with down sets -1.
						if(httpData.toLowerCase().startsWith("ping"))
						{
							switch(broker.getStatus())
							{
								case -2:
								case -1:
									broker.setStatus(0);
							}
						}
		                else if(httpData.toLowerCase().startsWith("down"))
		                {
		                    broker.setStatus(-1);
		                }
	                }
	                catch(Exception exception)
	                {
	                    // An error in one message is logged and the loop goes on with the next.
	                    ErrorLog.logWarning(logger2,"",exception);
	                }
	            }
		    }
	    }
        catch(Exception exception)
        {
        	// No warning is logged once broker.exit is set.
        	if(!broker.exit)
        		ErrorLog.logWarning(logger2,"GetBrokerData ---- Error while reading Data",exception);
    	}
        
		if(reader!=null)
		    try
		    {
		        reader.close();
		    }
	        catch(Exception exception)
		    {}
    }
	
	/**
	 * Without permission an empty body is posted; with it, the URL-encoded alert and order texts,
	 * ending with a newline.
	 */
	public final int sendAlertOrder(String protocol, String url, Alert alert, Order order, boolean hasPermission, boolean update)
	{
		String data="";
		if(hasPermission)
			data="alerttext="+urlEncode(alert.serialize())+"&ordertext="+urlEncode(OrderDescriber.describe(order))+"\n";
	
		return postRequest(protocol,url,null,data,app,false);
	}
	
	/**
	 * The order text gets |origin= with permission, and an alerttext field when the order carries
	 * an "alert" entry; the body ends with a newline.
	 */
	public final int sendOrder(String protocol, String url, Order order, boolean hasPermission, boolean update)
	{
		String orderText=OrderDescriber.describe(order);
		if(hasPermission)
			orderText=orderText+"|origin="+order.getOrigin();

		String data="ordertext="+urlEncode(orderText);

		if(order.getData("alert")!=null)
			data=data+"&alerttext="+urlEncode(((Alert)order.getData("alert")).serialize());

	    data+="\n";
		return postRequest(protocol,url,null,data,app,false);
	}
	
    /**
     * Reads up to length bytes and always returns a String built from all length bytes; if the
     * stream ends or fails early, the unread bytes stay zero. Errors are logged, not thrown.
     */
    private static String readText(InputStream inputStream, int length)
    {
    	int bytesRead=0;
    	int bytesToRead=0;
    	byte[] buffer=new byte[length];
    	
        try
        {
        	// e.g. length 3 with reads of 2 and then 1 byte: the first pass adds 2, the second
        	// read brings the total to 3 and ends the loop.
        	while((bytesRead=inputStream.read(buffer,bytesToRead,length-bytesToRead))>=0 && bytesToRead+bytesRead<length)
        	{
        		bytesToRead+=bytesRead;
        	}
        }
        catch(Exception ex)
        {
        	ErrorLog.logWarning(logger2,"",ex);
        }
        
        return new String(buffer,0,length);
    }
	
	/**
	 * Sends queued push subscription queries and applies the server's answers to pushParams.
	 * Returns true only if every answered line ended with OK; on any failure it closes pushInput,
	 * the stream receivePushData reads.
	 */
	public final boolean sendPushQuery(ListStack data)
	{
		synchronized(retryDelayMillis)
		{
			boolean flag;
			byte[] buffer=new byte[0];

	        try
	        {
	            pushUrl="http://"+ChartDefaults.serverHost+"/ExampleBank/applet_push.cgi";
                pushUrl += "?key=" + app.applet.key;
	            pushUrl+="&ckey="+pushKey;
	
	            URLConnection connection=openConnection(pushUrl, true, "application/x-www-form-urlencoded", false);
	            
	        	if(connection!=null)
			    {
	                String queries="";
	                // Queries are joined with newlines and URL-encoded into one data field.
	                for(int i=0;i<data.size();i++)
	                    queries+=(String)data.get(i)+"\n";
	                
	                queries="&data="+urlEncode(queries);
	
	                if(logger2.isLoggable(Level.FINER))
	                    logger2.finer("Push Query "+queries);
	
	                PrintWriter writer;
	                (writer=new PrintWriter(connection.getOutputStream())).print(queries);
	                writer.flush();
	                writer.close();
	                
	                byte[] b=new byte[10000];
	                InputStream inputStream = connection.getInputStream();
	
	                int nbRead=0;
	                int nbReadTotal=0;
	                
	        		// Chunks of up to 10000 bytes are appended until the stream ends or the
	        		// retryDelay counter reaches 20.
	        		while(nbReadTotal<20 && (nbRead=inputStream.read(b, 0, 10000))>=0)
	                {
	            		nbReadTotal=retryDelay(nbRead,nbReadTotal);
		                byte[] newBuffer=new byte[buffer.length+nbRead];
		                
		                System.arraycopy(buffer,0,newBuffer,0,buffer.length);
		                System.arraycopy(b,0,newBuffer,buffer.length,nbRead);
		                
		                buffer=newBuffer;
	                }
	        		checkReadCount(nbReadTotal);
	                
	                String stringResponse=new String(buffer);
	                
	                int lastIndex=0;
	                int index;
	
	                flag=true;
	                // Only newline-terminated lines are handled; a final line without a newline is
	                // ignored. A line not ending in OK makes the result false, but the other lines
	                // are still applied.
	                while((index=stringResponse.indexOf("\n",lastIndex))!=-1)
	                {
	                    String query=stringResponse.substring(lastIndex,index);
	                    
	                    lastIndex=index+1;
	                    if(!query.endsWith("OK"))
	                    {
	                        if(logger2.isLoggable(Level.WARNING))
	                            logger2.log(Level.WARNING,"Error with these queries : "+query);
	                        flag=false;
	                        continue;
	                    }

	                    // "A<id> <value> ..." and "U..." set pushParams[id] to the word after the
	                    // first space, e.g. "A12 5 OK" sets "12" to "5"; "D<id> ..." removes the
	                    // id.
	                    if(query.startsWith("A") || query.startsWith("U"))
	                    {
	                        int spaceIndex=query.indexOf(" ");				                        
	                        pushParams.put(query.substring(1,spaceIndex),query.substring(spaceIndex+1,query.indexOf(" ",spaceIndex+1)));
	                    }
	                    else if(query.startsWith("D"))
	                    {
	                        pushParams.remove(query.substring(1,query.indexOf(" ")));
	                    }
	                    
	                    // pushVersion follows entry "0" after each handled line; if "0" was
	                    // removed it becomes null.
	                    pushVersion=(String)pushParams.get("0");
	                }
	                inputStream.close();
	            }
	            else
	            {
	                logger2.warning("Connection error with Push Query");
	                flag=false;
	            }
	        }
	        catch(Exception exception)
	        {
	            if(logger2.isLoggable(Level.WARNING))
	            {
	            	String message=exception.hashCode() + " - " + exception.getMessage();
	            	logger2.log(Level.WARNING,message);
	            	if(logger2.isLoggable(Level.FINE))
	            		logger2.log(Level.FINE,message + " - additionnal info",exception);
	            }
	            
	            errorLog+="Push Query ----"+exception.getMessage();
	            flag=false;
	        }
	
	        if(!flag)
	        {
	            try
	            {
                    logger2.info("Push Query pb, closing input ...");
	                pushInput.close();
	            }
	            catch(Exception exception)
	            {
	            }
	        }
	        
	        return flag;
		}
	}
	
	/**
	 * Handshake on a new push stream: expects OK and a newline, reads the 32-character pushKey,
	 * then GETs the init URL with the key, pushKey, an MD5 hex of the applet key, prk and pushKey,
	 * and the UI language. The init reply must be OK after trimming; otherwise readResponseStatus
	 * turns it into the exception text. Returns true only on full success.
	 */
	private boolean registerPush()
	{
		try
		{
            byte[] responseBuffer=new byte[0];
            
			// OK response
    		String response=readText(pushInput,"OK\n".length());
    		// Any other first three bytes stop registration with false.
    		if(!response.equals("OK\n"))
    		{
    	        logger2.warning("Connection failed");
                return false;
    		}
    		
    		pushKey=readText(pushInput,32);
    		InputStream inputStream = null;
	       
            try
    	    {
    	    	String vkey=md5Hex(app.applet.key + prk + pushKey);

		        pushUrl="http://"+ChartDefaults.serverHost+"/ExampleBank/applet_push_init.cgi";
	            pushUrl += "?key=" + app.applet.key;
		        pushUrl+="&ckey="+pushKey;
			    pushUrl+="&vkey="+vkey;
			    pushUrl+="&language="+TextsManager.getLocale().getLanguage();

		        URLConnection connection=openConnection(pushUrl,false,null,false);
		        
		        byte[] b=new byte[10000];
		        inputStream = connection.getInputStream();
		
		        int nbRead=0;
		        int nbReadTotal=0;
		        
				while(nbReadTotal<20 && (nbRead=inputStream.read(b, 0, 10000))>=0)
		        {
		        	nbReadTotal=retryDelay(nbRead,nbReadTotal);
		        	
		            byte[] newResponseBuffer=new byte[responseBuffer.length+nbRead];
		            
		            System.arraycopy(responseBuffer,0,newResponseBuffer,0,responseBuffer.length);
		            System.arraycopy(b,0,newResponseBuffer,responseBuffer.length,nbRead);
		            
		            responseBuffer=newResponseBuffer;
		        }
		        checkReadCount(nbReadTotal);
		        
		        String stringResponse=new String(responseBuffer);
		        
		        if(!stringResponse.trim().equals("OK"))
		        {
	                StringBuffer rawResponse=new StringBuffer();
	                SectionDocument document=new SectionDocument();
		            readResponseStatus(document, stringResponse, rawResponse, app);
		        	
		            throw new Exception(rawResponse.toString());
		        }
			}
    	    catch(Exception exception)
    	    {
	            ErrorLog.logWarning(logger2,"Push Registration failed",exception);
				return false;
    	    }
    	    inputStream.close();
    	    return true;
    	}
    	catch(Exception exception)
    	{
        	ErrorLog.logWarning(logger2,"",exception);
    	}
    	
    	return false;
	}
	
	/**
	 * Mask for incoming push messages in processPushMessage, also mixed into the verification
	 * digest of registerPush.
	 */
	private static final String prk = "(c) Example Co";

    // Decodes one push message: 32 = trade, 69 = daily statistics, 65/66 = order book, 80 = ping, 83 = server message
    private void processPushMessage(ChartServices chartServices, byte[] buffer, int size)
    {
    	// The leading min(size, prk length) bytes are XORed in place with prk's characters, type
    	// byte included, so the type tests below read the unmasked value. Multi-byte numbers are
    	// little-endian through readPushNumber.
    	int prkSize= Math.min(size,prk.length());
        for(int i = 0; i < prkSize; ++i)
        {
            buffer[i] ^= (byte)prk.charAt(i);
        }
        
    	// Trade layout: time in bytes 1-3, an optional 2-byte serial at 4-5, a 3-byte stock ref, a
    	// 3- or 4-byte price, an optional 4-byte volume. The size picks the parts: 10 bytes give
    	// time, stock and a 3-byte price; 16 add serial and volume; 17 also widen the price to 4
    	// bytes.
    	if(buffer[0]==32)
    	{
    		int tradeVolume=0;
    		int refSerial=-1;
    		int pos=1;
            int tradeTime = readPushNumber(buffer,1,3);
            pos+=3;

            // optionalSize is size-10, less 4 when the volume is present; 2 or more left means a
            // serial.
            int optionalSize;
            if((optionalSize=size-10)>=4)
            	optionalSize-=4;
            if(optionalSize>=2)
            {
            	refSerial=(buffer[4] & 0xFF) + ((buffer[5] & 0xFF) << 8);
            	pos+=2;
            }

            int stockRef = readPushNumber(buffer,pos,3);
            pos+=3;

            int priceSize;
            // What remains after volume and serial decides the price width: 1 or more means 4
            // bytes.
            if((priceSize=size-10)>=4)
            	priceSize-=4;
            if(priceSize>=2)
            	priceSize-=2;
            int priceLength=priceSize>=1?4:3;
            int tradePrice = readPushNumber(buffer,pos,priceLength);
            pos+=priceLength;

            if(size-10>=4)
            	tradeVolume = readPushNumber(buffer,pos,4);

            if(logger2.isLoggable(Level.FINEST))
                logger2.log(Level.FINEST,tradeTime+"."+(refSerial!=-1?refSerial+"":"")+" "+stockRef+" "+tradePrice+" "+tradeVolume);

            // symbolCache is locked first and quoteCache inside it; every tick is appended to the
            // stock's list and becomes its latest tick in historyCache.
            synchronized(chartServices.symbolCache)
            {
            	String stockKey = String.valueOf(stockRef);
	            if(!chartServices.symbolCache.containsKey(stockKey))
	                chartServices.symbolCache.put(stockKey, new ListStack());

	            ListStack newLinks = (ListStack)chartServices.symbolCache.get(stockKey);
	            // Without a serial one is derived: the same time as the stock's previous tick
	            // gives its serial plus 1, else 0; e.g. two ticks at one time get 0 and 1.
	            if(refSerial==-1)
	            {
		            if(chartServices.historyCache.containsKey(stockKey))
		            {
		            	TradeTick previousTick = (TradeTick)chartServices.historyCache.get(stockKey);
		            	if(previousTick.time==tradeTime)
		            		refSerial=previousTick.serial+1;
		            	else
		            		refSerial=0;
		            }
		            else
		            	refSerial=0;
	            }

	            TradeTick hisStatus = new TradeTick(tradePrice, tradeVolume, tradeTime, refSerial);
	            chartServices.historyCache.put(stockKey, hisStatus);
	            newLinks.add(hisStatus);
	            
	            synchronized(chartServices.quoteCache)
	            {
	            	// Only stats fields already non-zero are updated: last takes the price, high
	            	// and low widen, volume adds up. A stock without stats gets none here.
	            	if(chartServices.quoteCache.containsKey(stockKey))
	            	{
	            		DailyStats status=(DailyStats)chartServices.quoteCache.get(stockKey);
		            	if(status.last!=0) status.last=hisStatus.price;
		            	if(status.high!=0 && hisStatus.price > status.high) status.high=hisStatus.price;
		            	if(status.low!=0 && hisStatus.price < status.low) status.low=hisStatus.price;
		            	if(status.volume!=0) status.volume+=hisStatus.volume;
	            	}
	            }
            }
    	}
    	else if(buffer[0]==69)
    	{
    		int pos=1;
            int open = 0;
            int high = 0;
            int low = 0;
            int previous = 0;
            int last = 0;
            int volume = 0;
            int stockRef = readPushNumber(buffer, 1, 3);
            pos+=3;
            // Skips the flags byte at position 4.
            pos++;
            
            int flags;
            int len;
            // Flag 0x40 makes every price field 4 bytes, else 3. Bits 1, 2, 4, 8 and 0x10 add
            // open, high, low, last and previous in that order, and 0x20 a 4-byte volume; e.g.
            // flags 0x4A read high at 5-8 and last at 9-12.
            if(((flags = buffer[4] & 0xFF) & 0x40) > 0)
            	len=4;
            else
            	len=3;
            
            if((flags & 1) > 0)
            {
                open = readPushNumber(buffer,5,len);
                // pos is already 5 here, so this equals pos+=len.
                pos=len+5;
            }
            
            if((flags & 2) > 0)
            {
                high = readPushNumber(buffer,pos,len);
                pos+=len;
            }
            
            if((flags & 4) > 0)
            {
                low = readPushNumber(buffer,pos,len);
                pos+=len;
            }
            
            if((flags & 8) > 0)
            {
                last = readPushNumber(buffer,pos,len);
                pos+=len;
            }
            
            if((flags & 0x10) > 0)
            {
                previous = readPushNumber(buffer,pos,len);
                pos+=len;
            }
            
            if((flags & 0x20) > 0)
            {
                volume = readPushNumber(buffer,pos,4);
            }
            
            if(logger2.isLoggable(Level.FINEST))
                logger2.log(Level.FINEST,"E "+stockRef+" "+open+" "+high+" "+low+" "+volume+" "+previous+" "+last);
            
            synchronized(chartServices.quoteCache)
            {
            	String stockKey = String.valueOf(stockRef);
                if(chartServices.quoteCache.containsKey(stockKey))
                {
                	DailyStats stats = (DailyStats)chartServices.quoteCache.get(stockKey);

                    // Zero fields leave the stored values; an unknown stock gets new stats from
                    // these values.
                    if(open != 0) stats.open = open;
                    if(last != 0) stats.last = last;
                    if(high != 0) stats.high = high;
                    if(low != 0) stats.low = low;
                    if(previous != 0) stats.previous = previous;
                    if(volume != 0) stats.volume = volume;
                }
                else
                {
                	DailyStats stats = new DailyStats(open, high, low, last, volume, previous);
                    chartServices.quoteCache.put(stockKey,stats);
                }
            }
    	}
    	else if(buffer[0]==66 || buffer[0]==65)
    	{
    		int pos=1;
            int orders = 0;
            int price = 0;
            int quantity = 0;
            int time = 0;
    		// Type 65 is the bid side, 66 the other.
    		boolean bid = buffer[0]==65;
            int stockRef = readPushNumber(buffer,1,3);
            pos+=3;
            pos++;

            int flags;
            // The low four bits give the 1-based book level, stored 0-based: 3 becomes 2. Bits
            // 0x10, 0x40, 0x80 and 0x20 add orders (3 bytes), price (4), time (4) and quantity, in
            // that order.
            int level = (flags = buffer[4] & 0xFF) & 0xF;
            level--;
            
            if((flags & 0x10) > 0)
            {
                orders = readPushNumber(buffer,5,3);
                pos+=3;
            }
            
            if((flags & 0x40) > 0)
            {
                price = readPushNumber(buffer,pos,4);
                pos+=4;
            }
            
            if((flags & 0x80) > 0)
            {
            	time = readPushNumber(buffer,pos,4);
                pos+=4;
            }

            if((flags & 0x20) > 0)
            {
                // Quantity takes the rest of the message; 2147483646 maps to -1 and 2147483645 to
                // -2, other values pass through.
                if((quantity = readPushNumber(buffer,pos,size - pos))==2147483646)
                    quantity=-1;
                else if(quantity==2147483645)
                    quantity=-2;
            }

            if(logger2.isLoggable(Level.FINER))
                logger2.log(Level.FINER,((char)buffer[0]=='A'?"A":"B")+" "+orders+" "+stockRef+" "+level+" "+price+" "+quantity+" "+time);

            // Book updates are appended per stock under the settingsCache lock; nothing is merged
            // here.
            synchronized(chartServices.settingsCache)
            {
            	String stockKey = String.valueOf(stockRef);
                if(!chartServices.settingsCache.containsKey(stockKey))
                    chartServices.settingsCache.put(stockKey, new ListStack());

                ListStack newMessages = (ListStack)chartServices.settingsCache.get(stockKey);
                newMessages.add(new QuoteUpdate(bid, level, price, quantity, time, orders));
            }
    	}
    	else if(buffer[0]==80)
    	{
            int pingTime = readPushNumber(buffer,1,3);
            if(logger2.isLoggable(Level.FINE))
                logger2.log(Level.FINE,"PING "+pingTime);
            
            synchronized(DateUtils.calendar)
            {
                DateUtils.currentDate(DateUtils.calendar);
                
                // currentTime is the low six decimal digits of the packed local time.
                int currentTime = (int)(DateUtils.packCalendar(DateUtils.calendar)%1000000L);
                
                // The first ping of a session fixes pingOffset from clampSeconds; it is negated
                // when the ping is ahead of local time or local time is ahead by more than 43200.
                if(!pingOffsetKnown)
                {
                    pingOffset = DateUtils.clampSeconds(currentTime,pingTime);
                    if(pingTime - currentTime > 0 || (currentTime - pingTime) > 43200)
                        pingOffset = -pingOffset;
                    pingOffsetKnown=true;
                }
                else if(DateUtils.clampSeconds(currentTime,pingTime + pingOffset) >= 10)
                {
                    // A later ping counts as missed when clampSeconds puts the corrected ping 10
                    // or more from local time; one ping within range resets the count.
                    pingMisses++ ;
                    if(logger2.isLoggable(Level.FINEST))
                        logger2.log(Level.FINEST,"pingtime = "+pingTime+" currentime = "+currentTime+" pingoffset = "+pingOffset+" counter = "+pingMisses);

                    if(pingMisses >= 6)
                    {
                    }
                }
                else 
                	pingMisses=0;
            }
    	}
    	else if(buffer[0]==83)
    	{
            // Byte 1 is the message type and the rest is text; types 2 and 4 also update offline
            // alerts, and every line listener gets every message.
            int messageType = buffer[1] & 0xFF;
            if(logger2.isLoggable(Level.FINER))
                logger2.log(Level.FINER,"S"+messageType+" "+new String(buffer,2,size-2));

            String data = new String(buffer,2,size-2);
            if(messageType==2 || messageType==4)
                handleOfflineAlerts(data);
            
            for (int x=0; x < lineListeners.size(); x++)
            {
            	RalviDor_2 line = (RalviDor_2)lineListeners.get(x);
            	line.handleRefresh(messageType, data);
            }
    	}
    }

    // Little-endian number on 3 bytes, or 4 when length is 4
    private static int readPushNumber(byte[] buffer, int startIndex, int length)
    {
        // e.g. bytes 0x10, 0x27, 0x00 give 0x2710 = 10000. Any length other than 4 reads exactly 3
        // bytes; a fourth byte of 0x80 or more makes the int negative.
        int valueLsb;
        int valueMid;
        int result=(valueMid=(valueLsb= buffer[startIndex] & 0xFF) + ((buffer[startIndex + 1] & 0xFF) << 8)) + ((buffer[startIndex + 2] & 0xFF) << 16);
        if(length==4)
            result+=(buffer[startIndex+3] & 0xFF) << 24;

        return result;
    }

    /**
     * Runs one push session: opens dataUrl unless stopped, registers, then reads frames until
     * stopped, the stream ends or a frame is short. Each frame is one length byte (0 to 255)
     * followed by that many bytes for processPushMessage. The parameter app receives the caches
     * and hides the controller field, reached as this.app. The stream is always closed at the end.
     */
    public final void receivePushData(ChartServices app, String dataUrl)
    {
    	try
        {
            URLConnection connection;
            if((connection=openConnection(dataUrl, false, null, false))!=null && !this.stopped)
		    {
				// The timeout thread starts before registration and is woken only after
				// registration succeeds.
				SessionTimeoutThread timeoutThread=new SessionTimeoutThread(this.app,this);
				timeoutThread.start();
				
                pushInput=connection.getInputStream();

                // A failed registration closes the stream and returns without touching pushState
                // or the connected flag.
                if(!(registerPush()))
                {
                	if(logger2.isLoggable(Level.WARNING))
                		logger2.log(Level.WARNING,"Could not initiate Push connection");
                	
            		closePushStream();
            		
            		return;
                }

                timeoutThread.wakeUp();
				
				// The watchdog gets the stream and a fresh ping time only once registration has
				// succeeded.
				pushState.lastPing = System.currentTimeMillis();
                pushState.input=pushInput;
        		
                this.app.connectionClosed=false;

                if(logger2.isLoggable(Level.FINE))
                    logger2.log(Level.FINE,"Start receiving PUSH data ...");

                this.app.setPushModeConnected(true);
                
                byte[] buffer=new byte[256];
                // Ping state restarts for each session.
                pingOffsetKnown=false;
                pingMisses=0;
                
                int nbOctetsRead=0;
                int nbOctetsToRead=0;

                // The 256-byte buffer fits any length a single byte can give; the loop ends when
                // the length byte cannot be read.
                while(!stopped && (nbOctetsRead=pushInput.read(buffer, 0, 1))>0)
                {
                    if(this.stopped)
                    	break;
                    
		            int octLen=buffer[0] & 0xFF;
			        // Loops until octLen bytes are read or the stream ends; a zero-length frame
			        // reads nothing and reaches processPushMessage with size 0, where buffer[0]
			        // still holds the length byte 0 and matches no type.
			        for (nbOctetsToRead=0; (nbOctetsRead=pushInput.read(buffer, nbOctetsToRead, octLen - nbOctetsToRead))>=0 && (nbOctetsToRead += nbOctetsRead) < octLen; );

		            // A short frame ends the session instead of decoding partial data.
		            if(octLen != nbOctetsToRead)
		            {
		                logger2.warning("Bad Internet connection, size = " + octLen + " read = " +nbOctetsToRead);
		                break;
		            }

			        // Every complete frame, not only pings, refreshes lastPing.
			        pushState.lastPing = System.currentTimeMillis();

			        processPushMessage(app,buffer,octLen);
                }
            }
        }
	    catch(Exception ex)
        {
			// No warning is logged once stopped is set.
			if (!stopped)
			{
            	String errorMessage = "GetPushData ---- Error while reading Data "+ex.getMessage();
	            logger2.warning(errorMessage);
	            logger2.log(Level.FINEST,"additionnal info : "+errorMessage,ex);
			}
        }
        
        closePushStream();
	}
    
    /**
     * Detaches the stream from the watchdog before closing it; close errors are ignored and
     * pushInput becomes null, so a second call only clears pushState.input again.
     */
    private void closePushStream()
    {
		pushState.input=null;
		if(pushInput != null)
    	{
			try
			{pushInput.close();}catch(Exception ex){}
			pushInput = null;
    	}
    }

    /**
     * Applies an offline alert update from a server message, only in push mode. The text holds
     * five comma-separated fields: alert id, series index, high, low and flag, e.g.
     * 5,0,12.5,11.0,t. Only a repeating alert with more series than the index is updated; parse
     * errors are logged.
     */
    private void handleOfflineAlerts(String alerts)
    {
    	if(!app.pushMode)
    		return;
    	
        try
	    {
        	if(logger2.isLoggable(Level.FINER))
        		logger2.log(Level.FINER,"offline alerts : "+alerts);
        	
        	ListStack vectorOfflineAlerts = new ListStack();
    		
            // A trailing comma makes the last field end like the others.
            alerts += ",";
                        
            int lastIndexAlert = 0;
            int currentIndex;
            while((currentIndex = alerts.indexOf(',', lastIndexAlert)) != -1)
            {
                String oneOfflineAlert = alerts.substring(lastIndexAlert, currentIndex);
                // A field starting with a quote loses its first and last characters; a comma
                // inside quotes still splits the field.
                if(oneOfflineAlert.startsWith("\""))
                {
                    oneOfflineAlert = oneOfflineAlert.substring(1,oneOfflineAlert.length()-1);
                }
                
                vectorOfflineAlerts.add(oneOfflineAlert);
                lastIndexAlert = currentIndex + 1;
            }
            
            if(logger2.isLoggable(Level.FINER))
           	    logger2.log(Level.FINER,"offline alerts : "+alerts);
            
            int idRepeat = Integer.parseInt((String)vectorOfflineAlerts.get(0));
            int idAlert = Integer.parseInt((String)vectorOfflineAlerts.get(1));
            float high = Float.parseFloat((String)vectorOfflineAlerts.get(2));
            float low = Float.parseFloat((String)vectorOfflineAlerts.get(3));
            // "t" means changed; "e" sets the alert's state to 1 and counts as not changed;
            // anything else counts as not changed.
            String flag = (String)vectorOfflineAlerts.get(4);
            boolean bFlag = flag.equals("t");
            boolean change = flag.equals("e");
            for(int i = 0; i < app.alerts.size(); i++)
            {
                Alert alert;
    			if((alert=(Alert)app.alerts.get(i)).id==idRepeat)
    			{
    	            if (alert.items.size() > idAlert && alert.repeating)
    	            {
    	                ConditionalOrder condition = (ConditionalOrder)alert.items.get(idAlert);
    	                condition.high = high;
    	                condition.low = low;

    	                if (change)
    	                	alert.state=1;
    	                
    	                // A change in the changed flag re-evaluates the alert; otherwise only the
    	                // alerts dialog visibility is refreshed. The first alert with the id ends
    	                // the search either way.
    	                if (condition.changed != bFlag)
    	                {
    	                    condition.changed = bFlag;
    	                    alert.evaluate();
    	                    return;
    	                }
    	                ((AlertsDialog)app.alertsDialog).updateVisibility();
    	                return;
    	            }
    	            return;
    			}
            }
	    }
	    catch(Exception ex)
	    {
	    	ErrorLog.logWarning(logger2,"",ex);
	    }
    }    
}
