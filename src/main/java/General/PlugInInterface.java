/*
 * Declares the hooks a chart plugin offers the host. They cover lifecycle (init, terminate,
 * setLevel), settings passed as Hashtables and SectionDocument, indicator and society setup, chart
 * drawing and toolbar additions, and broker order handling. AbstractPlugin implements every method
 * with an empty or neutral default, so plugins built on it override only what they use.
 */
package General;

import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.JPanel;

import app.ui.BackgroundIndicator;
import app.ui.ChartController;
import app.ui.ChartPanel3;
import app.ui.ColorReplaceFilter;
import app.ui.GraphPanel;
import app.ui.Indicator;
import app.ui.IndicatorBase2;
import app.ui.Instrument2;
import app.ui.ListStack;
import app.ui.ManagedDialog;
import app.ui.SectionDocument;
import app.ui.ToolbarButton;

public interface PlugInInterface {
    public abstract void setLevel(int level);

    public abstract void showAllHiddenFrames();

    public abstract void init(ChartController bourse);

    public abstract void terminate();

    public abstract ListStack createFrames();

    /**
     * AbstractPlugin answers with an empty table rather than null.
     */
    public abstract Hashtable getObjectsToDraw(IndicatorBase2 society, ChartPanel3 graph, boolean tracking);

    public abstract Hashtable getAllObjects();

    /**
     * Both society hooks return an int; the default implementation returns 0 for each.
     */
    public abstract int addSociety(ListStack options, BackgroundIndicator command);

    public abstract int initSociety(ListStack options, BackgroundIndicator command);

    public abstract void buildIndicators(Hashtable indicators, Hashtable indicatorsOptions, Hashtable allsocieties);

    public abstract void afterReadingAll();

    public abstract void completeDefaultIndicatorsSettings(Hashtable newsettings);

    public abstract void getSettings(Hashtable object, boolean storeinstrumentindicator);

    public abstract void applySettings(Hashtable object, boolean file);

    public abstract void changeSociety(GraphPanel graph, IndicatorBase2 society, IndicatorBase2 oldsociety);

    public abstract void closeGraph(GraphPanel graph);

    public abstract void addComponentsInChart(GraphPanel graph, JPanel content);

    /**
     * The default returns false for this hook.
     */
    public abstract boolean drawBarChart(Indicator indic, int position, Graphics g);

    public abstract void updatePalmaresList(ListStack newObjects);

    public abstract void sendBrokerOrder(ChartController bourse, Object object, boolean destroycontainer);

    public abstract boolean canUseBrokerOrder(Instrument2 stock);

    /**
     * Returns a boolean result; the default implementation returns true, unlike the other boolean
     * hooks.
     */
    public abstract boolean readAdditionalData(SectionDocument object);

    public abstract void writeAdditionalData(SectionDocument transferable);

    public abstract void linkAllToMainStock(IndicatorBase2 mainsociety);

    public abstract void beforePopupMenuShow(Instrument2 selectedstock);

    public abstract void addIconesInToolBar(ListStack buttons);

    public abstract ToolbarButton getPublishIcone(GraphPanel selectedgraph);

    public abstract void filterImageData(MediaTracker tracker, ColorReplaceFilter filter);

    public abstract void refreshStock(Instrument2 stock);

    /**
     * The default implementation returns null.
     */
    public abstract String getLicenceMessage(ChartPanel3 frame);

    public abstract boolean addCopyrightPanel(ManagedDialog window);

    public abstract void addIndicatorInGraph(ChartPanel3 p,ListStack options);
}
