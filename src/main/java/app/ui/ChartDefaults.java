/*
 * Holds application-wide chart settings as public static fields that any code can read and, for
 * the non-final ones, overwrite at run time, so a change made in one place is seen by every later
 * reader. Colors, flags, font, interval tables and connection fields start with the values
 * assigned here. The indicator template table pairs an identifier string with a
 * semicolon-separated KEY=value settings string. Static initializers and field assignments run
 * once, in source order, when the class is first initialized. buildDefaultWorkspace is the only
 * method: it sets the controller's default model and fills four caller-supplied lists in step with
 * one another.
 */
package app.ui;

import General.ChartPeriod;
import General.TextsManager;

import java.awt.Color;
import java.util.List;

/**
 * Default configuration model and application-wide constants.
 * <p>
 * This class centralizes chart display defaults, default workspace content,
 * and server connection defaults.
 */
public final class ChartDefaults {
	/**
	 * Declared final with a null value, so it stays null for the life of the program and any
	 * reader has to handle null rather than a template string.
	 */
	public static final String defaultTemplate = null;
	/**
	 * Not final, so any code may replace it, and every later reader sees the value last assigned.
	 */
	public static String appName = "MarketView";
	/**
	 * Like defaultTemplate, fixed at null, so indexing into it throws NullPointerException.
	 */
	public static final String[][] legacyTable = null;
	/**
	 * These five flags are mutable statics, so an assignment from anywhere replaces the default
	 * for all later reads.
	 */
	public static boolean alertsEnabled = true;
	public static boolean autoScale = true;
	public static boolean printAllowed = false;
	public static boolean helpEnabled = true;
	public static boolean valueBoxEnabled = true;
	
	/** Light blue UI color ({@code #e1eff7}). */
	public static Color lightBlue = new Color(0xe1eff7);
	/** UI color ({@code #dce3e8}). */
	public static Color paleGray = new Color(0xdce3e8);
	/** UI color ({@code #548599}). */
	public static Color steelBlue = new Color(0x548599);
	/** UI color ({@code #ff9900}). */
	public static Color orange = new Color(0xFF9900);

	// Instance created without being kept.
	static {
		// Uses the same red, green and blue as lightBlue, since 0xe1eff7 splits into 225, 239 and
		// 247. It runs once, at class initialization.
		new Color(225, 239, 247);
	}
	
    /**
     * Black and white come from the shared Color constants. The other defaults are built from
     * 0-255 red, green and blue components, and Color's three-int constructor throws
     * IllegalArgumentException for any component outside that range.
     */
    public static Color axisColor = Color.BLACK;
    public static Color backgroundColor = Color.WHITE;
    public static Color gainColor = new Color(0, 150, 0);
    public static Color lossColor = new Color(160, 0, 0);
    public static Color gridColor = Color.BLACK;
    /**
     * upColor and downColor are brighter than gainColor and lossColor: green 215 against 150, and
     * red 250 against 160.
     */
    public static Color upColor = new Color(0, 215, 0);
    public static Color downColor = new Color(250, 0, 0);
    public static Color highlightColor = new Color(255, 255, 128);
    /**
     * showVolume is the only boolean in this group, and like the colors it can be reassigned at
     * run time.
     */
    public static boolean showVolume = true;

	/**
	 * The chart and scale colors below default to plain black or white. These are the same
	 * components that buildDefaultWorkspace writes as CHARTBACKGROUND, CHARTFOREGROUND,
	 * CHARTSCALEBACKGROUND and CHARTSCALETEXT, but only as literal text, so changing these fields
	 * does not change those strings.
	 */
	public static boolean showLegend = true;
	public static Color chartBackground = Color.WHITE;
	public static Color chartForeground = Color.BLACK;
	public static Color scaleForeground = Color.BLACK;
	public static Color scaleBackground = Color.WHITE;
	public static Color titleColor = Color.BLACK;
	public static Color borderColor = Color.BLACK;
	public static Color panelBackground = Color.WHITE;
	public static Color labelBackground = Color.WHITE;
	public static Color selectionColor = new Color(49, 106, 197);
	/**
	 * Has the same components, 201, 220 and 229, as four of the instances built in the static
	 * block below.
	 */
	public static Color crosshairColor = new Color(201, 220, 229);
	/**
	 * positiveColor and negativeColor are fully saturated, unlike upColor and downColor above (0,
	 * 215, 0 and 250, 0, 0).
	 */
	public static Color positiveColor = new Color(0, 255, 0);
	public static Color negativeColor = new Color(255, 0, 0);

	// Instances created without being kept.
	static {
		// Runs once at class initialization, after the fields above are assigned. All thirteen
		// Color objects use in-range components, so none of these constructors throws.
		new Color(0, 0, 0);
		new Color(247, 248, 249);
		new Color(247, 248, 249);
		new Color(201, 220, 229);
		new Color(230, 230, 230);
		new Color(207, 207, 199);
		new Color(237, 237, 229);
		new Color(201, 220, 229);
		new Color(247, 248, 249);
		new Color(201, 220, 229);
		new Color(108, 171, 197);
		new Color(201, 220, 229);
		new Color(108, 171, 197);
	}

	/**
	 * These are length-zero arrays, so a loop over them does nothing and index 0 throws
	 * ArrayIndexOutOfBoundsException. final fixes the reference, and a zero-length array has no
	 * elements to change.
	 */
	public static final String[] defaultIndicators = new String[0];
	public static final String[] defaultOverlays = new String[0];
	
	/**
	 * Stores a host name only, with no port or scheme. It is non-final, like every connection
	 * field below.
	 */
	public static String serverHost = "quotes.example";
	
	/**
	 * None of these session and credential fields is read or assigned elsewhere in this class. Any
	 * code may overwrite them, and all later readers see the new value.
	 */
	public static String username = "";
	
	public static String password = "";
	
	public static String accountCode = "";
	
	public static String branchCode = "";	
	
	public static String sessionId = "";
	
	public static String language = "";

	public static String pinCode = "";
	
	public static String token = "";
	
	public static String customerId= "";
	
	/**
	 * Non-final and holds a single element. Because arrays are mutable, a caller can change
	 * defaultZoomLevels[0] or assign a new array, and either change reaches every reader.
	 */
	public static int[] defaultZoomLevels = {1};
	
	/** Available chart interval values. */
	public static final int[] minuteIntervals = {1, 2, 3, 5, 10, 15, 30};
	
	/**
	 * Holds four consecutive values from 1 to 4, so unlike minuteIntervals every step is 1.
	 */
	public static final int[] shortIntervals = {1, 2, 3, 4};
	
	/** Default font size used by the chart UI. */
	public static int defaultFontSize = 11;
	
    /**
     * Stored by name only. No Font object is built here, so nothing at this point checks that the
     * font exists.
     */
    public static String defaultFontName = "Arial";
	
	/**
	 * periodTypes, periodUnits and periodOffsets each hold 17 entries, so the same index is valid
	 * in all three. For index 12 they give type 3, unit 19 and offset 4. In each array the values
	 * never decrease from one index to the next.
	 */
	public static final int periodTypes[] = {0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 3, 4, 5, 7, 7};
	
	public static final int periodUnits[] = {1, 1, 1, 1, 3, 3, 3, 3, 4, 4, 4, 4, 19, 19, 19, 19, 19};
	
	/**
	 * Every value lies between 0 and 9, which are exactly the valid indexes of offsetSteps (length
	 * 10). Index 12 gives offset 4, and offsetSteps[4] is 1. Index 15 gives offset 9, and
	 * offsetSteps[9] is 90.
	 */
	public static final int periodOffsets[] = {0, 0, 0, 0, 1, 1, 1, 2, 3, 3, 3, 3, 4, 6, 7, 9, 9};
	
	/**
	 * The first four entries are negative and grow in magnitude (-5, -15, -60, -240). The last six
	 * are positive and never decrease.
	 */
	public static final int offsetSteps[] = {-5, -15, -60, -240, 1, 7, 7, 30, 90, 90};

	/** Predefined indicator identifiers with their default settings. */
	public static final String chartTemplates[][] = {                                                                             
                                                             {"18", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
															 {"64", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"65", "PARAM0=10;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=1"},
                                                             {"66", "PARAM0=10;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"3", "PARAM0=14;COLOR0=0.0.0;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=0;HLINE0=0"},
                                                             {"70", "PARAM0=21;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=1"},
                                                             {"17", "PARAM0=14;COLOR0=50.50.220;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=0;HLINE0=30;HLINE1=70"},
                                                             {"26", "PARAM0=14;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"1", "PARAM0=20;PARAM1=2.0;EXTRAPARAM0=0;COLOR0=128.0.192;COLOR1=128.0.192;COLOR2=128.0.192;WIDTH0=0;WIDTH1=0;WIDTH2=0;STYLE0=0;STYLE1=0;STYLE2=2"},
                                                             {"54", "PARAM0=20;PARAM1=2.0;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"2", "PARAM0=20;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=100;HLINE1=-100"},
                                                             {"21", "PARAM0=3;PARAM1=10;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"29", "PARAM0=20;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=50;HLINE1=-50"},
                                                             {"61", "PARAM0=10;PARAM1=20;PARAM2=3;COLOR0=220.100.100;COLOR1=80.210.80;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=0"},
                                                             {"56", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"39", "PARAM0=21;COLOR0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"12", "PARAM0=14;COLOR0=80.210.80;COLORDOWN0=220.100.100;COLOR1=220.100.100;COLOR2=80.210.80;COLOR3=0.0.0;WIDTH0=0;WIDTH1=0;WIDTH2=0;WIDTH3=0;STYLE0=4;STYLE1=0;STYLE2=0;STYLE3=0;HLINE0=0"},
                                                             {"27", "PARAM0=21;EXTRAPARAM0=t;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"46", "COLOR0=220.100.100;WIDTH0=1;STYLE0=2"},
                                                             {"28", "PARAM0=14;EXTRAPARAM0=1;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"63", "PARAM0=13;EXTRAPARAM0=1;COLOR0=80.210.80;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=0;HLINE0=0"},
                                                             {"41", "PARAM0=20;PARAM1=5;EXTRAPARAM0=0;COLOR0=220.100.100;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=0"},
                                                             {"58", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"62", "PARAM0=20;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"75", "PARAM0=9;PARAM1=26;PARAM2=52;COLOR0=255.0.255;COLOR1=255.0.0;COLOR2=127.0.0;COLOR3=0.255.255;COLOR4=0.255.0;WIDTH0=0;WIDTH1=0;WIDTH2=0;WIDTH3=0;WIDTH4=0;STYLE0=0;STYLE1=0;STYLE2=0;STYLE3=0;STYLE4=0"},
                                                             {"24", "PARAM0=0;COLOR0=50.50.220;WIDTH0=0;STYLE0=0"},
                                                             {"77", "PARAM0=10;COLOR0=220.100.100;WIDTH0=0;STYLE0=3"},
                                                             {"84", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"83", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"74", "PARAM0=1.0;EXTRAPARAM0=t;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"38", "PARAM0=10;COLOR0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"52", "PARAM0=10;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"4", "PARAM0=12;PARAM1=26;PARAM2=9;COLOR0=80.210.80;COLORDOWN0=220.100.100;COLOR1=220.100.100;COLOR2=50.50.220;WIDTH0=0;WIDTH1=0;WIDTH2=0;STYLE0=4;STYLE1=0;STYLE2=0;HLINE0=0"},
                                                             {"30", "PARAM0=25;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=27;HLINE1=26.5"},
                                                             {"6", "PARAM0=12;EXTRAPARAM0=f;COLOR0=0.0.0;COLPRIM0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"19", "PARAM0=21;COLOR0=0.0.0;WIDTH0=0;STYLE0=4;HLINE0=0"},
                                                             {"31", "PARAM0=14;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=80;HLINE1=20"},
                                                             {"5", "PARAM0=20;PARAM1=0;PARAM2=0;EXTRAPARAM0=0;COLOR0=220.100.100;WIDTH0=0;STYLE0=3"},
                                                             {"36", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"7", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"76", "COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"49", "EXTRAPARAM0=0;EXTRAPARAM1=t;COLOR0=230.50.50;COLOR1=255.0.0;COLOR2=0.0.0;COLOR3=50.180.50;COLOR4=0.128.0;WIDTH0=1;WIDTH1=1;WIDTH2=1;WIDTH3=1;WIDTH4=1;STYLE0=0;STYLE1=3;STYLE2=3;STYLE3=3;STYLE4=0"},
                                                             {"71", "PARAM0=1.0;PARAM1=3;EXTRAPARAM0=8;EXTRAPARAM1=t;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"35", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"11", "EXTRAPARAM0=3;COLOR0=0.0.0;COLPRIM0=80.210.80;COLSEC0=220.100.100;WIDTH0=0;STYLE0=8"},
                                                             {"43", "EXTRAPARAM0=3;COLOR0=0.0.0;COLPRIM0=0.0.255;COLSEC0=168.168.168;WIDTH0=0;STYLE0=0"},
                                                             {"20", "PARAM0=5;PARAM1=25;EXTRAPARAM0=0;EXTRAPARAM1=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"32", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"45", "EXTRAPARAM0=t;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"72", "PARAM0=1.0;EXTRAPARAM0=t;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"57", "PARAM0=5;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"15", "PARAM0=12;EXTRAPARAM0=t;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"8", "PARAM0=14;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=30;HLINE1=70"},
                                                             {"22", "PARAM0=0.02;PARAM1=0.02;PARAM2=0.2;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=3;STYLE0=5"},
                                                             {"59", "PARAM0=9;COLOR0=80.210.80;COLORDOWN0=220.100.100;COLOR1=220.100.100;COLOR2=50.50.220;WIDTH0=0;WIDTH1=0;WIDTH2=0;STYLE0=4;STYLE1=0;STYLE2=0;HLINE0=0"},
                                                             {"48", "PARAM0=14;PARAM1=3;PARAM2=5;PARAM3=3;EXTRAPARAM0=0;COLOR0=0.0.0;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=3;HLINE0=40;HLINE1=-40"},
                                                             {"37", "PARAM0=14;PARAM1=3;PARAM2=5;EXTRAPARAM0=0;COLOR0=0.0.0;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=3;HLINE0=20;HLINE1=80"},
                                                             {"53", "PARAM0=1.0;PARAM1=1.0;EXTRAPARAM0=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"44", "PARAM0=20;EXTRAPARAM0=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"50", "PARAM0=10;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"9", "PARAM0=14;PARAM1=3;PARAM2=5;EXTRAPARAM0=0;COLOR0=0.0.0;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=3;HLINE0=20;HLINE1=80"},
                                                             {"60", "PARAM0=3.0;PARAM1=10;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=1;STYLE0=0"},
                                                             {"73", "PARAM0=3;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"51", "PARAM0=10;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"40", "PARAM0=21;COLOR0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"25", "PARAM0=15;PARAM1=9;EXTRAPARAM0=0;COLOR0=0.0.0;COLOR1=220.100.100;WIDTH0=0;WIDTH1=0;STYLE0=0;STYLE1=3;HLINE0=0"},
                                                             {"67", "COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"68", "PARAM0=10;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=1"},
                                                             {"69", "PARAM0=10;EXTRAPARAM0=0;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"13", "EXTRAPARAM0=t;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=4;HLINE0=0"},
                                                             {"14", "PARAM0=10;PARAM1=10;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},
                                                             {"10", "COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=4"},
                                                             {"23", "PARAM0=25;COLOR0=168.168.168;WIDTH0=0;STYLE0=0"},
                                                             {"78", "PARAM0=0.01;PARAM1=30;EXTRAPARAM0=0;EXTRAPARAM1=0;EXTRAPARAM2=-1;COLOR0=80.210.80;COLORDOWN0=220.100.100;WIDTH0=0;STYLE0=0"},
                                                             {"33", "PARAM0=5;PARAM1=25;EXTRAPARAM0=0;EXTRAPARAM1=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"55", "PARAM0=12;EXTRAPARAM0=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"16", "PARAM0=14;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=-20;HLINE1=-80"},
                                                             {"34", "EXTRAPARAM0=f;COLOR0=0.0.0;WIDTH0=0;STYLE0=0;HLINE0=0"},
                                                             {"42", "PARAM0=10;EXTRAPARAM0=t;COLOR0=0.0.0;WIDTH0=0;STYLE0=0"},                                                 																							
                                                          };

	// Chart view and period presets are constructed here but not retained.
	static {
		// Runs after chartTemplates is assigned, because static code executes in source order. An
		// exception from any constructor here would surface as ExceptionInInitializerError, and
		// later uses of the class would then fail. The array holds 27 views: 17 built with a
		// ChartPeriod, nine with a second int from 25 to 500, and one with a single argument.
		ChartView[] chartViews = {
		    new ChartView(1, new ChartPeriod(1, 5)),
		    new ChartView(1, new ChartPeriod(1, 10)),
		    new ChartView(1, new ChartPeriod(1, 30)),
		    new ChartView(1, new ChartPeriod(2, 1)),
		    new ChartView(1, new ChartPeriod(2, 2)),
		    new ChartView(1, new ChartPeriod(2, 4)),
		    new ChartView(1, new ChartPeriod(2, 8)),
		    new ChartView(1, new ChartPeriod(3, 1)),
		    new ChartView(1, new ChartPeriod(3, 2)),
		    new ChartView(1, new ChartPeriod(4, 1)),
		    new ChartView(1, new ChartPeriod(5, 1)),
		    new ChartView(1, new ChartPeriod(5, 3)),
		    new ChartView(1, new ChartPeriod(7, 1)),
		    new ChartView(1, new ChartPeriod(7, 2)),
		    new ChartView(1, new ChartPeriod(7, 5)),
		    new ChartView(1, new ChartPeriod(7, 10)),
		    new ChartView(1, new ChartPeriod(7, 30)),
		    new ChartView(0, 25),
		    new ChartView(0, 30),
		    new ChartView(0, 50),
		    new ChartView(0, 75),
		    new ChartView(0, 100),
		    new ChartView(0, 120),
		    new ChartView(0, 150),
		    new ChartView(0, 200),
		    new ChartView(0, 500),
		    new ChartView(2)
		};

		// Holds 21 entries, and the boolean is true for exactly three of them: (-2, 100), (1, 10)
		// and (3, 2). ChartPeriod(1, 10) appears twice, once with false and once with true.
		ChartPeriodCopy[] periodCopies = {
		    new ChartPeriodCopy(new ChartPeriod(-2, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(-2, 100), true),
		    new ChartPeriodCopy(new ChartPeriod(0, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 2), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 3), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 5), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 10), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 15), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 30), false),
		    new ChartPeriodCopy(new ChartPeriod(1, 10), true),
		    new ChartPeriodCopy(new ChartPeriod(2, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(2, 2), false),
		    new ChartPeriodCopy(new ChartPeriod(2, 3), false),
		    new ChartPeriodCopy(new ChartPeriod(2, 4), false),
		    new ChartPeriodCopy(new ChartPeriod(3, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(3, 2), true),
		    new ChartPeriodCopy(new ChartPeriod(4, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(5, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(6, 1), false),
		    new ChartPeriodCopy(new ChartPeriod(7, 1), false)
		};
	}
	
	/**
	 * Builds the default model and the initial default workspace content.
	 *
	 * @param frame host main frame
	 * @param tableNames receives the table name of each element
	 * @param locations receives the index of each element
	 * @param elementTags element type tags list
	 * @param elementValues element property strings list
	 */
	public static void buildDefaultWorkspace(ChartController frame, final List tableNames, final List locations, final List elementTags, final List elementValues) {
		// Assigns the controller's defaultModel first, using the same "DEF" string that the loop
		// below writes into tableNames and a title looked up by key through TextsManager. A null
		// frame throws NullPointerException here, before any list is touched. If ModelState's
		// constructor throws, the lists stay unchanged.
		frame.defaultModel = new ModelState(frame, "DEF", TextsManager.getString("common.originmodeltitle"), true);
		// Tags and values are appended in pairs, so elementTags.get(k) and elementValues.get(k)
		// describe the same element. The property strings separate KEY=value pairs with |, write
		// booleans as t and f, and write colors as R.G.B, unlike the ; separator used in
		// chartTemplates.
		elementTags.add("3");
	    // FONTSIZE=11, HELP=t and VALUEBOX=t agree with defaultFontSize, helpEnabled and
	    // valueBoxEnabled only as fixed text. Reassigning those fields before this call does not
	    // change what is added.
	    elementValues.add("NEWSICONEVIS=f|SWITCHTOCURSOR=f|PRINTWIDTH=800|ASSISTEDDRAWING=t|HELP=t|OBJECTSVIS=t|COMMENTSVIS=f|TRANSFEROBJECTS=t|DIVIDEND=f|CURSOR=0|VALUEBOX=t|PRINTHEIGHT=600|FONTSIZE=11|TABLEREFRESHMODE=1|POPUPALERT=t|DISPLAYALERT=t");
		elementTags.add("0");
	    // Each value string is added to the list exactly as written, and none of it is built from
	    // the fields above.
	    elementValues.add("ISMAIN=t|ISGRAPHALERT=f|STOCKID=0|CUSTOMFIRST=f|FIRSTDATE=20040728000000|LASTDATE=20040730000000|UNITSFUTUR=0|NBEXTENDED=0|VIEWONLAST=t|LINKEDTOMAIN=f|INTRADAY=f|VIEW=1|DATA=730|DISPLAYGRAPHTITLE=f|SCALEHLINES=f|SCALEVLINES=f|CHARTBACKGROUND=255.255.255|CHARTFOREGROUND=0.0.0|CHARTSCALEBACKGROUND=255.255.255|CHARTSCALETEXT=0.0.0|MAXDATA=365");
	    elementTags.add("1");
	    elementValues.add("GRAPHID=1|POSITION=0|WEIGHT=1.0|SCALETYPE=0|REFMODE=0|REFTYPE=3|REFDATE=20040101000000");
	    elementTags.add("2");
	    // Tags are added in the order 3, 0, 1, 2, so a pair's position in the lists differs from
	    // its tag number.
	    elementValues.add("ISMAIN=t|TYPE=11|DISPLAYVALUEBOX0=t|CONTAINERID=2");	    
	    
	    // Loops over the whole elementValues list, not just the four entries added above, so the
	    // lists must be empty on entry for positions to line up. Starting empty, the size is 4,
	    // which gives tableNames "DEF" four times and locations "0" to "3". With two earlier
	    // entries, six rows are written and the new elements get locations "2" to "5".
	    for (int i = 0; i < elementValues.size(); i++) {
	    	tableNames.add("DEF");
	    	// Positions are stored as strings produced by String.valueOf, not as Integer objects.
	    	// An unmodifiable list passed as tableNames or locations makes add throw
	    	// UnsupportedOperationException partway through.
	    	locations.add(String.valueOf(i));
	    }
	}
}
