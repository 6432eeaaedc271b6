/*
 * Runs a desktop demo of a charting API: start obtains a key, creates the API object and a small
 * control frame, then opens a first chart window. Each chart panel is kept in the charts list, and
 * the first panel's state seeds every later chart. Closing the main window prints all states,
 * saves through the API and exits. The class also answers the API's callbacks for messages and
 * termination.
 */
package demo;

import JalmeLia.ChartPanel;
import JalmeLia.ITChartsAPI;

import General.ApplicationInterface;
import General.MessageInterface;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import app.ui.ChartWindowCloser;
import app.ui.ConsolePropertyListener;
import app.ui.InstrumentSelectionListener;
import app.ui.NewChartThread;

public class IWBankDemo extends JFrame implements ApplicationInterface, MessageInterface, ActionListener, WindowListener
{
	private ITChartsAPI api;	
	public ArrayList charts = new ArrayList();
	public String savedState;
	
	/**
	 * Each row is one choosable instrument: column 1 is the label shown in the combo box, and
	 * column 0 is the identifier matched when picking the default selection.
	 */
	public static final String[][] instruments ={
		{"8539", "DAX Full1210 Future", "DAXXXXX", "2", "7", "FUT"},
		{"38075", "E-mini Euro FX Full1210", "EEURUSDXXXX", "4", "8", "FUT"},
		{"8569", "E-mini S&P 500 Full1210", "ESXXXX", "2", "8","FUT"},
		{"16078", "FIAT", "F", "4", "11", "STK"},
		{"69759", "A2A", "A2A", "4", "11", "STK"},
		{"35917", "FTSE Mib Only1210", "FTMIB1210", "2", "12", "FUT"},
		{"38149", "Nasdaq 100 Globex Full1210 Future", "NDXXXX", "2", "16", "FUT"},
		{"8394", "S&P 500 INDEX", "SP500", "2", "32", "IND"},
		{"16506", "NASDAQ-100 INDEX", "NDX_X", "2", "33", "IND"},
		{"31840", "DAX (PERFORMANCEINDEX)", "DAX", "2", "34", "IND"},
		{"21739", "FTSE MIB INDEX", "FTSEMIB", "0", "53", "IND"},
		{"31664", "ESTX 50 EUR (Price)", "SX5E", "2", "42", "IND"}
	};
	
	public static void main(String[] args)
	{
		TextsManager.init(Locale.ITALIAN);
		IWBankDemo app = new IWBankDemo();
		app.start(args);
	}

	/**
	 * Order matters: the API must exist and be initialized before build, which asks it for the
	 * options menu, and before addNewChart, which asks it for a chart. Failing either check shows
	 * a dialog and exits with status 0.
	 */
	public void start(String[] args)
	{
		String pub, serial;

		pub = "YOUR_PUBLISHER_ID";
		serial = null;
		String key = ITChartsAPI.getKey(pub, serial, "EN");
		if (key == null)
		{
			JOptionPane.showMessageDialog(null, "Key can not be retrieved", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		api = new ITChartsAPI(this, key, null, this);

		if (!api.isInitialized())
		{
			JOptionPane.showMessageDialog(null, "Error in the initialization", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		build();

		setSize(200,100);
		setVisible(true);

		addNewChart();
	}
	
	public void build()
	{
		JButton B = new JButton("Add Chart");
		B.addActionListener(this);
		B.setActionCommand("ADDCHART");
		getContentPane().add(B);

		JMenu menu = api.getOptionsMenu();
		
		JMenuBar mbar = new JMenuBar();
		mbar.add(menu);
		setJMenuBar(mbar);
		
		addWindowListener(this);
	}
	
	/**
	 * Callback from the API; only a true flag ends the process.
	 */
	public void terminate(boolean canQuit)
	{
		if (canQuit)
			System.exit(0);

	}
	
	public void actionPerformed(ActionEvent ev)
	{
		// Other action commands are ignored; the work is handed to a NewChartThread given this
		// frame.
		if (ev.getActionCommand().equals("ADDCHART"))
		{
			(new NewChartThread(this)).start();
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	///////////////            ADD A NEW CHART            /////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	public void addNewChart()
	{
		ChartPanel chart = api.createChart();
		JFrame frame = new JFrame();

		// The chart is added before the previous-chart check below, so the list is never empty
		// there, and the new chart counts as first only when it is element 0.
		charts.add(chart);
		
		// add instruments for choice
		JComboBox combo = new JComboBox();
		combo.setMaximumRowCount(20);
		for (int i = 0; i < instruments.length; i++)
			combo.addItem(instruments[i][1]);
		combo.addItemListener(new InstrumentSelectionListener(this, chart));
		chart.addNorthComponent(combo, "Contextual Help for this component\nThis is a list of available instruments.");
		
		
		// to correctly place the chart
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add("Center", chart);
		
		chart.init(true);
		frame.addWindowListener(new ChartWindowCloser(this, chart));
		
		frame.setSize(new Dimension(600,400));
		frame.setVisible(true);
		
		// add instrument listener
		chart.addInstrumentListener(new ConsolePropertyListener(this));
		
		// get a previous chart
		ChartPanel previous = null;
		
		// Trace: on the first call charts is [c1] and element 0 is c1, so previous stays null; on
		// the second call charts is [c1, c2] and previous is c1.
		if (!charts.isEmpty() && charts.get(0) != chart)
			previous = (ChartPanel)charts.get(0);
		
		// Only a first chart with no saved state gets the built-in default state string. Otherwise
		// savedState is refreshed from the first chart whenever one exists and then applied to the
		// new one.
		if (savedState == null && previous == null)
		{
			String data = "<TEMPLATES def=\"id,$name,static\">\n<DATA>\n-1,\"CHARTMODEL\",f\n</DATA>\n</TEMPLATES>\n<SETTINGS def=\"tid,id,type,$value\">\n<DATA>\n-1,0,3,\"\"\n-1,1,0,\"ISMAIN=t|ISGRAPHALERT=f|STOCKID=0|CUSTOMFIRST=f|FIRSTDATE=20040729125000|LASTDATE=20040729125500|UNITSFUTUR=0|NBEXTENDED=0|VIEWONLAST=t|LINKEDTOMAIN=f|INTRADAY=t|VIEW=5|DATA=7|DISPLAYTITLEMODE=0|DISPLAYGRAPHTITLE=f|SCALEHLINES=f|SCALEVLINES=f|CHARTBACKGROUND=255.255.255|CHARTFOREGROUND=0.0.0|CHARTSCALEBACKGROUND=255.255.255|CHARTTOOLPANELVIS=t|CHARTSCALETEXT=0.0.0|MAXDATA=0\"\n-1,2,1,\"GRAPHID=16078|POSITION=0|WEIGHT=1.0|SCALETYPE=0|REFMODE=0|REFTYPE=3|REFDATE=20040101000000\"\n-1,3,2,\"ISMAIN=t|TYPE=11|DISPLAYVALUEBOX0=t|CONTAINERID=2\"\n</DATA>\n</SETTINGS>\n";
			chart.applyState(data);
		}
		else
		{
			if (previous != null)
				savedState = ((ChartPanel)charts.get(0)).getState();

			chart.applyState(savedState);
		}

		// select the default instrument in the combobox
		combo.setSelectedIndex(-1);

		for (int i = 0; i < instruments.length; i++)
		{
			if (instruments[i][0].equals("8539"))
			{
				combo.setSelectedIndex(i);
				break;
			}
		}
	}
	
	/**
	 * @see  ApplicationInterface
	 */
	public void saveTemplates(String result){}

	public String loadAllData()	{ return null; }
	
	public String loadTemplates() { return null; }
	
	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)	{}
	
	public void windowDeactivated(WindowEvent e){ }

	public void windowOpened(WindowEvent e) { }

	public void windowClosing(WindowEvent e)
	{
		// Each chart's state is only printed to the console; persistence goes through
		// api.saveAllData.
		for (int i = 0; i < charts.size(); i++)
		{
			ChartPanel panel = (ChartPanel)charts.get(i);
			String data = panel.getState();
			
			System.out.println("Data="+data);
		}
		
		api.saveAllData();		
		api.terminate();
		
		System.exit(0);
	}

	public void windowDeiconified(WindowEvent e) { }

	public void windowIconified(WindowEvent e) { }

	/**
	 * Severity 2 shows an error dialog, 1 a warning, and any other value a plain dialog; the
	 * method always returns false.
	 */
	public boolean showMessage(String message, String title, boolean showInhibit, int severity, Throwable throwable)
	{
		if (severity == 2)
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
		else if (severity == 1)
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.WARNING_MESSAGE);
		else
			JOptionPane.showMessageDialog(null, message, title, JOptionPane.PLAIN_MESSAGE);

		return false;
	}
}
