/*
 * StartApplet starts the charting client in one of three ways: as a browser applet, through launch
 * from a host program, or from main on the command line. init reads its settings through
 * getParameter, which answers from the applet tag or, in programmatic mode, from the params table
 * that main fills. It writes them into static ChartDefaults fields, UdpServer, the log level and
 * the locale, styles Swing through UIManager, and builds the ChartController. A later init while
 * started at most reattaches this applet to the existing controller. terminate2, reached from
 * destroy and endSession, tears down the controller's windows, threads, brokers, timers and clips,
 * and resets started so init can run again.
 */
package General;

import JalmeLia.ITChartsAPI;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.swing.JApplet;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

import app.ui.ChartController;
import app.ui.ChartDefaults;
import app.ui.ColorUtils;
import app.ui.DateUtils;
import app.ui.ExceptionFrame;
import app.ui.FontManager;
import app.ui.Instrument2;
import app.ui.KeyedCache;
import app.ui.ListStack;
import app.ui.ErrorLog;
import app.ui.Market;
import app.ui.PanelFactory;
import app.ui.QueuedLoadThread;
import app.ui.TradesFrame;
import app.ui.UdpServer;
import app.ui.WarningDialog;

public final class StartApplet extends JApplet
{
    private static final Logger logger = Logger.getLogger(StartApplet.class.getName());
    public static ITChartsAPI chartsApi;
    /**
     * Table that getParameter reads in programmatic mode. Only main fills it, so after launch from
     * a host program it stays null and every lookup returns null.
     */
    private Hashtable params;
    public WarningDialog marketData;
    /**
     * In applet mode init resets codeBase to "", and the servernum parameter may replace it with
     * an entry of ChartDefaults.defaultOverlays; getLogoUrl always prefixes it, and getBaseUrl
     * uses it only in programmatic mode.
     */
    public String codeBase, key;
    private String language="", country="", variant="";
    
    public ChartController application;
    public ApplicationInterface externalApp;
    public MessageInterface messageHandler;
    public String session, broker;
    public boolean noGui;
    public PanelFactory options;
    /**
     * Defaults to 50; the available_memory parameter replaces it with a quarter of the given
     * value, so "200" gives 50.
     */
    public int availableMemory = 50;
    /** Restricted mode: no console, no mnemonics and no keyboard shortcuts. */
    public boolean restricted;
    /** Light mode: tabbed panes keep the plain look and feel colours. */
    public boolean lightMode;
    /** Buttons keep the native look instead of the painted one. */
    public boolean nativeLook;
    /** Compact mode (embedded charts). */
    public boolean compactMode;
    /** When set, charts do not draw the data delay notice. */
    public boolean showDelayNotice;

    /**
     * started is set by the first init and cleared by terminate2; initialized is true once an init
     * has completed. programmatic is set by launch and switches getParameter and getBaseUrl to the
     * fields. runningAsMain is set by main; it makes getBaseUrl use launchPath, silences clip
     * warnings and makes terminate2 exit the JVM.
     */
    private boolean initialized, programmatic, started, runningAsMain;
    /**
     * Comes from the four-argument constructor or, in applet mode, from getAppletContext in init;
     * openUrl uses it only while useNativeBrowser is false.
     */
    private AppletContext appletContext;
    private String launchPath;
    /**
     * Set only by launch, so host programs and main open links in the operating system's browser,
     * and browser applets open them through the applet context.
     */
    private boolean useNativeBrowser;
    /**
     * Created in init before the controller is built; loadClip appends each opened clip and
     * terminate2 closes every one.
     */
    private ListStack clips;
    
    /**
     * Default constructor.
     */
    public StartApplet()
    {
    }

    /**
     * Stores values that init otherwise takes from the page. This constructor does not set
     * programmatic, so a later plain init still overwrites appletContext, key and codeBase; launch
     * must be used to keep them.
     */
    public StartApplet(String codeBase, String key, ApplicationInterface externalApp, AppletContext appletContext)
    {
        this();
        this.codeBase = codeBase;
        this.appletContext=appletContext;
        this.key = key;
        this.externalApp = externalApp;
    }

    /**
     * Default destroy method.
     */
    public final void destroy()
    {
        // Browser unload runs the same shutdown as endSession, except that the controller's
        // workspace flag is left as it is.
        terminate2();
    }

    public final String getLogoUrl()
    {
        // For example, codeBase "" and a logoprefix of "logo_" give "logo_";
        // ChartDefaults.username holds that prefix.
        return codeBase+ChartDefaults.username;
    }
    
    public final String getBaseUrl()
    {
        // Precedence is main's launch path, then the programmatic codeBase, then the applet's own
        // code base.
        String url;
        if (runningAsMain)
        {
            url = launchPath;
        }
        else if (programmatic)
        {
            url = codeBase;
        }
        else
        {
            url = getCodeBase().toString();
        }
        if (url.length()>0&&!url.endsWith("/"))
        {
            url += "/";
        }
        return url;
    }
    
    public final String getParameter(final String property)
    {
        // In programmatic mode only the params table is consulted, so a missing key or a null
        // table gives null; the applet stub is never asked.
        if(programmatic) {
            if(params!=null&&params.containsKey(property)) {
                return (String)params.get(property);
            }
        }
        else {
            return super.getParameter(property);
        }
        return null;
    }
    
    /** 
     * Creates a link to the partner's web site
     */
    public static String getPartnerUrl()
    {
        // Both query values carry the language of TextsManager's current locale, so the link
        // follows the language chosen by init.
        String url = "http://www.vendor.example/common/partner.phtml?page=main&from=ClientCo_"+
				   TextsManager.getLocale().getLanguage()+"&language="+
				   TextsManager.getLocale().getLanguage();
        return url;
    }
    
    public final void init()
    {
        // Logs the client version string with the Java version and operating system name.
        logger.info("v6.70.73 - " + System.getProperty("java.version") + " - " + System.getProperty("os.name"));
        Runtime r = Runtime.getRuntime();
        long max = r.maxMemory();
        long allocated = r.totalMemory();
        long free = r.freeMemory();
        StringBuffer buf = new StringBuffer();
        buf.append("Memory allocated: ").append(allocated / 1024).append("Kb  ");
        buf.append("max: ").append(max / 1024).append("Kb  ");
        // Free memory is reported as the current free heap plus the part of the maximum not yet
        // allocated. For example, max 512 MB, allocated 128 MB and free 40 MB are reported as 424
        // MB, that is 434176 Kb.
        buf.append("free: ").append((free + (max - allocated)) / 1024).append("Kb");
        logger.info(buf.toString());
        // Covers plain applet starts and main, which passes null options; a PanelFactory supplied
        // by launch is kept.
        if(options==null) {
            options = new PanelFactory(true);
        }
        // In applet mode the context and key come from the page, and codeBase is reset so the
        // servernum parameter alone can set it.
        if(!programmatic) {
            appletContext = getAppletContext();
            key = getParameter("key");
            codeBase = "";
        }
        String s;

        // Every parameter is optional; when one is absent the static default stays. Because the
        // targets are static ChartDefaults fields, the values affect everything in the JVM.
        if ((s = getParameter("mainframetitle")) != null)
            ChartDefaults.appName = s;

        if ((s = getParameter("logoprefix")) != null)
            ChartDefaults.username = s;
        
        if ((s = getParameter("logoprefix")) != null )
            ChartDefaults.username = s;

        getParameter("logoleftbottom");

        getParameter("logoratio");

        // Set the port base number used for communication.
        if ((s = getParameter("port")) != null)
        {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and init does
            // not catch it, so setup stops before the controller is built.
            UdpServer.getInstance().setPort(Integer.parseInt(s));
            logger.info("port=" + UdpServer.getInstance().getPort());
        }

        // Set the port used for the ping
        if ((s = getParameter("pingport")) != null)
        {
            // The send port takes the same parsing path as the base port and fails the same way on
            // bad input.
            UdpServer.getInstance().setSendPort(Integer.parseInt(s));
            logger.info("pingport=" + UdpServer.getInstance().getSendPort());
        }
        
        // These color parameters are parsed but their values are not used
        if ((s = getParameter("dsbg")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("sbg")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("bsbg")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("ht")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("vbsbg")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("p")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("be")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("tl1")) != null )
        {
            // Values are hexadecimal RGB, so "FF8000" becomes Color(0xFF8000); Color(int) ignores
            // any alpha bits.
            ChartDefaults.lightBlue=new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("tl2")) != null )
        {
            ChartDefaults.paleGray =new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("th")) != null )
        {
            ChartDefaults.steelBlue=new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("sci")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("eci")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("stl")) != null )
        {
            ChartDefaults.orange=new Color(Integer.parseInt(s, 16));
        }
        
        if ((s = getParameter("hc")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("bp")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }

        if ((s = getParameter("bb")) != null )
        {
            new Color(Integer.parseInt(s, 16));
        }
        
        // Select the server address by its position in the list
        if ((s = getParameter("servernum")) != null )
        {
            int num = Integer.parseInt(s);
            // An index at or beyond the array length leaves codeBase unchanged; for example, with
            // three entries "3" is ignored.
            if(ChartDefaults.defaultOverlays.length>num) {
                codeBase = ChartDefaults.defaultOverlays[num];
            }
        }
                    
        
        // Select the log level by its index
        if ((s = getParameter("debuglevel")) != null )
        {
            try
            {
                // The value indexes ErrorLog.LEVELS. Unlike port, a bad number or an out-of-range
                // index is caught and logged, so init continues; the log line shows the level now
                // in force on ChartController's package logger.
                ErrorLog.setLogLevel(ErrorLog.LEVELS[Integer.parseInt(s)]);
                Class<?> c = ChartController.class;
                logger.info("debuglevel=" + Logger.getLogger(c.getPackage().getName()).getLevel());
            }
            catch(Exception ex)
            {
                ErrorLog.logWarning(logger, ex);
            }
        }
        
        // The server name used to receive the data by push
        if ((s = getParameter("pushserver")) != null )
        {
            ChartDefaults.serverHost = s;
        }
        
        getParameter("udpkey");
        
        if ((s = getParameter("available_memory")) != null )
        {
            availableMemory = Integer.parseInt(s)/4;
        }
        
        getParameter("webhost");
        
        // Set the language to use
        if ((s = getParameter("lang")) != null )
        {
            // "fr_CA" gives language fr and country CA, and the variant stays "". An empty value
            // splits to a single "", so language stays empty and TextsManager is left alone.
            String[] temp= s.split("_");
            if(temp.length>0)
                language=temp[0];
            if(temp.length>1)
                country=temp[1];
            if(temp.length>2)
                variant=temp[2];
        }
                    
        if ((s = getParameter("helpicon")) != null )
        {
          // Only the exact value "t" enables the value box; any other value disables it.
          ChartDefaults.valueBoxEnabled=s.equals("t");
        }
        
        
        session = getParameter("session");
        broker = getParameter("broker");
        logger.info("Codebase : "+codeBase);
        try {
            // On class loaders that are not URLClassLoader the cast throws ClassCastException,
            // which is caught, and the JVM class path property is logged instead.
            URLClassLoader urlc=(URLClassLoader)this.getClass().getClassLoader();
            logger.info("Classpath : "+Arrays.asList(urlc.getURLs()));
        } catch(Throwable t) {
            logger.info("JVM Classpath : "+System.getProperty("java.class.path"));
        }
        
        if(language!=null && language.length()>0)
            TextsManager.init(new Locale(language, country, variant));        
        // First start, or the first start after terminate2. started stays true until terminate2
        // clears it.
        if (!started)
        {
            started = true;
            initialized = false;
            
            if(!noGui) {
                try {
                    // Installs the system look and feel first, because applyFonts enumerates the
                    // defaults of whatever look is installed and the UIManager.put calls below
                    // override them.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                catch (Exception ex)
                {
                	ErrorLog.logWarning(logger, ex);
                }
          
                FontManager.detectDefaultFont();
                applyFonts(ChartDefaults.defaultFontName, ChartDefaults.defaultFontSize, 0);
                // Six ChartDefaults colours feed the keys below. crosshairColor backs panels,
                // menus and labels; panelBackground backs editable fields and tabs; borderColor
                // colours field text; selectionColor colours selections and tab highlights;
                // chartForeground colours label and menu text; labelBackground colours selected
                // text.
                Color borderColor = ChartDefaults.crosshairColor;
                Color buttonBackgroundColor = ChartDefaults.chartForeground;
                Color textFieldForegroundColor = ChartDefaults.borderColor;
                Color textFieldBackgroundColor = ChartDefaults.panelBackground;
                Color foregroundColor = ChartDefaults.labelBackground;
                Color backgroundColor = ChartDefaults.selectionColor;
                Color selectionForegroundColor = foregroundColor;			
                Color textColor = textFieldBackgroundColor;
                Color foreColor = textFieldForegroundColor;
                Color buttonColor = borderColor;
                Color borderAndSelColor = backgroundColor;
                if(!noGui) {
                    // Tabbed panes take the Metal delegate whatever the system look is, and the
                    // TabbedPane keys that follow colour that delegate.
                    UIManager.put("TabbedPaneUI", "javax.swing.plaf.metal.MetalTabbedPaneUI");

                    UIManager.put("TabbedPane.background", textColor);
                    UIManager.put("TabbedPane.selected", borderAndSelColor);
                    UIManager.put("TabbedPane.foreground", foreColor);
                    UIManager.put("TabbedPane.focus", borderAndSelColor);
                    UIManager.put("TabbedPane.darkShadow", borderAndSelColor);
                    UIManager.put("TabbedPane.light", borderAndSelColor);
            
                    UIManager.put("TitledBorder.titleColor", buttonBackgroundColor);
                    UIManager.put("control", buttonColor);
                    UIManager.put("ColorChooser.background", buttonColor);
                    UIManager.put("ColorChooser.swatchesDefaultRecentColor", textColor);
                    UIManager.put("Slider.background", textColor);
                    UIManager.put("Slider.focus", borderAndSelColor);
                    // The internal frame border shadow is computed from the panel colour by
                    // ColorUtils.textColorFor and is not taken from ChartDefaults.
                    UIManager.put("InternalFrame.borderShadow", ColorUtils.textColorFor(buttonColor));
            
            
                    UIManager.put("Label.background", buttonColor);
                    UIManager.put("ToolBar.background", buttonColor);
            
                    UIManager.put("RadioButton.background", buttonColor);
                    UIManager.put("CheckBox.background", buttonColor);
            
                    UIManager.put("MenuBar.background", buttonColor);
                    UIManager.put("PopUpMenu.background", buttonColor);
                    UIManager.put("MenuItem.background", buttonColor);
                    UIManager.put("MenuItem.selectionBackground", borderAndSelColor);
                    UIManager.put("Separator.background", buttonColor);
                    UIManager.put("Menu.background", buttonColor);
                    UIManager.put("Menu.selectionBackground", borderAndSelColor);
                    UIManager.put("CheckBoxMenuItem.background", buttonColor);
                    UIManager.put("CheckBoxMenuItem.selectionBackground", borderAndSelColor);
                    UIManager.put("RadioButtonMenuItem.background", buttonColor);
                    UIManager.put("RadioButtonMenuItem.selectionBackground", borderAndSelColor);
            
                    UIManager.put("Panel.background", buttonColor);
                    UIManager.put("ToolTip.background", buttonColor);
            
                    UIManager.put("ComboBox.background", textColor);
                    UIManager.put("ComboBox.selectionBackground", borderAndSelColor);
                    UIManager.put("TextField.background", textColor);
                    UIManager.put("TextField.selectionBackground", borderAndSelColor);
                    UIManager.put("FormattedTextField.background", textColor);
                    UIManager.put("FormattedTextField.selectionBackground", borderAndSelColor);
                    UIManager.put("Spinner.background", textColor);
                    UIManager.put("TextArea.background", textColor);
                    UIManager.put("TextArea.selectionBackground", borderAndSelColor);
                    UIManager.put("TextPane.background", textColor);
                    UIManager.put("TextPane.selectionBackground", borderAndSelColor);
            
                    UIManager.put("Label.foreground", buttonBackgroundColor);
                    UIManager.put("ToolBar.foreground", buttonBackgroundColor);
            
                    UIManager.put("RadioButton.foreground", buttonBackgroundColor);
                    UIManager.put("RadioButton.focus", foreColor);
                    UIManager.put("CheckBox.foreground", buttonBackgroundColor);
                    UIManager.put("CheckBox.focus", foreColor);
            
                    UIManager.put("MenuBar.foreground", buttonBackgroundColor);
                    UIManager.put("PopUpMenu.foreground", buttonBackgroundColor);
                    UIManager.put("MenuItem.foreground", buttonBackgroundColor);
                    UIManager.put("MenuItem.acceleratorForeground", buttonBackgroundColor);
                    UIManager.put("MenuItem.selectionForeground", selectionForegroundColor);
                    UIManager.put("MenuItem.acceleratorSelectionForeground", selectionForegroundColor);
                    UIManager.put("Separator.foreground", buttonBackgroundColor);
                    UIManager.put("Menu.foreground", buttonBackgroundColor);
                    UIManager.put("Menu.acceleratorForeground", buttonBackgroundColor);
                    UIManager.put("Menu.selectionForeground", selectionForegroundColor);
                    UIManager.put("Menu.acceleratorSelectionForeground", selectionForegroundColor);
                    UIManager.put("CheckBoxMenuItem.foreground", buttonBackgroundColor);
                    UIManager.put("CheckBoxMenuItem.acceleratorForeground", buttonBackgroundColor);
                    UIManager.put("CheckBoxMenuItem.selectionForeground", selectionForegroundColor);
                    UIManager.put("CheckBoxMenuItem.acceleratorSelectionForeground", selectionForegroundColor);
                    UIManager.put("RadioButtonMenuItem.foreground", buttonBackgroundColor);
                    UIManager.put("RadioButtonMenuItem.acceleratorForeground", buttonBackgroundColor);
                    UIManager.put("RadioButtonMenuItem.selectionForeground", selectionForegroundColor);
                    UIManager.put("RadioButtonMenuItem.acceleratorSelectionForeground", selectionForegroundColor);
            
                    UIManager.put("Panel.foreground", buttonBackgroundColor);
                    UIManager.put("ToolTip.foreground", buttonBackgroundColor);
            
                    UIManager.put("ComboBox.foreground", foreColor);
                    UIManager.put("ComboBox.selectionForeground", selectionForegroundColor);
                    UIManager.put("TextField.foreground", foreColor);
                    UIManager.put("TextField.caretForeground", foreColor);
            
                    UIManager.put("TextField.selectionForeground", selectionForegroundColor);
                    UIManager.put("FormattedTextField.foreground", foreColor);
                    UIManager.put("FormattedTextField.caretForeground", foreColor);
                    UIManager.put("FormattedTextField.selectionForeground", selectionForegroundColor);
                    UIManager.put("Spinner.foreground", foreColor);
                    UIManager.put("TextArea.foreground", foreColor);
                    UIManager.put("TextArea.caretForeground", foreColor);
                    UIManager.put("TextArea.selectionForeground", selectionForegroundColor);
                    UIManager.put("TextPane.foreground", foreColor);
                    UIManager.put("TextPane.caretForeground", foreColor);
                    UIManager.put("TextPane.selectionForeground", selectionForegroundColor);
            
                    UIManager.put("ScrollBar.background", textColor);
                }
            }


            try
            {
                // The clip list and date helpers are set up before ChartController is constructed,
                // inside the same try, so a failure in any of them reaches the error frame.
                clips=new ListStack();
                DateUtils.initialize();
                application = new ChartController(this);
            }
            catch (Exception ex)
            {
                // Shows the failure in an ExceptionFrame centred on screen; for example, a
                // 1920-pixel screen and a 600-pixel frame give x = 660.
                ExceptionFrame errorFrame = new ExceptionFrame("Exception in Init ----"+ex.getMessage(),
                        TextsManager.getString("help.HelpExceptionMessage"), this, ex);
                errorFrame.pack();
                errorFrame.setLocation((getToolkit().getScreenSize().width-errorFrame.getSize().width)/2,
                        (getToolkit().getScreenSize().height-errorFrame.getSize().height)/2);
                errorFrame.setVisible(true);
            }

            // After a failed construction started stays true and initialized stays false, so later
            // init calls return at the initialized check, and terminate2 returns at once because
            // application is null.
            if(application==null)
            {
                return;
            }
            
            if(!noGui) {
                // Themes each window the controller already created, before initConnection runs.
                for(int i=0; i<application.windows.size(); i++)
                    ChartController.applyTheme((Window)application.windows.get(i));
            }
            
            application.initConnection();
        }
        else
        {
            // A repeated init only reattaches a controller that finished initialising. The flag is
            // cleared while this happens and set again below.
            if(!initialized)
            {
                return;
            }
            initialized=false;
            if(application==null)
            {
                return;
            }
            // Points the surviving controller back at this applet instance.
            application.applet=this;
        }

        // Both branches reach here only with a non-null controller.
        initialized = true;

        // Names a JavaScript function on the hosting page that is called once setup finishes. Any
        // failure, including a runtime without the plug-in class, is logged as severe and does not
        // undo the init.
        if(getParameter("jsfunction")!=null)
        {
            try{
                String javascript = getParameter("jsfunction");
                // JSObject.getWindow(Applet) exists only where the browser plug-in provides it.
                JSObject window = (JSObject)JSObject.class.getMethod("getWindow", java.applet.Applet.class).invoke(null, this);
                window.call(javascript);
            }
            catch (Exception ex)
            {
                logger.severe("Exception in Init JS ----"+ex.getMessage());
            }
        }
    }
    
    private void applyFonts(String fontName, int fontSize, int minus)
    {
        // Walks every String key in the installed look-and-feel defaults whose value is a Font and
        // overrides it with the plain font of the given name and size, so all components share one
        // face. It must run after setLookAndFeel, because it reads the look-and-feel defaults.
        if(!noGui) {
            Font defaultFont = new Font(fontName, Font.PLAIN, fontSize);
            Font boldFont = new Font(fontName,Font.BOLD, fontSize);
            Font otherFont = new Font(fontName,Font.ITALIC , fontSize);
            Font otherFont1 = new Font(fontName,Font.BOLD+Font.ITALIC , fontSize);
            
            Font[] newFonts = new Font[]{defaultFont,boldFont,otherFont,otherFont1};
            
            UIDefaults def= UIManager.getLookAndFeelDefaults();
            Enumeration keys = def.keys();
            
            while (keys.hasMoreElements())
            {
              Object key = keys.nextElement();
              if (key instanceof String)
              {
                Font oldFont = def.getFont(key);
                if (oldFont != null)
                {
                  UIManager.put(key, newFonts[0]);
                }
              }
            }
        }
    }
    
    public final Clip loadClip(final String urlString)
    {
        Clip clip = null;
        try
        {
            // Any failure, whether a bad URL, an unsupported format or no free line, lands in the
            // catch, so callers get null and must check for it.
            AudioInputStream ais = AudioSystem.getAudioInputStream(new URL(urlString));
            AudioFormat baseFormat = ais.getFormat();
            
            // A-law and mu-law streams are converted to big-endian signed PCM with twice the
            // sample and frame size, so 8-bit mono mu-law with 1-byte frames becomes 16-bit with
            // 2-byte frames at the same rate.
            if(baseFormat.getEncoding()==AudioFormat.Encoding.ALAW||baseFormat.getEncoding()==AudioFormat.Encoding.ULAW) {
                // convert to signed
                AudioFormat pcmfmt=new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(),
                        baseFormat.getSampleSizeInBits()*2, baseFormat.getChannels(), baseFormat.getFrameSize()*2,
                        baseFormat.getFrameRate(), true);
                ais=AudioSystem.getAudioInputStream(pcmfmt, ais);
                baseFormat=pcmfmt;
            }
            // The buffer size is frame count times frame size; after conversion this uses the new
            // frame size.
            DataLine.Info info = new DataLine.Info(Clip.class, ais.getFormat(), (int)ais.getFrameLength() * baseFormat.getFrameSize());
            clip = (Clip) AudioSystem.getLine(info);
            clip.open(ais);
            // Recorded so terminate2 can close the clip when the session ends.
            clips.add(clip);
        }
        catch (Exception ex)
        {
            // The warning is logged in applet and launch modes, and skipped when started from
            // main.
            if(!runningAsMain)
                logger.warning("Error loading song : "+urlString+" "+ex.getMessage());
            clip=null;
        }
        return clip;
    }
    
    /**
     * Call a new page (the easiest way)
     * @param urlString the url to call
     * @param frameName name of the frame where the page will be shown
     */
    public final void openUrl(final String urlString, final String frameName)
    {
        try {
            // The applet context comes from init or the constructor. launch sets useNativeBrowser,
            // so host programs and main take the external branch.
            if(!useNativeBrowser) {  // opening in application
                appletContext.showDocument(new java.net.URL(urlString), frameName);
            }
            else { // opening externally
                String osName = System.getProperty("os.name" );
                if( osName.startsWith("Mac OS")) {
                    // The macOS FileManager is reached by reflection, so other platforms never
                    // need that class.
                    Class fileMgr = Class.forName("com.apple.eio.FileManager");
                    Method openURL = fileMgr.getDeclaredMethod("openURL", new Class[] {String.class});
                    openURL.invoke(null, new Object[] {urlString});
                    }
                else if(osName.startsWith("Windows")) {
                        // rundll32 with url.dll's FileProtocolHandler passes the URL to Windows'
                        // default handler for its scheme.
                        Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", urlString});
                }
                else { //assume Unix or Linux
                    String[] browsers = {
                        "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                    String browser = null;
                    // Probes the listed browsers in order with which and stops at the first with
                    // exit code 0; if firefox is absent but opera exists, opera is used. When none
                    // is found the thrown exception is logged below.
                    for (int count = 0; count < browsers.length && browser == null; count++)
                        if(Runtime.getRuntime().exec(
                                new String[] {"which", browsers[count]}).waitFor() == 0) {
                            browser = browsers[count];
                        }
                    if(browser == null)
                        throw new Exception("Could not find web browser");
                    else
                        Runtime.getRuntime().exec(new String[] {browser, urlString});
                    }
                }
        }
        catch (Exception ex)
        {
            // Every failure ends here and is only logged; callers receive no error.
            logger.severe("Error opening HTML page : "+urlString+" "+ex.getMessage());
        }
    }
    
    public final Instrument2 createStockInfo()
    {
        // Without a stockcode parameter the caller gets a default Instrument2 with no fields set
        // here.
        Instrument2 si=new Instrument2();
        if (getParameter("stockcode") != null)
        {
            // A missing or non-numeric numeric parameter, such as stockdecimals, makes parseInt
            // throw. The fields set before it are kept, and the partly filled instrument is still
            // returned.
            try
            {
                si.code=getParameter("stockcode");
                si.isin=getParameter("stockid");
                si.name=getParameter("stockname");
                si.decimals=Integer.parseInt(getParameter("stockdecimals"));
                
                si.type=getParameter("stocktype");		
                // A missing stock type becomes "OTHER".
                if (si.type==null) si.type="OTHER";
                si.active=true;
                
                si.contract=new Market();
                si.contract.isLocked=true;
                si.contract.hasVolume=true;
                si.contract.isActive=true;                
                si.contract.name=getParameter("marketid");
                si.description=si.contract.name;
                si.contract.timeScale=Integer.parseInt(getParameter("marketgmt"));
                // The marketopentime value is passed as both arguments of setStartTimes.
                si.contract.setStartTimes(Integer.parseInt(getParameter("marketopentime")), Integer.parseInt(getParameter("marketopentime")));
                si.contract.setEndTime(Integer.parseInt(getParameter("marketclosetime")));
                
                
                String breakStart=getParameter("marketbreakstart");
                String breakEnd=getParameter("marketbreakend");
                // The break is applied only when both bounds are present and differ, so 1200 and
                // 1200 are ignored.
                if((breakStart!=null) && (breakEnd!=null))
                {
                    int breakStart1=Integer.parseInt(breakStart);
                    int breakEnd1=Integer.parseInt(breakEnd);
                    if (breakStart1!=breakEnd1)
                    {
                    	si.contract.setOpenTime(breakStart1);
                    	si.contract.setCloseTime(breakEnd1);
                    }
                }
                if(si.isin==null)
                {
                    // Without a stockid the identifier is built from the market and code, so
                    // market "XPAR" and code "ABC" give "XPAR;ABC".
                    si.isin=si.contract.name+";"+si.code;
                }
            }
            catch (Exception ex)
            {
                logger.warning("Missing HTML parameter "+ex.getMessage());
            }
        }
        return si;
    }
    
    public final void resize(final int width, final int height)
    {
        // Lays the components out again at the new size.
        super.resize(width, height);
        validate();
    }
    
    public final void sendMail(final String destination, final String subject, final String body)
    {
        // Builds a mailto link from the arguments and sends it through openUrl, so it follows the
        // same browser choice as other links.
        openUrl("mailto:"+destination+"?subject="+subject+"&body="+body, "_blank");
    }
    
    public final void openHelpLink(final int type)
    {
       // Each code opens one page in a new "_blank" frame, and most carry the current locale's
       // language. Code 2 and any code not listed do nothing.
       switch (type)
       {
            case 0:
                openUrl("http://www.vendor.example/common/partner.phtml?page=legal&from=ClientCo_"+TextsManager.getLocale().getLanguage()+"&language="+TextsManager.getLocale().getLanguage(),"_blank");
                break;
            case 1:
                openUrl("mailto:info@vendor.example","_blank");
                break;
            case 3:
                // Code 3 reuses getPartnerUrl instead of building its own link.
                openUrl(getPartnerUrl(), "_blank");
                break;
            case 4:
                // Passes the key field and current language as the link text.
                openUrl("&key="+key+"&language="+TextsManager.getLocale().getLanguage(),"_blank");
                break;
            case 5:
                openUrl("http://docs.vendor.example/ClientCo/help_pdf.phtml?&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
            case 6:
                openUrl("http://www.vendor.example/common/partner.phtml?page=java&section=man2_intro&from=ClientCo_&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
            case 7:
                openUrl("http://docs.vendor.example/ClientCo/probuilder.pdf?&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
            case 8:
                openUrl("http://docs.vendor.example/ClientCo/probacktest.pdf?&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
            case 9:
                openUrl("http://www.tradingtool.example/common/partner.phtml?page=man2_tutorial&from=ClientCo_&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
            case 10:                	
                openUrl("&language="+ TextsManager.getLocale().getLanguage(), "_blank");
                break;
        }
    }

    public final void openPage(final String page)
    {
        openUrl(page, "_blank");
    }

    /**
     * Ends the session without saving: the host is told not to save the workspace, then
     * everything shuts down as in terminate2.
     */
    public final void endSession()
    {
        if(application!=null)
        {
            // terminate2 passes this flag to the external application's terminate, so the host is
            // told not to save the workspace.
            application.workspace=false;
        }
        terminate2();
    }

    /** Browser frame name that links open in. */
    public static String getLinkTarget()
    {
        // Always the "_blank" frame, the same one openUrl is given throughout this class.
        return "_blank";
    }
    
    /**
     * Default start method.
     */
    public final void start()
    {
    }
    
    public final void launch(boolean noGui, boolean autologin, PanelFactory options, MessageInterface listener) {
        // programmatic must be set before init so getParameter and getBaseUrl read the fields
        // instead of the applet stub. useNativeBrowser makes links open in the operating system's
        // browser.
        programmatic = true;
        useNativeBrowser = true;
        this.noGui = noGui;
        // A null options argument is replaced by a default PanelFactory inside init.
        this.options = options;
        messageHandler = listener;
        init();
    }

    /**
     * Default stop method.
     */
    public final void stop()
    {
    }
    
    /**
     * Shutdown runs in this order: mark the controller exiting, then close the chart, trade frames
     * and other windows, stop threads, clear the cache, end plug-ins and data services, close push
     * connections, cancel timers, stop UDP, close clips, and notify the host. Without a controller
     * it returns at once and leaves started unchanged.
     */
    public final void terminate2()
    {
        logger.info("Start of Terminate method");
        if(application==null)
        {
            return;
        }
        try
        {
            application.exiting=true;
            // The active chart is closed first, either by its window or, for an embedded chart,
            // through dispose2.
            if(application.activeChartFrame!=null)
            {
                // A chart window closes with its panel; an embedded chart only releases its panel.
                if(application.activeChartFrame.container instanceof Window)
                    ((Window)application.activeChartFrame.container).dispose();
                else
                    application.activeChartFrame.dispose2();
            }
            // Loops over a clone, so the loop is unaffected if disposing a frame changes the
            // controller's list.
            ListStack tempTradeFrames = (ListStack)application.tradesFrames.clone();
            for (int i = 0; i < tempTradeFrames.size(); i++)
            {
                TradesFrame element = (TradesFrame)tempTradeFrames.get(i);
                element.dispose();
            }

            // close remaining windows
            ListStack tempWindows = (ListStack)application.windows.clone();
            for (int i = 0; i < tempWindows.size(); i++)
            {
                Window element = (Window)tempWindows.get(i);
                element.dispose();
            }

            // Each pending command thread is flagged, interrupted and removed from its slot.
            for(int i=0;i<application.pendingCommands.length;i++)
            {
                if(application.pendingCommands[i]!=null)
                {
                    application.pendingCommands[i].stopRequested=true;
                    application.pendingCommands[i].interrupt();
                    application.pendingCommands[i]=null;
                }
            }
            if(application.dataThread!=null)
            {
                application.dataThread.shutdown();
                application.dataThread.interrupt();
                application.dataThread=null;
            }
            // KeyedCache.cache is static, so clearing it also drops entries cached by anything
            // else in the JVM.
            KeyedCache.cache.clear();
            // Each plug-in gets terminate in list order before the data services are aborted.
            for(int i=0;i<application.plugIns.size();i++)
            {
                ((PlugInInterface)application.plugIns.get(i)).terminate();
            }
            // Stops the feed threads and the quote refresher of the data services.
            application.createCommand().abort();
            
            application.eventManager.stop();
            application.alertThread.stopRefresh();
            // The loader thread is flagged and interrupted, then dropped from the controller.
            if(application.loadThread!=null)
            {
                ((QueuedLoadThread)application.loadThread).stopRequested=true;
                ((QueuedLoadThread)application.loadThread).interrupt();
                application.loadThread=null;
            }
            
            // Close all active push connections
            Enumeration e=application.brokersByName.elements();
            // Only brokers with an open push connection are marked exiting, flagged closed and
            // disconnected; the others are left alone.
            while(e.hasMoreElements())
            {
                Broker tempBroker=(Broker)e.nextElement();
                if(tempBroker.isPushOpened())
                {
                    tempBroker.exit=true;
                    tempBroker.setPushOpened(false);
                    tempBroker.disconnect();
                }
            }
            // Cancels both controller timers, then stops the UDP server singleton so its port is
            // released.
            application.refreshTimer.cancel();
            application.timer.cancel();
            UdpServer.getInstance().stop();

            // Closes each clip that loadClip opened.
            for(int i=0; i<clips.size(); i++) {
                ((Clip)clips.get(i)).close();
            }
            
            if(!noGui) {
                logger.warning("Terminate method : remove all components");
                // Empties the applet's content pane only when a GUI was built.
                getContentPane().removeAll();
            }

            // The host learns whether to save the workspace; endSession sets the flag false
            // beforehand.
            if (externalApp != null)
            {
                logger.info("Call the terminate method of the external application");
                externalApp.terminate(application.workspace);
                externalApp = null;
            }
            
            if(!noGui) {
                try {
                    System.setOut(null);
                    System.setErr(null);
                    ((PrintStream)null).close();
                }catch(Exception ex) {}
            }
            // These resets also run after the try, so an exception part-way through still leaves
            // the applet ready for a fresh init.
            application=null;
            started = false;
            // Only a main launch exits the JVM; applets and host programs keep running.
            if(runningAsMain) {
                logger.warning("System exit in terminate");
                System.exit(0);
            }
        }
        catch(Exception ex)
        {
            // A failing step ends the remaining cleanup; the error is logged and the resets below
            // still run.
            logger.warning("Error while exiting : "+ex.getMessage());
        }
        application=null;
        started = false;
        logger.info("End of Terminate method");
    }
    
    public static void main(String[] args) {
        // Arguments are the launch path, the key and an optional pipe-separated list of name=value
        // pairs. Fewer than two arguments throw ArrayIndexOutOfBoundsException.
        StartApplet app=new StartApplet();
        app.runningAsMain=true;
        app.launchPath=args[0];
        app.codeBase="";
        app.key          = args[1];
        if(args.length>2&&args[2].length()>0) {
            try {
                // The appended "|" terminates the last pair, so "lang=fr_FR|port=4000" yields
                // lang=fr_FR and port=4000.
                String s = args[2]+"|";
                app.params=new Hashtable();
                int p, q=0;
                //loop thru params if we have them
                while ((p = s.indexOf('|',q)) != -1) {
                    String temp = s.substring(q,p);
                    // A pair without "=" makes substring(0, -1) throw. The catch then clears the
                    // table, so all parameters are dropped, not just the bad pair.
                    app.params.put(temp.substring(0, temp.indexOf('=')),
                        temp.substring(temp.indexOf('=')+1));
                    q=p+1;
                    }
            } catch(Exception e) {
                app.params.clear();
                logger.warning("Exception while reading params "+e.getMessage());
            }
        }
        // Starts with a GUI and lets init create the default options; no message listener is
        // attached.
        app.launch(false, true, null, null);
    }
}
