/*
 * Holds one instruction as a numeric code plus three operands (value, argument, extra) and turns
 * it into a readable label. describe switches on code and folds argument or value into the text;
 * for offset codes it calls describeOffset, for function calls getKind and getResultCount, and for
 * code 557 the static getters unpack an order packed into argument. encode and those getters pack
 * five small order fields into one int and read them back. resolveTarget turns the mode held in
 * value%100, plus a parameter array, into a bar count. getHelpItems builds a list of help entries
 * once, stores it in a static field, and returns that same list on later calls.
 */
package app.ui;

import General.TextsManager;

/**
 * Final class whose operands are public mutable fields, so any holder can change them; matches
 * compares only code, value and argument.
 */
@SuppressWarnings("unchecked")
public final class Instruction
{
        /**
         * Selects the describe case; the hundreds digit groups related codes (1xx data series, 2xx
         * variables, 3xx binary operators, 6xx indicators, and so on).
         */
        public int		code;
        /**
         * Literal for code 101, and for offset and call codes a packed number: value%100 is a mode
         * or kind and value/100 a parameter or result count, e.g. 205 means mode 5 with 2
         * parameters.
         */
        public float	value;
        /**
         * Meaning depends on code: jump distance, variable or function number, timeframe index,
         * context number, or the packed order from encode for code 557; the constructors without
         * it set -1.
         */
        public int		argument;
        /**
         * Set to -2 by every constructor except the copy one, which copies it; nothing else in
         * this class reads it.
         */
        public int		extra;
        /**
         * Printed by describe for code 13; no constructor sets it, so it starts at 0 and the copy
         * constructor does not carry it over.
         */
        public int		uid;
		
    /**
     * Stays null until the first getHelpItems call, which fills it; later calls return the same
     * instance.
     */
    private static ListStack helpItems = null; 
    
    /**
     * Mixed-radix packing whose radices from the lowest digit up are 4, 5, 3, 7, so the getters
     * only recover each field when orderType is 0..3, orderQuantityType 0..4, orderDirectionType
     * 0..2 and orderTimingType 0..6. Example encode(1, 2, 0, 2, 0): ((1*7+2)*3+0)*5+2 = 137,
     * shifted left twice gives 548, plus 1 gives 549.
     */
    public static int encode (int orderType, int orderQuantityType, int orderDirectionType, int orderTimingType, int context)
	{
			// Adding one to context means a context of -1 packs to a top digit of 0, which
			// describe prints as all contexts.
			return ((((((context+1)*7+orderTimingType)*3+orderDirectionType)*5+orderQuantityType)<<2)+orderType);
	}

    /**
     * Returns code%4, the lowest digit, which holds the orderType argument of encode; for 549 it
     * gives 1. A negative code gives a negative remainder.
     */
    public static int getDirection (int code) {return (code%4); }//extract code for direction
    /**
     * Drops the lowest digit and takes the next base-5 digit, the orderQuantityType argument of
     * encode: 549/4 = 137, and 137%5 = 2.
     */
    public static int getQuantityType (int code) {return ((code/4)%5); }//extract code for quantity type
    /**
     * Reads the base-3 digit, which holds the orderDirectionType argument of encode: 549/20 = 27,
     * and 27%3 = 0.
     */
    public static int getOrderType (int code) {return ((code/20)%3); }//extract code for order type
    /**
     * Reads the base-7 digit holding orderTimingType: 549/60 = 9, and 9%7 = 2.
     */
    public static int getTiming (int code) {return ((code/60)%7); }//extract code for timing 
    /**
     * Returns whatever sits above the timing digit, which is the encode context plus one: 549/60/7
     * = 1, from context 0.
     */
    public static int getContext (int code) {return ((code/60)/7); }//extract code for context
    
	/**Builds a readable description of the instruction.
	 * @return text description.
	 */
	public final String describe() 
	{
		// Every case and the default assign s, so the method always returns a non-null label.
		String s;
		
		// Codes outside the listed cases fall to the default error text, so a new code needs its
		// own case here to get a label.
		switch (this.code)
		{
		// For the cache codes argument is a forward line distance, shown as a relative jump.
		case 10:s = "REMPLISSAGE DE LA CACHE EN VECTORIEL, SINON GOTO +"+this.argument; break;
		case 11:s = "FIN DU REMPLISSAGE DE LA CACHE"; break;
		// Offset codes read value through describeOffset, so their text depends on value%100 and
		// value/100, not only on argument.
		case 12:s = "CHANGEOFFSET: "+describeOffset()+", s'ach\u00e8ve \u00e0 partir de la ligne +"+this.argument+")"; break;
		case 13:s = "BEGINCHANGEOFFSETVECTOR: uid:"+uid+" offset "+describeOffset()+", s'ach\u00e8ve \u00e0 partir de la ligne +"+this.argument+")"; break;
		case 14:s = "ENDCHANGEOFFSETVECTOR"; break;
		
		// Only code 101 prints value itself, using Float's string form, so 2 shows as "2.0".
		case 101:s = this.value+""; break;
		case 102:s = "OPEN"; break;
		case 103:s = "HIGH"; break;
		case 104:s = "LOW"; break;
		case 105:s = "CLOSE"; break;
		case 106:s = "CustomClose"; break;
		case 107:s = "VOLUME"; break;
		case 108:s = "RANGE"; break;
		case 109:s = "TypicalPrice"; break;
		case 110:s = "WeightedClose"; break;
		case 111:s = "MedianPrice"; break;
		case 112:s = "TotalPrice"; break;
		case 113:s = "Time"; break;
		case 114:s = "Minute"; break;
		case 115:s = "Hour"; break;
		case 116:s = "Date"; break;
		case 117:s = "Day"; break;
		case 118:s = "Month"; break;
		case 119:s = "Year"; break;
		case 120:s = "DayOfWeek"; break;
		case 121:s = "Days"; break;
		case 122:s = "BarIndex"; break;
		case 123:s = "IntradayBarIndex"; break;
		case 124:s = "DOpen"; break;
		case 125:s = "DHigh"; break;
		case 126:s = "DLow"; break;
		case 127:s = "DClose"; break;
		case 128:s = "OpenNextBar"; break;
		
		// The four variable codes show the variable number taken from argument; the arrow form and
		// the inc/dec forms differ only in their prefix.
		case 201:s = "variable n\u00b0"+this.argument; break;
		case 202:s = "-> variable n\u00b0"+this.argument; break;
		case 203:s = "inc variable n\u00b0"+this.argument; break;
		case 204:s = "dec variable n\u00b0"+this.argument; break;
		
		case 301:s = "OR"; break;
		case 302:s = "AND"; break;
		case 303:s = "XOR"; break;
		case 304:s = ">"; break;
		case 305:s = "<"; break;
		case 306:s = ">="; break;
		case 307:s = "<="; break;
		case 308:s = "=="; break;
		case 309:s = "<>"; break;
		case 310:s = "Crosses over"; break;
		case 311:s = "Crosses under"; break;
		case 312:s = "+"; break;
		case 313:s = "-"; break;
		case 314:s = "*"; break;
		case 315:s = "/"; break;
		case 316:s = "mod"; break;
		case 317:s = "max"; break;
		case 318:s = "min"; break;
		
		case 401:s = "sgn"; break;
		case 402:s = "abs"; break;
		case 403:s = "neg"; break;
		case 404:s = "not"; break;
		case 405:s = "round"; break;
		case 406:s = "sqr"; break;
		case 407:s = "sqrt"; break;
		case 408:s = "log"; break;
		case 409:s = "exp"; break;
		case 410:s = "cos"; break;
		case 411:s = "sin"; break;
		case 412:s = "tan"; break;
		case 413:s = "atan"; break;
		
		// Jump codes show argument as a positive relative distance in lines.
		case 501:s = "GOTO +"+this.argument; break;
		case 502:s = "IF NOT GOTO +"+this.argument; break;
		case 503:s = "IF NOT ONCE GOTO +"+this.argument; break;
		// Both call codes split value: kind comes from the last two digits and result count from
		// the hundreds, so value 203 prints "3 params, 2 results".
		case 504:s = "CALL FUNCTION n\u00b0"+this.argument+" ("+getKind()+" params, "+getResultCount()+" results)"; break; 
		case 505:s = "CALL FUNCTION n\u00b0"+this.argument+" ("+getKind()+" params, customclose, "+getResultCount()+" results)"; break; 
		case 506:s = "RETURN"; break;
		case 507:s = "ALERT"; break;
		
		// argument indexes thirteen fixed timeframes; any index outside 0..12 matches no inner
		// case and leaves just "TIMEFRAME ".
		case 510:s = "TIMEFRAME ";
		    	 switch (this.argument)
			     {
					case 0:s = s+"1 minute"; break;
					case 1:s = s+"2 minutes"; break;
					case 2:s = s+"3 minutes"; break;
					case 3:s = s+"5 minutes"; break;
					case 4:s = s+"10 minutes"; break;
					case 5:s = s+"15 minutes"; break;
					case 6:s = s+"30 minutes"; break;
					case 7:s = s+"1 hour"; break;
					case 8:s = s+"2 hours"; break;
					case 9:s = s+"3 hours"; break;
					case 10:s = s+"4 hours"; break;
					case 11:s = s+"daily"; break;
					case 12:s = s+"weekly"; break;
			     }
			     break;
		case 512:s = "ESTIMATED VOLUME"; break;
 
		// Codes 551 to 556 and 558 treat a positive argument as a context number; zero or a
		// negative value prints the all-contexts text.
		case 551:s= "COUNTofSHARES";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		                else s=s+"(tous contexts)";
		          break; 
		case 552:s= "COUNTofPOSITION";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		                else s=s+"(tous contexts)";
		          break; 
		case 553:s= "ENTRYindex";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		                else s=s+"(tous contexts)";
		          break; 
		case 554:s= "ENTRYvalue";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		                else s=s+"(tous contexts)";
		          break;
		case 555:s= "FOLLOWING STOP";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		                else s=s+"(tous contexts)";
		          break;
		case 556:s= "PREVIOUS TRADE";
		          if (this.argument>0) s+="(context "+this.argument+")";
		                else s+="(tous contexts)";
		          break;		         		          		          
		// argument is unpacked by the static getters; for argument 549 the text is "TS: EXITLONG
		// CASH AT MARKET NEXT BAR OPEN(context 1)", with two spaces where the direction's trailing
		// space meets the quantity's leading one.
		case 557:s = "TS: "; //trading system instruction
		      switch (getDirection(this.argument))
		      {
		         case 0:s = s+"LONG "; break;
		         case 1:s = s+"EXITLONG "; break;
		         case 2:s = s+"SHORT "; break;
		         case 3:s = s+"EXITSHORT "; break;
		         // A non-negative argument always gives a remainder of 0..3, so this default runs
		         // only for a negative argument, and it replaces rather than extends the text
		         // built so far.
		         default: s="ERREUR! Code d'instruction inconnu."; break;
		      }
		      switch (getQuantityType(this.argument))
		      {
		         case 0:s = s+" AUTO QTY"; break;
		         case 1:s = s+" SHARES"; break;
		         case 2:s = s+" CASH"; break;
		         case 3:s = s+" CAPITAL"; break;
		         // Quantity digits 2 and 4 both print " CASH".
		         case 4:s = s+" CASH"; break;
		         default: s="ERREUR! Code d'instruction inconnu."; break;
		      } 
		      switch (getOrderType(this.argument))
		      {
		         case 0:s = s+" AT MARKET"; break;
		         case 1:s = s+" LIMIT"; break;
		         case 2:s = s+" STOP"; break;
		         default: s=s+"ERREUR! Code d'instruction inconnu."; break;
		      }
		      switch (getTiming(this.argument))
		      {
		         case 0:s = s+" REALTIME(PRO!)"; break;
		         case 1:s = s+" THIS BAR ON CLOSE"; break;
		         case 2:s = s+" NEXT BAR OPEN"; break;
		         case 3:s = s+" NEXT BAR CLOSE"; break;
		         case 4:s = s+" TODAY CLOSE"; break;
		         case 5:s = s+" TOMORROW OPEN"; break;
		         case 6:s = s+" TOMORROW CLOSE"; break;
		         default: s=s+"ERREUR! Code d'instruction inconnu."; break;
		      } 
		      // getContext is evaluated twice; a packed context of 0, produced by encode with
		      // context -1, prints the all-contexts text.
		      if (getContext(this.argument)>0) s = s+"(context "+getContext(this.argument)+")";
		            else s = s+"(tous contexts)";
		      break;
		// Unlike 557, code 558 carries a plain context number in argument rather than a packed
		// order.
		case 558:
		          s = "SET STOP ";
		          if (this.argument>0) s=s+"(context "+this.argument+")";
		              else s=s+"(tous contexts)";
		          break; 
		
		case 601:s = "[ ]"; break;
		case 602:s = "Average"; break;
		case 603:s = "ExponentialAverage"; break;
		case 604:s = "WeightedAverage"; break;
		case 605:s = "WilderAverage"; break;
		case 606:s = "TriangularAverage"; break;
		case 607:s = "EndpointAverage"; break;
		case 608:s = "TimeseriesAverage"; break;
		// Code 609 is the only indicator code that shows an operand, the variable number in
		// argument.
		case 609:s = "Average[.., variable n\u00b0"+this.argument+"]"; break;
		case 610:s = "DEMA"; break;
		case 611:s = "TEMA"; break;
		case 612:s = "CUMSUM"; break;
		case 613:s = "SUMMATION"; break;
		case 614:s = "LOWEST"; break;
		case 615:s = "HIGHEST"; break;
		case 616:s = "AccumDistr"; break;
		case 617:s = "ADX"; break;
		case 618:s = "ADXR"; break;
		case 619:s = "AroonUp"; break;
		case 620:s = "AroonDown"; break;
		case 621:s = "AverageTrueRange"; break;
		case 622:s = "BollingerUp"; break;
		case 623:s = "BolingerDown"; break;
		case 624:s = "BollingerBandWidth"; break;
		case 625:s = "CCI"; break;
		case 626:s = "ChandeKrollStopUp"; break;
		case 627:s = "ChandeKrollStopDown"; break;
		case 628:s = "MoneyFlow"; break;
		case 629:s = "ChaikinOsc"; break;
		case 630:s = "CMO"; break;
		case 631:s = "Cycle"; break;
		case 632:s = "DIminus"; break;
		case 633:s = "DI"; break;
		case 634:s = "DIplus"; break;
		case 635:s = "DPO"; break;
		case 636:s = "EaseOfMovement"; break;
		case 637:s = "EMV"; break;
		case 638:s = "ForceIndex"; break;
		case 639:s = "HistoricVolatility"; break;
		case 640:s = "LinearRegression"; break;
		case 641:s = "LinearRegressionSlope"; break;
		case 642:s = "MACD"; break;
		case 643:s = "MACDline"; break;
		case 644:s = "MassIndex"; break;
		case 645:s = "Momentum"; break;
		case 646:s = "MoneyFlowIndex"; break;
		case 647:s = "NegativeVolumeIndex"; break;
		case 648:s = "OBV"; break;
		case 649:s = "PositiveVolumeIndex"; break;
		case 650:s = "PriceOscillator"; break;
		case 651:s = "PVT"; break;
		case 652:s = "R2"; break;
		case 653:s = "REPULSE"; break;
		case 654:s = "ROC"; break;
		case 655:s = "RSI"; break;
		case 656:s = "SAR"; break;
		case 657:s = "SARatdmf"; break;
		case 658:s = "SMI"; break;
		case 659:s = "SuperTrend"; break;
		case 660:s = "STD"; break;
		case 661:s = "STE"; break;
		case 662:s = "Stochastic"; break;
		case 663:s = "SmoothedStochastic"; break;
		case 664:s = "TR"; break;
		case 665:s = "TRIX"; break;
		case 666:s = "Variation"; break;
		case 667:s = "Volatility"; break;
		case 668:s = "VolumeOscillator"; break;
		case 669:s = "VolumeRoc"; break;
		case 670:s = "Williams"; break;
		case 671:s = "WilliamsAccumDistr"; break;
		case 672:s = "ZigZag"; break;
		case 673:s = "ZigZagPoint"; break;
		
		case 701:s = "Today"; break;
		case 702:s = "Yesterday"; break;
		case 703:s = "CurrentTime"; break;
		case 704:s = "CurrentSecond"; break;
		case 705:s = "CurrentMinute"; break;
		case 706:s = "CurrentHour"; break;
		case 707:s = "CurrentMonth"; break;
		case 708:s = "CurrentYear"; break;
		case 709:s = "CurrentDayOfWeek"; break;
		
		// These two codes sit outside the hundreds grouping used by the other cases.
		case 5060: s = "COLORS DEFINITION"; break;
		case 5061: s = "STANDARD COLOR"; break;

		// Reached for any code with no case above, including the codes constructed with nothing
		// but a code.
		default:s = "ERREUR! Code d'instruction inconnu."; break;
		}

		return s;
	}
	
	/**
	 * Each call after the first returns the same shared list, so callers that change it change it
	 * for everyone.
	 */
	public static ListStack getHelpItems ()
	{
		// Lazy fill: the localized help texts are looked up through TextsManager once, at the
		// first call, and are not refreshed afterwards.
		if (helpItems == null)
		{
			helpItems = new ListStack();
						
			// Entries whose first argument is 0 are the price, volume, date and bar-index
			// keywords; the second argument is a display name and the third the text inserted,
			// which can differ, as with "Custom close" and CustomClose.
			helpItems.add(new ProBuilderItem(0, "Open", "Open", TextsManager.getString("probuilder.BuilderHelpOpen")));		
			helpItems.add(new ProBuilderItem(0, "High", "High", TextsManager.getString("probuilder.BuilderHelpHigh")));		
			helpItems.add(new ProBuilderItem(0, "Low", "Low", TextsManager.getString("probuilder.BuilderHelpLow")));		
			helpItems.add(new ProBuilderItem(0, "Close", "Close", TextsManager.getString("probuilder.BuilderHelpClose")));		
			helpItems.add(new ProBuilderItem(0, "Custom close", "CustomClose", TextsManager.getString("probuilder.BuilderHelpCustomClose")));		
			helpItems.add(new ProBuilderItem(0, "Volume", "Volume", TextsManager.getString("probuilder.BuilderHelpVolume")));		
			helpItems.add(new ProBuilderItem(0, "Range", "Range", TextsManager.getString("probuilder.BuilderHelpRange")));
			helpItems.add(new ProBuilderItem(0, "Typical Price", "TypicalPrice", TextsManager.getString("probuilder.BuilderHelpTypicalPrice")));
			helpItems.add(new ProBuilderItem(0, "Weighted Price", "WeightedClose", TextsManager.getString("probuilder.BuilderHelpWeightedPrice")));
			helpItems.add(new ProBuilderItem(0, "Median Price", "MedianPrice", TextsManager.getString("probuilder.BuilderHelpMedianPrice")));
			helpItems.add(new ProBuilderItem(0, "Total Price", "TotalPrice", TextsManager.getString("probuilder.BuilderHelpTotalPrice")));
			helpItems.add(new ProBuilderItem(0, "Open Of Next Bar", "OpenOfNextBar", TextsManager.getString("probuilder.BuilderHelpOpenOfNextBar")));
			helpItems.add(new ProBuilderItem(0, "Time", "Time", TextsManager.getString("probuilder.BuilderHelpTime")));
			helpItems.add(new ProBuilderItem(0, "Minute", "Minute", TextsManager.getString("probuilder.BuilderHelpMinute")));
			helpItems.add(new ProBuilderItem(0, "Hour", "Hour", TextsManager.getString("probuilder.BuilderHelpHour")));
			helpItems.add(new ProBuilderItem(0, "Date", "Date", TextsManager.getString("probuilder.BuilderHelpDate")));
			helpItems.add(new ProBuilderItem(0, "Day", "Day", TextsManager.getString("probuilder.BuilderHelpDay")));
			helpItems.add(new ProBuilderItem(0, "Month", "Month", TextsManager.getString("probuilder.BuilderHelpMonth")));
			helpItems.add(new ProBuilderItem(0, "Year", "Year", TextsManager.getString("probuilder.BuilderHelpYear")));
			helpItems.add(new ProBuilderItem(0, "Today", "Today", TextsManager.getString("probuilder.BuilderHelpToday")));
			helpItems.add(new ProBuilderItem(0, "Yesterday", "Yesterday", TextsManager.getString("probuilder.BuilderHelpYesterday")));
			helpItems.add(new ProBuilderItem(0, "CurrentTime", "CurrentTime", TextsManager.getString("probuilder.BuilderHelpCurrentTime")));
			helpItems.add(new ProBuilderItem(0, "CurrentSecond", "CurrentSecond", TextsManager.getString("probuilder.BuilderHelpCurrentSecond")));
			helpItems.add(new ProBuilderItem(0, "CurrentMinute", "CurrentMinute", TextsManager.getString("probuilder.BuilderHelpCurrentMinute")));
			helpItems.add(new ProBuilderItem(0, "CurrentHour", "CurrentHour", TextsManager.getString("probuilder.BuilderHelpCurrentHour")));
			helpItems.add(new ProBuilderItem(0, "CurrentMonth", "CurrentMonth", TextsManager.getString("probuilder.BuilderHelpCurrentMonth")));
			helpItems.add(new ProBuilderItem(0, "CurrentYear", "CurrentYear", TextsManager.getString("probuilder.BuilderHelpCurrentYear")));
			helpItems.add(new ProBuilderItem(0, "CurrentDayOfWeek", "CurrentDayOfWeek", TextsManager.getString("probuilder.BuilderHelpCurrentDayOfWeek")));
			helpItems.add(new ProBuilderItem(0, "Day Of Week", "DayOfWeek", TextsManager.getString("probuilder.BuilderHelpDayOfWeek")));
			helpItems.add(new ProBuilderItem(0, "Day counter", "Days", TextsManager.getString("probuilder.BuilderHelpDays")));
			helpItems.add(new ProBuilderItem(0, "Bar Index", "BarIndex", TextsManager.getString("probuilder.BuilderHelpBarIndex")));
			helpItems.add(new ProBuilderItem(0, "Intraday Bar Index", "IntradayBarIndex", TextsManager.getString("probuilder.BuilderHelpIDBarIndex")));
			helpItems.add(new ProBuilderItem(0, "Undefined", "Undefined", TextsManager.getString("probuilder.BuilderHelpUndefined")));

			// Arithmetic operators share first argument 1 with the comparison and logic entries
			// added further down.
			helpItems.add(new ProBuilderItem(1, "+", "+", TextsManager.getString("probuilder.BuilderHelpAdd")));
			helpItems.add(new ProBuilderItem(1, "-", "-", TextsManager.getString("probuilder.BuilderHelpSub")));
			helpItems.add(new ProBuilderItem(1, "*", "*", TextsManager.getString("probuilder.BuilderHelpMul")));
			helpItems.add(new ProBuilderItem(1, "/", "/", TextsManager.getString("probuilder.BuilderHelpDiv")));
			helpItems.add(new ProBuilderItem(1, "Modulo", "MOD", TextsManager.getString("probuilder.BuilderHelpMOD")));

			// Math functions use first argument 3, and their inserted text already carries the
			// parentheses and, for MIN and MAX, the comma.
			helpItems.add(new ProBuilderItem(3, "Minimum", "MIN(,)", TextsManager.getString("probuilder.BuilderHelpMIN")));
			helpItems.add(new ProBuilderItem(3, "Maximum", "MAX(,)", TextsManager.getString("probuilder.BuilderHelpMAX")));
			helpItems.add(new ProBuilderItem(3, "Sign", "SGN()", TextsManager.getString("probuilder.BuilderHelpSGN")));
			helpItems.add(new ProBuilderItem(3, "Absolute value", "ABS()", TextsManager.getString("probuilder.BuilderHelpABS")));
			helpItems.add(new ProBuilderItem(3, "Round", "ROUND()", TextsManager.getString("probuilder.BuilderHelpROUND")));
			helpItems.add(new ProBuilderItem(3, "Square", "SQUARE()", TextsManager.getString("probuilder.BuilderHelpSQUARE")));
			helpItems.add(new ProBuilderItem(3, "SQuare RooT", "SQRT()", TextsManager.getString("probuilder.BuilderHelpSQRT")));
			helpItems.add(new ProBuilderItem(3, "Logarithm", "LOG()", TextsManager.getString("probuilder.BuilderHelpLOG")));
			helpItems.add(new ProBuilderItem(3, "Exponential", "EXP()", TextsManager.getString("probuilder.BuilderHelpEXP")));
			helpItems.add(new ProBuilderItem(3, "Cosine", "COS()", TextsManager.getString("probuilder.BuilderHelpCOS")));
			helpItems.add(new ProBuilderItem(3, "Sine", "SIN()", TextsManager.getString("probuilder.BuilderHelpSIN")));
			helpItems.add(new ProBuilderItem(3, "Tangent", "TAN()", TextsManager.getString("probuilder.BuilderHelpTAN")));
			helpItems.add(new ProBuilderItem(3, "ArcTangent", "ATAN()", TextsManager.getString("probuilder.BuilderHelpATAN")));

			// These comparison and logic entries use the same first argument, 1, as the arithmetic
			// operators but are added after the math functions.
			helpItems.add(new ProBuilderItem(1, "Greater than", ">", TextsManager.getString("probuilder.BuilderHelpSUPERIOR")));
			helpItems.add(new ProBuilderItem(1, "Greater than or equal", ">=", TextsManager.getString("probuilder.BuilderHelpSUPEQUAL")));
			helpItems.add(new ProBuilderItem(1, "Lesser than", "<", TextsManager.getString("probuilder.BuilderHelpINFERIOR")));
			helpItems.add(new ProBuilderItem(1, "Lesser than or equal", "<=", TextsManager.getString("probuilder.BuilderHelpINFEQUAL")));
			helpItems.add(new ProBuilderItem(1, "Equal", "=", TextsManager.getString("probuilder.BuilderHelpEQUAL")));
			helpItems.add(new ProBuilderItem(1, "Not Equal", "<>", TextsManager.getString("probuilder.BuilderHelpNOTEQUAL")));
			helpItems.add(new ProBuilderItem(1, "Crosses over", "CROSSES OVER", TextsManager.getString("probuilder.BuilderHelpCROSSESOVER")));
			helpItems.add(new ProBuilderItem(1, "Crosses under", "CROSSES UNDER", TextsManager.getString("probuilder.BuilderHelpCROSSESUNDER")));
			helpItems.add(new ProBuilderItem(1, "Logical NOT", "NOT", TextsManager.getString("probuilder.BuilderHelpNOT")));
			helpItems.add(new ProBuilderItem(1, "Logical OR", "OR", TextsManager.getString("probuilder.BuilderHelpOR")));
			helpItems.add(new ProBuilderItem(1, "Logical AND", "AND", TextsManager.getString("probuilder.BuilderHelpAND")));
			helpItems.add(new ProBuilderItem(1, "Logical OR eXclusif", "XOR", TextsManager.getString("probuilder.BuilderHelpXOR")));

			// Block keywords use first argument 2; several share one help key, so IF, THEN, ELSE,
			// ELSIF and ENDIF all show the same text, as do the FOR and WHILE families.
			helpItems.add(new ProBuilderItem(2, "Once", "ONCE", TextsManager.getString("probuilder.BuilderHelpONCE")));
			helpItems.add(new ProBuilderItem(2, "Remark", "REM", TextsManager.getString("probuilder.BuilderHelpREM")));
			helpItems.add(new ProBuilderItem(2, "If", "IF", TextsManager.getString("probuilder.BuilderHelpIFTHENELSE")));
			helpItems.add(new ProBuilderItem(2, "Then", "THEN", TextsManager.getString("probuilder.BuilderHelpIFTHENELSE")));
			helpItems.add(new ProBuilderItem(2, "Else", "ELSE", TextsManager.getString("probuilder.BuilderHelpIFTHENELSE")));
			helpItems.add(new ProBuilderItem(2, "Elsif", "ELSIF", TextsManager.getString("probuilder.BuilderHelpIFTHENELSE")));
			helpItems.add(new ProBuilderItem(2, "Endif", "ENDIF", TextsManager.getString("probuilder.BuilderHelpIFTHENELSE")));
			helpItems.add(new ProBuilderItem(2, "While", "WHILE", TextsManager.getString("probuilder.BuilderHelpWHILEWEND")));
			helpItems.add(new ProBuilderItem(2, "Wend", "WEND", TextsManager.getString("probuilder.BuilderHelpWHILEWEND")));
			helpItems.add(new ProBuilderItem(2, "For", "FOR", TextsManager.getString("probuilder.BuilderHelpFORNEXT")));
			helpItems.add(new ProBuilderItem(2, "To", "TO", TextsManager.getString("probuilder.BuilderHelpFORNEXT")));
			helpItems.add(new ProBuilderItem(2, "Downto", "DOWNTO", TextsManager.getString("probuilder.BuilderHelpFORNEXT")));
			helpItems.add(new ProBuilderItem(2, "Next", "NEXT", TextsManager.getString("probuilder.BuilderHelpFORNEXT")));
			helpItems.add(new ProBuilderItem(2, "Break", "BREAK", TextsManager.getString("probuilder.BuilderHelpBREAK")));
			helpItems.add(new ProBuilderItem(2, "Continue", "CONTINUE", TextsManager.getString("probuilder.BuilderHelpCONTINUE")));
			helpItems.add(new ProBuilderItem(2, "Call", "CALL", TextsManager.getString("probuilder.BuilderHelpCALL")));
			helpItems.add(new ProBuilderItem(2, "Return", "RETURN", TextsManager.getString("probuilder.BuilderHelpRETURN")));
			// COLOURED BY and AS reuse the RETURN help key.
			helpItems.add(new ProBuilderItem(2, "Coloured By", "COLOURED BY", TextsManager.getString("probuilder.BuilderHelpRETURN")));
			helpItems.add(new ProBuilderItem(2, "As", "AS", TextsManager.getString("probuilder.BuilderHelpRETURN")));
			
			// First argument 9 groups screener, timeframe and volume-estimate entries; EQUITYFRAME
			// inserts two empty quoted arguments for the user to fill in.
			helpItems.add(new ProBuilderItem(9, "Screener", "SCREENER", TextsManager.getString("probuilder.BuilderHelpSCREENER")));
			helpItems.add(new ProBuilderItem(9, "sort by", "SORT BY", TextsManager.getString("probuilder.BuilderHelpSCREENER")));
			helpItems.add(new ProBuilderItem(9, "TimeFrame", "TIMEFRAME", TextsManager.getString("probuilder.BuilderHelpTIMEFRAME")));
			helpItems.add(new ProBuilderItem(9, "EquityFrame", "EQUITYFRAME(\"\",\"\")", TextsManager.getString("probuilder.BuilderHelpEQUITYFRAME")));
			helpItems.add(new ProBuilderItem(9, "EstimatedVolume", "EstimatedVolume", TextsManager.getString("probuilder.BuilderHelpESTIMATEDVOLUME")));
			
			// Order entries take their help from backtest keys rather than probuilder keys and use
			// first argument 7.
			helpItems.add(new ProBuilderItem(7, "Buy", "BUY", TextsManager.getString("backtest.BacktestHelpBuy")));
			helpItems.add(new ProBuilderItem(7, "Sell", "SELL", TextsManager.getString("backtest.BacktestHelpSell")));
			helpItems.add(new ProBuilderItem(7, "Sell short", "SELLSHORT", TextsManager.getString("backtest.BacktestHelpSellShort")));
			helpItems.add(new ProBuilderItem(7, "Exit short", "EXITSHORT", TextsManager.getString("backtest.BacktestHelpExitShort")));
			helpItems.add(new ProBuilderItem(7, "Shares", "SHARES", TextsManager.getString("backtest.BacktestHelpShares")));
			helpItems.add(new ProBuilderItem(7, "Cash", "CASH", TextsManager.getString("backtest.BacktestHelpCash")));
			helpItems.add(new ProBuilderItem(7, "Capital", "%CAPITAL", TextsManager.getString("backtest.BacktestHelpCapital")));
			helpItems.add(new ProBuilderItem(7, "Liquidity", "%LIQUIDITY", TextsManager.getString("backtest.BacktestHelpLiquidity")));
			helpItems.add(new ProBuilderItem(7, "At", "AT", TextsManager.getString("backtest.BacktestHelpAt")));
			helpItems.add(new ProBuilderItem(7, "Market", "AT MARKET", TextsManager.getString("backtest.BacktestHelpMarket")));
			helpItems.add(new ProBuilderItem(7, "Limit", "AT close LIMIT", TextsManager.getString("backtest.BacktestHelpLimit")));
			helpItems.add(new ProBuilderItem(7, "Stop", "AT close STOP", TextsManager.getString("backtest.BacktestHelpStop")));
			helpItems.add(new ProBuilderItem(7, "Set", "SET", TextsManager.getString("backtest.BacktestHelpSet")));
			helpItems.add(new ProBuilderItem(7, "Set stop", "SET STOP", TextsManager.getString("backtest.BacktestHelpSetStop")));
			helpItems.add(new ProBuilderItem(7, "This bar on close", "ThisBarOnClose", TextsManager.getString("backtest.BacktestHelpThisBarOnClose")));
			helpItems.add(new ProBuilderItem(7, "Next bar open", "NextBarOpen", TextsManager.getString("backtest.BacktestHelpNextBarOpen")));
			helpItems.add(new ProBuilderItem(7, "Next bar close", "NextBarClose", TextsManager.getString("backtest.BacktestHelpNextBarClose")));
			helpItems.add(new ProBuilderItem(7, "Today on close", "TodayOnClose", TextsManager.getString("backtest.BacktestHelpTodayOnClose")));
			helpItems.add(new ProBuilderItem(7, "Tomorrow open", "TomorrowOpen", TextsManager.getString("backtest.BacktestHelpTomorrowOpen")));
			helpItems.add(new ProBuilderItem(7, "Tomorrow close", "TomorrowClose", TextsManager.getString("backtest.BacktestHelpTomorrowClose")));
			helpItems.add(new ProBuilderItem(7, "Real Time", "RealTime", TextsManager.getString("backtest.BacktestHelpRealTime")));

			// Position-state entries use first argument 8, also with backtest help keys.
			helpItems.add(new ProBuilderItem(8, "OnMarket", "ONMARKET", TextsManager.getString("backtest.BacktestHelpOnMarket")));
			helpItems.add(new ProBuilderItem(8, "LongOnMarket", "LONGONMARKET", TextsManager.getString("backtest.BacktestHelpLongOnMarket")));
			helpItems.add(new ProBuilderItem(8, "ShortOnMarket", "SHORTONMARKET", TextsManager.getString("backtest.BacktestHelpShortOnMarket")));
			helpItems.add(new ProBuilderItem(8, "CountOfLongShares", "COUNTOFLONGSHARES", TextsManager.getString("backtest.BacktestHelpCountOfLongShares")));
			helpItems.add(new ProBuilderItem(8, "CountOfShortShares", "COUNTOFSHORTSHARES", TextsManager.getString("backtest.BacktestHelpCountOfShortShares")));
			helpItems.add(new ProBuilderItem(8, "CountOfPosition", "COUNTOFPOSITION", TextsManager.getString("backtest.BacktestHelpCountOfPosition")));
			helpItems.add(new ProBuilderItem(8, "EntryIndex", "ENTRYINDEX", TextsManager.getString("backtest.BacktestHelpEntryIndex")));
			helpItems.add(new ProBuilderItem(8, "EntryQuote", "ENTRYQUOTE", TextsManager.getString("backtest.BacktestHelpEntryQuote")));
			helpItems.add(new ProBuilderItem(8, "Previous Trades Performance", "PreviousTrade(1)", TextsManager.getString("backtest.BacktestHelpPreviousTrade")));

			// Moving averages use the three-argument constructor, so no help text is looked up for
			// them; the inserted text carries a default period and close as the series.
			helpItems.add(new ProBuilderItem(5, "Moving Average", "Average[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Exponential Moving Average", "ExponentialAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Weighted Moving Average", "WeightedAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Wilder Moving Average", "WilderAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Triangular Moving Average", "TriangularAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "End Point Moving Average", "EndPointAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Time Series Moving Average", "TimeSeriesAverage[20](close)"));
			helpItems.add(new ProBuilderItem(5, "DEMA", "DEMA[21](close)"));
			helpItems.add(new ProBuilderItem(5, "TEMA", "TEMA[21](close)"));

			
			// Summation and daily-value entries use first argument 4; their inserted text gives a
			// default lookback or a day index of 0.
			helpItems.add(new ProBuilderItem(4, "Cumulative Summation", "cumsum()", TextsManager.getString("probuilder.BuilderHelpCUMSUM")));
			helpItems.add(new ProBuilderItem(4, "Summation", "summation[10]()", TextsManager.getString("probuilder.BuilderHelpSUMMATION")));
			helpItems.add(new ProBuilderItem(4, "Lowest", "lowest[10]()", TextsManager.getString("probuilder.BuilderHelpLOWEST")));
			helpItems.add(new ProBuilderItem(4, "Highest", "highest[10]()", TextsManager.getString("probuilder.BuilderHelpHIGHEST")));

			helpItems.add(new ProBuilderItem(4, "Daily Open", "DOpen(0)", TextsManager.getString("probuilder.BuilderHelpDailyOpen")));
			helpItems.add(new ProBuilderItem(4, "Daily  High", "DHigh(0)", TextsManager.getString("probuilder.BuilderHelpDailyHigh")));
			helpItems.add(new ProBuilderItem(4, "Daily  Low", "DLow(0)", TextsManager.getString("probuilder.BuilderHelpDailyLow")));
			helpItems.add(new ProBuilderItem(4, "Daily  Close", "DClose(0)", TextsManager.getString("probuilder.BuilderHelpDailyClose")));
			
			// The remaining indicators also use the three-argument form, each inserting default
			// bracketed parameters where the indicator takes any.
			helpItems.add(new ProBuilderItem(5, "Accumulation Distribution", "AccumDistr(open)"));
			helpItems.add(new ProBuilderItem(5, "ADX", "ADX[14]"));
			helpItems.add(new ProBuilderItem(5, "ADXR", "ADXR[14]"));
			helpItems.add(new ProBuilderItem(5, "Aroon Up", "AroonUp[14]"));
			helpItems.add(new ProBuilderItem(5, "Aroon Down", "AroonDown[14]"));
			helpItems.add(new ProBuilderItem(5, "Average True Range", "AverageTrueRange[14](close)"));
			helpItems.add(new ProBuilderItem(5, "Bollinger+", "BollingerUp[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Bollinger-", "BollingerDown[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Bollinger Band Width", "BollingerBandWidth[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Commodity Channel Index", "CCI[20](typicalPrice)"));
			helpItems.add(new ProBuilderItem(5, "Chande & Kroll's Long Volatility Stop", "ChandeKrollStopUp[10, 20, 3]"));
			helpItems.add(new ProBuilderItem(5, "Chande & Kroll's Short Volatility Stop", "ChandeKrollStopDown[10, 20, 3]"));
			helpItems.add(new ProBuilderItem(5, "Chaikin Oscillator", "ChaikinOsc[3,10](close)"));
			helpItems.add(new ProBuilderItem(5, "Chandle Momentum Oscillator", "Chandle[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Cycle", "Cycle(close)"));
			helpItems.add(new ProBuilderItem(5, "DI", "DI[14](close)"));
			helpItems.add(new ProBuilderItem(5, "DI+", "DIplus[14](close)"));
			helpItems.add(new ProBuilderItem(5, "DI-", "DIminus[14](close)"));
			helpItems.add(new ProBuilderItem(5, "Detrended Price Oscillator", "DPO[21](close)"));
			helpItems.add(new ProBuilderItem(5, "Ease Of Movement", "EaseOfMovement[14]"));
			helpItems.add(new ProBuilderItem(5, "Ease of Movement Value", "EMV"));
			helpItems.add(new ProBuilderItem(5, "Force Index", "ForceIndex(close)"));
			helpItems.add(new ProBuilderItem(5, "Historic Volatility", "HistoricVolatility[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Linear Regression", "LinearRegression[10](close)"));
			helpItems.add(new ProBuilderItem(5, "Linear Regression Slope", "LinearRegressionSlope[10](close)"));
			helpItems.add(new ProBuilderItem(5, "Moving Average Convergence Divergence", "MACD[12,26,9](close)"));
			helpItems.add(new ProBuilderItem(5, "Moving Average Convergence Divergence Line", "MACDline[12,26,9](close)"));
			helpItems.add(new ProBuilderItem(5, "Mass Index", "MasSIndex[25]"));
			helpItems.add(new ProBuilderItem(5, "Momentum", "Momentum[12](close)"));
			helpItems.add(new ProBuilderItem(5, "Money Flow", "MoneyFlow[21](close)"));
			helpItems.add(new ProBuilderItem(5, "Money Flow Index", "MoneyFlowIndex[14]"));
			helpItems.add(new ProBuilderItem(5, "Negative Volume Index", "NegativeVolumeIndex(close)"));
			helpItems.add(new ProBuilderItem(5, "On Balance Volume", "OBV(close)"));
			helpItems.add(new ProBuilderItem(5, "Positive Volume Index", "PositiveVolumeIndex(close)"));
			helpItems.add(new ProBuilderItem(5, "Price Oscillator", "PriceOscillator[5,25](close)"));
			helpItems.add(new ProBuilderItem(5, "Price Volume Trend", "PVT(close)"));
			helpItems.add(new ProBuilderItem(5, "R\u00b2", "R2[10](close)"));
			helpItems.add(new ProBuilderItem(5, "Repulse", "Repulse[5](close)"));
			helpItems.add(new ProBuilderItem(5, "Rate Of Change", "ROC[12](close)"));
			helpItems.add(new ProBuilderItem(5, "Relative Strength Index", "RSI[14](close)"));
			helpItems.add(new ProBuilderItem(5, "Parabolic SAR", "SAR[0.02,0.02,0.2]"));
			helpItems.add(new ProBuilderItem(5, "SAR ATDMF", "SARatdmf[0.02,0.02,0.2]"));
			helpItems.add(new ProBuilderItem(5, "Stochastic Momentum Index", "SMI[14,3,5](close)"));
			helpItems.add(new ProBuilderItem(5, "Smoothed Stochastic", "SmoothedStochastic[14,3](close)"));
			helpItems.add(new ProBuilderItem(5, "Standard Deviation", "STD[20](close)"));
			helpItems.add(new ProBuilderItem(5, "Standard Error", "STE[10](close)"));
			helpItems.add(new ProBuilderItem(5, "Stochastic", "Stochastic[14,3](close)"));
			helpItems.add(new ProBuilderItem(5, "Super Trend", "Supertrend[2,10]"));
			helpItems.add(new ProBuilderItem(5, "True Range", "TR(close)"));
			helpItems.add(new ProBuilderItem(5, "TRIX", "TRIX[15](close)"));
			helpItems.add(new ProBuilderItem(5, "Variation", "Variation(close)"));
			helpItems.add(new ProBuilderItem(5, "Volatility", "Volatility[10,10]"));
			helpItems.add(new ProBuilderItem(5, "Volume Oscillator", "VolumeOscillator[5,25]"));
			helpItems.add(new ProBuilderItem(5, "Volume Rate Of Change", "VolumeROC[12]"));
			helpItems.add(new ProBuilderItem(5, "Williams %R", "Williams[14](close)"));
			helpItems.add(new ProBuilderItem(5, "Williams Accumulation Distribution", "WilliamsAccumDistr(close)"));
			helpItems.add(new ProBuilderItem(5, "ZigZag (%)", "ZigZag[10](close)"));
			helpItems.add(new ProBuilderItem(5, "ZigZag (pts)", "ZigZagPoint[10](close)"));
		}
		// Always non-null here, since the branch above fills the field on the first call.
		return helpItems;
	}

	/**
	 * Hundreds part of value, truncated toward zero: value 203 gives 2, and the -1 default gives
	 * 0.
	 */
	private int getResultCount()
	{
		return new Float(value).intValue()/100;
	}

	/**
	 * Last two digits of the truncated value: 203 gives 3, while the -1 default gives -1 because
	 * Java's remainder keeps the sign.
	 */
	public final int getKind()
	{
		return new Float(value).intValue()%100;
	}

	/**Calcule la cible d'une instruction selon le mode d'offset (value % 100) et les valeurs des paramètres.
	 * @param offset offset de départ, -1 si aucun
	 * @param param valeurs des paramètres
	 * @return la cible, ou -1
	 */
	public final int resolveTarget(int offset, int[] param)
	{
		// Assigned by every case except the default, which returns -1 directly.
		int offsetTarget;

		// Mode 1 is tested before offset, so it returns 0 even when no offset is given; the float
		// comparison is exact, so 101.5 is not mode 1.
		if (value % 100.0F == 1.0F) return 0;//dernière barre uniquement
		// With no offset every remaining mode returns -1, including modes 15 to 18, which do not
		// use the offset.
		if (offset==-1) return -1;//pas d'offset, pas de cible
		// The cast drops any fraction, so 205.7 gives mode 5; the -1 default gives mode -1 and
		// falls to the default.
		switch ((int)(value % 100))
		{
		case 2:offsetTarget=offset; break;//offset +n0+0
		case 3:offsetTarget=offset+1; break;//offset +n0+1
		case 4:offsetTarget=offset+101; break;//offset +n0+101
		
		// Example: value 205, offset 10 and param {14} give 24.
		case 5:offsetTarget=offset+param[0]; break;//offset +n0+param1
			
		case 6:offsetTarget=offset+param[0]-1; break;//offset +n0+param1-1
		case 7:offsetTarget=offset+10*param[0]; break;//offset +n0+10*param1
		// param must be long enough for the mode: modes 5 to 7, 15 and 16 read one entry, 8 to 13
		// and 18 read two, 14 and 17 read three; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		case 8:offsetTarget=offset+param[0]+param[1]; break;//offset +n0+param1+param2
		case 9:offsetTarget=offset+param[0]+param[1]-1; break;//offset +n0+param1+param2-1
		case 10:offsetTarget=offset+param[0]+param[1]-2; break;//offset +n0+param1+param2-2
		case 11:offsetTarget=offset+(param[0]>param[1]?param[0]:param[1]); break;//offset +n0+max(param1,param2)
		case 12:offsetTarget=offset+(param[0]>param[1]?param[0]:param[1])-1; break;//offset +n0+max(param1,param2)-1
		case 13:offsetTarget=offset+(param[0]>param[1]?param[0]:param[1])-2; break;//offset +n0+max(param1,param2)-2
		// Example: offset 0 with param {12, 26, 9} gives 10*(26+9) = 350.
		case 14:offsetTarget=offset+10*((param[0]>param[1]?param[0]:param[1])+param[2]); break;//offset +n0+10*(max(param1,param2)+param3)
		// Modes 15 to 18 ignore offset and depend only on param; mode 16 with param {3} gives 180.
		case 15:offsetTarget=180+param[0]-1; break;//180+param1-1, sans offset
		case 16:offsetTarget=60*param[0]; break;//60*param1, sans offset
		case 17:offsetTarget=param[0]+10*(param[1]+param[2]); break;//param1+10*(param2+param3), sans offset
		case 18:offsetTarget=param[0]+10*param[1]; break;//param1+10*param2, sans offset
		// Unknown modes, including 0 and any mode above 18, give -1, the same result as having no
		// offset.
		default:return -1;//mode inconnu
		}
		return offsetTarget;
	}

	/**
	 * Rounds value/100 to the nearest int instead of truncating: 205 gives 2, 260 gives 3, and the
	 * -1 default gives 0.
	 */
	public final int getParamCount()
	{
		return Math.round(value/100);//calcule le nombre de paramètres
	}

	/**
	 * Copies four fields; uid is not copied, so the copy starts with uid 0.
	 */
	Instruction (Instruction _in)
		{ this.code = _in.code; this.value = _in.value; this.argument = _in.argument; this.extra = _in.extra; 
			}
	
	/**
	 * All non-copy constructors set extra to -2; the ones without a price set value to -1 and the
	 * ones without a parameter set argument to -1.
	 */
	Instruction (int _code, int _parameter, float price) { this.code = _code; this.value = price; this.argument = _parameter; this.extra = -2; }

	Instruction (int _code, int _parameter) { this.code = _code; this.value = -1F; this.argument = _parameter; this.extra = -2; }

	Instruction (int _code, float price) { this.code = _code; this.value = price; this.argument = -1; this.extra = -2; }

	Instruction (int _code) { this.code = _code; this.value = -1F; this.argument = -1; this.extra = -2; }
	
	/**
	 * Gives a French label for the mode in value%100, followed by the parameter count taken from
	 * value/100.
	 */
	private String describeOffset ()
	{
		String s;
		// Each test compares the float remainder exactly, so a value with a fraction matches no
		// mode and gets the all-bars label.
		if (value % 100.0F == 1.0F) s = "derni\u00e8re barre uniquement";
		else
		if (value % 100.0F == 2.0F) s = "derni\u00e8res barres: n + 0";//offset +n0+0
		else if (value % 100.0F == 3.0F) s = "derni\u00e8res barres: n + 1";//offset +n0+1
		else if (value % 100.0F == 4.0F) s = "derni\u00e8res barres: n + 101";//offset +n0+101
		else if (value % 100.0F == 5.0F) s = "derni\u00e8res barres: n + param1";//offset +n0+param1
		else if (value % 100.0F == 6.0F) s = "derni\u00e8res barres: n + param1 - 1";//offset +n0+param1-1
		else if (value % 100.0F == 7.0F) s = "derni\u00e8res barres: n + 3 * param1 - 1 (convergence)";//offset +n0+3*param1-1
		else if (value % 100.0F == 8.0F) s = "derni\u00e8res barres: n + param1 + param2";//offset +n0+param1+param2
		else if (value % 100.0F == 9.0F) s = "derni\u00e8res barres: n + param1 + param2 - 1";//offset +n0+param1+param2-1
		else if (value % 100.0F == 10.0F) s = "derni\u00e8res barres: n + param1 + param2 - 2";//offset +n0+param1+param2-2
		else if (value % 100.0F == 11.0F) s = "derni\u00e8res barres: n + max(param1, param2)";//offset +n0+max(param1,param2)
		else if (value % 100.0F == 12.0F) s = "derni\u00e8res barres: n + max(param1, param2) - 1";//offset +n0+max(param1,param2)-1
		else if (value % 100.0F == 13.0F) s = "derni\u00e8res barres: n + max(param1, param2) - 2";//offset +n0+max(param1,param2)-2
		else if (value % 100.0F == 14.0F) s = "derni\u00e8res barres: n + 3 * (max(param1, param2) + param3) (convergence)";//offset +n0+3*(max(param1,param2)+param3)
		else if (value % 100.0F == 15.0F) s = "derni\u00e8res barres: n + 54 + param1 - 1 (convergence)";//offset +n0+54+param1-1
		else if (value % 100.0F == 16.0F) s = "derni\u00e8res barres: n + 18 * param1 (convergence)";//offset +n0+18*param1
		else if (value % 100.0F == 17.0F) s = "derni\u00e8res barres: n + param1 + 3 * (param2 + param3) (convergence)";//offset +n0+param1+3*(param2+param3)
		else if (value % 100.0F == 18.0F) s = "derni\u00e8res barres: n + param1 + 3 * param2 (convergence)";//offset +n0+param1+3*param2
		else s = "toutes les barres";

		// The count is truncated, so value 205 ends with "avec 2 paramètre(s)"; the -1 default
		// gives mode -1, the all-bars label and a count of 0.
		return s+" avec "+new Float(value/100f).intValue()+" param\u00e8tre(s)";
	}
	
    /**
     * Equality over code, value and argument only; extra and uid are ignored, so two instructions
     * differing only there match.
     */
    public final boolean matches (Instruction target)
		{
		// value is compared with !=, so a NaN value never matches, not even the same instruction.
		if (this.code!=target.code) return false;
			else if (this.value!=target.value) return false;
			else if (this.argument!=target.argument) return false;
				else return true;
		}
	
 	
}
